/*
 * Loads named SQL statements from sql.xml resources and builds parameterized WHERE fragments and
 * count queries over NamedQueryHelper. getConfigSql reads the XML on every call in development
 * mode and otherwise goes through SqlCache. Both paths look first in the sql.xml beside the given
 * class's package, then in the classpath root one. getSqlByElement picks the statement text for
 * the database type of the element's jndi data source, falling back to a shared "both" child. The
 * bindWhere overloads emit fragments with #name# placeholders and bind their values into the same
 * query, and queryCount wraps the query's SQL in a COUNT.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.BracketType;
import com.fenrito.platform.v3.util.ConnectSymbol;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.PlatformMode;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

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

/**
 * 数据库辅助类<br>
 * 功能描述： 数据库操作辅助类 <br>
 * 主要功能： 获取SQL相关语句、构建查询条件以及查询总行数
 */
public class DBHelper {
	private static final String SQL_FILE = "sql.xml";// SQL配置文件名

	private static final Logger log = Logger.getLogger(DBHelper.class);

	/**
	 * 根据当前类和SQL的ID获取配置文件中的SQL语句实体类
	 * 
	 * @param clazz SQL语句所在的当前类
	 * @param sqlId SQL配置文件中SQL的ID
	 * @return ConfigSql SQL语句实体类
	 */
	public static ConfigSql getConfigSql(Class<?> clazz, String sqlId) {
		ConfigSql sql = null;
		// 判断当前是否是开发模式
		if (PlatformMode.isDevelopementMode()) {
			sql = getSqlByFile(clazz, sqlId);
		} else {
			sql = getSqlByCache(clazz, sqlId);
		}
		// Null from either lookup means the id was in neither file; it becomes PlatformException,
		// so callers never receive null.
		if (sql == null) {
			// 获取SQL语句出错
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
		return sql;
	}

	/**
	 * 根据当前类和SQL的ID获取配置文件中的SQL语句
	 * 
	 * @param clazz SQL语句所在的当前类
	 * @param sqlId SQL配置文件中SQL的ID
	 * @return String 返回SQL语句
	 * @see #getConfigSql(Class, String)
	 */
	public static String getSql(Class<?> clazz, String sqlId) {
		return getConfigSql(clazz, sqlId).getSql();
	}

	/**
	 * 根据文件获取SQL语句
	 * 
	 * @param clazz
	 * @param sqlId
	 * @return
	 */
	private static ConfigSql getSqlByFile(Class<?> clazz, String sqlId) {
		ConfigSql sql = null;
		Element element = null;
		try {
			java.net.URL url = clazz.getResource(SQL_FILE);
			// A relative resource name resolves in the class's own package; when that file is
			// absent the root file is used. If neither exists, toString on null throws and is
			// reported as PlatformException below.
			String path = (url != null ? url : clazz.getResource("/" + SQL_FILE)).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Selects the first sql element anywhere in the document whose id attribute equals
			// sqlId, or null.
			element = (Element) xpath.evaluate("//sql[@id='" + sqlId + "']", doc, XPathConstants.NODE);
			// Not found in the first file, so the root file is searched; when the first file
			// already was the root file, it is simply parsed and searched again.
			if (element == null) {
				path = clazz.getResource("/" + SQL_FILE).toString();
				doc = builder.parse(path);
				element = (Element) xpath.evaluate("//sql[@id='" + sqlId + "']", doc, XPathConstants.NODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
		// Null is returned when the root file also lacks the id, and getConfigSql turns that into
		// an exception.
		if (element != null) {
			sql = getSqlByElement(element);
		}
		return sql;
	}

	/**
	 * 根据缓存获取SQL语句
	 * 
	 * @param clazz
	 * @param sqlId
	 * @return
	 */
	private static ConfigSql getSqlByCache(Class<?> clazz, String sqlId) {
		// 获取当前文件的包名
		String packageName = clazz.getPackage().getName();
		// 从缓存中获取当前包的SQL语句
		ConfigSql sql = SqlCache.getInstance().getSql(packageName, sqlId);
		// A cache hit for this package returns immediately without touching the XML.
		if (sql != null) {
			return sql;
		}
		try {
			java.net.URL url = clazz.getResource(SQL_FILE);
			String path = (url != null ? url : clazz.getResource("/" + SQL_FILE)).toString();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(path);
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList list = (NodeList) xpath.evaluate("//sql", doc, XPathConstants.NODESET);
			SqlCache cache = SqlCache.getInstance();
			// Every statement in the file is handed to the cache under the package name, not only
			// the requested one, so one parse covers all ids in that file.
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				String id = element.getAttribute("id");
				ConfigSql configSql = getSqlByElement(element);
				cache.putToCache(packageName, id, configSql);
				if (sqlId.equals(id)) {
					sql = configSql;
				}
			}
			// 包内未找到则去加载根目录的sql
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
			return sql;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取SQL语句出错,请检查sql.xml配置文件中是否配置正确->[SQL语句ID=" + sqlId + "]!");
		}
	}

	/**
	 * 根据Element获取语句
	 * 
	 * @param element
	 * @return
	 */
	public static ConfigSql getSqlByElement(Element element) {
		String id = element.getAttribute("id");
		String jndi = element.getAttribute("jndi");
		String orderby = element.getAttribute("orderby");
		ConfigSql configSql = new ConfigSql();
		configSql.setId(id);
		configSql.setJndi(jndi);
		configSql.setOrderby(orderby);
		// A JdbcDAO built from the jndi attribute reports the database type, so which SQL variant
		// is chosen depends on the data source.
		DatabaseType type = new JdbcDAO(jndi).getDatabaseType();
		String sql = "";
		// 按数据库类型选取SQL语句，未配置时使用通用的both节点
		if (type == DatabaseType.ORACLE) {
			try {
				// Takes the first child node of the first oracle element; if any piece is missing
				// the resulting exception falls through to "both". For example, an element holding
				// only <both>SELECT 1</both> yields "SELECT 1" on Oracle.
				sql = element.getElementsByTagName("oracle").item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
				try {
					sql = element.getElementsByTagName("both").item(0).getChildNodes().item(0).getNodeValue();
				} catch (Exception ex) {
					throw new PlatformException("没有获取到SQL语句!");
				}
			}
		} else if (type.isMssql()) {
			try {
				sql = element.getElementsByTagName("sqlserver").item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
				try {
					sql = element.getElementsByTagName("both").item(0).getChildNodes().item(0).getNodeValue();
				} catch (Exception ex) {
					throw new PlatformException("没有获取到SQL语句!");
				}
			}
		} else if (type == DatabaseType.MYSQL) {
			try {
				sql = element.getElementsByTagName("mysql").item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
				try {
					sql = element.getElementsByTagName("both").item(0).getChildNodes().item(0).getNodeValue();
				} catch (Exception ex) {
					throw new PlatformException("没有获取到SQL语句!");
				}
			}
		} else if (type == DatabaseType.DM) {
			try {
				sql = element.getElementsByTagName("dm").item(0).getChildNodes().item(0).getNodeValue();
			} catch (Exception e) {
				try {
					sql = element.getElementsByTagName("both").item(0).getChildNodes().item(0).getNodeValue();
				} catch (Exception ex) {
					throw new PlatformException("没有获取到SQL语句!");
				}
			}
		} else {
			// Any type other than Oracle, SQL Server, MySQL and DM is rejected.
			throw new PlatformException("不支持的数据库类型->" + type.toString());
		}
		configSql.setSql(sql);
		return configSql;
	}

	/**
	 * 绑定查询条件,逻辑连接符为AND
	 * 
	 * @param query
	 * @param column
	 * @param value
	 * @param type
	 * @param symbol
	 * @return
	 */
	public static String bindWhere(NamedQueryHelper query, String column, Object value, int type, LogicSymbol symbol) {
		// Convenience overload that joins the condition with AND.
		return bindWhere(query, column, value, type, symbol, ConnectSymbol.And);
	}

	/**
	 * 获取查询总记录数
	 * 
	 * @param conn
	 * @param dao
	 * @param query
	 * @param key
	 * @return
	 */
	public static int queryCount(Connection conn, JdbcDAO dao, NamedQueryHelper query, String key) {
		// A blank key is rejected; "*" produces COUNT(*), any other key counts that column of the
		// wrapped subquery.
		if (key == null || "".equals(key.trim())) {
			throw new IllegalArgumentException("必须指定查询总记录行数使用的字段名称!");
		}
		// 查询的总记录行数
		String qsql = "";
		// 获取原始的SQL语句
		String sql = query.getUsql();
		// 去掉排序字段语句
		sql = sql.replaceAll("#ORDERSTRING#", "");
		// The #ORDERSTRING# placeholder has been stripped before this point. With key "ID" and
		// usql "SELECT ID FROM T #ORDERSTRING#", the result is "SELECT COUNT(P_PAGE_RECORD.ID) AS
		// RECORD_COUNT FROM(SELECT ID FROM T ) P_PAGE_RECORD".
		if (!"*".equals(key)) {
			String s = "SELECT COUNT(P_PAGE_RECORD.%1$s) AS RECORD_COUNT FROM(%2$s) P_PAGE_RECORD";
			qsql = String.format(s, key, sql);
		} else {
			qsql = "SELECT COUNT(*) AS RECORD_COUNT FROM(" + sql + ") P_PAGE_RECORD";
		}
		if (log.isInfoEnabled()) {
			StringBuilder buffer = new StringBuilder(500).append("\n****************查询数据总行数****************\n").append(qsql)
					.append("\n*******************************************");
			log.info(buffer.toString());
		}
		// 总记录行数
		int cnt = 0;
		try {
			// 设置查询的总行数SQL
			query.setUsql(qsql);
			// The query's usql has been replaced by the count statement and is not restored, so
			// the same query object carries the count SQL after this call.
			DynaBean bean = dao.getSingleRow(conn, query);
			if (bean != null) {
				// No row leaves the count at 0.
				cnt = BeanUtils.getIntValue(bean, "RECORD_COUNT");
			}
		} catch (Exception e) {
			// Any failure is logged and rethrown as PlatformException carrying the original
			// message.
			log.error("查询数据总行数时发生异常：" + e.getMessage(), e);
			throw new PlatformException("查询数据总行数时发生异常：" + e.getMessage());
		}
		return cnt;
	}

	/**
	 * 绑定查询条件
	 * 
	 * @param query
	 * @param column
	 * @param value
	 * @param type
	 * @param logicSymbol
	 * @param connectSymbol
	 * @return
	 */
	public static String bindWhere(NamedQueryHelper query, String column, Object value, int type, LogicSymbol logicSymbol, ConnectSymbol connectSymbol) {
		// Convenience overload that adds no bracket.
		return bindWhere(query, column, value, type, logicSymbol, connectSymbol, BracketType.NONE);
	}

	/**
	 * 绑定查询条件,可指定括号类型
	 * 
	 * @param query
	 * @param column
	 * @param value
	 * @param type
	 * @param logicSymbol
	 * @param connectSymbol
	 * @param bracketType
	 * @return
	 */
	public static String bindWhere(NamedQueryHelper query, String column, Object value, int type, LogicSymbol logicSymbol, ConnectSymbol connectSymbol,
			BracketType bracketType) {
		// Where子句
		String where = "";
		// 新字段
		String parsedColumn = column.replace(".", "_");
		// The parameter name is the column with dots turned into underscores, so "t.name" becomes
		// "t_name". If that name is already bound, an IDGenerator value is appended so repeated
		// conditions on one column get distinct parameters.
		if (query.isExistParameter(parsedColumn)) {
			parsedColumn = parsedColumn + IDGenerator.getInstance().generate();
		}
		if (LogicSymbol.Like == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column, logicSymbol.getSymbol(), parsedColumn);
			// The bound value is wrapped in % on both sides, so "abc" becomes "%abc%"; LeftLike
			// and RightLike add % on one side only.
			query.bindParameter(parsedColumn, type, "%" + value + "%");
		} else if (LogicSymbol.LeftLike == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column, logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, "%" + value);
		} else if (LogicSymbol.RightLike == logicSymbol) {
			where = String.format(" %1$s %2$s #%3$s# ", column, logicSymbol.getSymbol(), parsedColumn);
			query.bindParameter(parsedColumn, type, value + "%");
		} else if (LogicSymbol.In == logicSymbol) {
			// 构建IN语句
			StringBuffer buffer = new StringBuffer(String.format(" %1$s %2$s (", column, logicSymbol.getSymbol()));
			// 按逗号拆分值
			String[] arr = ((String) value).split(",");
			// For In, the value must be a String; it is split on commas and each piece is bound
			// untrimmed as parsedColumn_i. For example, "a,b" on T.CODE gives placeholders
			// #T_CODE_0# and #T_CODE_1#, bound to "a" and "b".
			for (int i = 0; i < arr.length; i++) {
				String temp = String.format("%1$s%2$s%3$s", parsedColumn, "_", i);
				buffer.append(String.format("#%1$s#", temp));
				if (i != arr.length - 1) {
					buffer.append(", ");
				}
				query.bindParameter(temp, type, arr[i]);
			}
			buffer.append(")");
			where = buffer.toString();
		} else if (LogicSymbol.IsNull == logicSymbol || LogicSymbol.IsNotNull == logicSymbol) {
			where = String.format(" %1$s %2$s", column, logicSymbol.getSymbol());
		} else {
			where = String.format(" %1$s %2$s #%3$s# ", column, logicSymbol.getSymbol(), parsedColumn);
			// All other symbols bind the value unchanged to one placeholder; IsNull and IsNotNull
			// above bind nothing.
			query.bindParameter(parsedColumn, type, value);
		}
		// SMALL_LEFT puts the bracket before the condition and SMALL_RIGHT after it. Every
		// returned fragment starts with the connect symbol, so fragments can be appended one after
		// another to a WHERE clause.
		if (bracketType == BracketType.SMALL_LEFT) {
			return StringUtils.joint(" ", connectSymbol.getSymbol(), bracketType.getBracket(), where);
		} else if (bracketType == BracketType.SMALL_RIGHT) {
			return StringUtils.joint(" ", connectSymbol.getSymbol(), where, bracketType.getBracket());
		} else {
			return " " + connectSymbol.getSymbol() + where;
		}

	}

}
