/*
 * Runs dynamic form requests against tables named in the request map. Table, key column and column
 * names are passed to JDBCHelper.safeCheck, then the map, enriched in place, goes to
 * DynamicFormDAO. Inserts and updates first turn date strings into Date objects, then fill columns
 * from generator classes loaded by name. Batch inserts and updates reuse the single-row methods
 * through one shared wrapper map. Reads add column lists from DatabaseCache, and list queries are
 * paged through DataHelper.
 */
package com.fenrito.platform.common.component.dynaform.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.cache.DatabaseCache;
import com.fenrito.platform.common.component.dynaform.dao.DynamicFormDAO;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.expand.generater.AGenerateValue;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @function: 动态表单
 */
@Service("DynamicFormServiceImpl")
public class DynamicFormServiceImpl implements IDynamicFormService {
	@Autowired
	private DynamicFormDAO dynamicFormDAO;
	@Autowired
	private DatabaseCache databaseCache;

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'',
	 *             info:{}, } }
	 * @功能:动态表单单条数据插入
	 */
	@Override
	public void add(Map<String, Object> data) throws DynamicFormException {
		try {
			// data must contain a dynaform map with table and info; the info keys are the column
			// names to insert.
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			JDBCHelper.safeCheck(dynaform.get("table"), "table");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
			Set<String> columns = info.keySet();
			for (String column : columns) {
				JDBCHelper.safeCheck(column, column);
			}
			
			// Dates are converted before generators run, so a generated value is stored as
			// returned and is never parsed as a date string.
			this.dateStr2Object(dynaform);
			this.setGenerateValue(dynaform);
			dynamicFormDAO.add(data);

		} catch (Exception e) {
			// Any failure, including one from the helpers, is logged with the full request and
			// replaced by a DynamicFormException with a fixed message, so the cause appears only
			// in the log.
			LoggerUtil.error(this.getClass(), "动态单条插入失败" + data.toString(), e);
			throw new DynamicFormException("动态单条插入失败");
		}
	}

	/**
	 * @param data 对象参数为:{ dynaforms: [{ table:'', primaryColumn:'',
	 *             infos: [{},{}] },{ table:'', primaryColumn:'',
	 *             infos: [{},{}] }] }
	 * @功能:动态表单多条数据插入
	 */
	@Override
	public void addBatch(Map<String, Object> data) throws DynamicFormException {
		try {
			// One wrapper map is reused for every row: its dynaform entry is replaced per table
			// and the dynaform's info per row. For dynaforms [{table:T, infos:[a,b]}], add runs
			// twice, first with info a, then with b.
			Map<String, Object> addSingleData = new HashMap<>();
			List<Map<String, Object>> dynaforms = (List<Map<String, Object>>) data.get("dynaforms");
			for (Map<String, Object> dynaform : dynaforms) {
				addSingleData.put("dynaform", dynaform);

				JDBCHelper.safeCheck(dynaform.get("table"), "table");
				List<Map<String, Object>> infos = (List<Map<String, Object>>) dynaform.get("infos");
				for (Map<String, Object> info : infos) {
					dynaform.put("info", info);
					// A failing row stops the loop after earlier rows have already reached the
					// DAO, and its error is wrapped again with the batch message.
					this.add(addSingleData);
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "批量插入失败" + data.toString(), e);
			throw new DynamicFormException("批量插入失败");
		}
	}

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'',
	 *             info:{}, } }
	 * @功能:动态表单单条数据更新
	 */
	@Override
	public void update(Map<String, Object> data) throws DynamicFormException {
		// Unlike add, update has no catch block, so exceptions from the checks, conversions or DAO
		// reach the caller with their own type and message.
		Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
		JDBCHelper.safeCheck(dynaform.get("table"), "table");
		JDBCHelper.safeCheck(dynaform.get("primaryColumn"), "primaryColumn");
		Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
		Set<String> columns = info.keySet();
		for (String column : columns) {
			JDBCHelper.safeCheck(column, column);
		}

		this.dateStr2Object(dynaform);
		this.setGenerateValue(dynaform);
		dynamicFormDAO.update(data);
	}

	/**
	 * @param data 多个对象参数为:{ dynaforms: [{ table:'', primaryColumn:'', info:{},
	 *             },{ table:'', primaryColumn:'', info:{}, }] }
	 * @功能动态表单多条数据更新
	 */
	@Override
	public void updateBatch(Map<String, Object> data) throws DynamicFormException {
		Map<String, Object> updateSingleData = new HashMap<>();
		List<Map<String, Object>> dynaforms = (List<Map<String, Object>>) data.get("dynaforms");

		// Each dynaforms entry holds one info map, so each entry becomes one update call through
		// the shared wrapper; a failure stops the remaining entries.
		for (Map<String, Object> dynaform : dynaforms) {
			updateSingleData.put("dynaform", dynaform);
			this.update(updateSingleData);
		}
	}

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'', value:id },
	 *             }
	 * @功能动态表单删除
	 */
	@Override
	public void delete(Map<String, Object> data) throws DynamicFormException {
		Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
		// Only table and primaryColumn are checked; the key value goes to the DAO as given.
		JDBCHelper.safeCheck(dynaform.get("table"), "table");
		JDBCHelper.safeCheck(dynaform.get("primaryColumn"), "primaryColumn");

		dynamicFormDAO.delete(data);
	}

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'',
	 *             Values:[ {path:'A',value:id}, ] } }
	 * @功能动态表单多条数据删除
	 */
	@Override
	public boolean deleteBatch(Map<String, Object> data) throws DynamicFormException {
		try {
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			JDBCHelper.safeCheck(dynaform.get("table"), "table");
			JDBCHelper.safeCheck(dynaform.get("primaryColumn"), "primaryColumn");

			dynamicFormDAO.deleteBatch(data);
			return true;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "批量删除出错", e);
			throw new DynamicFormException("批量删除出错");
		}
	}

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'', value:id },
	 *             }
	 * @功能:动态表单查询
	 */
	@Override
	public Map<String, Object> get(Map<String, Object> data) throws DynamicFormException {
		try {
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			JDBCHelper.safeCheck(dynaform.get("table"), "table");
			JDBCHelper.safeCheck(dynaform.get("primaryColumn"), "primaryColumn");
			// The table's column list from DatabaseCache is stored under columns in the request's
			// dynaform before the DAO reads the row.
			List<Map<String, String>> columns = databaseCache.getTableColumns(dynaform.get("table").toString()); 
			dynaform.put("columns", columns);
			return dynamicFormDAO.get(data);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "实体查询出错" + data.toString(), e);
			throw new DynamicFormException("实体查询出错");
		}
	}

	/**
	 * @param data 对象参数为:{ dynaform: { table:'', primaryColumn:'', value:id },
	 *             query:[ {columns:'A.aaa,b.bcc', tables: { 'A':'test',
	 *             'B':'testx' } }, conditions:[ {type:1,name:"",con:"",value:""
	 *             }, { conditions:'and', {type:1,name:"",value:""} }, ] } }
	 * @param pageSize
	 * @param pageNum
	 * @功能:通用查询
	 * @throws DynamicFormException 
	 */
	@Override
	public PageInfo<Map<String, Object>> getList(Map<String, Object> data, int pageNum, int pageSize) throws DynamicFormException {
		try {
			Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
			// table is optional here, since multi-table queries name their tables in each query
			// entry instead.
			if (StringUtils.isNotEmpty(dynaform.get("table"))) {
				JDBCHelper.safeCheck(dynaform.get("table"), "table");
			}

			List<Map<String, Object>> querys = (List<Map<String, Object>>) dynaform.get("query");
			// Each query entry is checked: every key of tables as a table name and every non-empty
			// value as an alias.
			for (Map<String, Object> query : querys) {
				Map<String, Object> queryTables = (Map<String, Object>) query.get("tables");
				if (queryTables != null) {
					for (Map.Entry<String, Object> tableEntry : queryTables.entrySet()) {
						JDBCHelper.safeCheck(tableEntry.getKey(), "table");
						if (StringUtils.isNotEmpty(tableEntry.getValue())) {
							JDBCHelper.safeCheck(tableEntry.getValue(), "alias");
						}
					}
				}
				// Explicit columns are a list of strings, each checked; without them, a list of
				// column maps is built from the cache.
				if (query.containsKey("columns")) {
					List<String> lstColumn = (List<String>) query.get("columns");
					for (String column : lstColumn) {
						JDBCHelper.safeCheck(column, column);
					}
				} else {
					Map<String, Object> mapTables = (Map<String, Object>) query.get("tables");
					// With no tables map, the dynaform table is used with an empty alias, so table
					// must then be present.
					if (mapTables == null) {
						mapTables = new HashMap<String, Object>();
						mapTables.put(dynaform.get("table").toString(), "");
						query.put("tables", mapTables);
					}
					List<Map<String, String>> columns = new LinkedList<Map<String, String>>();
					for (String table : mapTables.keySet()) {
						List<Map<String, String>> cacheColumns = databaseCache.getTableColumns(table);
						// With an alias, names are prefixed: tables {ORDERS:'A'} and a cached
						// column ID give COLUMN_NAME 'A.ID' with TABLE_NAME 'ORDERS'; without one
						// it would be plain 'ID'.
						if (StringUtils.isNotEmpty(mapTables.get(table))) {
							for (Map<String, String> cacheColumnInfo : cacheColumns) {
								String columnName = cacheColumnInfo.get("COLUMN_NAME");
								Map<String, String> columnInfo = new LinkedHashMap<String, String>();
								columnInfo.put("COLUMN_NAME", mapTables.get(table) + "." + columnName);
								columnInfo.put("TABLE_NAME", table);
								columns.add(columnInfo);
							}
						} else {
							// 无表别名时直接使用字段名
							for (Map<String, String> cacheColumnInfo : cacheColumns) {
								String columnName = cacheColumnInfo.get("COLUMN_NAME");
								Map<String, String> columnInfo = new LinkedHashMap<String, String>();
								columnInfo.put("COLUMN_NAME", columnName);
								columnInfo.put("TABLE_NAME", table);
								columns.add(columnInfo);
							}
						}
					}
					query.put("columns", columns);
				}
			}
	         //开启分页
	        DataHelper.startPage(pageNum,pageSize);
			// The DAO query runs right after DataHelper.startPage with the controller's page
			// values, and the rows are wrapped in PlatformPageInfo.
			List<Map<String, Object>> list = dynamicFormDAO.getList(data);

			return new PlatformPageInfo<Map<String, Object>>(list);
	       
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "通用查询出错" + data.toString(), e);
			throw new DynamicFormException("通用查询出错");
		}
	}

	/**
	 * @param dynaform 转换日期对象
	 * @throws DynamicFormException 
	 */
	private void dateStr2Object(Map<String, Object> dynaform) throws DynamicFormException {
		// dateType maps column names to date patterns; columns listed there but absent from info
		// are skipped.
		if (dynaform.containsKey("dateType")) {
			Map<String, Object> lstDateType = (Map<String, Object>) dynaform.get("dateType");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");

			Set<String> keys = lstDateType.keySet();
			for (String dateColumn : keys) {
				if (info.containsKey(dateColumn)) {
					String datePattern = lstDateType.get(dateColumn).toString();
					String dateValue = info.get(dateColumn).toString();
					Date dateDate = null;
					try {
						// The string is parsed with its single pattern, and the Date replaces the
						// string in info under the same column.
						dateDate = DateUtils.parseDate(dateValue, new String[] { datePattern });
						info.put(dateColumn, dateDate);
					} catch (ParseException ex) {
						LoggerUtil.error(this.getClass(), "日期格式转换错误：[" + dateValue + ":" + datePattern + "]", ex);
						// A parse failure ends the whole conversion with the parser's message;
						// columns converted earlier keep their Date values.
						throw new DynamicFormException(ex.getMessage());
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setGenerateValue(Map<String, Object> dynaform) {
		// Each generaters entry names a target column, a generator class and a param map.
		if (dynaform.containsKey("generaters")) {
			List<Map<String, Object>> lstGenerater = (List<Map<String, Object>>) dynaform.get("generaters");
			Map<String, Object> info = (Map<String, Object>) dynaform.get("info");
			for (Map<String, Object> generater : lstGenerater) {
				String column = generater.get("column").toString();
				String clazz = generater.get("clazz").toString();
				Map<String, Object> param = (Map<String, Object>) generater.get("param");
				try {
					// A new generator instance is loaded for each entry, without static
					// initialisation, and must extend AGenerateValue; its value overwrites any
					// client-supplied value for that column.
					AGenerateValue objGenerate = Class.forName(clazz, false, DynamicFormServiceImpl.class.getClassLoader()).asSubclass(AGenerateValue.class).newInstance();
					info.put(column, objGenerate.getValue(param));
				} catch (Exception ex) {
					// Whatever the cause (a missing class, a wrong type or a failing getValue),
					// the error is logged with the class name and rethrown as a
					// DynamicFormException.
					LoggerUtil.error(this.getClass(), "没有找到类：[" + clazz + "]", ex);
					throw new DynamicFormException(ex.getMessage());
				}
			}
		}
	}
}
