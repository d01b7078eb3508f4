/*
 * Runs the two queries a paged JSP tag needs. The first is a row count, which wraps the caller's
 * SQL in an outer COUNT query. The second is the page itself, whose SQL DatabaseAdapter builds
 * from the paging helper and which is then logged. Each entry point takes either raw SQL or a
 * NamedQueryHelper, plus a JNDI name that, when non-empty, chooses the data source of a fresh
 * JdbcDAO. The JNDI-based count methods open a connection and hand it to the connection-based
 * overloads, which close it in their finally blocks, so a connection passed in is not usable
 * afterwards.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseAdapter;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 标签原分页查询数据支撑类
 * <p/>
 * 主要用于查询总数和查询分页数据;<br>
 */
public class TagDataSupport {

    private static final Logger log = Logger.getLogger(TagDataSupport.class);

    public TagDataSupport() {
	super();
    }

    /**
     * With a null or empty JNDI name the DAO keeps its own data source; the SQL is wrapped in a
     * QueryHelper and run with no connection argument.
     */
    public static List find(String sql, String jndi) throws Exception {
	JdbcDAO dao = new JdbcDAO();
	QueryHelper helper = new QueryHelper(sql);
	if (!StringUtils.isEmpty(jndi)) {
	    dao.setDsJndi(jndi);
	}
	return dao.getListValue(null, helper);
    }

    /**
     * Same as the SQL overload, but the named query helper goes to the DAO as is.
     */
    public static List find(NamedQueryHelper query, String jndi) throws Exception {
	JdbcDAO dao = new JdbcDAO();
	if (!StringUtils.isEmpty(jndi)) {
	    dao.setDsJndi(jndi);
	}
	return dao.getListValue(null, query);
    }

    /**
     * 取得查询总记录条数
     * <p/>
     * 参数key配置对应的字段名(如:key="GUID"),
     * 
     * @param sql
     * @param key
     * @param jndi
     * @return
     * @throws Exception
     */
    public static int findCount(String sql, String key, String jndi) throws Exception {
	JdbcDAO dao = new JdbcDAO();
	if (!StringUtils.isEmpty(jndi)) {
	    dao.setDsJndi(jndi);
	}
	// The connection is handed over to findCount, which closes it.
	Connection conn = dao.getConnection();
	return findCount(conn, sql, key);
    }

    public static int findCount(NamedQueryHelper query, String key, String jndi) throws Exception {
	JdbcDAO dao = new JdbcDAO();
	if (!StringUtils.isEmpty(jndi)) {
	    dao.setDsJndi(jndi);
	}
	Connection conn = dao.getConnection();
	return findCount(conn, query, key);
    }

    /**
     * 取得查询总记录条数
     * <p/>
     * 参数key配置对应的字段名(如:key="GUID"),
     * 
     * @param conn
     * @param sql
     * @param key
     * @return
     * @throws Exception
     */
    public static int findCount(Connection conn, String sql, String key) throws Exception {
	// A blank key is rejected before any SQL is built.
	if (key == null || "".equals(key.trim())) {
	    throw new IllegalArgumentException("必须指定查询总记录行数使用的字段名称!");
	}
	String qsql = "";
	// A column key counts only rows where that column is not null, per SQL COUNT rules; key "GUID"
	// with sql "SELECT * FROM T" gives SELECT COUNT(P_PAGE_RECORD.GUID) AS RECORD_COUND
	// FROM(SELECT * FROM T) P_PAGE_RECORD.
	if (!"*".equals(key)) {
	    String s = "SELECT COUNT(P_PAGE_RECORD.%1$s) AS RECORD_COUND FROM(%2$s) P_PAGE_RECORD";
	    qsql = String.format(s, key, sql);
	} else {
	    qsql = "SELECT COUNT(*) AS RECORD_COUND FROM(" + sql + ") P_PAGE_RECORD";
	}
	// The count SQL is logged only in development mode, unlike the named-query overload, which
	// logs whenever info logging is on.
	if (log.isInfoEnabled() && PlatformMode.isDevelopementMode()) {
	    StringBuilder buffer = new StringBuilder(500);
	    buffer.append("\n****************查询数据总行数****************\n");
	    buffer.append(qsql);
	    buffer.append("\n*******************************************");
	    log.info(buffer.toString());
	}
	Statement stmt = null;
	ResultSet rs = null;
	int cnt = 0;
	try {
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(qsql);
	    // An empty result leaves the count at 0.
	    if (rs.next()) {
		cnt = rs.getInt("RECORD_COUND");
	    }
	} catch (Exception e) {
	    log.error("查询数据总行数时发生异常：" + e.getMessage(), e);
	    throw e;
	} finally {
	    CloseUtils.closeResultSets(rs);
	    CloseUtils.closeStatements(stmt);
	    // The caller's connection is closed here too, so it must not be reused.
	    CloseUtils.closeConnections(conn);
	}
	return cnt;
    }

