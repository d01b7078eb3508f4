/*
 * Turns the dynaform part of a request map into checked query pieces before SQL is built. For each
 * query entry, getConditions settles tables and columns and swaps $sql_ placeholders for text that
 * the subclass's sql method writes into one shared mapSql. It also turns raw condition maps into
 * QueryCondition objects, hands them to conditionComposition and checks group-by columns, then
 * replaces orderby with OrderCondition objects. Checks happen in the condition constructors and in
 * JDBCHelper.safeCheck.
 */
package com.fenrito.platform.common.component.dynaform.condition;

import com.fenrito.platform.common.component.dynaform.cache.DatabaseCache;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 动态表单条件组装抽象类
 */
public abstract class AConditionComposition {

	public void getConditions(HttpServletRequest request, Map<String, Object> data) {
		DatabaseCache databaseCache = (DatabaseCache) Toolkit.getSpringBean("DatabaseCache");
		Map<String, String> mapSql = new HashMap<String, String>();
		Map<String, Object> dynaform = (Map<String, Object>) data.get("dynaform");
		if (StringUtils.isEmpty(dynaform.get("unionType"))) {
			dynaform.put("unionType", "UNION ALL");
		}
		// 查询列表分解
		List<Map<String, Object>> querys = (List<Map<String, Object>>) dynaform.get("query");
		for (Map<String, Object> query : querys) {
			Map<String, String> tables = (Map<String, String>) query.get("tables");
			// A query without its own tables uses dynaform.table with an empty alias, for example
			// {"USER": ""}.
			if (null == tables) {
				tables = new HashMap<String, String>();
				tables.put(dynaform.get("table").toString(), "");
				query.put("tables", tables);
			}
			// 表及字段处理
			String tableAlis = null;
			List<String> columns = new LinkedList<String>();
			// 遍历副本，循环中会替换临时表的键
			for (String table : new ArrayList<String>(tables.keySet())) {
				tableAlis = tables.get(table);
				if (tableAlis.startsWith("$sql_")) {
					if (null == query.get("columns")) {
						throw new DynamicFormException("所查询的表为临时表，必须设置需要显示的列，请设置参数：columns[]");
					}
					// The temp-table entry is re-keyed, so {"T1": "$sql_a"} becomes {text mapSql
					// holds for $sql_a: "T1"} and the old key now serves as the alias. sql must
					// fill mapSql with that placeholder first.
					tables.remove(table);
					this.sql(request, data, mapSql);
					tables.put(mapSql.get(tableAlis), table);
				} else {
					JDBCHelper.safeCheck(table, "table");
					if (StringUtils.isNotEmpty(tableAlis)) {
						JDBCHelper.safeCheck(tableAlis, "table");
					}
					// 取表相关字段
					if (null == query.get("columns") || query.get("columns") == columns) {
						for (Map<String, String> columnInfos : databaseCache.getTableColumns(table)) {
							if (StringUtils.isNotEmpty(tables.get(table))) {
								// A non-empty alias prefixes each column, so alias "U" and column
								// ID give "U.ID". Without an alias, the table name is the prefix.
								columns.add(tables.get(table) + "." + columnInfos.get("COLUMN_NAME"));
							} else {
								columns.add(table + "." + columnInfos.get("COLUMN_NAME"));
							}
						}
						query.put("columns", columns);
					}
				}
			}
			List<Map<String, String>> lstConditions = (List<Map<String, String>>) query.get("conditions");
			List<QueryCondition> lstQC = new LinkedList<QueryCondition>();
			if (null != lstConditions) {
				for (Map<String, String> condtion : lstConditions) {
					String logic = condtion.get("logic");
					String bracketStart = condtion.get("bracketStart");
					String column = condtion.get("column");
					String operate = condtion.get("operate");
					String value = condtion.get("value");
					String bracketEnd = condtion.get("bracketEnd");
					QueryCondition objQC = new QueryCondition(logic, bracketStart, column, operate, value, bracketEnd);
					if (objQC.getValue().toString().startsWith("$sql_")) {
						this.sql(request, data, mapSql);
						objQC.setValue(mapSql.get(objQC.getValue()));
						// The constructor has already run its checks with the flag on. Turning it
						// off here only marks the value for code that reads isSafeCheck later.
						objQC.setSafeCheck(false);
					}
					lstQC.add(objQC);
				}
			}
			// The subclass receives the parsed list before that list replaces the raw condition
			// maps in the query.
			this.conditionComposition(request, data, lstQC);
			query.put("conditions", lstQC);
			// 组装分组
			Map<String, Object> mapGroupby = (Map<String, Object>) query.get("groupby");
			if (null != mapGroupby) {
				List<GroupCondition> lstGroup = new LinkedList<GroupCondition>();
				List<String> lstGroupby = (List<String>) mapGroupby.get("columns");
				for (String column : lstGroupby) {
					// Creating each GroupCondition runs its column check, so an unsafe group-by
					// column throws here even though the plain strings are what gets stored back.
					lstGroup.add(new GroupCondition(column));
				}
				mapGroupby.put("columns", lstGroupby);
				String having = (String) mapGroupby.get("having");
				if (StringUtils.isNotEmpty(having)) {
					this.sql(request, data, mapSql);
					// having is used as a key into mapSql and replaced by the text found there.
					mapGroupby.put("having", mapSql.get(having));
				}
				query.put("groupby", mapGroupby);
			}
		}
		// 排序
		Map<String, String> mapOrderby = (Map<String, String>) dynaform.get("orderby");
		if (null != mapOrderby) {
			List<OrderCondition> lstOrder = new LinkedList<OrderCondition>();
			for (String column : mapOrderby.keySet()) {
				if (StringUtils.isNotEmpty(mapOrderby.get(column))) {
					lstOrder.add(new OrderCondition(column, mapOrderby.get(column)));
				} else {
					// A blank direction becomes ASC, so {"NAME": ""} yields NAME ASC.
					lstOrder.add(new OrderCondition(column, "ASC"));
				}
			}
			dynaform.put("orderby", lstOrder);
		}
	}

	/**
	 * <pre>
	 * 用户条件组装方法
	 * </pre>
	 *
	 * @param request
	 * @param data
	 * @param lstQC
	 * @return void
	 */
	public abstract void conditionComposition(HttpServletRequest request, Map<String, Object> data,
			List<QueryCondition> lstQC);

	/**
	 * <pre>
	 * sql替换
	 * </pre>
	 *
	 * @param request
	 * @param data
	 * @param mapSql
	 * @return void
	 */
	public abstract void sql(HttpServletRequest request, Map<String, Object> data, Map<String, String> mapSql);

}
