/*
 * Reads SQL statements from sql.xml resources and builds parameterized condition fragments for
 * NamedQueryHelper. A statement is looked up first in the sql.xml next to the given class, then in
 * the one at the classpath root. The dialect child of the sql element is chosen from the database
 * type behind its jndi attribute. In development mode every lookup parses the file again;
 * otherwise the first miss for a package parses the whole file into SqlCache. The bindWhere
 * overloads emit #name# placeholders and bind matching values, and queryCount wraps a query's SQL
 * in a COUNT.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.net.URL;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DBHelper {
	private static final String SQL_FILE = "sql.xml";
	private static final Logger log = Logger.getLogger(DBHelper.class);

	/**
	 * 获取配置
	 * 
	 * @param clazz
	 *            类
	 * @param sqlId
	 *            id
	 * @return sql配置
	 */
	public static ConfigSql getConfigSql(Class<?> clazz, String sqlId) {
		ConfigSql sql = null;
		// Development mode never touches SqlCache. Both paths return null for an unknown id, which
		// is turned into the exception below.
		if (PlatformMode.isDevelopementMode()) {
			sql = getSqlByFile(clazz, sqlId);
		} else {
			sql = getSqlByCache(clazz, sqlId);
		}
		if (sql == null) {
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
		return sql;
	}

	/**
	 * 获取sql配置文件中的sql内容
	 * 
	 * @param clazz
	 *            类.
	 * @param sqlId
	 *            sql配置文件中指定的id.
	 * @return SQL配置文件中设置的查询SQL语句
	 */
	public static String getSql(Class<?> clazz, String sqlId) {
		return getConfigSql(clazz, sqlId).getSql();
	}

	private static ConfigSql getSqlByFile(Class<?> clazz, String sqlId) {
		ConfigSql sql = null;
		Element element = null;
		try {
			URL url = clazz.getResource(SQL_FILE);
			// Class.getResource with a relative name looks in the class's own package, so a
			// package-level sql.xml wins and the root file is used only when none exists there.
			String path = (url != null ? url : clazz.getResource("/" + SQL_FILE)).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();
			element = (Element) xpath.evaluate("//sql[@id='" + sqlId + "']", doc, XPathConstants.NODE);
			// An id missing from the package file is searched for again in the root file; if the
			// first parse already used the root file, that file is simply read twice.
			if (element == null) {
				path = clazz.getResource("/" + SQL_FILE).toString();
				doc = builder.parse(path);
				element = (Element) xpath.evaluate("//sql[@id='" + sqlId + "']", doc, XPathConstants.NODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
		if (element != null) {
			sql = getSqlByElement(element);
		}
		return sql;
	}

	private static ConfigSql getSqlByCache(Class<?> clazz, String sqlId) {
		// Cache entries are keyed by package name, so all classes in one package share a single
		// sql.xml.
		String packageName = clazz.getPackage().getName();
		ConfigSql sql = SqlCache.getInstance().getSql(packageName, sqlId);
		if (sql != null) {
			return sql;
		}
		try {
			URL url = clazz.getResource(SQL_FILE);
			String path = (url != null ? url : clazz.getResource("/" + SQL_FILE)).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList list = (NodeList) xpath.evaluate("//sql", doc, XPathConstants.NODESET);
			SqlCache cache = SqlCache.getInstance();
			// Every entry is parsed and cached, not only the requested one, and if an id repeats,
			// the last matching element is returned. If any single entry fails, for example
			// because it lacks a dialect node, the whole load ends with the generic exception.
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				String id = element.getAttribute("id");
				ConfigSql configSql = getSqlByElement(element);
				cache.putToCache(packageName, id, configSql);
				if (sqlId.equals(id)) {
					sql = configSql;
				}
			}
			// Entries from the root file are cached under the key ROOT rather than under the
			// package name.
			if (sql == null) {
				path = clazz.getResource("/" + SQL_FILE).toString();
				doc = builder.parse(path);
				list = (NodeList) xpath.evaluate("//sql", doc, XPathConstants.NODESET);
				for (int i = 0; i < list.getLength(); i++) {
					Element element = (Element) list.item(i);
					String id = element.getAttribute("id");
					ConfigSql configSql = getSqlByElement(element);
					cache.putToCache("ROOT", id, configSql);
					if (sqlId.equals(id)) {
						sql = configSql;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
		return sql;
	}

	/**
	 * 根据SQL配置的节点信息获取ConfigSql对象
	 * 
	 * @param element sql节点
	 * @return ConfigSql对象
	 */
	public static ConfigSql getSqlByElement(Element element) {
		// DOM returns missing attributes as empty strings rather than null.
		String id = element.getAttribute("id");
		String jndi = element.getAttribute("jndi");
		String orderby = element.getAttribute("orderby");
		ConfigSql configSql = new ConfigSql();
		configSql.setId(id);
		configSql.setJndi(jndi);
		configSql.setOrderby(orderby);
		DatabaseType type = new JdbcDAO(jndi).getDatabaseType();
		NodeList elements = null;
		// The tag follows the database type: oracle, sqlserver for any MSSQL type, or mysql. Any
		// other type, or a missing dialect tag, falls back to the both node.
		if (type == DatabaseType.ORACLE) {
			elements = element.getElementsByTagName("oracle");
		} else if (type.isMssql()){
			elements = element.getElementsByTagName("sqlserver");
		} else if (type == DatabaseType.MYSQL) {
			elements = element.getElementsByTagName("mysql");
		}

		/* 若仍没有找到配置,不能执行相应的SQL,则尝试从通用SQL节点(both)中取SQL */
		if (elements == null || elements.getLength() == 0) {
			elements = element.getElementsByTagName("both");
			if (elements == null || elements.getLength() == 0) {
				throw new PlatformException("在sql.xml中没有获取到类型为：[" + type + "]的SQL语句，请配置!ID: " + id);
			}
		}

		String sql = null;
		try{
			// Takes the first child node of the first matching dialect element, so the SQL text or
			// CDATA must come first inside it. An empty element fails here and is reported as a
			// configuration error.
			sql = elements.item(0).getChildNodes().item(0).getNodeValue();
		}catch(Exception e){
			throw new PlatformException("SQL语句配置有误!", e);
		}
		configSql.setSql(sql);
		return configSql;
	}
	
	/**
	 * 添加SQL查询条件
	 * @param query SQL缓存帮助器
	 * @param column 条件字段
	 * @param value 条件值
	 * @param type 条件值类型,为Types中对应的值。
	 * @param symbol 条件比较符号
	 * @return SQL语句中的条件表达式
	 */
	public static String bindWhere(NamedQueryHelper query, String column, Object value, int type, LogicSymbol symbol){
		return bindWhere(query, column, value, type, symbol, ConnectSymbol.And);
	}
	
	/**
	 * 用SQL缓存执行SQL语句，查询记录的总行数
	 * @param conn 数据库连接
	 * @param dao JdbcDAO对象
	 * @param query NamedQueryHelper对象
	 * @param key 查询总记录数使用的字段名称
	 * @return 数值：总记录条数
	 */
	public static int queryCount(Connection conn, JdbcDAO dao, NamedQueryHelper query, String key){
		// A null or blank key is rejected. The key * counts all rows; any other key counts the
		// rows where that column of the inner query is not null.
		if(key == null || "".equals(key.trim())){
			throw new IllegalArgumentException("必须指定查询总记录行数使用的字段名称!");
		}
		String qsql = "";

		// The NULLS LAST keyword and the #ORDERSTRING# placeholder are removed from the query text
		// before it is wrapped as a subquery.
		String sql = query.getUsql();

		/* 去除NULLS LAST */
		sql = sql.replace("NULLS LAST", "");
		// 去除可能存在的排序占位符
		sql = sql.replaceAll("#ORDERSTRING#", "");

		if(!"*".equals(key)){
			String s = "SELECT COUNT(P_PAGE_RECORD.%1$s) AS RECORD_COUNT FROM(%2$s) P_PAGE_RECORD";
			// For key ID and inner SQL SELECT ID FROM T this yields SELECT COUNT(P_PAGE_RECORD.ID)
			// AS RECORD_COUNT FROM(SELECT ID FROM T) P_PAGE_RECORD.
			qsql = String.format(s, key, sql);
		} else {
			qsql = "SELECT COUNT(*) AS RECORD_COUNT FROM(" + sql + ") P_PAGE_RECORD";
		}

		if(log.isInfoEnabled()){
			StringBuilder buffer = new StringBuilder(500);
			buffer.append("\n****************查询数据总行数****************\n");
			buffer.append(qsql);
			buffer.append("\n*******************************************");
			log.info(buffer.toString());
		}
		int cnt = 0;
		try {
			// This overwrites the SQL held by the caller's helper object, so it now contains the
			// count statement and must be reset before reuse. If no row comes back, the count is
			// 0.
			query.setUsql(qsql);
			DynaBean bean = dao.getSingleRow(conn,query);
			if (bean != null) {
				cnt = BeanUtils.getIntValue(bean,"RECORD_COUNT");
			}
			return cnt;
		} catch (Exception e) {
			log.error("查询数据总行数时发生异常："+e.getMessage(), e);
			throw new PlatformException("查询数据总行数时发生异常："+e.getMessage(), e);
		}
	}

	/**
	 * 生成带绑定参数的where条件
	 * 
	 * @param query				NamedQueryHelper对象
	 * @param column            字段
	 * @param value             值
	 * @param type              类型(java.sql.types)
	 * @param logicSymbol       逻辑操作符
	 * @param connectSymbol     连接符
	 * @return String where
	 */
	public static String bindWhere(NamedQueryHelper query,String column, Object value, int type, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		return bindWhere(query, column, value, type, logicSymbol, connectSymbol, BracketType.NONE);
	}

	/**
	 * 生成带绑定参数的where条件
	 * 
	 * @param query				NamedQueryHelper对象
	 * @param column            字段
	 * @param value             值
	 * @param type              类型
	 * @param logicSymbol       逻辑操作符
	 * @param connectSymbol     连接符
	 * @param bracketType		括号类型
	 * @return String where 条件
	 */
	public static String bindWhere(NamedQueryHelper query, String column,
			Object value, int type, LogicSymbol logicSymbol,
			ConnectSymbol connectSymbol, BracketType bracketType) {
		String where = "";
		/* 参数名已存在时追加唯一ID */
		String parsedColumn = column.replace(".", "_");
		if (query.isExistParameter(parsedColumn)) {
			parsedColumn = parsedColumn + IDGenerator.getInstance().generate();
		}
		// The three like variants add % on both sides, on the left only, or on the right only
		// before binding the value.
		if (LogicSymbol.Like == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column,
					logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, "%" + value + "%");
		} else if (LogicSymbol.LeftLike == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column,
					logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, "%" + value);
		} else if (LogicSymbol.RightLike == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column,
					logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, value + "%");
		} else if (LogicSymbol.In == logicSymbol) {
			StringBuffer buffer = new StringBuffer(String.format(
					" %1$s %2$s (", column, logicSymbol.getSymbol()));
			// The value must be a comma-separated String. For column STATUS and value a,b this
			// emits #STATUS_0#, #STATUS_1# inside parentheses and binds a and b to those names.
			String[] arr = ((String) value).split(",");
			// The earlier check tested the bare name, but In binds suffixed names, so the _0 form
			// is checked separately before numbering.
			if (query.isExistParameter(parsedColumn + "_0")) {
				parsedColumn = parsedColumn + IDGenerator.getInstance().generate();
			}
			for (int i = 0; i < arr.length; i++) {
				String temp = String.format("%1$s%2$s%3$s", parsedColumn, "_",
						i);
				buffer.append(String.format("#%1$s#", temp));
				if (i != arr.length - 1) {
					buffer.append(", ");
				}
				query.bindParameter(temp, type, arr[i]);
			}
			buffer.append(")");
			where = buffer.toString();
		} else if (LogicSymbol.IsNull == logicSymbol || LogicSymbol.IsNotNull == logicSymbol) {
			where = String.format(" %1$s %2$s", column,
					logicSymbol.getSymbol());
		} else {
			where = String.format(" %1$s %2$s #%3$s# ", column,
					logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, value);
		}
		
		// A left bracket goes between the connector and the condition, and a right bracket goes
		// after the condition, so one call opens a group and a later call closes it.
		if(bracketType == BracketType.SMALL_LEFT){
			// 左括号
			return StringUtils.joint(" ", connectSymbol.getSymbol(), bracketType.getBracket(), where);
		}else if(bracketType == BracketType.SMALL_RIGHT){
			// 右括号
			return StringUtils.joint(" ", connectSymbol.getSymbol(), where, bracketType.getBracket());
		}else{
			// 无括号
			return " " + connectSymbol.getSymbol() + where;
		}
	}
}