    public static int findCount(Connection conn, NamedQueryHelper query, String key) throws Exception {
	if (key == null || "".equals(key.trim())) {
	    throw new IllegalArgumentException("必须指定查询总记录行数使用的字段名称!");
	}
	String qsql = "";
	String sql = query.getUsql();
	if (!"*".equals(key)) {
	    String s = "SELECT COUNT(P_PAGE_RECORD.%1$s) AS RECORD_COUND FROM(%2$s) P_PAGE_RECORD";
	    qsql = String.format(s, key, sql);
	} else {
	    // With "*" the whole query is wrapped as a subquery and all of its rows are counted.
	    qsql = "SELECT COUNT(*) AS RECORD_COUND FROM(" + sql + ") P_PAGE_RECORD";
	}
	// The placeholders are removed from the count statement only, so the count runs with no extra
	// where or order text while the helper's own SQL keeps them.
	qsql = qsql.replaceAll("#WHERESTRING#", "");
	qsql = qsql.replaceAll("#ORDERSTRING#", "");
	if (log.isInfoEnabled()) {
	    StringBuilder buffer = new StringBuilder(500);
	    buffer.append("\n****************查询数据总行数****************\n");
	    buffer.append(qsql);
	    buffer.append("\n*******************************************");
	    log.info(buffer.toString());
	}
	int cnt = 0;
	try {
	    // The helper's SQL is swapped for the count statement so the DAO runs it through the same
	    // helper, and the finally block restores it so the helper can then fetch the page.
	    query.setUsql(qsql);
	    JdbcDAO dao = new JdbcDAO();
	    DynaBean bean = dao.getSingleRow(conn, query);
	    // A null row leaves the count at 0.
	    if (bean != null) {
		cnt = BeanUtils.getIntValue(bean, "RECORD_COUND");
	    }
	} catch (Exception e) {
	    log.error("查询数据总行数时发生异常：" + e.getMessage(), e);
	    throw e;
	} finally {
	    query.setUsql(sql);
	    CloseUtils.closeConnections(conn);
	}
	return cnt;
    }

    /**
     * Returns whatever DatabaseAdapter builds from the SQL and paging helper, logging it when info
     * logging is on.
     */
    public static String adapting(String sql, PagedHelper helper) {
	String sql2 = DatabaseAdapter.adapting(sql, helper);
	if (log.isInfoEnabled()) {
	    String info = new StringBuilder(500).append("\n*******查询数据使用的查询语句******\n")
		    .append(sql2).append("\n******************************")
		    .toString();
	    log.info(info);
	}
	return sql2;
    }

    /**
     * Same as above, with the db code passed through to DatabaseAdapter.
     */
    public static String adapting(String sql, PagedHelper helper, int db) {
	String sql2 = DatabaseAdapter.adapting(sql, helper, db);
	if (log.isInfoEnabled()) {
	    String info = new StringBuilder(500).append("\n*******查询数据使用的查询语句******\n")
		    .append(sql2).append("\n******************************")
		    .toString();
	    log.info(info);
	}
	return sql2;
    }

    public static String adapting(NamedQueryHelper query, PagedHelper helper) {
	// The helper's current SQL is used as is.
	String sql = query.getUsql();
	return adapting(sql, helper);
    }

    public static String adapting(NamedQueryHelper query, PagedHelper helper, int db) {
	String sql = query.getUsql();
	return adapting(sql, helper, db);
    }

}
