/*
 * Service over PaperInfoDAO for paper records held as maps: paged queries ordered by ID, single
 * lookups, save-or-update and batch deletes. savePaperInfo chooses between update and insert
 * through isExist, which needs an ID and a matching record. DAO failures are logged and rethrown
 * as PaperInfoException, except in getPaperInfo, which calls the DAO directly.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.dao.PaperInfoDAO;
import com.fenrito.platform.file.exception.PaperInfoException;
import com.fenrito.platform.file.service.IPaperInfoService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PaperInfo模块服务层接口实现 
 */
@Service("PaperInfoService")
public class PaperInfoServiceImpl implements IPaperInfoService {

	@Autowired
	private PaperInfoDAO paperinfoDAO;
	
	@Override
	public PlatformPageInfo<Map<String, Object>> queryPaperInfos(int pageNum,
			int pageSize, Map<String, Object> modelInfo) throws PaperInfoException {
		try {
			// Paging and ID ordering are requested through DataHelper just before the DAO query,
			// and the resulting list is wrapped in a PlatformPageInfo.
			DataHelper.startPage(pageNum, pageSize);
			DataHelper.orderBy("ID");
			return new PlatformPageInfo<Map<String,Object>>(this.paperinfoDAO.queryPaperInfos(modelInfo));
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "queryPaperInfo,an exception occured", e);
			throw new PaperInfoException("queryPaperInfo,an exception occured", e);
		}
	}

	@Override
	public Map<String, Object> getPaperInfo(Map<String, Object> modelInfo) {
		return paperinfoDAO.getPaperInfo(modelInfo);
	}

	@Override
	public int savePaperInfo(Map<String, Object> model) throws PaperInfoException {
		try {
			int count = 0;
			// An existing record is updated from the given map. Otherwise a new ID is generated
			// and the row inserted, overwriting any ID the caller passed that matched no record.
			if(isExist(model)){
				count = paperinfoDAO.updatePaperInfo(model);
			} else {
				model.put("ID", Toolkit.getID());
				count = this.paperinfoDAO.addPaperInfo(model);
			}
				return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "savePaperInfo,an exception occured", e);
			throw new PaperInfoException("savePaperInfo,an exception occured",e);
		}
	}

	@Override
	public int deletePaperInfo(Map<String, Object> infos) throws PaperInfoException {
		try {
			int count = 0;
			// Expects a list of criteria maps under models; each is deleted separately and the
			// counts are summed, so two maps deleting one row each return 2. A missing or non-list
			// models entry throws, and that becomes a PaperInfoException.
			List<Map<String, Object>> modelInfos = (List<Map<String, Object>>)infos.get("models");
			for (Map<String, Object> modelInfo : modelInfos) {
				count += this.paperinfoDAO.deletePaperInfo(modelInfo);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "deletePaperInfo,an exception occured", e);
			throw new PaperInfoException("deletePaperInfo,an exception occured", e);
		}
	}

	private boolean isExist(Map<String, Object> model){
		boolean result = true;
		// Short-circuits so that the DAO lookup runs only when ID is present; getPaperInfo
		// receives the whole model as its criteria.
		if (null == model.get("ID") || null == getPaperInfo(model)) {
			result = false;
		}
		return result;
	}
}
