/*
 * Builds and runs configured SQL for one request. The constructor or setSqlId loads a ConfigSql
 * through DBHelper for the given class and sqlId, supplying the SQL text, the data source name and
 * a default ordering. Callers add conditions with the bindWhere methods, which read request
 * parameters, register bound values in the shared NamedQueryHelper and return SQL fragments. They
 * splice fragments into the text with replaceSql, then call an execute or get method that copies
 * the text into the query and runs it through a JdbcDAO on the caller's connection. Because sql is
 * edited in place, each placeholder can be replaced only once, and conditions must be bound before
 * the run.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseAdapter;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class ServiceHelper {

	/** 允许作为排序字段的请求参数格式 */
	private static final String ORDER_BY_PATTERN = "[\\w.,]+";

	/** 允许作为排序方向的请求参数格式 */
	private static final String ORDER_WAY_PATTERN = "(?i)\\s*(asc|desc)\\s*(,\\s*(asc|desc)\\s*)*";

	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	/**
	 * Holds the SQL text and the bound values; setSqlId replaces it and clearSql sets it to null,
	 * so binding after clearSql needs setSqlId first.
	 */
	private NamedQueryHelper query = null;

	private String sqlId = null;

	private Class<?> clazz = null;

	private ConfigSql configSql;

	/**
	 * Working copy of the SQL text, changed by replaceSql and copied into query before each run.
	 */
	private String sql;

	/**
	 * Data source name handed to each JdbcDAO; stays null when no sqlId was given.
	 */
	private String jndi;

	public void setSql(String sql) {
		this.sql = sql;
	}

	public ServiceHelper(HttpServletRequest request, HttpServletResponse response, Class<?> clazz, String sqlId) {
		this.clazz = clazz;
		this.query = new NamedQueryHelper();
		this.request = request;
		this.response = response;
		if (this.response != null) {
			// Set before any writer is obtained, since the servlet API ignores the encoding once
			// getWriter has been called.
			this.response.setCharacterEncoding("UTF-8");
		}
		this.sqlId = sqlId;
		// With an empty sqlId, configSql, sql and jndi stay null until setSql supplies text, and
		// the ordering helpers skip the configured order.
		if (!StringUtils.isEmpty(this.sqlId)) {
			configSql = DBHelper.getConfigSql(this.clazz, this.sqlId);
			this.sql = configSql.getSql();
			this.jndi = configSql.getJndi();
		}
	}

	public HttpServletRequest getRequest() {
		return this.request;
	}

	public NamedQueryHelper getQuery() {
		return this.query;
	}

	public String getSqlId() {
		return this.sqlId;
	}

	public void setSqlId(String sqlId) {
		// A fresh query drops every value bound for the previous statement, so conditions must be
		// bound again after switching.
		this.query = new NamedQueryHelper();
		this.sqlId = sqlId;
		if (!StringUtils.isEmpty(this.sqlId)) {
			configSql = DBHelper.getConfigSql(this.clazz, this.sqlId);
			this.sql = configSql.getSql();
			this.jndi = configSql.getJndi();
		}
	}

	public void clearSql() {
		this.query = null;
		this.sqlId = null;
	}

	/**
	 * 绑定where字符串
	 * 
	 * @param fieldName
	 *            字段名
	 * @param fieldType
	 *            字段类型
	 * @param logicSymbol
	 *            逻辑符
	 * @return
	 */
	public String bindWhere(String fieldName, int fieldType, LogicSymbol logicSymbol) {
		// Reads the request parameter named fieldName and uses that same name as the column,
		// joined with AND.
		return bindWhere(fieldName, fieldType, logicSymbol, ConnectSymbol.And);
	}

	/**
	 * 绑定where字符串
	 * 
	 * @param field
	 * @param fieldName
	 * @param fieldType
	 * @param logicSymbol
	 * @return
	 */
	public String bindWhere(String field, String fieldName, int fieldType, LogicSymbol logicSymbol) {
		// Reads request parameter field but builds the condition on column fieldName, e.g. field
		// q_name against fieldName t.name.
		return bindWhere(field, fieldName, fieldType, logicSymbol, ConnectSymbol.And);
	}

	/**
	 * 绑定where字符串
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            字段值
	 * @param logicSymbol
	 *            逻辑符
	 * @return
	 */
	public String bindWhereValue(String fieldName, String value, LogicSymbol logicSymbol) {
		// These three-argument forms pass no connect symbol to DBHelper, unlike the overloads
		// further down.
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.VARCHAR, logicSymbol);
	}

	/**
	 * 绑定where字符串
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            字段值
	 * @param logicSymbol
	 *            逻辑符
	 * @return
	 */
	public String bindWhereValue(String fieldName, Number value, LogicSymbol logicSymbol) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.NUMERIC, logicSymbol);
	}

	/**
	 * 绑定where字符串
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            字段值
	 * @param logicSymbol
	 *            逻辑符
	 * @return
	 */
	public String bindWhereValue(String fieldName, Date value, LogicSymbol logicSymbol) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.DATE, logicSymbol);
	}

	/**
	 * 替换sql里的关键字符
	 * 
	 * @param keyChar
	 *            要被替换的字符
	 * @param replaceChar
	 *            替换成的字符
	 * @return
	 */
	public ServiceHelper replaceSql(String keyChar, String replaceChar) {
		// String.replace swaps every literal occurrence without regex; once a placeholder is gone,
		// a second call for it changes nothing. Returns this for chaining.
		this.sql = this.sql.replace(keyChar, replaceChar);
		return this;
	}

	/**
	 * 替换sql里的#WHERESTRING#标签
	 * 
	 * @param wherestring
	 * @return
	 */
	public ServiceHelper replaceSql(String wherestring) {
		return replaceSql("#WHERESTRING#", wherestring);
	}

	/**
	 * 绑定分页对象
	 * 
	 * @return
	 */
	public PagedHelper bindPagedHelper() {
		PagedHelper pagedHelper = new PagedHelper();
		String rowsStr = this.request.getParameter("rows");
		String pageStr = request.getParameter("page");
		// Sort and order survive only if the whole value fits its pattern; e.g. t.name,t.id
		// passes, while name desc fails on the space and becomes null.
		String sort = safeOrderToken(request.getParameter("sort"), ORDER_BY_PATTERN);
		String order = safeOrderToken(request.getParameter("order"), ORDER_WAY_PATTERN);

		if (!StringUtils.isEmpty(rowsStr)) {
			// Integer.parseInt throws NumberFormatException for non-numeric rows or page values;
			// absent values give 10 rows on page 1.
			pagedHelper.setPageSize(Integer.parseInt(rowsStr));
		} else {
			pagedHelper.setPageSize(10);
		}
		if (!StringUtils.isEmpty(pageStr)) {
			pagedHelper.setCurrent(Integer.parseInt(pageStr));
		} else {
			pagedHelper.setCurrent(1);
		}
		// A valid request sort wins over the configured ordering; order is applied only together
		// with a sort, e.g. sort=name&order=DESC.
		if (StringUtils.isNotEmpty(sort)) {
			pagedHelper.setOrderBy(sort);
			if (StringUtils.isNotEmpty(order)) {
				pagedHelper.setWay(order);
			}
		} else if (configSql != null && !StringUtils.isEmpty(configSql.getOrderby()))  {
			// Without a valid sort, the configured ordering is kept as one string and is read back
			// through getOrderByAndWay.
			pagedHelper.setOrderByAndWay(configSql.getOrderby());
		}
		return pagedHelper;
	}

	/**
	 * 绑定分页下的 #ORDERSTRING#
	 * 
	 * @param pagedHelper
	 * @return
	 */
	public String bindOrderBy(PagedHelper pagedHelper) {
		// The combined configured form takes precedence over a separate column and direction; with
		// neither set, no ORDER BY is added.
		if (!StringUtils.isEmpty(pagedHelper.getOrderByAndWay())) {
			return String.format(" ORDER BY %1$s ", pagedHelper.getOrderByAndWay());
		} else if (!StringUtils.isEmpty(pagedHelper.getOrderBy())) {
			return String.format(" ORDER BY %1$s %2$s ", pagedHelper.getOrderBy(),
					pagedHelper.getWay() == null ? "" : pagedHelper.getWay());
		}
		return "";
	}
	
	public void setOrderBy(String orderby){
		// Writes into the loaded configuration, so a sqlId must have been set; later bindOrderBy
		// and bindPagedHelper calls see the new value.
		configSql.setOrderby(orderby);
	}
	
	/**
	 * 绑定#ORDERSTRING#
	 * @return
	 */
	public String bindOrderBy() {
		// Here the configured ordering beats the request sort, the reverse of bindPagedHelper.
		if (configSql != null && !StringUtils.isEmpty(configSql.getOrderby())) {
			return String.format(" ORDER BY %1$s ", configSql.getOrderby());
		}
		String orderBy = safeOrderToken(request.getParameter("sort"), ORDER_BY_PATTERN);
		String order = safeOrderToken(request.getParameter("order"), ORDER_WAY_PATTERN);
		if (!StringUtils.isEmpty(orderBy)) {
			// An invalid or missing order leaves an empty direction, so only the column is used.
			return String.format(" ORDER BY %1$s %2$s ", orderBy, order == null ? "" : order);
		}
		return "";
	}

	/**
	 * 排序参数直接拼入sql，不符合格式时忽略
	 */
	private String safeOrderToken(String value, String pattern) {
		// matches requires the full string to fit; e.g. "asc, desc" passes the direction pattern,
		// while "asc;" passes neither pattern and yields null.
		return value != null && value.matches(pattern) ? value : null;
	}

	public void bindSql() {
		// Copies the current text into the query; a later replaceSql reaches the query only
		// through another bindSql or setUsql.
		this.query.setUsql(this.sql);
	}

	/**
	 * 执行分页查询方法
	 * 
	 * @param connection
	 *            数据库连接
	 * @return
	 */
	public String executePagedSQL(Connection connection, String compressFieldName) {
		// Paging is read from the request first, so page, size and order are fixed before any SQL
		// runs.
		PagedHelper pagedHelper = this.bindPagedHelper();
		this.bindSql();
		String jsonString = "";
		try {
			JdbcDAO jdbc = new JdbcDAO(jndi);
			// The count runs on the unpaged text, then DatabaseAdapter rewrites the text for the
			// page and for the database type reported by jdbc.
			int total = DBHelper.queryCount(connection, jdbc, this.query, compressFieldName);
			this.query.setUsql(DatabaseAdapter.adapting(this.sql, pagedHelper, jdbc.getDatabaseType()));
			List<DynaBean> rows = jdbc.getListValue(connection, this.query);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("total", total);
			result.put("rows", rows);
			// Produces a JSON object whose total is the unpaged row count and whose rows are the
			// current page.
			jsonString = JSONObject.fromObject(result).toString();
		} catch (Exception e) {
			throw new PlatformException("执行分页语句出错!", e);
		}
		return jsonString;
	}

	/**
	 * 执行分页查询方法
	 * 
	 * @param connection
	 *            数据库连接
	 * @return
	 */
	public Entity getPagedResult(Connection connection, String compressFieldName) {
		PagedHelper pagedHelper = this.bindPagedHelper();
		this.bindSql();
		try {
			JdbcDAO jdbc = new JdbcDAO(jndi);
			int total = DBHelper.queryCount(connection, jdbc, this.query, compressFieldName);
			// Unlike executePagedSQL, no database type is passed to DatabaseAdapter, and an Entity
			// is returned instead of JSON.
			this.query.setUsql(DatabaseAdapter.adapting(this.sql, pagedHelper));
			List<DynaBean> rows = jdbc.getListValue(connection, this.query);
			Entity en = new Entity();
			en.put("total", Integer.valueOf(total));
			en.put("rows", rows);
			return en;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("执行分页语句出错!");
		}
	}

	/**
	 * 执行查询方法
	 * 
	 * @param connection
	 *            数据库连接
	 * @return
	 */
	public String executeQuerySQL(Connection connection) {
		this.bindSql();
		String jsonString = "";
		try {
			JdbcDAO jdbc = new JdbcDAO(jndi);
			// Fills #ORDERSTRING# from the configuration or the request sort; other placeholders
			// stay as they are.
			replaceSql("#ORDERSTRING#", bindOrderBy());
			this.query.setUsql(this.sql);
			List<DynaBean> rows = jdbc.getListValue(connection, this.query);
			// Rows come back as a JSON array with no total.
			jsonString = JSONArray.fromObject(rows).toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("执行查询语句出错!");
		}
		return jsonString;
	}

	/**
	 * 获取列表
	 * 
	 * @param connection
	 * @return
	 */
	public List<DynaBean> getListValue(Connection connection) {
		this.bindSql();
		List<DynaBean> rows = null;
		try {
			JdbcDAO jdbc = new JdbcDAO(jndi);
			replaceSql("#ORDERSTRING#", bindOrderBy());
			// Any #WHERESTRING# still present is cleared, so a placeholder left unreplaced adds no
			// condition.
			replaceSql("#WHERESTRING#", "");
			this.query.setUsql(this.sql);
			rows = jdbc.getListValue(connection, this.query);
		} catch (Exception e) {
			throw new PlatformException("执行查询语句出错!", e);
		}
		return rows;
	}

	/**
	 * 获取单行数据方法
	 * 
	 * @param connection
	 * @return
	 */
	public DynaBean getSingleRow(Connection connection) {
		this.bindSql();
		DynaBean rowData = null;
		try {
			JdbcDAO jdbc = new JdbcDAO(jndi);
			// Only #ORDERSTRING# is replaced here; any other placeholder is left in the text.
			replaceSql("#ORDERSTRING#", bindOrderBy());
			this.query.setUsql(this.sql);
			rowData = jdbc.getSingleRow(connection, this.query);
		} catch (Exception e) {
			throw new PlatformException("执行获取单行数据语句出错! " + e.getMessage(), e);
		}
		return rowData;

	}

	/**
	 * 打印方法
	 * 
	 * @return
	 */
	public PrintWriter getWriter() {
		PrintWriter out = null;
		try {
			// Under the servlet API a response yields either getWriter or getOutputStream, not
			// both; asking for the other throws IllegalStateException.
			out = this.response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException("获取PrintWriter对象出错了!");
		}
		return out;
	}

	/**
	 * 打印方法
	 * 
	 * @return
	 */
	public OutputStream getOut() {
		OutputStream out = null;
		try {
			// Same exclusivity as getWriter: after getWriter has been called, this throws
			// IllegalStateException.
			out = this.response.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			throw new PlatformException("获取OutputStream对象出错了!");
		}
		return out;
	}

	/**
	 * 写出方法
	 * 
	 * @param str
	 */
	public void write(String str) {
		// Goes through getWriter, so the UTF-8 encoding set in the constructor applies when a
		// response was given.
		this.getWriter().write(str);
	}

	public String bindWhere(String fieldName, int fieldType, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		return bindWhere(fieldName, fieldType, logicSymbol, connectSymbol, BracketType.NONE);
	}

	public String bindWhere(String fieldName, int fieldType, LogicSymbol logicSymbol, ConnectSymbol connectSymbol,
			BracketType bracketType) {
		String oValue = request.getParameter(fieldName);
		return bindWhereByValue(fieldName, oValue, fieldType, logicSymbol, connectSymbol, bracketType);
	}

	public String bindWhere(String field, String fieldName, int fieldType, LogicSymbol logicSymbol,
			ConnectSymbol connectSymbol) {
		return bindWhere(field, fieldName, fieldType, logicSymbol, connectSymbol, BracketType.NONE);
	}

	public String bindWhere(String field, String fieldName, int fieldType, LogicSymbol logicSymbol,
			ConnectSymbol connectSymbol, BracketType bracketType) {
		String oValue = request.getParameter(field);
		return bindWhereByValue(fieldName, oValue, fieldType, logicSymbol, connectSymbol, bracketType);
	}

	private String bindWhereByValue(String fieldName, String oValue, int fieldType, LogicSymbol logicSymbol,
			ConnectSymbol connectSymbol, BracketType bracketType) {
		// A null or empty parameter returns an empty fragment and binds nothing, so optional
		// filters drop out of the query.
		if (!StringUtils.isEmpty(oValue)) {
			oValue = oValue.trim();
			if (fieldType == java.sql.Types.VARCHAR) {
				return bindWhereValue(fieldName, oValue, logicSymbol, connectSymbol, bracketType);
			} else if (fieldType == java.sql.Types.DATE) {
				Date value = parseDate(oValue, logicSymbol);
				return bindWhereValue(fieldName, value, logicSymbol, connectSymbol, bracketType);
			} else if (fieldType == java.sql.Types.INTEGER) {
				// Integer.valueOf throws NumberFormatException for text such as abc; e.g. " 42 "
				// trims to 42 and binds as NUMERIC.
				Integer value = Integer.valueOf(oValue);
				return bindWhereValue(fieldName, value, logicSymbol, connectSymbol, bracketType);
			} else if (fieldType == java.sql.Types.FLOAT) {
				Float value = Float.valueOf(oValue);
				return bindWhereValue(fieldName, value, logicSymbol, connectSymbol, bracketType);
			}
			// Any other type code binds the trimmed text as VARCHAR.
			return bindWhereValue(fieldName, oValue, logicSymbol, connectSymbol, bracketType);
		}
		return "";
	}

	public String bindWhereValue(String fieldName, String value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.VARCHAR, logicSymbol, connectSymbol);
	}

	public String bindWhereValue(String fieldName, Number value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.NUMERIC, logicSymbol, connectSymbol);
	}

	public String bindWhereValue(String fieldName, Date value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.DATE, logicSymbol, connectSymbol);
	}

	public String bindWhereValue(String fieldName, String value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol,
			BracketType bracketType) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.VARCHAR, logicSymbol, connectSymbol,
				bracketType);
	}

	public String bindWhereValue(String fieldName, Number value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol,
			BracketType bracketType) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.NUMERIC, logicSymbol, connectSymbol,
				bracketType);
	}

	public String bindWhereValue(String fieldName, Date value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol,
			BracketType bracketType) {
		return DBHelper.bindWhere(query, fieldName, value, java.sql.Types.DATE, logicSymbol, connectSymbol, bracketType);
	}

	private Date parseDate(String oValue, LogicSymbol logicSymbol) {
		if (StringUtils.isEmpty(oValue)) {
			return null;
		}
		// DateUtils parses the text; partial inputs are then widened on the side the comparison
		// needs, and other symbols and formats keep the parsed value.
		Date value = DateUtils.parseDate(oValue);
		// Day form yyyy-M-d: a >= bound goes through setTimeToBegin and a <= bound through
		// setTimeToEnd.
		if (oValue.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			if (LogicSymbol.GreaterOrEquals == logicSymbol) {
				value = DateUtils.setTimeToBegin(value);
			}
			if (LogicSymbol.LesserOrEquals == logicSymbol) {
				value = DateUtils.setTimeToEnd(value);
			}
		} else if (oValue.matches("\\d{4}-\\d{1,2}")) {
			if (LogicSymbol.GreaterOrEquals == logicSymbol) {
				value = DateUtils.setFirstDayOfMonth(value, true);
			}
			if (LogicSymbol.LesserOrEquals == logicSymbol) {
				value = DateUtils.setLastDayOfMonth(value, true);
			}
		} else if (oValue.matches("\\d{4}")) {
			if (LogicSymbol.GreaterOrEquals == logicSymbol) {
				value = DateUtils.setFirstMonthOfYear(value, true);
			}
			if (LogicSymbol.LesserOrEquals == logicSymbol) {
				value = DateUtils.setEndOfYear(value, true);
			}
		}
		return value;
	}

}
