/*
 * Converts department rows (maps keyed by upper-case column names) into DepartmentVO objects, and
 * builds the department list for a tree control from a DeptCache. getTreeData drives the flow. For
 * each requested root it takes the cached rows and uses filtDeptByRoot to keep only those whose
 * ZZDH starts with the root's ZZDH. It converts the kept rows through listDept2DepartmentVO and
 * mapDept2DepartmentVO, then drops inactive departments unless in manage mode. The class has no
 * fields, so its methods share no state.
 */
package com.fenrito.platform.rms.dept.utils;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 部门工具类
 * 提供部门相关的转换或相关转换
 */
public class DeptUtil {



	// <editor-fold defaultstate="collapsed" desc=" 数据转换部分">
    /**
     * 数据转换主部门数据 Map→DepartmentVO
     * @param mapDept 主部门数据原始MAP
     * @return 部门实体
     */
    public DepartmentVO mapDept2DepartmentVO(Map<String, Object> mapDept){
    	DepartmentVO curDeptVO = new DepartmentVO();
		curDeptVO.setXh(MapUtils.getString(mapDept, "XH"));

		curDeptVO.setZzbh(MapUtils.getString(mapDept, "ZZBH"));

		curDeptVO.setZzjc(MapUtils.getString(mapDept, "ZZJC"));

		curDeptVO.setZzqc(MapUtils.getString(mapDept, "ZZQC"));

		curDeptVO.setZzdh(MapUtils.getString(mapDept, "ZZDH"));

		curDeptVO.setSjzzxh(MapUtils.getString(mapDept, "SJZZXH"));

		curDeptVO.setSfyx(MapUtils.getString(mapDept, "SFYX"));

		curDeptVO.setSfwxdw(MapUtils.getString(mapDept, "SFWXDW"));

		// PXH is set only when present; otherwise the sort number keeps the VO's default.
		if (null != mapDept.get("PXH")) {
	        Object pxh = mapDept.get("PXH");
	        if (pxh instanceof java.lang.Integer) {
	            curDeptVO.setPxh((java.lang.Integer) pxh);
	        } else if (pxh instanceof java.math.BigDecimal) {
	            // BigDecimal is truncated, not rounded: 3.7 becomes 3.
	            curDeptVO.setPxh(((BigDecimal) pxh).intValue());
	        } else {
	            // Any other type is parsed from its string form, so a String "12" gives 12.
	            curDeptVO.setPxh(NumberUtils.toInt(pxh.toString()));
	        }
	    }
		curDeptVO.setPyjx(MapUtils.getString(mapDept, "PYJX"));
		curDeptVO.setFgbmld(MapUtils.getString(mapDept, "FGBMLD"));

		curDeptVO.setSjqx(MapUtils.getString(mapDept, "SJQX"));
		curDeptVO.setQxglry(MapUtils.getString(mapDept, "QXGLRY"));
		curDeptVO.setXgr(MapUtils.getString(mapDept, "XGR"));
		curDeptVO.setCjr(MapUtils.getString(mapDept, "CJR"));
		curDeptVO.setSfjnbg(MapUtils.getString(mapDept, "SFJNBG"));
		curDeptVO.setZzlx(MapUtils.getString(mapDept, "ZZLX"));
		curDeptVO.setBmjb(MapUtils.getString(mapDept, "BMJB"));


		//适配异步加载模型
		curDeptVO.setId(curDeptVO.getXh());
		curDeptVO.setName(curDeptVO.getZzjc());
		curDeptVO.setpId(curDeptVO.getSjzzxh());

        return curDeptVO;
    }

	/**
     * 转换部门列表
     * @param listMap 部门列表
     * @param listVO 待填充列表
     */
    public void listDept2DepartmentVO(List<Map<String, Object>> listMap, List<DepartmentVO> listVO){
        if(null == listVO) listVO = new ArrayList<DepartmentVO>();
        // Rows are appended in input order, so entries already in listVO are kept ahead of them.
        for(Map<String, Object> map : listMap) {
			listVO.add(mapDept2DepartmentVO(map));
		}
    }
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc=" 过滤部门数据部分">
	/**
	 * 过滤子部门(树形控件使用)
	 * @param listMap 部门列表
	 * @param rootxh 根部门的组织代号
	 */
	private void filtDeptByRoot(List<Map<String, Object>> listMap, String rootxh) {
		Map<String, Object> dept;
		List<Map<String, Object>> removeList = new ArrayList<Map<String, Object>>();
		// Rows to drop are gathered first and removed together at the end, so the index loop never
		// sees the list shift beneath it.
		for(int i=0; i<listMap.size(); i++) {
			dept = listMap.get(i);
			if (dept.get("ZZDH") == null || rootxh == null) {
				removeList.add(listMap.get(i));
			}else {
				// Prefix match on ZZDH: with root code "001", rows "001" and "001003" stay and
				// "002" is dropped; the root itself is kept.
				if (!((String) dept.get("ZZDH")).startsWith(rootxh)) {
					removeList.add(listMap.get(i));
				}
			}
		}
		listMap.removeAll(removeList);
	}

	/**
	 * 获取树形控件使用的部门信息
	 * @param cache 部门缓存
	 * @param rootXhs 根部门序号，英文逗号间隔
	 * @param isManage 是否管理状态
	 * @return List<DepartmentVO>
	 */
	public List<DepartmentVO> getTreeData(com.fenrito.platform.rms.dept.cache.DeptCache cache, String rootXhs, boolean isManage) {
		String[] rootXhArr = rootXhs.split(",");

		List<DepartmentVO> deptData = new ArrayList<DepartmentVO>();
		for (String rootXh : rootXhArr) {
			if (!StringUtils.isEmpty(rootXh)) {
				// The cached list is fetched again for each root and its converted rows are
				// appended, so results for several roots follow the order given in rootXhs.
				List<Map<String, Object>> lstMap = cache.getAll();
				// For the value "ROOT" no filtering happens and every cached row is kept.
				if (CollectionUtils.isNotEmpty(lstMap) && !"ROOT".equals(rootXh)) {
					// The root's own row is looked up by XH only to get its ZZDH, which is the
					// value the filter matches on.
					DepartmentVO rootDept = mapDept2DepartmentVO(cache.getCache(rootXh));
					filtDeptByRoot(lstMap, rootDept.getZzdh());
				}
				listDept2DepartmentVO(lstMap, deptData);
			}
		}
		if (!isManage) {
			// 非管理状态只保留有效部门
			String sfyx = "1";
			// Walks backwards so removing index i does not move the entries still to visit; only
			// rows whose SFYX is exactly "1" survive.
			for(int i = deptData.size() -1; i >= 0; i--) {
				if (!sfyx.equals(deptData.get(i).getSfyx())) {
					deptData.remove(i);
				}
			}
		}
		return deptData;
	}
	// </editor-fold>
}
