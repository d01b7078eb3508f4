/*
 * Represents a table used by dynamic forms with its columns and primary key, and registers them in
 * the form-definition tables. listColumns reads the live column list from JDBC metadata through
 * the table's own jndi data source. insertTable and insertColumn write registry rows on a
 * connection the caller passes in. loadOtherColumns combines these, registering only columns not
 * yet known by name and appending them in memory, where addColumn is the one path keeping columns
 * and columnsMap in step.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态表单的数据表（T_XTGL_DTBD_BDY）及其字段（T_XTGL_DTBD_BZDDY）、主键。
 * 可从数据库元数据抽取字段并登记到字段定义表中。
 */
public class FormTable {

	private String id;// 编号
	private String name;// 表名
	private String title;// 标题
	private String jndi;// 数据源
	private String description;// 描述
	private int order;// 排序号
	private List<String> pkList = new ArrayList<String>();// 主键字段名
	private List<FormColumn> primaryKey = new ArrayList<FormColumn>();// 主键字段
	private List<FormColumn> columns = new ArrayList<FormColumn>();// 字段
	/**
	 * Indexed by column id, not by name; findByColumnName scans the list instead. Replacing the
	 * list or the map through its setter leaves the other unchanged.
	 */
	private Map<String, FormColumn> columnsMap = new HashMap<String, FormColumn>();// 字段（键为字段编号）
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public List<String> getPkList() {
		return pkList;
	}

	public void setPkList(List<String> pkList) {
		this.pkList = pkList;
	}

	public List<FormColumn> getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(List<FormColumn> primaryKey) {
		this.primaryKey = primaryKey;
	}

