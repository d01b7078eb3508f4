/*
 * Manages file-category records keyed by the code under LXDM through BigClassifyDAO, and uses
 * SmallClassifyDAO for the sub-categories under each category. Saving chooses between blocking,
 * updating and inserting by checking codes through isExist, which calls getBigClassify. Deleting
 * removes a category's sub-categories before the category itself. Each public method logs a
 * failure and rethrows it as BigClassifyException.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.dao.BigClassifyDAO;
import com.fenrito.platform.file.dao.SmallClassifyDAO;
import com.fenrito.platform.file.exception.BigClassifyException;
import com.fenrito.platform.file.service.IBigClassifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("BigClassifyService")
public class BigClassifyServiceImpl implements IBigClassifyService{
	
	private static final String LXDM = "LXDM";

	@Autowired
	private BigClassifyDAO bigclassifyDAO;
	@Autowired
	private SmallClassifyDAO smallclassifyDAO;
	@Override
	public PlatformPageInfo<Map<String, Object>> queryBigClassifys(int pageNum,
			int pageSize, Map<String, Object> modelInfo)
			throws BigClassifyException {
		try {
            // Paging is set up before the DAO query so that the query result can be wrapped as a
            // page. The LXDM, LXMC and SEARCH filters go through SQLUtils.fillLike first.
            DataHelper.startPage(pageNum, pageSize);
            SQLUtils.fillLike(modelInfo, LXDM, true, true);
            SQLUtils.fillLike(modelInfo, "LXMC", true, true);
            SQLUtils.fillLike(modelInfo, "SEARCH", true, true);
            // PlatformPageInfo may replace the interface's PageInfo as the return type only
            // because it is a subtype of PageInfo.
            return new PlatformPageInfo<Map<String, Object>>(bigclassifyDAO.queryBigClassifys(modelInfo));
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "查询【文件分类】业务集合信息异常" + modelInfo, e);
            throw new BigClassifyException("查询【文件分类】业务集合信息异常" + modelInfo, e);
        } 
        
	}

	/**
	 * Returns null without a query when LXDM is absent, and isExist reads that as not found. A
	 * null map fails inside the try and surfaces as BigClassifyException, which must be unchecked
	 * because no throws clause is declared.
	 */
	@Override
	public Map<String, Object> getBigClassify(Map<String, Object> modelInfo){
       
			try {
				if (null == modelInfo.get(LXDM)) {
					return null;
				}
				return bigclassifyDAO.getBigClassify(modelInfo);

			} catch (Exception e) {
				LoggerUtil.error(getClass(), "查询【基本信息】某个业务信息异常" + modelInfo, e);
				throw new BigClassifyException("查询【基本信息】某个业务信息异常" + modelInfo, e);
			}
		
	}

	@Override
	public int saveBigClassify(Map<String, Object> model)throws BigClassifyException {

	        try {
	            int count = 0;
	            String oldLxdm = MapUtils.getString(model, "OLD_LXDM");

	            // If the new code belongs to another record, the save is blocked and -1 is
	            // returned. When OLD_LXDM is absent this comparison is skipped and an existing
	            // LXDM is updated by its current code.
	            if(isExist(MapUtils.getString(model, LXDM))&& null != oldLxdm && !oldLxdm.equals(model.get(LXDM))){
	                // 新代码已被其他记录占用，不做修改
	                count = -1;
	            }else if(isExist(oldLxdm)){
	                // Updates by the old code. For example, OLD_LXDM A with an unused LXDM B
	                // updates A to B, and OLD_LXDM equal to LXDM also ends up here.
	                count = bigclassifyDAO.updateBigClassify(model);
	            }else if(isExist(MapUtils.getString(model, LXDM))){
	                // When OLD_LXDM is absent, the current code is copied into it so the update
	                // gets the same key as in the rename path.
	                model.put("OLD_LXDM", model.get(LXDM));
	                count = bigclassifyDAO.updateBigClassify(model);
	            }else {
	                // A null LXDM reaches this branch because isExist(null) is false; nothing is
	                // inserted and 0 is returned.
	                if (null != model.get(LXDM)) {
	                    String systemId = Toolkit.getSystemConfig("bd.sys.platform.config.systemConfig.base.systemId");
	                    model.put("XTBH",systemId);
	                    count = bigclassifyDAO.addBigClassify(model);
	                }
	            }
	            // Returns -1 for a code conflict, 0 when nothing was saved, and otherwise the DAO
	            // count.
	            return count;
	        } catch (Exception e) {
	            LoggerUtil.error(getClass(),"附件类型保存异常"+model,e);
	            throw  new BigClassifyException("附件类型保存异常"+model,e);
	        }
	}

	@Override
	public int deleteBigClassify(Map<String, Object> infos)throws BigClassifyException {
		 try {
			 	int count = 0;
	            // The input must carry a list under models; if it is absent, the loop throws and
	            // the error is wrapped.
	            List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
	            for (Map<String, Object> modelInfo : modelInfos) {
	                // 先删除该分类下的所有子分类
	                List<Map<String, Object>> zlxList = smallclassifyDAO.querySmallClassifys(modelInfo);
	                // Sub-categories are looked up with the category's own map and deleted one at
	                // a time by their ZLXDM and LXDM pair.
	                if(CollectionUtils.isNotEmpty(zlxList)){
	                    for(Map<String,Object> map : zlxList){
	                        Map<String,Object> searchInfo = new HashMap<String,Object>();
	                        searchInfo.put("ZLXDM", MapUtils.getString(map, "ZLXDM"));
	                        searchInfo.put(LXDM,  MapUtils.getString(map, LXDM));
	                        smallclassifyDAO.deleteSmallClassify(searchInfo);
	                    }
	                }
	            	// Only category deletions are counted; removed sub-categories add nothing to
	            	// the result.
	            	count += bigclassifyDAO.deleteBigClassify(modelInfo);
	            }
	           return count;
	        } catch (Exception e) {
	            LoggerUtil.error(getClass(),"删除【文件分类】业务信息异常" + infos.toString(), e);
	            throw new BigClassifyException("删除【文件分类】业务信息异常" + infos.toString(), e);
	        } 
	}
	
	private boolean isExist(String lxdm){
        Map<String, Object> model = new HashMap<String, Object>();
        model.put(LXDM, lxdm);
        boolean result = true;
        if(null == getBigClassify(model)){
            result = false;
        }
        return result;
    }
}
