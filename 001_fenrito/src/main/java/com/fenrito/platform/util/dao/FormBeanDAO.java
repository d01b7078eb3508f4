/*
 * Builds and runs single-table INSERT, UPDATE, DELETE and SELECT statements from a map of column
 * values. Each public operation first resolves the table description through findTable and
 * upper-cases the caller's keys with toUpperMap. It then walks the table's columns to pick the
 * values present and converts each one with convert. Each value is bound to a ? placeholder in a
 * QueryHelper, in the order the placeholders appear, before JdbcDAO runs the statement. Key-based
 * operations need a primary key with a non-empty value for every key column, and the DynaBean and
 * Entity overloads turn their argument into a map and delegate.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.StrutsDynaForm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * 按表名和字段值集合（Map/DynaBean，键为列名，不区分大小写）进行增删改查的数据访问对象，
 * 表的字段、类型和主键取自数据库元数据（DataTable）。传入的连接为null时自行打开并关闭连接。
 */
public class FormBeanDAO {

	/**
	 * All statements run through this JdbcDAO, and its data source name also selects the table
	 * description in findTable.
	 */
	private JdbcDAO dao;

	public FormBeanDAO() {
		this.dao = new JdbcDAO();
	}

	public FormBeanDAO(String dsJndi) {
		this.dao = new JdbcDAO(dsJndi);
	}

	public String getDsJndi() {
		return dao.getDsJndi();
	}

	public Connection getConnection() {
		return dao.getConnection();
	}

	/*
	 * 新增
	 * ==========================================================================================
	 */

