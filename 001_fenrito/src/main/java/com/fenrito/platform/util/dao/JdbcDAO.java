/*
 * Public queries and updates funnel into the private query and execute methods, which bind
 * parameters through a QueryBinder built from either helper kind. Rows are read column by column
 * through readValue into RowDynaBean objects that share one LazyDynaClass per result. executeBatch
 * and loadListValue prepare statements themselves, and getListRecordDetail turns query rows into
 * insert, delete or update record details keyed by the table's primary key. Data sources and
 * detected database types sit in static maps shared by all instances and keyed by JNDI name.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.record.DeleteRecordDetail;
import com.fenrito.platform.util.record.IRecordDetail;
import com.fenrito.platform.util.record.InsertRecordDetail;
import com.fenrito.platform.util.record.OperateType;
import com.fenrito.platform.util.record.UpdateRecordDetail;
import com.fenrito.platform.util.resources.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;
import org.apache.log4j.Logger;

/**
 * JDBC数据访问对象：按JNDI名称取数据源（容器JNDI，或由fenrito-proxool-config.xml构建的连接池），
 * 执行SQL并以DynaBean（列名大写）返回结果。传入的连接为null时自行打开连接，用完即关闭；
 * 传入的连接由调用者负责提交和关闭。
 */
public class JdbcDAO {

	private static final Logger log = Logger.getLogger(JdbcDAO.class);

	/** 已找到的数据源，key为JNDI名称 */
	private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<String, DataSource>();

	/** 已识别的数据库类型，key为JNDI名称 */
	private static final Map<String, DatabaseType> DATABASE_TYPES = new ConcurrentHashMap<String, DatabaseType>();

	/** 数据源JNDI名称 */
	private String dsJndi;

	public JdbcDAO() {
		this(null);
	}

	public JdbcDAO(String dsJndi) {
		// A null or blank name falls back to getDefaultDataSource; otherwise surrounding spaces
		// are removed, e.g. " jdbc/app " becomes "jdbc/app". init runs last, inside the
		// constructor, so an override already sees dsJndi.
		this.dsJndi = StringUtils.isBlank(dsJndi) ? getDefaultDataSource() : dsJndi.trim();
		init();
	}

	/**
	 * 初始化，供子类扩展
	 */
	protected void init() {
	}

	/**
	 * 默认数据源的JNDI名称（platform.jdbc.jndi，缺省jdbc/default）
	 */
	public static String getDefaultDataSource() {
		return Configuration.getProperty("platform.jdbc.jndi", "jdbc/default");
	}

	public String getDsJndi() {
		return dsJndi;
	}

	public void setDsJndi(String dsJndi) {
		// Stores the name as given, without the trimming or default the constructor applies;
		// getConnection still defaults a blank name, but the database type cache is keyed by this
		// raw value.
		this.dsJndi = dsJndi;
	}

	/**
	 * 按JNDI名称获取数据源：先查容器JNDI（java:comp/env/名称），找不到时使用连接池配置文件构建的连接池
	 */
	public DataSource getDataSource(String jndi) {
		String name = StringUtils.isBlank(jndi) ? getDefaultDataSource() : jndi.trim();
		// Resolution order is the cache, then container JNDI through lookup, then the connection
		// pool from ProxoolHelper; finding none raises PlatformException.
		DataSource ds = DATA_SOURCES.get(name);
		if (ds == null) {
			ds = lookup(name);
			if (ds == null) {
				ProxoolHelper helper = ProxoolHelper.getInstance();
				// bindDataSource runs before the pool is asked for the name, on each cache miss
				// that JNDI did not answer.
				helper.bindDataSource();
				ds = helper.getDataSource(name);
			}
			if (ds == null) {
				throw new PlatformException("无法找到JNDI名称为[" + name + "]的数据源");
			}
			DATA_SOURCES.put(name, ds);
		}
		return ds;
	}

