/*
 * Builds a parameterised SQL string from a list configuration and its runtime conditions. It then
 * passes the string, with its ordered bind values, to the subclass's query for a page or queryAll
 * for every row. Both public methods share getSQL, which fills sbSQL and sqlQC together so that
 * the nth "?" matches the nth value.
 */
package com.fenrito.platform.common.component.queryservice.analysis.service.impl;

import com.github.pagehelper.Page;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.analysis.service.ICustomQueryService;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;
import com.fenrito.platform.common.component.queryservice.model.QueryConditionVO;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 抽象自定义查询类
 *
 */
public abstract class CustomJDBCQueryServiceImpl implements ICustomQueryService {
	
	@Override
	public Page<Map<String, Object>> customQuery(ListConfigVO listConfig,
			ExecuteQueryVO executeQuery, Map<String, Object> urlParams) throws AnalysisException {
		//定义查询参数
		List<Object> sqlQC = new LinkedList<>();
		//表示select部分,只有表是,该字段才使用
		String selectKey = "select";
		//定义sql
		StringBuilder sbSQL = new StringBuilder(1000);
		// getSQL fills sbSQL and sqlQC in place. The "select" key picks the select text from
		// targetDataSQL.
		getSQL(listConfig, executeQuery, urlParams, sqlQC, sbSQL, selectKey);
		//进行查询
		return query(sbSQL.toString(), sqlQC, urlParams);
	}
	
	@Override
	public List<Map<String, Object>> customQueryAll(ListConfigVO listConfig,
			ExecuteQueryVO executeQuery, Map<String, Object> urlParams) throws AnalysisException {
		//定义查询参数
		List<Object> sqlQC = new LinkedList<>();
		//表示select部分,只有表是,该字段才使用
		String selectKey = "select";
		//定义sql
		StringBuilder sbSQL = new StringBuilder(1000);
		// Builds exactly as customQuery does; only the executing method differs.
		getSQL(listConfig, executeQuery, urlParams, sqlQC, sbSQL, selectKey);
		//进行查询
		return queryAll(sbSQL.toString(), sqlQC, urlParams);
	}

	/**
	 * Clauses are appended in the order SQL grammar needs: select part, WHERE, conditions, GROUP
	 * BY, ORDER BY. #{} placeholders are resolved before the conditions are added, so only
	 * placeholders in the select and where templates become parameters.
	 */
	private void getSQL(ListConfigVO listConfig, ExecuteQueryVO executeQuery,
			Map<String, Object> urlParams, List<Object> sqlQC, StringBuilder sbSQL, String selectKey) {
		//定义sql
		if("sql".equals(listConfig.getTargeDatatType())){
			// For "sql" and "form", the stored text follows SELECT and must supply its own FROM.
			// For "view" and "table", it is the name after SELECT * FROM. Any other type adds no
			// select part.
			sbSQL.append("SELECT ").append(listConfig.getTargetDataSQL().get(selectKey)).append(" ");
		}else if("form".equals(listConfig.getTargeDatatType())){//不能用表名作为select关键字
			sbSQL.append("SELECT ").append(listConfig.getTargetDataSQL().get(selectKey)).append(" ");
		}else if("view".equals(listConfig.getTargeDatatType())){
			sbSQL.append("SELECT * FROM ").append(listConfig.getTargetDataSQL().get(selectKey)).append(" ");
		}else if("table".equals(listConfig.getTargeDatatType())){
			sbSQL.append("SELECT * FROM ").append(listConfig.getTargetDataSQL().get(selectKey)).append(" ");
		}
		if(StringUtils.isNotEmpty(listConfig.getTargetDataSQL().get("where"))){
			//用于界面默认值,eg: "where":"DEFAULT_STATE != '2' and 1=1 and DEFAULT_STATE != '3'",
			sbSQL.append(" WHERE ").append(listConfig.getTargetDataSQL().get("where")).append(" ");
		}else{
			// "1 = 1" lets each condition below start with its own logic word, such as AND.
			sbSQL.append("WHERE 1 = 1 ");
		}
		// 将#{name}占位替换为?,并按顺序加入对应的url参数值
		int start = sbSQL.indexOf("#{");
		while (start !=-1) {
			// end is the first "}" anywhere in the builder, so no "}" may come before the next
			// "#{". Example: "A = #{id} AND B = #{nm}" with id 5 and nm "x" becomes "A = ? AND B =
			// ?" with values [5, "x"]. A missing key binds null.
			int end = sbSQL.indexOf("}")+1;
			String name = sbSQL.substring(start+2, end-1).trim();
			sqlQC.add(urlParams.get(name));
			// Removing a placeholder also removes its "}", so the next search finds the following
			// pair.
			sbSQL = sbSQL.replace(start, end, "?");
			start = sbSQL.indexOf("#{");
		}
		
		//替换条件
		if (null != executeQuery && null != executeQuery.getConditions()) {
			// in逻辑判断 eg "and STATE IN ('0','1')" 条件加入(,)即变为占位符(?)
			for (QueryConditionVO qc : executeQuery.getConditions()) {
				// 因 value为list对象时，需要将条件放于() 中间的是列值
				if ("IN".equals(qc.getOperate()) || "NOT IN".equals(qc.getOperate())) {
					sbSQL.append(qc.getLogic()).append(" ").append(qc.getColumn()).append(" ").append(qc.getOperate()).append(" ");
					// When isSafeCheck is set, the value is bound to a single "?". Otherwise its
					// text, such as ('0','1') for IN, goes into the SQL as written.
					if(qc.isSafeCheck()){
						sbSQL.append("?");
						sqlQC.add(qc.getValue());
					}else{
						sbSQL.append(qc.getValue());
					}
				} else {
					// Bracket start and end texts let several conditions be grouped, for example
					// around OR terms.
					sbSQL.append(qc.getLogic()).append(" ");
					sbSQL.append(qc.getBracketStart() ).append(" ");
					sbSQL.append(qc.getColumn() ).append(" ") ;
					sbSQL.append(qc.getOperate()).append(" ");
					if(qc.isSafeCheck()){
						sbSQL.append("?").append(" ");
						sqlQC.add(qc.getValue());
					}else{
						sbSQL.append(qc.getValue()).append(" ");
					}
					sbSQL.append(qc.getBracketEnd()).append(" ");
				}
			}
		}
			
		//分组查询
		if (StringUtils.isNotEmpty(listConfig.getTargetDataSQL().get("groupBy"))) {
			// The grouping is appended after all conditions, so it still follows the WHERE part.
			sbSQL.append("GROUP BY ").append(listConfig.getTargetDataSQL().get("groupBy")).append(" ");
		}
		// 排序字段
		if (StringUtils.isNotEmpty(listConfig.getTargetDataSQL().get("orderBy"))) {
			sbSQL.append("ORDER BY ").append(listConfig.getTargetDataSQL().get("orderBy")).append(" ");
		}
	}

	/**
	 * Implementations run sqlQuery, bind sqlQC in list order and return one page.
	 */
	protected abstract Page<Map<String, Object>> query(String sqlQuery,
			List<Object> sqlQC, Map<String, Object> urlParams) throws AnalysisException;
	
	/**
	 * Same contract as query, but all rows are returned without paging.
	 */
	protected abstract List<Map<String, Object>>  queryAll(String sqlQuery,
			List<Object> sqlQC, Map<String, Object> urlParams) throws AnalysisException;
}