	public List<FormColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<FormColumn> columns) {
		this.columns = columns;
	}

	public Map<String, FormColumn> getColumnsMap() {
		return columnsMap;
	}

	public void setColumnsMap(Map<String, FormColumn> columnsMap) {
		this.columnsMap = columnsMap;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * 添加字段
	 */
	public void addColumn(FormColumn column) {
		this.columns.add(column);
		// A duplicate id appends a second list entry while the map keeps only the latest column
		// for that id.
		this.columnsMap.put(column.getId(), column);
	}

	/**
	 * 按字段名（不区分大小写）查找字段，找不到时返回null
	 */
	public FormColumn findByColumnName(String columnName) {
		for (FormColumn column : columns) {
			// Case-insensitive so the upper-cased names from metadata match registered names in
			// any case; the first match in list order is returned.
			if (column.getName() != null && column.getName().equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * 从数据库元数据读取数据表的全部字段（未登记，编号为新生成的编号）
	 */
	public List<FormColumn> listColumns() {
		List<FormColumn> list = new ArrayList<FormColumn>();
		JdbcDAO dao = new JdbcDAO(jndi);
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = dao.getConnection();
			DatabaseType dbType = dao.getDatabaseType(conn);
			DatabaseMetaData dbmd = conn.getMetaData();
			// For Oracle the schema filter is the connected user name; for other databases null
			// means the schema does not narrow the search.
			String schema = dbType == DatabaseType.ORACLE ? dbmd.getUserName() : null;
			// The table name is passed as a JDBC pattern, so '_' and '%' in it act as wildcards.
			rs = dbmd.getColumns(null, schema, name, null);
			String username = ActionHelper.getShareName();
			Date date = new Date();
			int order = 0;
			while (rs.next()) {
				String typeName = rs.getString("TYPE_NAME");
				DataType dataType;
				if (dbType == DatabaseType.ORACLE) {
					dataType = DataType.fromOracleString(typeName);
				} else if (dbType == DatabaseType.MYSQL) {
					// Keeps only the part before the first space or '(': "INT UNSIGNED" becomes
					// "INT" and "varchar(50)" becomes "varchar"; the Oracle branch passes the full
					// type name, and every other database goes through the SQL Server mapping.
					dataType = DataType.fromMysqlString(typeName.split("[ (]")[0]);
				} else {
					dataType = DataType.fromSqlServerString(typeName.split("[ (]")[0]);
				}
				FormColumn column = new FormColumn();
				// A fresh id on each call, so these ids never equal those of already registered
				// columns; loadOtherColumns therefore matches by name.
				column.setId(IDGenerator.getInstance().generate());
				column.setName(rs.getString("COLUMN_NAME").toUpperCase());
				column.setType(dataType.name());
				column.setDataType(dataType);
				column.setLength(rs.getInt("COLUMN_SIZE"));
				String remarks = rs.getString("REMARKS");
				// Falls back to the upper-cased name when REMARKS is empty, while description
				// keeps the raw remarks as read.
				column.setTitle(StringUtils.isEmpty(remarks) ? column.getName() : remarks);
				column.setDescription(remarks);
				column.setOrder(++order);
				column.setCjr(username);
				column.setCjsj(date);
				column.setXgr(username);
				column.setXgsj(date);
				list.add(column);
			}
		} catch (Exception e) {
			// Any failure is wrapped in PlatformException naming the table; the finally block
			// still closes the result set and the connection.
			throw new PlatformException("读取数据表[" + name + "]的字段信息出错:" + e.getMessage(), e);
		} finally {
			CloseUtils.close(rs);
			CloseUtils.close(conn);
		}
		return list;
	}

	/**
	 * 登记数据表信息（T_XTGL_DTBD_BDY），主键取自数据库元数据
	 */
	public void insertTable(Connection connection) {
		String pkStr = DBUtils.findPkStr(name, jndi);
		// Copied into an ArrayList because Arrays.asList is fixed-size; "ID,CODE" yields [ID,
		// CODE]. primaryKey is not filled here.
		this.setPkList(new ArrayList<String>(Arrays.asList(pkStr.split(","))));
		// Eleven placeholders matched by position to the addParameter calls below; a new column
		// needs a parameter at the same position.
		QueryHelper query = new QueryHelper("INSERT INTO T_XTGL_DTBD_BDY(XH,BM,JNDI,BT,MS,ZJ,PXH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, id);
		query.addParameter(Types.VARCHAR, name);
		query.addParameter(Types.VARCHAR, jndi);
		query.addParameter(Types.VARCHAR, title);
		query.addParameter(Types.VARCHAR, description);
		query.addParameter(Types.VARCHAR, pkStr);
		query.addParameter(Types.INTEGER, order);
		query.addParameter(Types.VARCHAR, cjr);
		query.addParameter(Types.DATE, cjsj);
		query.addParameter(Types.VARCHAR, xgr);
		query.addParameter(Types.DATE, xgsj);
		// Runs on the caller's connection and neither commits nor closes it, so the caller
		// controls the transaction; insertColumn works the same way.
		new JdbcDAO().executeSQL(connection, query);
	}

	/**
	 * 登记字段信息（T_XTGL_DTBD_BZDDY）
	 */
	public void insertColumn(Connection connection, FormColumn column) {
		// The generated id is written back to the column, so the caller sees the id stored in the
		// row.
		if (StringUtils.isEmpty(column.getId())) {
			column.setId(IDGenerator.getInstance().generate());
		}
		QueryHelper query = new QueryHelper("INSERT INTO T_XTGL_DTBD_BZDDY(XH,BDYXH,ZDM,ZDLX,ZDBT,ZDMS,ZDCD,PXH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
		query.addParameter(Types.VARCHAR, column.getId());
		query.addParameter(Types.VARCHAR, id);
		query.addParameter(Types.VARCHAR, column.getName());
		query.addParameter(Types.VARCHAR, column.getType());
		query.addParameter(Types.VARCHAR, column.getTitle());
		query.addParameter(Types.VARCHAR, column.getDescription());
		query.addParameter(Types.INTEGER, column.getLength());
		query.addParameter(Types.INTEGER, column.getOrder());
		query.addParameter(Types.VARCHAR, column.getCjr());
		query.addParameter(Types.DATE, column.getCjsj());
		query.addParameter(Types.VARCHAR, column.getXgr());
		query.addParameter(Types.DATE, column.getXgsj());
		new JdbcDAO().executeSQL(connection, query);
	}

	/**
	 * 把数据库中新增加（尚未登记）的字段登记并加入到当前数据表
	 */
	public void loadOtherColumns() {
		List<FormColumn> list = listColumns();
		Connection connection = null;
		try {
			// This connection comes from a JdbcDAO with no data-source name, separate from the
			// jndi one listColumns reads through; it is closed in finally and not committed here.
			connection = new JdbcDAO().getConnection();
			for (FormColumn column : list) {
				// Only names not yet registered are kept; existing columns stay unchanged and
				// columns dropped from the database are not removed.
				if (findByColumnName(column.getName()) == null) {
					// Recomputed each pass because addColumn grows the list: with 5 columns and
					// two new ones they get order 6 and 7, replacing the order listColumns gave
					// them.
					column.setOrder(columns.size() + 1);
					// Insert comes before adding in memory, so a column whose insert throws never
					// reaches the lists.
					insertColumn(connection, column);
					column.setTable(this);
					addColumn(column);
				}
			}
		} finally {
			CloseUtils.close(connection);
		}
	}
}
