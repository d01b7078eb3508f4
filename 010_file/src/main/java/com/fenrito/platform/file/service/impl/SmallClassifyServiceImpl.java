/*
 * Serves the CRUD operations for file sub-classification records, each backed by the injected DAO
 * and each logging failures and rethrowing them as SmallClassifyException. The query prepares LIKE
 * filters and paging before reading a page. The save fills in the editor, the time and the
 * defaults for the size limits, then uses getSmallClassify (through isExist) to choose between
 * refusing, updating or inserting. The delete removes a list of records one by one.
 */
package com.fenrito.platform.file.service.impl;

import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.dao.SmallClassifyDAO;
import com.fenrito.platform.file.exception.SmallClassifyException;
import com.fenrito.platform.file.service.ISmallClassifyService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Service("SmallClassifyService")
public class SmallClassifyServiceImpl implements ISmallClassifyService {

	@Autowired
	private SmallClassifyDAO smallclassifyDAO;

	@Override
	public PlatformPageInfo<Map<String, Object>> querySmallClassifys(int pageNum, int pageSize, Map<String, Object> modelInfo) throws SmallClassifyException {
		try {
			// Rewrites the three text filters in modelInfo itself for LIKE matching, so the
			// caller's map is changed.
			SQLUtils.fillLike(modelInfo, "ZLXDM", true, true);
			SQLUtils.fillLike(modelInfo, "ZLXMC", true, true);
			SQLUtils.fillLike(modelInfo, "SEARCH", true, true);

			// The paging is set right before the DAO query it is meant to apply to.
			DataHelper.startPage(pageNum, pageSize);
			return new PlatformPageInfo<Map<String, Object>>(smallclassifyDAO.querySmallClassifys(modelInfo));
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询【文件子分类】业务集合信息" + modelInfo, e);
			throw new SmallClassifyException("查询【文件子分类】业务集合信息" + modelInfo, e);
		}
	}

	@Override
	public Map<String, Object> getSmallClassify(Map<String, Object> modelInfo) {
		try {
			// Returns the DAO's result, and isExist reads a null as "no such record"; errors come
			// back as SmallClassifyException even though none is declared.
			return smallclassifyDAO.getSmallClassify(modelInfo);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询某个业务信息" + modelInfo, e);
			throw new SmallClassifyException("查询某个业务信息" + modelInfo, e);
		}

	}

	@Override
	public int saveSmallClassify(Map<String, Object> model) throws SmallClassifyException {
		try {
			String ZLXDM = "ZLXDM";
			int count = 0;
			// 当前时间
			Date curDate = new Date();
			// 设置修改人和修改时间
			model.put("XGR", model.get("userId"));
			model.put("XGSJ", curDate);
			String oldzLxdm = MapUtils.getString(model, "OLD_ZLXDM");
			// This copy looks up the record under its previous code (OLD_ZLXDM), so a save that
			// renames ZLXDM still updates the existing row; if OLD_ZLXDM is missing, the lookup
			// uses a null code.
			Map<String, Object> oldModel = new HashMap<String, Object>(model);
			oldModel.put(ZLXDM, oldzLxdm);

			if (model.get("WJSL") == null) {
				model.put("WJSL", 1024);
			}
			// With no size given, the upload limit is converted to MB, falling back to 50: a limit
			// of -1 gives -1/1048576 = 0, so 50; a limit of 100 MB gives 100.
			if (model.get("FJDX") == null || StringUtils.isEmpty(model.get("FJDX").toString())) {
				// 未指定附件大小时取上传组件的最大值（MB），无法取得时为50
				CommonsMultipartResolver multipartResolver = (CommonsMultipartResolver) Toolkit.getSpringBean("multipartResolver");
				if (multipartResolver != null) {
					long fjdxLong = multipartResolver.getFileUpload().getSizeMax();
					fjdxLong = (fjdxLong / (1024 * 1024));
					fjdxLong = (fjdxLong > 0 ? fjdxLong : 50);
					model.put("FJDX", fjdxLong);
				} else {
					model.put("FJDX", 50);
				}
			} else {
				String fjdx = MapUtils.getString(model, "FJDX");
				if (StringUtils.isNotEmpty(fjdx)) {
					CommonsMultipartResolver multipartResolver = (CommonsMultipartResolver) Toolkit.getSpringBean("multipartResolver");
					if (multipartResolver != null) {
						// A given size is capped at the upload limit: FJDX "200" with a 100 MB
						// limit stores 100. A non-numeric value throws here and the save fails;
						// with no resolver, the value is stored as given.
						long fjdxLong = Long.valueOf(fjdx);
						long fileUploadSize = multipartResolver.getFileUpload().getSizeMax();
						fileUploadSize = fileUploadSize / (1024 * 1024);
						fjdxLong = (fileUploadSize > fjdxLong) ? fjdxLong : fileUploadSize;
						fjdxLong = (fjdxLong > 0) ? fjdxLong : 50;
						model.put("FJDX", fjdxLong);
					}
				}
			}
			// A record found for this model whose ZLXDM differs from OLD_ZLXDM makes the save
			// return -1 and write nothing. Without OLD_ZLXDM an existing ZLXDM is updated by its
			// current code.
			if (isExist(model) && null != oldzLxdm && !oldzLxdm.equals(model.get(ZLXDM))) {
				count = -1;
			} else if (isExist(model) || isExist(oldModel)) {
				// Drops creator fields so an update carries only editor fields; they are set only
				// on insert.
				model.remove("CJR");
				model.remove("CJSJ");
				count = smallclassifyDAO.updateSmallClassify(model);
			} else if (null != model.get(ZLXDM)) {
				String systemId = Toolkit.getSystemConfig("bd.sys.platform.config.systemConfig.base.systemId");
				model.put("XTBH", systemId);
				model.put("CJR", model.get("userId"));
				model.put("CJSJ", curDate);

				count = smallclassifyDAO.addSmallClassify(model);
			}

			return count;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存【文件子分类】业务信息" + model, e);
			throw new SmallClassifyException("保存【文件子分类】业务信息" + model, e);
		}

	}

	@Override
	public int deleteSmallClassify(Map<String, Object> infos) throws SmallClassifyException {
		try {
			int count = 0;
			// Expects a "models" list; the result is the sum of the DAO counts for each item, and
			// a missing list fails through the catch.
			List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");

			for (Map<String, Object> modelInfo : modelInfos) {
				count += smallclassifyDAO.deleteSmallClassify(modelInfo);
			}
			return count;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除【文件子分类】业务信息" + infos, e);
			throw new SmallClassifyException("删除【文件子分类】业务信息" + infos, e);
		}
	}

	/**
	 * 判断文件子分类是否存在
	 */
	private boolean isExist(Map<String, Object> model) {
		boolean result = true;
		// Any lookup failure propagates as an exception rather than a false.
		if (null == getSmallClassify(model)) {
			result = false;
		}
		return result;
	}

}