	public int insert(Connection connection, String table, Map<String, ?> data) {
		// A null argument opens a connection here, and the finally block closes it. A connection
		// passed in is used but never closed, so the caller decides when to commit and close.
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			// A map key matches a column only when its upper-cased form equals the column name
			// held by DataTable; keys that name no column are ignored.
			Map<String, Object> values = toUpperMap(data);
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			QueryHelper helper = new QueryHelper();
			for (DataTable.DataTableColumn column : dataTable.getColumns()) {
				// containsKey, not a null check, decides inclusion, so a key present with a null
				// value inserts NULL. For data id 1, name a and foo 2 on table T with columns ID
				// and NAME, the SQL is INSERT INTO T (ID,NAME) VALUES (?,?).
				if (values.containsKey(column.getName())) {
					if (columns.length() > 0) {
						columns.append(',');
						marks.append(',');
					}
					columns.append(column.getName());
					marks.append('?');
					// Parameters are added in the same loop as the marks, so their order matches
					// the placeholders.
					addParameter(helper, column, values.get(column.getName()));
				}
			}
			if (columns.length() == 0) {
				throw new PlatformException("没有为表[" + table + "]的任何字段提供值，无法新增");
			}
			// setHql carries plain SQL here. Table and column names come from the table
			// description, and only values are bound.
			helper.setHql("INSERT INTO " + dataTable.getTable() + " (" + columns + ") VALUES (" + marks + ")");
			return dao.executeSQL(conn, helper);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	public int insert(Connection connection, String table, DynaBean bean) {
		return insert(connection, table, toMap(bean));
	}

	public int insert(Connection connection, String table, Entity entity) {
		// The cast relies on the Entity being a Map at runtime.
		return insert(connection, table, (Map<String, Object>) entity);
	}

	/**
	 * 逐条新增，返回各条的影响行数
	 */
	public int[] insert(Connection connection, String table, List<? extends IConvertable<?>> list) {
		int[] results = new int[list == null ? 0 : list.size()];
		// A null or empty list returns an empty array without opening a connection.
		if (results.length == 0) {
			return results;
		}
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			for (int i = 0; i < list.size(); i++) {
				// Rows share one connection and are inserted one at a time. An exception stops the
				// loop, and this method does not undo the rows already inserted.
				results[i] = insert(conn, table, list.get(i).toMap());
			}
			return results;
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	/*
	 * 修改
	 * ==========================================================================================
	 */

	/**
	 * 按主键修改提供了值的非主键字段
	 */
	public int update(Connection connection, String table, Map<String, ?> data) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			// Fails before building any SQL when the table has no primary key.
			checkKeys(dataTable, "修改");
			Map<String, Object> values = toUpperMap(data);
			StringBuilder sets = new StringBuilder();
			QueryHelper helper = new QueryHelper();
			for (DataTable.DataTableColumn column : dataTable.getColumns()) {
				// Key columns never appear in SET, so this method cannot change a key.
				if (!column.isPrimaryKey() && values.containsKey(column.getName())) {
					if (sets.length() > 0) {
						sets.append(',');
					}
					sets.append(column.getName()).append(" = ?");
					addParameter(helper, column, values.get(column.getName()));
				}
			}
			if (sets.length() == 0) {
				// When no non-key value is supplied, nothing runs and 0 is returned, before any
				// key value is checked.
				return 0;
			}
			// The WHERE clause is built after SET so that its key parameters follow the SET
			// parameters, matching the placeholders. Table T with key ID and data id 5, name x
			// gives UPDATE T SET NAME = ? WHERE ID = ?, bound with x then 5.
			String where = keyWhere(dataTable, values, helper);
			helper.setHql("UPDATE " + dataTable.getTable() + " SET " + sets + " WHERE " + where);
			return dao.executeSQL(conn, helper);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	public int update(Connection connection, String table, DynaBean bean) {
		return update(connection, table, toMap(bean));
	}

	public int update(Connection connection, String table, Entity entity) {
		return update(connection, table, (Map<String, Object>) entity);
	}

	/**
	 * 按主键判断记录是否存在，存在则修改，否则新增
	 */
	public int save(Connection connection, String table, Map<String, ?> data) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			// The existence check and the write share one connection, and each re-reads the table
			// description; a missing key value fails in the check.
			if (isExistsByKey(conn, table, data)) {
				return update(conn, table, data);
			}
			return insert(conn, table, data);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	/*
	 * 删除
	 * ==========================================================================================
	 */

	/**
	 * 按主键删除
	 */
	public int delete(Connection connection, String table, Map<String, ?> data) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			checkKeys(dataTable, "删除");
			QueryHelper helper = new QueryHelper();
			// Only key columns form the condition, so other values in the map are ignored.
			String where = keyWhere(dataTable, toUpperMap(data), helper);
			helper.setHql("DELETE FROM " + dataTable.getTable() + " WHERE " + where);
			return dao.executeSQL(conn, helper);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	public int delete(Connection connection, String table, DynaBean bean) {
		return delete(connection, table, toMap(bean));
	}

	public int delete(Connection connection, String table, Entity entity) {
		return delete(connection, table, (Map<String, Object>) entity);
	}

	/*
	 * 查询
	 * ==========================================================================================
	 */

	/**
	 * 按主键判断记录是否存在
	 */
	public boolean isExistsByKey(Connection connection, String table, Map<String, ?> data) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			checkKeys(dataTable, "查询");
			QueryHelper helper = new QueryHelper();
			String where = keyWhere(dataTable, toUpperMap(data), helper);
			helper.setHql("SELECT COUNT(1) CNT FROM " + dataTable.getTable() + " WHERE " + where);
			DynaBean bean = dao.getSingleRow(conn, helper);
			// The count comes back under the alias CNT, and its Java type depends on the driver,
			// so any Number is accepted. A missing row or a non-numeric value counts as absent.
			Object count = bean == null ? null : bean.get("CNT");
			return count instanceof Number && ((Number) count).intValue() > 0;
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	public boolean isExistsByKey(Connection connection, String table, DynaBean bean) {
		return isExistsByKey(connection, table, toMap(bean));
	}

	public boolean isExistsByKey(Connection connection, String table, Entity entity) {
		return isExistsByKey(connection, table, (Map<String, Object>) entity);
	}

	/**
	 * 判断各给定字段值都相等的记录是否存在（只使用表中存在的字段）
	 */
	public boolean isExists(Connection connection, String table, Map<String, ?> conditions) {
		// Reads every matching row through getListValue. Empty conditions match the whole table,
		// so the result is then true whenever the table has any row.
		return getRowByColumns(connection, table, conditions) != null;
	}

	/**
	 * 按主键查询一条记录，不存在时返回null
	 */
	public DynaBean getRowByKey(Connection connection, String table, Map<String, ?> data) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			checkKeys(dataTable, "查询");
			QueryHelper helper = new QueryHelper();
			String where = keyWhere(dataTable, toUpperMap(data), helper);
			helper.setHql("SELECT * FROM " + dataTable.getTable() + " WHERE " + where);
			return dao.getSingleRow(conn, helper);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	/**
	 * 查询各给定字段值都相等的记录（只使用表中存在的字段）
	 */
	public List<DynaBean> getListValue(Connection connection, String table, Map<String, ?> conditions) {
		Connection conn = connection == null ? dao.getConnection() : connection;
		try {
			DataTable dataTable = findTable(conn, table);
			Map<String, Object> values = toUpperMap(conditions);
			StringBuilder where = new StringBuilder();
			QueryHelper helper = new QueryHelper();
			for (DataTable.DataTableColumn column : dataTable.getColumns()) {
				if (values.containsKey(column.getName())) {
					// A value converted to null becomes IS NULL rather than = ?, because a
					// comparison with NULL never matches; this includes an empty string on a
					// non-character column.
					Object value = convert(column, values.get(column.getName()));
					where.append(where.length() > 0 ? " AND " : " WHERE ");
					if (value == null) {
						where.append(column.getName()).append(" IS NULL");
					} else {
						where.append(column.getName()).append(" = ?");
						helper.addParameter(DataType.parseSqlType(column.getType()), value);
					}
				}
			}
			// The condition text already begins with WHERE, and when no key matches a column the
			// whole table is read.
			helper.setHql("SELECT * FROM " + dataTable.getTable() + where);
			return dao.getListValue(conn, helper);
		} finally {
			if (connection == null) {
				CloseUtils.close(conn);
			}
		}
	}

	/**
	 * 查询各给定字段值都相等的第一条记录，不存在时返回null
	 */
	public DynaBean getRowByColumns(Connection connection, String table, Map<String, ?> conditions) {
		List<DynaBean> list = getListValue(connection, table, conditions);
		// No ORDER BY is used, so the database decides which row comes first.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 查询各给定字段值都相等的第一条记录，不存在时返回null
	 */
	public DynaBean select(Connection connection, String table, Map<String, ?> conditions) {
		return getRowByColumns(connection, table, conditions);
	}

	/*
	 * 内部实现
	 * ==========================================================================================
	 */

	private DataTable findTable(Connection connection, String table) {
		if (StringUtils.isBlank(table)) {
			throw new PlatformException("没有指定数据表");
		}
		// canInsert serves as the existence check, rejecting a table that is missing or has no
		// columns.
		DataTable dataTable = DataTable.findDataTable(dao.getDsJndi(), connection, table);
		if (!dataTable.canInsert()) {
			throw new PlatformException("数据表[" + table + "]不存在或没有字段");
		}
		return dataTable;
	}

	private void checkKeys(DataTable dataTable, String operate) {
		if (dataTable.getKeys().isEmpty()) {
			throw new PlatformException("数据表[" + dataTable.getTable() + "]没有主键，不能按主键" + operate);
		}
	}

	/**
	 * 生成主键条件并绑定主键值，主键值为空时报错
	 */
	private String keyWhere(DataTable dataTable, Map<String, Object> values, QueryHelper helper) {
		StringBuilder where = new StringBuilder();
		for (DataTable.DataTableColumn key : dataTable.getKeys()) {
			Object value = convert(key, values.get(key.getName()));
			// A key that converts to null or to empty text is rejected, while a value such as 0
			// passes. As a result, no statement runs with a key left blank.
			if (value == null || StringUtils.isEmpty(value.toString())) {
				throw new PlatformException("没有为数据表[" + dataTable.getTable() + "]的主键[" + key.getName() + "]提供值");
			}
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(key.getName()).append(" = ?");
			// Binding inside the loop keeps the parameter order equal to the placeholder order
			// across composite keys.
			helper.addParameter(DataType.parseSqlType(key.getType()), value);
		}
		return where.toString();
	}

	private void addParameter(QueryHelper helper, DataTable.DataTableColumn column, Object value) {
		helper.addParameter(DataType.parseSqlType(column.getType()), convert(column, value));
	}

	/**
	 * 把值转为字段类型对应的Java类型，空串转为null（字符字段除外）
	 */
	private Object convert(DataTable.DataTableColumn column, Object value) {
		if (value == null) {
			return null;
		}
		DataType type = column.getType();
		if (DataType.String == type || DataType.Clob == type) {
			// Dates sent to character columns are stored as yyyy-MM-dd HH:mm:ss text.
			if (value instanceof java.util.Date) {
				return DateUtils.simpleDateFormat((java.util.Date) value, "yyyy-MM-dd HH:mm:ss");
			}
			return value.toString();
		} else if (DataType.BigDecimal == type) {
			if (value instanceof Number) {
				// Numbers pass through unchanged, so an Integer stays an Integer. Other values are
				// trimmed and blank becomes null, while non-numeric text makes the BigDecimal
				// constructor throw NumberFormatException.
				return value;
			}
			String text = value.toString().trim();
			return text.length() == 0 ? null : new BigDecimal(text);
		} else if (DataType.Timestamp == type) {
			if (value instanceof java.util.Date) {
				return value;
			}
			// Text is parsed by DateUtils.parseDate, so blank becomes null and text that no
			// pattern accepts raises PlatformException.
			return DateUtils.parseDate(value.toString());
		} else if (value instanceof String && ((String) value).length() == 0) {
			// For all other types, only an exact empty string becomes null; a single space is
			// passed through.
			return null;
		}
		return value;
	}

	private Map<String, Object> toUpperMap(Map<String, ?> data) {
		Map<String, Object> values = new HashMap<String, Object>();
		if (data != null) {
			for (Map.Entry<String, ?> entry : data.entrySet()) {
				// Null keys are dropped. Keys that differ only in case collapse to one entry, and
				// which one survives depends on the source map's iteration order.
				if (entry.getKey() != null) {
					values.put(entry.getKey().toUpperCase(), entry.getValue());
				}
			}
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> toMap(DynaBean bean) {
		if (bean instanceof StrutsDynaForm) {
			// A form bean hands over its own map.
			return ((StrutsDynaForm) bean).getMap();
		}
		if (bean instanceof Map) {
			// A DynaBean that is also a Map is used directly, without copying.
			return (Map<String, Object>) bean;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// A null bean yields an empty map: insert then throws, update returns 0, and delete and
		// the key lookups throw for the missing key value.
		if (bean != null) {
			for (DynaProperty property : bean.getDynaClass().getDynaProperties()) {
				map.put(property.getName(), bean.get(property.getName()));
			}
		}
		return map;
	}
}
