/*
 * Implements the data-set service behind the word-report forms: each write method reads request
 * parameters, packs a dynamic-service row, a DataSetVO and, when a template is involved, mapping
 * data into one map for DataSetDAO, and then mirrors the change into DataSetCache and a new
 * MappingServiceImpl's mapping cache. The two save entry points check that the identifier is free
 * and then pick addDateSet when XH is empty or updateDateSet otherwise. A data set saved with a
 * template id MBID is stored as temporary (CCLX 0), and one saved without it as public (CCLX 1).
 * The DAO write always comes before the cache writes. getTestData runs data definitions through
 * the sql, java or constant data implementations.
 */
package com.fenrito.platform.wordreport.dataset.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.datasource.data.impl.ConstantDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.JavaDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.SqlDataImpl;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.wordreport.common.bean.BaseService;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.dataset.cache.DataSetCache;
import com.fenrito.platform.wordreport.dataset.dao.DataSetDAO;
import com.fenrito.platform.wordreport.dataset.exception.DataSetException;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.dataset.service.IDataSetService;
import com.fenrito.platform.wordreport.engine.utils.ReportDataUtils;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.mapping.service.IMappingService;
import com.fenrito.platform.wordreport.mapping.service.impl.MappingServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class DataSetServiceImpl extends BaseService implements IDataSetService {

	/** 数据库连接对象 */
	private final ConnectionDB db = new ConnectionDB(null);
	// dao
	private DataSetDAO datasetDAO = new DataSetDAO(db);
	// 缓存对象
	private DataSetCache dataSetCache = new DataSetCache();

	/**
	 * Saves a template-bound data set. MBID is required, and the identifier check here is per
	 * template rather than global. Any exception is logged and rethrown as DataSetException, so
	 * the caller gets the exception instead of the fail entries put into resMsg.
	 */
	@Override
	public Map<String, String> saveData4ReportTemplete(HttpServletRequest request) {
		Map<String, String> resMsg = new HashMap<String, String>();
		//模板ID
		String templateId = request.getParameter("MBID");
		if (StringUtils.isBlank(templateId)) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "保存失败,关联的模板ID为空！");
			return resMsg;
		}
		//验证是否可以使用
		DataSetVO dataSetVO4Validate = new DataSetVO();
		dataSetVO4Validate.setBs(request.getParameter("BS"));
		dataSetVO4Validate.setXh(request.getParameter("XH"));
		// dataSetVO4Validate is never null here, so this always takes the
		// ReportDataUtils.containTemplateMapping branch of uniqueValidate.
		if (!uniqueValidate(templateId, dataSetVO4Validate)) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "数据集标识已在模板中使用，请重新输入！");
			return resMsg;
		}
		try {
			// isNotEmpty, not isNotBlank: an XH of only spaces still counts as an edit.
			if (StringUtils.isNotEmpty(request.getParameter("XH"))) {// 编辑
				// 修改动态服务
				resMsg = updateDateSet(request);
			} else {// 新增
				resMsg = addDateSet(request);
			}
		} catch (Exception e) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "新增失败,请检查数据！");
			SysLog.error(this.getClass(), "数据集保存失败", e);
			throw new DataSetException("数据集保存失败", e);
		}
		return resMsg;
	}
	
	
	//新增数据集
	@Override
	public Map<String, String> addDateSet(HttpServletRequest request) {
		Map<String, String> resMsg = new HashMap<String, String>();
		Map<String, Object> addMap = new HashMap<String, Object>();
		try {
			String dtfubs = IDGenerator.getID();
			Map<String, Object> dynamicserviceData = new HashMap<String, Object>();
			// 添加动态服务
			dynamicserviceData.put("XH", dtfubs);
			// FWXH, SFYX and SFFY are fixed: every data set is registered under the
			// querydata4wordreport service, enabled and unpaged. DM and MC both take BS.
			dynamicserviceData.put("FWXH", "querydata4wordreport");
			dynamicserviceData.put("DM", request.getParameter("BS"));
			dynamicserviceData.put("MC", request.getParameter("BS"));
			dynamicserviceData.put("SFYX", "Y");
			dynamicserviceData.put("SJLX", request.getParameter("SJLX"));
			dynamicserviceData.put("SJZY", request.getParameter("SJZY"));
			dynamicserviceData.put("CS", request.getParameter("CS"));
			dynamicserviceData.put("SJYMC", request.getParameter("SJYMC"));
			dynamicserviceData.put("SFFY", "N");
			dynamicserviceData.put("CJR", request.getParameter("CJR"));
			dynamicserviceData.put("XGR", request.getParameter("XGR"));
			addMap.put("dynamicserviceData", dynamicserviceData);
			DataSetVO dataSetVO = new DataSetVO();
			// sjjXH is separate from dtfubs. The mapping below stores this data-set id, not the
			// dynamic-service id.
			String sjjXH = IDGenerator.getID();
			dataSetVO.setXh(sjjXH);
			dataSetVO.setDtfubs(dtfubs);
			dataSetVO.setSfyx(1);
			//如果有模板ID的话，就是临时的，否则就是公共的
			if (StringUtils.isNotBlank(request.getParameter("MBID"))) {
				// A template id makes the set temporary (0). Without MBID it is public (1) and no
				// mapping is created.
				dataSetVO.setCclx(0);
			} else {
				dataSetVO.setCclx(1);
			}
			dataSetVO.setBs(request.getParameter("BS"));
			dataSetVO.setFl(request.getParameter("FL"));
			//数据集简介
			dataSetVO.setSjjjj(request.getParameter("SJJJJ"));
			addMap.put("dataSetVO", dataSetVO);
			MappingVO mappingVO = null;
			if (StringUtils.isNotBlank(request.getParameter("MBID"))) {//如果有模板ID的话，就要处理映射关系
				mappingVO = new MappingVO();
				mappingVO.setMbbh(request.getParameter("MBID"));
				mappingVO.addMapping(dataSetVO.getXh());
				// The mapping row id is a random UUID with hyphens removed, so it is 32 hex
				// characters, unlike the IDGenerator ids above.
				String id = UUID.randomUUID().toString();
	    		String gxXH = id.replace("-", "");
	    		mappingVO.setId(gxXH);
	    		addMap.put("mappingVO", mappingVO);
			}
			//具体新增
			datasetDAO.addData(addMap);
			//新增缓存
			dataSetCache.saveCache(dataSetVO);
			//如果映射关系有变化，就更新对应的缓存
			if (null != mappingVO) {
				// The mapping cache is updated only after the DAO write and the data-set cache
				// write have both succeeded.
				IMappingService mappingService = new MappingServiceImpl();
				mappingService.addMappingCache(mappingVO);
			}
			resMsg.put("result", "success");
			resMsg.put("msg", "数据集新增成功");
		} catch (ServiceManagerException e) {
			SysLog.error(this.getClass(), "数据集新增失败", e);
			throw new DataSetException("数据集新增失败", e);
		}
		return resMsg;
	}
	
	
	//修改数据集
	@Override
	public Map<String, String> updateDateSet(HttpServletRequest request) {
		Map<String, String> resMsg = new HashMap<String, String>();
		Map<String, Object> updateMap = new HashMap<String, Object>();
		if (StringUtils.isBlank(request.getParameter("DTFUBS")) || StringUtils.isBlank(request.getParameter("BS")) || StringUtils.isBlank(request.getParameter("OLDBS"))) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "保存失败,请检查数据！");
			return resMsg;
		}
		try {
			// 动态服务数据
			Map<String, Object> dynamicserviceData = new HashMap<String, Object>();
			
			// The existing dynamic-service id is reused as XH, so the DAO rewrites that row rather
			// than adding a new one.
			dynamicserviceData.put("XH", request.getParameter("DTFUBS"));
			dynamicserviceData.put("FWXH", "querydata4wordreport");
			dynamicserviceData.put("DM", request.getParameter("BS"));
			dynamicserviceData.put("MC", request.getParameter("BS"));
			dynamicserviceData.put("SFYX", "Y");
			dynamicserviceData.put("SJLX", request.getParameter("SJLX"));
			dynamicserviceData.put("SJZY", request.getParameter("SJZY"));
			dynamicserviceData.put("SJYMC", request.getParameter("SJYMC"));
			dynamicserviceData.put("CS", request.getParameter("CS"));
			dynamicserviceData.put("SFFY", "N");
			dynamicserviceData.put("CJR", request.getParameter("CJR"));
			dynamicserviceData.put("XGR", request.getParameter("XGR"));
			updateMap.put("dynamicserviceData", dynamicserviceData);
			DataSetVO dataSetVO = new DataSetVO();
			dataSetVO.setXh(request.getParameter("XH"));
			dataSetVO.setDtfubs(request.getParameter("DTFUBS"));
			dataSetVO.setSfyx(1);
			// Same CCLX rule as addDateSet with the test inverted: a blank MBID means public (1),
			// otherwise temporary (0).
			if (StringUtils.isBlank(request.getParameter("MBID"))) {
				dataSetVO.setCclx(1);
			} else {
				dataSetVO.setCclx(0);
			}
			dataSetVO.setBs(request.getParameter("BS"));
			dataSetVO.setFl(request.getParameter("FL"));
			//数据集简介
			dataSetVO.setSjjjj(request.getParameter("SJJJJ"));
			updateMap.put("dataSetVO", dataSetVO);
			
			//判断是否修改了数据集ID
			if (!request.getParameter("XH").equals(request.getParameter("OLDBS"))) {
				Map<String, Object> mappingMap = new HashMap<String, Object>();
				mappingMap.put("MBBH", request.getParameter("MBID"));
				mappingMap.put("OLDSJJXH", request.getParameter("OLDBS"));
				mappingMap.put("SJJXH", request.getParameter("XH"));
				
				updateMap.put("mappingMap", mappingMap);
			}
			//更新
			datasetDAO.updateData(updateMap);
			//更新缓存
			dataSetCache.updateCache(dataSetVO);
			//如果有修改数据集ID，要更新模板数据集映射缓存
			if (!request.getParameter("XH").equals(request.getParameter("OLDBS"))) {
				IMappingService mappingService = new MappingServiceImpl();
				// With a template id only that template's cached mapping is changed. Without one,
				// the two-argument overload is given just the old and new data-set ids.
				if (StringUtils.isNotBlank(request.getParameter("MBID"))) {
					mappingService.updateMappingCache(request.getParameter("MBID"), request.getParameter("OLDBS"), request.getParameter("XH"));
				} else {
					mappingService.updateMappingCache(request.getParameter("OLDBS"), request.getParameter("XH"));
				}
			}
			resMsg.put("result", "success");
			resMsg.put("msg", "数据集更新成功");
		} catch (ServiceManagerException e) {
			SysLog.error(this.getClass(), "数据集更新失败", e);
			throw new DataSetException("数据集更新失败", e);
		}
		return resMsg;
	}

	
	@Override
	public Map<String, Object> deleteData4ReportTemplete(HttpServletRequest request) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		Map<String, Object> deleteMap = new HashMap<String, Object>();
		//如果必要字段未填写，就返回
		if (StringUtils.isBlank(request.getParameter("MBBH")) || StringUtils.isBlank(request.getParameter("XH")) || StringUtils.isBlank(request.getParameter("BS"))  
				|| StringUtils.isBlank(request.getParameter("DTFUBS"))) {
			resMap.put("result", "fail");
			resMap.put("msg", "删除失败,请检查数据！");
			return resMap;
		}
		//要删的映射关系
		Map<String, Object> mappingMap = new HashMap<String, Object>();
		mappingMap.put("MBBH", request.getParameter("MBBH"));
		// The mapping is keyed by the full XH string. Only the temporary-deletion branch splits it
		// on commas.
		mappingMap.put("SJJXH", request.getParameter("XH"));
		deleteMap.put("mappingMap", mappingMap);
		//单独处理要删除的数据集
		String[] xhs = null;
		// 如果是临时数据集（cclx=0）,则必须在删除映射关系时一并删除
		if ("0".equals(request.getParameter("CCLX"))) {
			//要删除的数据集XH，本来应该是一个，这里兼容多个的情况
			String xhString = request.getParameter("XH");
			// Comma splitting, for example XH "a,b" gives ["a","b"], and each id is later evicted
			// from the cache one by one. DTFUBS is split the same way, independently of XH.
			xhs = xhString.split(",");
			deleteMap.put("dataSetXHs", xhs);
			//要删除的动态服务，本来应该是一个，这里兼容多个的情况
			String dtfubsString = request.getParameter("DTFUBS");
			String[] dtfuBSs = dtfubsString.split(",");
			deleteMap.put("dtfuBSs", dtfuBSs);
		}
		//删除数据集
		datasetDAO.deleteData(deleteMap);
		//删除映射关系
		IMappingService mappingService = new MappingServiceImpl();
		// resMap is replaced by the map the mapping service returns. Its result and msg entries
		// are then overwritten with success, and any other keys it holds are kept.
		resMap = mappingService.deleteData(mappingMap);
		//如果有删除临时数据集的话，删除数据的缓存
		if (null != xhs && xhs.length > 0) {
			for (String xh : xhs) {
				dataSetCache.deleteCache(xh);
			}
		}
		resMap.put("result", "success");
		resMap.put("msg", "删除成功！");
		return resMap;
	}
	
	/**
	 * 查询模板的数据集
	 * 
	 * @param mbbh
	 */
	@Override
	public List<Map<String, Object>> queryByMbbh(String mbbh) {
		return datasetDAO.queryByMbbh(mbbh);
	}
	
	@Override
	public Pager queryPublic4Page(String condition, int page, int rows) {
		// Rows and total come from two separate DAO queries with the same condition. The Long
		// total is narrowed with intValue for the Pager.
		List<Map<String, Object>> list = datasetDAO.queryPublic4Page(condition, page, rows);
		Long total = datasetDAO.queryPublic4PageCount(condition);
		Pager p = new Pager(page, rows);
		p.setRows(list);
		p.setTotal(total.intValue());
		return p;
	}
	
	/**
	 * 验证数据集标识可用性
	 */
	private boolean uniqueValidate(DataSetVO dataSetVO) {
		// A global check: the identifier is free only when the DAO's count for this VO is zero,
		// regardless of template.
		boolean isNotExist = true;
		Long count = datasetDAO.queryBsCount(dataSetVO);
		if (count > 0) {
			isNotExist = false;
		}
		return isNotExist;
	}
	
	/**
	 * 验证数据集标识可用性
	 * @param templateId
	 * @param dataSetVO
	 * @return
	 */
	public boolean uniqueValidate(String templateId, DataSetVO dataSetVO) {
		// A null VO goes to the count-based check. Otherwise the set is available when
		// ReportDataUtils finds no existing mapping of it in the given template.
		if (null == dataSetVO) {
			return uniqueValidate(dataSetVO);
		}
		return !ReportDataUtils.containTemplateMapping(templateId, dataSetVO);
	}
	
	@Override
	public List<DataSetVO> queryALL4Cache() {
		// Loads every row the DAO's queryData returns and converts it to a VO, for filling the
		// cache.
		return mapper2VO(datasetDAO.queryData());
	}
	
	/**
	 * 
	 * MAP映射VO
	 * 
	 * @param result
	 * @return
	 */
	private List<DataSetVO> mapper2VO(List<Map<String, Object>> result) {
		// Copies each row into a DataSetVO by upper-case column name. CCLX and SFYX are read as
		// ints, and CJSJ and XGSJ as java.util.Date. An empty result gives an empty list.
		List<DataSetVO> vlist = new ArrayList<DataSetVO>();
		for (Map<String, Object> m : result) {
			DataSetVO dataSet = new DataSetVO();
			dataSet.setXh(MapUtils.getString(m, "XH"));// 数据集编号
			dataSet.setBs(MapUtils.getString(m, "BS"));// 数据集标识
			dataSet.setSjjjj(MapUtils.getString(m, "SJJJJ"));//数据集简介
			dataSet.setCclx(MapUtils.getInt(m, "CCLX"));// 保存类型（0：临时，1：公有）
			dataSet.setDtfubs(MapUtils.getString(m, "DTFUBS"));// 动态服务标识
			dataSet.setSfyx(MapUtils.getInt(m, "SFYX"));// 是否有效
			dataSet.setDm(MapUtils.getString(m, "DM"));// 代码
			dataSet.setMc(MapUtils.getString(m, "MC"));// 名称
			dataSet.setSjlx(MapUtils.getString(m, "SJLX"));// 数据类型，如java sql
			dataSet.setSjzy(MapUtils.getString(m, "SJZY"));// 数据资源，如java时是java类全路径
			dataSet.setCs(MapUtils.getString(m, "CS"));// 定制参数
			dataSet.setSffy(MapUtils.getString(m, "SFFY"));// 是否分页
			dataSet.setSjymc(MapUtils.getString(m, "SJYMC"));// 数据源名称，如在数据源配置中配置的名称
			dataSet.setCjr(MapUtils.getString(m, "CJR"));// 创建人
			dataSet.setCjsj(MapUtils.getUtilDate(m, "CJSJ"));// 创建时间
			dataSet.setXgr(MapUtils.getString(m, "XGR"));// 修改人
			dataSet.setXgsj(MapUtils.getUtilDate(m, "XGSJ"));// 修改时间
			vlist.add(dataSet);
		}
		return vlist;
	}
	
	@Override
	public Map<String, Object> getTestData(Map<String, Object> params, ServiceBean serviceBean, String dtfubs) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		List<DataBean> lst = serviceBean.getDataList();
		for(DataBean dataBean : lst){
			if ("Y".equals(dataBean.getSfyx())) {
				if (dtfubs.equals(dataBean.getXh())) {
					dataMap.put(dataBean.getDm(), getData(params, dataBean));
				}
			}
		}
		return dataMap;
	}

	private Object getData(Map<String, Object> params, DataBean dataBean){
		IData data = null;
		// The implementation is chosen by an exact, case-sensitive match on SJLX. Any other value
		// yields the string "sjlx is invalid" as that entry's data instead of an exception.
		if("sql".equals(dataBean.getSjlx()))
			data = new SqlDataImpl();
		else if("java".equals(dataBean.getSjlx()))
			data = new JavaDataImpl();
		else 
			if("constant".equals(dataBean.getSjlx()))
				data = new ConstantDataImpl();
			else return "sjlx is invalid"; 
		return data.getData(params, dataBean);
	}
	@Override
	public Map<String, String> saveData4Public(HttpServletRequest request) {
		Map<String, String> resMsg = new HashMap<String, String>();
		if (StringUtils.isBlank(request.getParameter("BS"))) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "保存失败,请检查数据！");
			return resMsg;
		}
		//验证是否可以使用
		DataSetVO dataSetVO4Validate = new DataSetVO();
		dataSetVO4Validate.setBs(request.getParameter("BS"));
		dataSetVO4Validate.setXh(request.getParameter("XH"));
		if (!uniqueValidate(dataSetVO4Validate)) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "数据集标识已被使用，请重新输入！");
			return resMsg;
		}
		try {
			if (StringUtils.isNotEmpty(request.getParameter("XH"))) {// 编辑
				// 修改动态服务
				resMsg = updateDateSet(request);
			} else {// 新增
				resMsg = addDateSet(request);
			}
		} catch (Exception e) {
			resMsg.put("result", "fail");
			resMsg.put("msg", "新增失败,请检查数据！");
			SysLog.error(this.getClass(), "数据集保存失败", e);
			throw new DataSetException("数据集保存失败", e);
		}
		return resMsg;
	}

	@Override
	public Map<String, Object> delete4Public(HttpServletRequest request) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		Map<String, Object> deleteMap = new HashMap<String, Object>();
		if (StringUtils.isBlank(request.getParameter("xhs"))) {
			resMap.put("result", "fail");
			resMap.put("msg", "删除失败,请检查数据！");
			return resMap;
		}
		//要删除的数据集XH，本来应该是一个，这里兼容多个的情况
		String xhString = request.getParameter("xhs");
		String[] dataSetXHs = xhString.split(",");
		deleteMap.put("dataSetXHs", dataSetXHs);
		//要删除的动态服务，本来应该是一个，这里兼容多个的情况
		String dtfubsString = request.getParameter("dtfubss");
		String[] fubss = dtfubsString.split(",");
		List<Map<String, Object>> sjxList = new ArrayList<Map<String, Object>>();
		for (String dtfubs : fubss) {
			Map<String, Object> sjx = new HashMap<String, Object>();
			sjx.put("XH", dtfubs);
			sjx.put("SFYX", "N");
			sjxList.add(sjx);
		}
		deleteMap.put("sjxList", sjxList);
		datasetDAO.delete4Public(deleteMap);
		//更新缓存
		for (String xh : dataSetXHs) {
			dataSetCache.delete4Public(xh);
		}
		resMap.put("result", "success");
		resMap.put("msg", "删除成功！");
		return resMap;
	}

	@Override
	public Map<String, Object> queryUsedTimes(String bs) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		Long count = datasetDAO.queryUsedTimes(bs);
		resMap.put("result", "success");
		resMap.put("msg", count);
		return resMap;
		
	}


	@Override
	public Map<String, String> addMapping4Public(HttpServletRequest request) {
		IMappingService mappingService = new MappingServiceImpl();
		return mappingService.addMapping4Public(request);
	}
	
}
