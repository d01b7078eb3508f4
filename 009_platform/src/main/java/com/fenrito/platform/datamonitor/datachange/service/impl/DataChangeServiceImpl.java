/*
 * Implements the data-change monitoring service on top of DataChangeDAO, where every model is a
 * column-keyed Map that callers pass in and the DAO reads or writes. New monitored objects and
 * their records get a fresh Toolkit.getID() key and createBaseInfo fields before they are
 * inserted. Batch registration of tables looks up each source system through ISystemService, opens
 * a DataDAO4JDBC from that system's connection fields and copies its historical counts into record
 * rows. Statistics, record queries and Excel export first turn their date inputs into Date bounds.
 * getTotal writes into the shared static DMConstants.FILE_APP_TOTAL_CACHE.
 */
package com.fenrito.platform.datamonitor.datachange.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.common.DMConstants;
import com.fenrito.platform.datamonitor.datachange.dao.DataChangeDAO;
import com.fenrito.platform.datamonitor.datachange.dao.DataDAO4JDBC;
import com.fenrito.platform.datamonitor.datachange.exception.DataChangeException;
import com.fenrito.platform.datamonitor.datachange.service.IDataChangeService;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.rms.user.exception.UserException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
  * @ClassName: DataChangeServiceImpl
  * @Description: 数据变化监控服务类实现
  *
 */
@Service("DataChangeService")
public class DataChangeServiceImpl extends BaseService implements IDataChangeService,IExcelTempleteService,IExcelService {
	/**
	 * 年
	 */
	private static final String YEAR = "YEAR";
	
	/**
	 * 月
	 */
	private static final String MONTH = "MONTH";
	
	/**
	 * 周
	 */
	private static final String WEEK = "WEEK";
	
	/**
	 * Shared by fillDateRange for both its log entry and the UserException it throws when a date
	 * string fails strict parsing.
	 */
	private static final String FORMAT_DATE_EXCEPTION_MSG = "格式化日期异常";
	/**
	 * Holds monitored objects, their data records and the statistics queries that the methods
	 * below delegate to.
	 */
	@Autowired
	private DataChangeDAO dataChangeDAO;
	
	/**
	 * Source of system rows, looked up by XTXH or a list of XTXHS, that supply JDBC connection
	 * details and keys.
	 */
	@Autowired
	private ISystemService systemService;
	