	private DataSource lookup(String name) {
		InitialContext context = null;
		try {
			context = new InitialContext();
			Object obj = null;
			try {
				// The java:comp/env/ form is tried first and the bare name second; a failure there
				// lands in the outer catch and yields null, so getDataSource can fall back to the
				// pool.
				obj = context.lookup("java:comp/env/" + name);
			} catch (NamingException e) {
				obj = context.lookup(name);
			}
			// An entry bound to something other than a DataSource counts as absent.
			return obj instanceof DataSource ? (DataSource) obj : null;
		} catch (NamingException e) {
			if (log.isDebugEnabled()) {
				log.debug("JNDI中没有数据源[" + name + "]:" + e.getMessage());
			}
			return null;
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (NamingException e) {
					// 忽略
				}
			}
		}
	}

	/**
	 * 从本DAO的数据源获取一个新连接
	 */
	public Connection getConnection() {
		return getConnection(this.dsJndi);
	}

	/**
	 * 从指定JNDI名称的数据源获取一个新连接
	 */
	public Connection getConnection(String jndi) {
		try {
			// Every call opens a new connection, which the caller owns and must close.
			return getDataSource(jndi).getConnection();
		} catch (SQLException e) {
			throw new PlatformException("获取数据源[" + jndi + "]的连接时出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 本DAO数据源的数据库类型
	 */
	public DatabaseType getDatabaseType() {
		// The product check runs once per JNDI name on a short-lived connection and is then served
		// from the shared cache.
		DatabaseType type = DATABASE_TYPES.get(this.dsJndi);
		if (type == null) {
			Connection connection = null;
			try {
				connection = getConnection();
				type = getDatabaseType(connection);
			} finally {
				CloseUtils.close(connection);
			}
			DATABASE_TYPES.put(this.dsJndi, type);
		}
		return type;
	}

	/**
	 * 连接所属的数据库类型
	 */
	public DatabaseType getDatabaseType(Connection connection) {
		if (connection == null) {
			// A null connection delegates to the cached per-DAO lookup, so callers may pass an
			// open connection or none.
			return getDatabaseType();
		}
		try {
			DatabaseMetaData meta = connection.getMetaData();
			// Matching uses the upper-cased product name prefix, so MariaDB maps to MYSQL and
			// unlisted products fall to UNKNOW.
			String name = meta.getDatabaseProductName().toUpperCase();
			if (name.startsWith("ORACLE")) {
				return DatabaseType.ORACLE;
			} else if (name.startsWith("MICROSOFT SQL SERVER")) {
				// SQL Server is split by major version: 11 or higher gives MSSQL2012, 10 gives
				// MSSQL2008, 9 gives MSSQL2005 and anything lower gives MSSQL; e.g. major version
				// 15 gives MSSQL2012.
				int version = meta.getDatabaseMajorVersion();
				if (version >= 11) {
					return DatabaseType.MSSQL2012;
				} else if (version == 10) {
					return DatabaseType.MSSQL2008;
				} else if (version == 9) {
					return DatabaseType.MSSQL2005;
				}
				return DatabaseType.MSSQL;
			} else if (name.startsWith("MYSQL") || name.startsWith("MARIADB")) {
				return DatabaseType.MYSQL;
			} else if (name.startsWith("DB2")) {
				return DatabaseType.DB2;
			} else if (name.startsWith("SQLITE")) {
				return DatabaseType.SQLITE;
			} else if (name.startsWith("SYBASE") || name.startsWith("ADAPTIVE SERVER")) {
				return DatabaseType.SYBASE;
			}
			return DatabaseType.UNKNOW;
		} catch (SQLException e) {
			throw new PlatformException("获取数据库类型时出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 线程事务管理器
	 */
	public TransactionManager getTransactionManager() {
		return TransactionManager.getInstance();
	}

	/**
	 * 回滚连接上的事务（自动提交的连接不处理），出错只记录日志
	 */
	public static void rollback(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			// Closed and auto-commit connections have no open transaction to undo. Errors are
			// logged, not thrown, so this can run inside a catch block without hiding the first
			// exception.
			if (!connection.isClosed() && !connection.getAutoCommit()) {
				connection.rollback();
			}
		} catch (SQLException e) {
			log.error("回滚事务时出错:" + e.getMessage(), e);
		}
	}

	/*
	 * 查询
	 * ==========================================================================================
	 */

	/**
	 * 查询记录列表
	 */
	public List<DynaBean> getListValue(Connection connection, IQueryHelper helper) {
		// -1 turns off the row limit in query; the single-row variants pass 1 so the driver stops
		// after the first row.
		return query(connection, helper.getHql(), new QueryBinder(helper), -1);
	}

	/**
	 * 查询记录列表
	 */
	public List<DynaBean> getListValue(Connection connection, NamedQueryHelper helper) {
		return query(connection, helper.getSql(), new QueryBinder(helper), -1);
	}

	/**
	 * 查询单条记录，无记录时返回null
	 */
	public DynaBean getSingleRow(Connection connection, IQueryHelper helper) {
		List<DynaBean> list = query(connection, helper.getHql(), new QueryBinder(helper), 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 查询单条记录，无记录时返回null
	 */
	public DynaBean getSingleRow(Connection connection, NamedQueryHelper helper) {
		List<DynaBean> list = query(connection, helper.getSql(), new QueryBinder(helper), 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 查询单条记录，无记录时返回null
	 */
	public DynaBean getDynaBean(Connection connection, QueryHelper helper) {
		return getSingleRow(connection, helper);
	}

	/**
	 * 查询总行数：以countColumn计数（"*"为全部行）
	 */
	public int queryCount(Connection connection, NamedQueryHelper helper, String countColumn) {
		String column = StringUtils.isBlank(countColumn) ? "*" : countColumn;
		// The #ORDERSTRING# placeholder is removed and the query wrapped as a derived table, e.g.
		// column ID gives SELECT COUNT(P_PAGE_RECORD.ID) AS RECORD_COUNT FROM (...) P_PAGE_RECORD.
		String sql = helper.getSql().replaceAll("#ORDERSTRING#", "");
		String countSql = "*".equals(column) ? "SELECT COUNT(*) AS RECORD_COUNT FROM (" + sql + ") P_PAGE_RECORD"
				: "SELECT COUNT(P_PAGE_RECORD." + column + ") AS RECORD_COUNT FROM (" + sql + ") P_PAGE_RECORD";
		List<DynaBean> list = query(connection, countSql, new QueryBinder(helper), 1);
		if (list.isEmpty()) {
			return 0;
		}
		Object count = list.get(0).get("RECORD_COUNT");
		// The driver may return the count as Long, BigDecimal or another Number, so any Number is
		// narrowed to int; other values are parsed from their text.
		return count instanceof Number ? ((Number) count).intValue() : Integer.parseInt(String.valueOf(count));
	}

	/**
	 * 打开查询结果集，由调用者读取后用JdbcResultSet.release()释放；传入的连接为null时打开的连接也一并释放
	 */
	public JdbcResultSet loadListValue(Connection connection, NamedQueryHelper helper) {
		// Only a connection opened here is handed to JdbcResultSet; a caller's connection goes in
		// as null, so release leaves it open. On success nothing is closed here.
		boolean own = connection == null;
		Connection conn = own ? getConnection() : connection;
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(helper.getSql());
			helper.bind(ps);
			ResultSet rs = ps.executeQuery();
			return new JdbcResultSet(own ? conn : null, ps, rs);
		} catch (SQLException e) {
			// With no JdbcResultSet to release them, the statement, and the connection if opened
			// here, are closed before rethrowing.
			CloseUtils.close(ps);
			if (own) {
				CloseUtils.close(conn);
			}
			throw new PlatformException("执行查询出错:" + e.getMessage() + "\n" + helper.getSql(), e);
		}
	}

	/**
	 * 查询记录并转为操作记录明细（主键取自表结构）
	 */
	public List<IRecordDetail> getListRecordDetail(Connection connection, QueryHelper helper, String table,
			OperateType type) {
		List<DynaBean> list = getListValue(connection, helper);
		List<IRecordDetail> details = new ArrayList<IRecordDetail>();
		DataTable dataTable = DataTable.findDataTable(this.dsJndi, connection, table);
		// Key columns come from the table structure, not the query; a key the query did not select
		// reads as null and contributes empty text.
		List<String> keys = dataTable.getKeysStringList();
		for (DynaBean bean : list) {
			Entity entity = new Entity(bean);
			IRecordDetail detail = null;
			// INSERT and DELETE store the row as the entity; any other type, null included, stores
			// it as the before-image of an update.
			if (OperateType.INSERT == type) {
				detail = new InsertRecordDetail();
				detail.setEntity(entity);
			} else if (OperateType.DELETE == type) {
				detail = new DeleteRecordDetail();
				detail.setEntity(entity);
			} else {
				detail = new UpdateRecordDetail();
				detail.setBeforeEntity(entity);
			}
			detail.setTable(table);
			if (!keys.isEmpty()) {
				// Key names and values are joined with commas in the same order, null as empty
				// text: keys ID,SEQ with values 5 and null give pk "ID,SEQ" and pkValue "5,". With
				// no keys, pk and pkValue stay unset.
				StringBuilder pk = new StringBuilder();
				StringBuilder pkValue = new StringBuilder();
				for (String key : keys) {
					if (pk.length() > 0) {
						pk.append(',');
						pkValue.append(',');
					}
					pk.append(key);
					Object value = bean.get(key);
					pkValue.append(value == null ? "" : value.toString());
				}
				detail.setPk(pk.toString());
				detail.setPkValue(pkValue.toString());
			}
			details.add(detail);
		}
		return details;
	}

	/*
	 * 更新
	 * ==========================================================================================
	 */

	/**
	 * 使用新连接执行SQL（自动提交）
	 */
	public int executeSQL(IQueryHelper helper) {
		return executeSQL(null, helper);
	}

	/**
	 * 执行SQL，返回影响行数
	 */
	public int executeSQL(Connection connection, IQueryHelper helper) {
		return execute(connection, helper.getHql(), new QueryBinder(helper));
	}

	/**
	 * 使用新连接执行SQL（自动提交）
	 */
	public int executeSQL(NamedQueryHelper helper) {
		return executeSQL(null, helper);
	}

	/**
	 * 执行SQL，返回影响行数
	 */
	public int executeSQL(Connection connection, NamedQueryHelper helper) {
		return execute(connection, helper.getSql(), new QueryBinder(helper));
	}

	/**
	 * 批量执行SQL（语句相同的连续项合并为一个批次），返回各项影响行数
	 */
	public int[] executeBatch(Connection connection, List<IQueryHelper> helpers) {
		// Null or empty input returns an empty array without opening a connection.
		int[] results = new int[helpers == null ? 0 : helpers.size()];
		if (results.length == 0) {
			return results;
		}
		boolean own = connection == null;
		Connection conn = own ? getConnection() : connection;
		PreparedStatement ps = null;
		String sql = null;
		int start = 0;
		try {
			for (int i = 0; i < helpers.size(); i++) {
				IQueryHelper helper = helpers.get(i);
				// A new statement starts whenever the SQL text differs from the previous item, so
				// only adjacent equal statements share a batch: SQL A, A, B, A runs as three
				// batches covering items 0-1, 2 and 3.
				if (ps == null || !helper.getHql().equals(sql)) {
					if (ps != null) {
						// The finished batch's counts go into results at its items' positions,
						// start through i-1.
						System.arraycopy(ps.executeBatch(), 0, results, start, i - start);
						CloseUtils.close(ps);
					}
					sql = helper.getHql();
					ps = conn.prepareStatement(sql);
					start = i;
				}
				new QueryBinder(helper).bind(ps);
				ps.addBatch();
			}
			// The last open batch is flushed after the loop; ps is set here because the list is
			// non-empty.
			System.arraycopy(ps.executeBatch(), 0, results, start, helpers.size() - start);
			return results;
		} catch (SQLException e) {
			throw new PlatformException("批量执行SQL出错:" + e.getMessage() + "\n" + sql, e);
		} finally {
			// Closes the last statement and, only when opened here, the connection; this method
			// never commits a caller's connection.
			CloseUtils.close(ps);
			if (own) {
				CloseUtils.close(conn);
			}
		}
	}

	/*
	 * 内部实现
	 * ==========================================================================================
	 */

	private int execute(Connection connection, String sql, QueryBinder binder) {
		// A null connection means one is opened here and closed in finally; a supplied one is left
		// open with its transaction untouched.
		boolean own = connection == null;
		Connection conn = own ? getConnection() : connection;
		PreparedStatement ps = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("执行SQL:" + sql);
			}
			ps = conn.prepareStatement(sql);
			binder.bind(ps);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new PlatformException("执行SQL出错:" + e.getMessage() + "\n" + sql, e);
		} finally {
			CloseUtils.close(ps);
			if (own) {
				CloseUtils.close(conn);
			}
		}
	}

	private List<DynaBean> query(Connection connection, String sql, QueryBinder binder, int maxRows) {
		boolean own = connection == null;
		Connection conn = own ? getConnection() : connection;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("执行查询:" + sql);
			}
			ps = conn.prepareStatement(sql);
			// Non-positive maxRows means no limit; 1 lets the single-row and count queries stop at
			// the first row.
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			binder.bind(ps);
			rs = ps.executeQuery();
			return toDynaBeans(rs);
		} catch (SQLException e) {
			throw new PlatformException("执行查询出错:" + e.getMessage() + "\n" + sql, e);
		} finally {
			// Closed in reverse order of opening, the connection last and only when owned.
			CloseUtils.close(rs);
			CloseUtils.close(ps);
			if (own) {
				CloseUtils.close(conn);
			}
		}
	}

	/**
	 * 把结果集各行转为DynaBean，属性名为大写列名
	 */
	private List<DynaBean> toDynaBeans(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		int count = meta.getColumnCount();
		String[] names = new String[count];
		// One LazyDynaClass serves every row of the result, so all beans share the same property
		// set.
		LazyDynaClass dynaClass = new LazyDynaClass();
		dynaClass.setReturnNull(true);
		for (int i = 1; i <= count; i++) {
			String label = meta.getColumnLabel(i);
			// Labels carry SELECT aliases; when the driver reports none, the plain column name is
			// used.
			if (StringUtils.isEmpty(label)) {
				label = meta.getColumnName(i);
			}
			// Upper-casing maps columns id and ID to one property, so in each row the later
			// column's value wins.
			names[i - 1] = label.toUpperCase();
			if (!dynaClass.isDynaProperty(names[i - 1])) {
				dynaClass.add(names[i - 1]);
			}
		}
		List<DynaBean> list = new ArrayList<DynaBean>();
		while (rs.next()) {
			RowDynaBean bean = new RowDynaBean(dynaClass);
			for (int i = 1; i <= count; i++) {
				bean.set(names[i - 1], readValue(rs, i, meta.getColumnType(i)));
			}
			list.add(bean);
		}
		return list;
	}

	private Object readValue(ResultSet rs, int index, int type) throws SQLException {
		switch (type) {
		case Types.DATE:
		case Types.TIMESTAMP:
			// DATE columns are read as Timestamp so a time-of-day part, such as the hours in an
			// Oracle DATE, is kept.
			return rs.getTimestamp(index);
		case Types.TIME:
			return rs.getTime(index);
		case Types.CLOB:
		case Types.NCLOB:
			Clob clob = rs.getClob(index);
			// CLOB text is copied into a String from position 1 (JDBC LOB positions are 1-based),
			// so the bean holds no LOB reference after the result set closes.
			return clob == null ? null : clob.getSubString(1, (int) clob.length());
		default:
			return rs.getObject(index);
		}
	}

	/**
	 * 查询结果行：BasicDynaBean，设置结果中不存在的属性时自动增加该属性
	 */
	private static final class RowDynaBean extends BasicDynaBean {

		private static final long serialVersionUID = 5138823371549706235L;

		RowDynaBean(LazyDynaClass dynaClass) {
			super(dynaClass);
		}

		@Override
		public void set(String name, Object value) {
			// Adding to the shared class makes the new property exist on every bean built from the
			// same result.
			LazyDynaClass lazy = (LazyDynaClass) getDynaClass();
			if (!lazy.isDynaProperty(name)) {
				lazy.add(name);
			}
			super.set(name, value);
		}

		/** a column the query did not select reads as null (the row class returns null for unknown names) */
		@Override
		public Object get(String name) {
			if (!((LazyDynaClass) getDynaClass()).isDynaProperty(name)) {
				return null;
			}
			return super.get(name);
		}

		@Override
		protected DynaProperty getDynaProperty(String name) {
			return super.getDynaProperty(name);
		}
	}

	/**
	 * 按参数类型（java.sql.Types）把QueryHelper或NamedQueryHelper的参数绑定到语句
	 */
	private static final class QueryBinder {
		private IQueryHelper helper;
		private NamedQueryHelper named;

		QueryBinder(IQueryHelper helper) {
			this.helper = helper;
		}

		QueryBinder(NamedQueryHelper named) {
			this.named = named;
		}

		void bind(PreparedStatement ps) throws SQLException {
			if (named != null) {
				named.bind(ps);
				return;
			}
			// Arguments bind in order at 1-based positions; a missing or null type becomes
			// Types.OTHER, e.g. two args with one type bind the second as OTHER.
			Object[] args = helper.getArgs();
			Integer[] types = helper.getTypes();
			for (int i = 0; i < args.length; i++) {
				Integer type = i < types.length ? types[i] : null;
				setParameter(ps, i + 1, type == null ? Types.OTHER : type.intValue(), args[i]);
			}
		}

		private void setParameter(PreparedStatement ps, int index, int type, Object value) throws SQLException {
			if (value == null) {
				// A null needs a concrete SQL type: OTHER is sent as VARCHAR and DATE as
				// TIMESTAMP; other types pass through.
				ps.setNull(index, type == Types.OTHER ? Types.VARCHAR : (type == Types.DATE ? Types.TIMESTAMP : type));
				return;
			}
			switch (type) {
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				ps.setString(index, value.toString());
				break;
			case Types.DATE:
			case Types.TIMESTAMP:
				// java.util.Date values, java.sql subclasses included, convert through their
				// millisecond time; anything else, such as text, is parsed by DateUtils.parseDate.
				if (value instanceof java.util.Date) {
					ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
				} else {
					ps.setTimestamp(index, new Timestamp(com.fenrito.platform.util.DateUtils.parseDate(value).getTime()));
				}
				break;
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				// Numbers are narrowed (3.7 binds as 3); other values are parsed from trimmed
				// text, so " 42 " binds as 42 and non-numeric text throws NumberFormatException.
				ps.setInt(index, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
				break;
			case Types.BIGINT:
				ps.setLong(index, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim()));
				break;
			case Types.FLOAT:
			case Types.REAL:
				ps.setFloat(index, value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim()));
				break;
			case Types.DOUBLE:
				ps.setDouble(index, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim()));
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				// Built from the value's text, so a Double 0.1 binds as exactly 0.1 rather than
				// its binary expansion.
				ps.setBigDecimal(index, new BigDecimal(value.toString().trim()));
				break;
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				if (value instanceof byte[]) {
					ps.setBytes(index, (byte[]) value);
				} else if (value instanceof InputStream) {
					ps.setBinaryStream(index, (InputStream) value);
				} else if (value instanceof Blob) {
					ps.setBlob(index, (Blob) value);
				} else {
					// Any other object is stored as Java-serialized bytes.
					ps.setBytes(index, serialize(value));
				}
				break;
			default:
				// Unmapped types go through setObject; a java.util.Date other than Timestamp
				// becomes a Timestamp, e.g. a java.sql.Date keeps its milliseconds but binds as
				// TIMESTAMP.
				ps.setObject(index, value instanceof java.util.Date && !(value instanceof Timestamp)
						? new Timestamp(((java.util.Date) value).getTime()) : value);
			}
		}

		private byte[] serialize(Object value) throws SQLException {
			if (!(value instanceof Serializable)) {
				// The calling query, execute or batch method turns this SQLException into a
				// PlatformException.
				throw new SQLException("无法把[" + value.getClass().getName() + "]的对象写入二进制字段");
			}
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(value);
				// Closing the object stream flushes its buffer, so the bytes are read only
				// afterwards.
				oos.close();
				return os.toByteArray();
			} catch (java.io.IOException e) {
				throw new SQLException("序列化对象出错:" + e.getMessage(), e);
			}
		}
	}
}
