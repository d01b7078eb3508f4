/*
 * Builds administrative-region VOs for tree display. Each row or cached VO gets an id and name
 * copied from its region code and name, and a parent id taken from FDM, or "ROOT" when FDM is
 * empty. getTreeData and getTrunkData read the cache and fall back to its initial data, and
 * outside manage mode they filter entries. getFxzhq rewrites row names into parent paths from the
 * same cache.
 */
package com.fenrito.platform.system.administrativeregion.utils;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.system.administrativeregion.cache.AdministrativeRegionCache;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdminisDivisiontUtil {

	/**
	 * Reads upper-case column keys from one row. XZH is read through getInt and the rest as
	 * strings. A row with FDM empty or absent is given parent id "ROOT".
	 */
	public AdministrativeRegionVO mapAdm2AdminisDivisionVO(Map<String, Object>  mapAdm){
		AdministrativeRegionVO curDeptVO = new AdministrativeRegionVO();
		curDeptVO.setXzqhdm(MapUtils.getString(mapAdm, "XZQHDM"));
		curDeptVO.setXzqh(MapUtils.getString(mapAdm, "XZQH"));
		curDeptVO.setXzh(MapUtils.getInt(mapAdm, "XZH"));
		curDeptVO.setJc(MapUtils.getString(mapAdm, "JC"));
		curDeptVO.setYzbm(MapUtils.getString(mapAdm, "YZBM"));
		curDeptVO.setOrgid(MapUtils.getString(mapAdm, "ORGID"));
		curDeptVO.setSfyx(MapUtils.getString(mapAdm, "SFYX"));
		curDeptVO.setFdm(MapUtils.getString(mapAdm, "FDM"));
		curDeptVO.setXzjb(MapUtils.getString(mapAdm, "XZJB"));
		curDeptVO.setId(curDeptVO.getXzqhdm());
		curDeptVO.setName(curDeptVO.getXzqh());
		if(StringUtils.isNotEmpty(MapUtils.getString(mapAdm, "FDM"))){
			curDeptVO.setpId(curDeptVO.getFdm());
		}else{
			curDeptVO.setpId("ROOT");
		}
		return curDeptVO;
	}

	/**
	 * Appends list to admData, then sets tree fields on every element of admData, including
	 * elements it already held. These are the same objects as in list, so list's elements are
	 * changed in place too.
	 */
	public void setAdminisDivisionVOForTree(List<AdministrativeRegionVO> list, List<AdministrativeRegionVO> admData) {
		admData.addAll(list);

		Iterator<AdministrativeRegionVO> it = admData.iterator();
		while(it.hasNext()){
			AdministrativeRegionVO curDeptVO = it.next();
			curDeptVO.setId(curDeptVO.getXzqhdm());
			curDeptVO.setName(curDeptVO.getXzqh());
			if(StringUtils.isNotEmpty(curDeptVO.getFdm())){
				curDeptVO.setpId(curDeptVO.getFdm());
			}else{
				curDeptVO.setpId("ROOT");
			}
		}
	}


	/**
	 * Converts each row with mapAdm2AdminisDivisionVO and appends it to listVO in row order.
	 */
	public void listDept2DepartmentVO(List<Map<String, Object>> listMap,
			List<AdministrativeRegionVO> listVO) {
		if(null == listVO){
			listVO = new ArrayList<AdministrativeRegionVO>();
		}
		for(Map<String, Object> map:listMap){
			listVO.add(mapAdm2AdminisDivisionVO(map));
		}
	}
	
	public List<AdministrativeRegionVO> getTreeData(AdministrativeRegionCache cache,boolean isManage){
		List<AdministrativeRegionVO> admData = new ArrayList<AdministrativeRegionVO>();
		List<AdministrativeRegionVO> lstMap = cache.getAll();
		
		if (CollectionUtils.isEmpty(lstMap)) {
			setAdminisDivisionVOForTree(cache.getInitData(), admData);
		} else {
			setAdminisDivisionVOForTree(lstMap, admData);
		}
		
		if(!isManage){
			String sfyx = "1";
			// Walks backwards so that remove(i) only shifts elements that were already checked. An
			// entry with an empty code, or with SFYX null or "0", is dropped.
			for(int i=admData.size()-1;i>=0;i--){
				if(StringUtils.isEmpty(admData.get(i).getXzqhdm())){
					admData.remove(i);
					continue;
				}
				if(!sfyx.equals(admData.get(i).getSfyx())){
					admData.remove(i);
				}
			}
		}
		return admData;
	}
	
	public List<AdministrativeRegionVO> getTrunkData(AdministrativeRegionCache cache,boolean isManage){
		List<AdministrativeRegionVO> admData = new ArrayList<AdministrativeRegionVO>();
		List<AdministrativeRegionVO> lstMap = cache.getAll();
		
		if (CollectionUtils.isEmpty(lstMap)) {
			setAdminisDivisionVOForTree(cache.getInitData(), admData);
		} else {
			setAdminisDivisionVOForTree(lstMap, admData);
		}
		
		if(!isManage){
			String sfyx = "1";
			// Applies the same filters as getTreeData and also drops XZJB "4". Each continue stops
			// index i from being read again after its element has been removed.
			for(int i=admData.size()-1;i>=0;i--){
				if(StringUtils.isEmpty(admData.get(i).getXzqhdm())){
					admData.remove(i);
					continue;
				}
				if(!sfyx.equals(admData.get(i).getSfyx())){
					admData.remove(i);
					continue;
				}
				
				if("4".equals(admData.get(i).getXzjb())){
					admData.remove(i);
				}
			}
		}
		return admData;
	}

	/**
	 * For each row whose FDM names a parent other than "ROOT", a matching cached region prefixes
	 * XZQH with its name and a slash and moves FDM up to its own parent. Example: row "B" with FDM
	 * "A1", and A1 named "A" with FDM "P1", becomes "A/B" with FDM "P1". The method recurses until
	 * a pass changes nothing. Rows are changed in place, so the recursive result can be ignored.
	 */
	public List<Map<String, Object>> getFxzhq(AdministrativeRegionCache cache,List<Map <String, Object>> list){
		if(CollectionUtils.isNotEmpty(list)){
			List<AdministrativeRegionVO> admList = cache.getAll();
			if(CollectionUtils.isEmpty(admList)){
				return list;
			}
			
			boolean flag = false;
			for(Map<String, Object> m : list){
				if(m.containsKey("FDM") && StringUtils.isNotEmpty(MapUtils.getString(m, "FDM"))&& !"ROOT".equals(MapUtils.getString(m, "FDM"))){
					// FDM is read again for each cache entry, so one pass can climb more than one
					// level.
					for(AdministrativeRegionVO adm : admList){
						if(StringUtils.isNotEmpty(adm.getXzqhdm()) && adm.getXzqhdm().equals(MapUtils.getString(m, "FDM"))){
							flag = true;
							m.put("XZQH",adm.getXzqh()+"/"+MapUtils.getString(m, "XZQH"));
							m.put("FDM", adm.getFdm());
						}
					}
				}
			}
			if(!flag){
				return list;
			}
			getFxzhq(cache, list);
		}
		return list;
	
	}

}