	/**
	 * Builds an ORDER BY string from the "order" list, then runs a paged query. Each field must
	 * start with a letter or underscore and contain only letters, digits, underscores or dots.
	 * Each direction must be ASC, DESC (any case) or empty; otherwise the method throws. Example:
	 * [{field:"XGSJ",direction:"desc"}] gives "XGSJ desc". Every failure, the validation one
	 * included, reaches the caller wrapped in a new DataChangeException.
	 */
	@Override
	public PlatformPageInfo<Map<String, Object>> queryDataChanges(int pageNum,
			int pageSize, Map<String, Object> modelInfo)
			throws DataChangeException {
		try {
			modelInfo = modelHandel(modelInfo);
			DataHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> orders = (List<Map<String, Object>>) modelInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					if (field == null || !field.matches("[A-Za-z_][A-Za-z0-9_.]*")
							|| direction == null || !direction.matches("(?i)(ASC|DESC)?")) {
						throw new DataChangeException("排序参数不合法");
					}
					orderByStr.append(field).append(" ").append(direction).append(",");
				}
				// Drops the trailing comma left by the loop; this only runs when at least one
				// entry was appended.
				orderByStr.deleteCharAt(orderByStr.length() - 1);
			}
			// Rewrites DXMC into a LIKE pattern for a partial-name match.
			SQLUtils.fillLike(modelInfo, "DXMC");
			// Passes an empty ordering string when no order entries were given; it is set right
			// before the DAO call so the page and order apply to that query.
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
			List<Map<String, Object>> results = dataChangeDAO.queryDataChanges(modelInfo);
			return new PlatformPageInfo<Map<String, Object>>(results);
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "查询被监控对象时异常", e);
			throw new DataChangeException("查询被监控对象时异常", e);
		}
	}

	@Override
	public Map<String, Object> getDataChangeById(Map<String, Object> modelInfo) throws DataChangeException {
		try {
			return dataChangeDAO.getDataChangeById(modelInfo);
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "根据Id查询被监控对象时异常", e);
			throw new DataChangeException("根据Id查询被监控对象时异常", e);
		}
	}

	/**
	 * If the BH key refers to a stored row, this stamps XGSJ with the current time and updates.
	 * Otherwise it adds base info and a new BH, then inserts. The result is the DAO's affected-row
	 * count.
	 */
	@Override
	public int saveDataChange(Map<String, Object> model) throws DataChangeException {
		try {
			model = modelHandel(model); 
			int count = 0;
			if (isExist(model)) {
				model.put("XGSJ", new Date(System.currentTimeMillis()));	
				count = dataChangeDAO.updateDataChange(model);
			} else {
				createBaseInfo(model);
				model.put("BH", Toolkit.getID());
				count = dataChangeDAO.addDataChange(model);
			}
			return count;
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "保存被监控对象信息时异常", e);
			throw new DataChangeException("保存被监控对象信息时异常", e);
		}
	}

	/**
	 * A missing or empty "models" list returns 1 without touching the database. Each entry becomes
	 * an active ZT "1" TABLE object with JKSC 0, its TABLE_NAME as DXMC, a new BH and the
	 * request's XTXH. Object rows and record rows are collected across the whole loop and written
	 * only after it, in batches. Records are written only when objects were written.
	 */
	@Override
	public int addDataChangeBatch(Map<String, Object> params) throws DataChangeException {		
		List<Map<String, Object>> models = (List<Map<String, Object>>) params.get("models");
		if (CollectionUtils.isEmpty(models)) {
			return 1;
		}
		try {
			List<Map<String, Object>> operateColl = new ArrayList<>(32);
			List<Map<String, Object>> historicalRecors = new ArrayList<>();
			int count = 0;
			for (int index = 0; index < models.size(); index++) {
				String dxmc = MapUtils.getString(models.get(index), "TABLE_NAME");
				
				String dxbh = Toolkit.getID();
				String xtxh = MapUtils.getString(params, "XTXH");

				createBaseInfo(models.get(index));
				models.get(index).put("BH", dxbh);
				models.get(index).put("DXMC", dxmc);
				models.get(index).put("ZT", "1");
				models.get(index).put("JKSC", 0);
				models.get(index).put("XTXH", xtxh);
				models.get(index).put("DXLX", "TABLE");
				operateColl.add(models.get(index));
				
				Map<String,Object> param = new HashMap<>();
				param.put("XTXH", xtxh);
				
				// Takes the first system for the XTXH; an empty result throws here and is wrapped
				// like any other failure.
				Map<String,Object> system = systemService.query(param).get(0);
				DataDAO4JDBC dataDao4Jdbc = getJDBCDao(system);
				system.put("DXMC", dxmc);
				system.put("DXBH", dxbh);
				
				// The system key is compared with the names from Toolkit.getDataSources(); on a
				// match closeConnection is set false, otherwise true.
				String dataSource = MapUtils.getString(param, "XTXH");
				if(StringUtils.isEmpty(dataSource)){
					dataSource = MapUtils.getString(param, "XH");
				}
				boolean isSystemDataSource = false;
				List<String> dataSourceNames = Toolkit.getDataSources();
				for(String dataSourceName:dataSourceNames) {
					if(dataSource.equals(dataSourceName)) {
						isSystemDataSource = true;
						break;
					}
				}
				dataDao4Jdbc.setCloseConnection(!isSystemDataSource);
				// The system map carries DXMC and DXBH so the JDBC query can target this table and
				// object.
				List<Map<String, Object>> historicalRecordList = dataDao4Jdbc.findHistoricalRecord(system);
				if(CollectionUtils.isNotEmpty(historicalRecordList)) {
					// DQSL is the running sum of BCBH over the rows in returned order, and BCBH
					// values that are null or not Long, BigDecimal or Integer count as 0. Example:
					// BCBH 5, 3, 2 gives DQSL 5, 8, 10. Each row also gets its own JLBH and the
					// object's BH and DXMC.
					long total = 0;
					for(Map<String, Object> record : historicalRecordList) {
						long num = 0;
						Object bcbh = record.get("BCBH");
						if (bcbh instanceof Long) {
							num = (long)bcbh;
						} else if (bcbh instanceof BigDecimal) {
							num = ((BigDecimal)bcbh).longValue();
						} else if (bcbh instanceof Integer) {
							num = ((Integer)bcbh).longValue();
						}
						total+=num;
						record.put("JLBH",Toolkit.getID());
						record.put("BH", dxbh);
						record.put("DXMC", dxmc);
						record.put("DQSL", total);
						createBaseInfo(record);
					}
					historicalRecors.addAll(historicalRecordList);
				}
			}
			if (CollectionUtils.isNotEmpty(operateColl)) {
				// The returned count covers object inserts only, not record inserts.
				count += Toolkit.batchInsert(operateColl, dataChangeDAO::addDataChangeBatch);
				if (CollectionUtils.isNotEmpty(historicalRecors)) {
					Toolkit.batchInsert(historicalRecors, dataChangeDAO::addJkdxRecordBatch);
				}
			}			
			return count;
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "批量添加被监控对象信息时异常", e);
			throw new DataChangeException("批量添加被监控对象信息时异常", e);
		}
	}

	/**
	 * Each model goes through saveDataChange on its own, so one list can mix inserts and updates.
	 * The counts are summed, and an exception from any model is wrapped a second time.
	 */
	@Override
	public int saveDataChangeBatch(List<Map<String, Object>> models) throws DataChangeException {
		try {
			int count = 0;
			for (Map<String, Object> model : models) {
				count += saveDataChange(model);
			}
			return count;
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "批量保存被监控对象信息", e);
			throw new DataChangeException("批量保存被监控对象信息", e);
		}
	}

	/**
	 * Collects the BH of each entry in "models" as delXHs. The same list first deletes the objects
	 * and then their monitoring data records. The result is the count from the first delete only.
	 */
	@Override
	public int deleteDataChange(Map<String, Object> infos) throws DataChangeException {
		try {
			List<String> delXhs = new ArrayList<>();
			List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
			for (Map<String, Object> modelInfo : modelInfos) {
				delXhs.add(MapUtils.getString(modelInfo, "BH"));
			}
			Map<String, Object> info = new HashMap<>();
			info.put("delXHs", delXhs);
			int result = dataChangeDAO.deleteDataChange(info);
			//删除被监控对象数据记录
			dataChangeDAO.deleteMonitorData(info);
			return result;
		} catch(Exception e) {
			LoggerUtil.error(this.getClass(), "删除被监控对象信息时异常", e);
			throw new DataChangeException("删除被监控对象信息时异常", e);
		}
	}

	@Override
	public List<Map<String, Object>> getMonitoredTables(Map<String, Object> searchInfo) throws DataChangeException {
		try {
			// TABLENAME becomes a LIKE pattern, and the caller's searchInfo map is modified in
			// place.
			SQLUtils.fillLike(searchInfo, "TABLENAME");
			return  dataChangeDAO.getMonitoredTables(searchInfo);
		} catch (Exception e) {
			SysLog.error(this.getClass(), "获取未监控的表对象时异常");
			throw new DataChangeException("获取未监控的表对象时异常");
		}
	}

	@Override
	public List<Map<String, Object>> queryStatisticsData(String way, Map<String, Object> searchInfo) throws DataChangeException {
		// Runs before dispatch so all three statistic queries receive JLSJ_START and JLSJ_END as
		// dates. An unrecognised way returns null.
		fillDateRange(searchInfo);
		if("SysChange".equals(way)) {
			return querySysChangeData(searchInfo);
		} else if("TopChange".equals(way)) {
			return queryTopChangeData(searchInfo);
		} else if("DataChanging".equals(way)) {
			return queryDataChangings(searchInfo);
		}
		return null;
	}

	@Override
	public List<Map<String, Object>> queryJkdxRecords(Map<String, Object> searchInfo) throws DataChangeException {
		try {
			fillDateRange(searchInfo);
			return dataChangeDAO.queryJkdxRecords(searchInfo);
		} catch (Exception e) {
			SysLog.error(this.getClass(), "查询监控对象数据记录异常");
			throw new DataChangeException("查询监控对象数据记录异常", e);
		}
	}
	
	/**
	 * @Title: isExist 
	 * @Description: 判断记录是否已存在
	 * @param model
	 * @return
	 * @return boolean
	 * @throws
	 */
	private boolean isExist(Map<String, Object> model) {
		// A BH equal to the empty string counts as new without a lookup. Otherwise the row exists
		// unless getDataChangeById returns null.
		boolean result = true;
		if ("".equals(MapUtils.getString(model, "BH"))) {
			result = false;
			return result;
		}
		if (null == this.getDataChangeById(model)) {
			result = false;
		}	
		return result;
	}
	
	
	/**
	 * @Title: modelHandel 
	 * @Description: 处理时间类型
	 * @param model
	 * @return
	 * @return Map<String,Object>
	 * @throws
	 */
	private Map<String, Object> modelHandel(Map<String, Object> model) {
		// For each listed column, a Long is read as epoch milliseconds and a non-empty string is
		// parsed with DateUtil.parseDate; anything else becomes null. A failure on one column is
		// logged and that column is left unchanged.
		List<String> columns= new ArrayList<String>();
		for (String columnName : columns) {
			try {
				if (model.get(columnName) instanceof Long) {//如是 Long 类型时间戳
					Date date = new Date((Long) model.get(columnName));
					model.put(columnName, date);
				} else if (!"".equals(MapUtils.getString(model, columnName))){
					DateTime parseDate = DateUtil.parseDate(MapUtils.getString(model, columnName));
					Date date = new Date(parseDate.getTime());
					model.put(columnName, date);
				} else {
					model.put(columnName, null);
				}
			} catch  (Exception e) {
				SysLog.error(this.getClass(), "转化时间类型查询条件异常", e);
			}
		}
		return model;
	}
	
	
	/**
	 * @Title: querySysChangeData 
	 * @Description: 查询系统整体监控统计
	 * @param searchInfo
	 * @return
	 * @throws DataChangeException
	 * @return List<Map<String,Object>>
	 * @throws
	 */ 
	private List<Map<String, Object>> querySysChangeData(Map<String, Object> searchInfo) throws DataChangeException {
		try {
			return dataChangeDAO.querySysChange(searchInfo);
		} catch(Exception e) {
			SysLog.error(this.getClass(), "查询系统整体监控统计数据异常");
			throw new DataChangeException("查询系统整体监控统计数据异常", e);
		}
	}
	

	/**
	 * @Title: queryTopChangeData 
	 * @Description: 查询系统数量Top5统计
	 * @param searchInfo
	 * @return
	 * @throws DataChangeException
	 * @return List<Map<String,Object>>
	 * @throws
	 */ 
	private List<Map<String, Object>> queryTopChangeData(Map<String, Object> searchInfo) throws DataChangeException {
		try {	
			// Limits the following query to its first five rows.
			DataHelper.offsetPage(0, 5);
			PageInfo<Map<String, Object>> pageInfo = new PlatformPageInfo<Map<String, Object>>(dataChangeDAO.queryTopChange(searchInfo));
			List<Map<String, Object>> resultList = pageInfo.getList();
			if (CollectionUtils.isNotEmpty(resultList)) {
				for (Map<String, Object> map : resultList) {
					Object maxnum = map.get("MAXNUM");
					if (null != maxnum) {
						// Rounds MAXNUM to a whole number from its string form, so 12.6 becomes
						// 13.
						map.put("MAXNUM", NumberUtil.round(maxnum.toString(), 0));
					}
				}
			}
			return resultList;
		} catch(Exception e) {
			SysLog.error(this.getClass(), "查询系统数量Top5统计数据异常");
			throw new DataChangeException("查询系统数量Top5统计数据异常", e);
		}
	}

	
	/**
	 * @Title: queryDataChangings 
	 * @Description: 实时查询监控对象统计
	 * @param searchInfo
	 * @return
	 * @throws DataChangeException
	 * @return List<Map<String,Object>>
	 * @throws
	 */ 
	private List<Map<String, Object>> queryDataChangings(Map<String, Object> searchInfo) throws DataChangeException {
		try {
			return dataChangeDAO.queryDataChanging(searchInfo);
		} catch(Exception e) {
			SysLog.error(this.getClass(), "查询监控对象统计数据异常");
			throw new DataChangeException("查询监控对象统计数据异常", e);
		}
	}
	

	/**
	   * @Title: fillDateRange 
	   * @Description: 填充日期区间
	   * @param param
	   * @return void
	   * @throws 
	 */
	private void fillDateRange(Map<String, Object> param) {
		// A null map is ignored. When dateType is set, the range ends at the start of yesterday
		// and begins one year, month or week earlier plus one day. For WEEK, a range ending on a
		// Tuesday therefore starts on the previous Wednesday, seven days inclusive. An unknown
		// dateType still sets the end but leaves the start null. Without dateType, string bounds
		// are parsed strictly as yyyy-MM-dd, blank strings become null and non-string values are
		// kept.
		try {
			if (null == param) {
				return;
			}
			String dateType =  MapUtils.getString(param, "dateType");
			if (StringUtils.hasText(dateType)) {
				// Field 5 is Calendar.DATE, so the time of day is cut off.
				Date endDate = DateUtils.truncate(DateUtil.yesterday(), 5);
				Date startDate = null;
				if (YEAR.equals(dateType)) {
					startDate = DateUtils.addDays(DateUtils.addYears(endDate, -1), 1);
				} else if (MONTH.equals(dateType)) {
					startDate = DateUtils.addDays(DateUtils.addMonths(endDate, -1), 1);
				} else if (WEEK.equals(dateType)) {
					startDate =  DateUtils.addDays(DateUtils.addWeeks(endDate, -1), 1);
				}
				param.put("JLSJ_START", startDate);
				param.put("JLSJ_END", endDate);
			} else {
				Object startDate = param.get("JLSJ_START");	
				if(startDate != null && startDate instanceof String) {
					String startDateStr = (String)startDate;
					if(StringUtils.hasText(startDateStr)) {
						param.put("JLSJ_START", DateUtils.parseDateStrictly(startDateStr,"yyyy-MM-dd"));
					}else {
						param.put("JLSJ_START", null);
					}
				}
				Object endDate = param.get("JLSJ_END");	
				if(endDate != null && endDate instanceof String) {
					String endDateStr = (String)endDate;
					if(StringUtils.hasText(endDateStr)) {
						param.put("JLSJ_END", DateUtils.parseDateStrictly(endDateStr,"yyyy-MM-dd"));
					}else {
						param.put("JLSJ_END", null);
					}
				}
			}
		} catch (ParseException e) {
			LoggerUtil.error(this.getClass(), FORMAT_DATE_EXCEPTION_MSG, e);
			throw new UserException(FORMAT_DATE_EXCEPTION_MSG, e);
		}
	}


	/* (non-Javadoc)
	 * @see com.fenrito.platform.datamonitor.datachange.service.IDataChangeService#updateZtBySystem(java.util.Map)
	 */
	@Override
	public int updateZtBySystem(Map<String, Object> updateParam) {
		return dataChangeDAO.updateZtBySystem(updateParam);
	}


	/**
	 * Defines the seven export columns in sheet order, each mapping a result key to its header
	 * title.
	 */
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> param) throws Exception {
		try {			
			ExcelTempleteVO templeteVO1 = new ExcelTempleteVO();
			templeteVO1.setFildName("XTMC");
			templeteVO1.setTitle("系统");
			ExcelTempleteVO templeteVO2 = new ExcelTempleteVO();
			templeteVO2.setFildName("DXMC");
			templeteVO2.setTitle("标识");
			
			ExcelTempleteVO templeteVO3 = new ExcelTempleteVO();
			templeteVO3.setFildName("DXBM");
			templeteVO3.setTitle("名称");
			
			ExcelTempleteVO templeteVO4 = new ExcelTempleteVO();
			templeteVO4.setFildName("BHSL");
			templeteVO4.setTitle("变化数量");
			
			ExcelTempleteVO templeteVO5 = new ExcelTempleteVO();
			templeteVO5.setFildName("XZSL");
			templeteVO5.setTitle("新增数量");
					
			ExcelTempleteVO templeteVO6 = new ExcelTempleteVO();
			templeteVO6.setFildName("GXSL");
			templeteVO6.setTitle("更新数量");
			
			ExcelTempleteVO templeteVO7 = new ExcelTempleteVO();
			templeteVO7.setFildName("SCSL");
			templeteVO7.setTitle("删除数量");
			
			return Arrays.asList(templeteVO1, templeteVO2, templeteVO3, templeteVO4, templeteVO5, templeteVO6,templeteVO7);	
		} catch(Exception e) {
			SysLog.error(this.getClass(), "生成数据变化统计导出模板异常, {} {}", param, e);
			throw new DataChangeException("生成数据变化统计导出模板异常" + param, e);
		}
	}


	/**
	 * String bounds KSJLRQ and JSJLRQ must match "yyyy-MM-dd HH:mm:ss:SSS", with a colon before
	 * the milliseconds. Blank strings become null and non-string values are passed on unchanged.
	 */
	public List<Map<String, Object>> getExcelData(Map<String, Object> param) throws Exception {
		try {	
			
	        Object startDate = param.get("KSJLRQ");	
	        if(startDate != null && startDate instanceof String) {
	        	String startDateStr = (String)startDate;
	        	if(StringUtils.hasText(startDateStr)) {
	        		param.put("KSJLRQ", DateUtils.parseDateStrictly(startDateStr,"yyyy-MM-dd HH:mm:ss:SSS"));
	        	}else {
	        		param.put("KSJLRQ", null);
	        	}
			}
	        Object endDate = param.get("JSJLRQ");	
	        if(endDate != null && endDate instanceof String) {
	        	String endDateStr = (String)endDate;
	        	if(StringUtils.hasText(endDateStr)) {
	        		param.put("JSJLRQ", DateUtils.parseDateStrictly(endDateStr,"yyyy-MM-dd HH:mm:ss:SSS"));
	        	}else {
	        		param.put("JSJLRQ", null);
	        	}
			}
			return dataChangeDAO.findDataChangeCount(param);
		} catch(Exception e) {
			SysLog.error(this.getClass(), "生成数据变化统计导出数据异常, {} {}", param, e);
			throw new DataChangeException("生成数据变化统计导出数据异常" + param, e);
		}
	}
	
	/**
	 * @Title: getJDBCDao 
	 * @Description: 获取JDBC数据库数据源连接 
	 * @param param
	 * @return DataDAO4JDBC
	 * @throws 
	 */
	private DataDAO4JDBC getJDBCDao(Map<String,Object> param) {
		// Builds a new DAO per call from a system row's database type, URI, user and password
		// fields. The data-source key falls back from XTXH to XH.
		String dbtype = MapUtils.getString(param, "SJKLX");
		String uri = MapUtils.getString(param, "URI");
		String userName = MapUtils.getString(param, "SJKYHM");
		String password = MapUtils.getString(param,  "SJKMM");
		String dataSource = MapUtils.getString(param, "XTXH");
		if(StringUtils.isEmpty(dataSource)){
			dataSource = MapUtils.getString(param, "XH");
		}
		return new DataDAO4JDBC(dbtype,uri,userName,password,dataSource);
	}

	/**
	 * Queries three fixed systems and fills cache entries by key: the first key fills "file", the
	 * second "catalog", and any other fills "interface", "download" and "call". It returns the
	 * static cache itself, so entries for systems not returned keep their earlier values.
	 */
	@Override
	public Map<String, Object> getTotal() {
		try {
			Map<String, Object> param = new HashMap<>();
			param.put("XTXHS",  Arrays.asList("2c9fa06b65fa61150165fa6837f60004", "8aa2e4d0673f5f560167450d61af0007", "8aa2e4d0673f5f560167450ff8b5000b"));
			List<Map<String, Object>> systemList = systemService.query(param);
			for(Map<String, Object> system:systemList) {
				String systemXh = MapUtils.getString(system, "XH");
				DataDAO4JDBC dataDao4Jdbc = getJDBCDao(system);
				if("2c9fa06b65fa61150165fa6837f60004".equals(systemXh)) {
					DMConstants.FILE_APP_TOTAL_CACHE.put("file", dataDao4Jdbc.getFileTotal());
				}else if("8aa2e4d0673f5f560167450d61af0007".equals(systemXh)){
					DMConstants.FILE_APP_TOTAL_CACHE.put("catalog", dataDao4Jdbc.getCatalogTotal());
				}else{
					DMConstants.FILE_APP_TOTAL_CACHE.put("interface", dataDao4Jdbc.getInterfaceTotal());
					DMConstants.FILE_APP_TOTAL_CACHE.put("download", dataDao4Jdbc.getDownloadTotal());
					DMConstants.FILE_APP_TOTAL_CACHE.put("call", dataDao4Jdbc.getCallTotal());
				}			
			}
			return DMConstants.FILE_APP_TOTAL_CACHE;	
		} catch (Exception e) {
			SysLog.error(this.getClass(), "查询文件总数和总大小、目录数、接口数、下载数、调用数异常, 异常信息 : {}", e);
			throw new DataChangeException("查询文件总数和总大小、目录数、接口数、下载数、调用数异常", e);
		}
	}

	@Override
	public int addTimeName(Map<String, Object> param) throws DataChangeException {
		try {
			// Each call gets a new XH and base info before the insert.
			param.put("XH", Toolkit.getID());
			createBaseInfo(param);
			return dataChangeDAO.addTimeName(param);
		} catch (Exception e) {//处理异常
			SysLog.error(this.getClass(), "添加监控对象的创建和修改时间字段名异常,参数：{}, 异常信息 : {}", param, e.getMessage());
			throw new DataChangeException("添加监控对象的创建和修改时间字段名异常,参数："+param, e);
		}
	}
}
