package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.JdbcResultSet;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.junit.TestHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述和实现一个同步数据块的结构。
 * 
 * <p>一个数据块输出内容主要包含两部分，一部分是以XML格式描述的表头，
 * 另外一部分是数据块中的明细记录。明细记录按照每块的记录限制
 * (separatorLimit，默认为DEFAULT_SEPARATOR_LIMIT)分成若干块，
 * 每次调用render()输出其中一块。</p>
 */
public class DataSyncHelper {
	
	/**
	 * 默认的分隔符
	 */
	public final static String DEFAULT_SEPARATOR = "########";

	/**
	 * 默认的每个数据块的记录限制
	 */
	public final static int DEFAULT_SEPARATOR_LIMIT = 500;

	/**
	 * 数据项之间的分隔符
	 */
	private String separator = DEFAULT_SEPARATOR;

	/**
	 * 每个数据块的记录限制
	 */
	private int separatorLimit = DEFAULT_SEPARATOR_LIMIT;

	/**
	 * 表名称
	 */
	private String table;

	/**
	 * 数据工作的服务器响应时间
	 */
	private String responseTime;

	/**
	 * 字段属性集合
	 */
	private final List<Field> fields = new ArrayList<Field>();

	/**
	 * 对于小数据量的结果数据集采用此方式来处理
	 */
	private List<DynaBean> dataList = null;

	/**
	 * 查询结果集，在release()中释放
	 */
	private JdbcResultSet jdbcResultSet = null;

	/**
	 * 记录总数
	 */
	private int count = -1;

	/**
	 * 记录分栏数(用来描述记录分成几大块)
	 */
	private int length = -1;

	/**
	 * 当前记录索引
	 */
	private int index = 0;

	/**
	 * 表头信息(缓存起来，避免多次渲染相同的内容)
	 */
	private String header = null;

	/**
	 * 表尾信息
	 */
	private String footer = "\t</data-list>\n</data-sync>";

	/**
	 * 构造函数
	 * 
	 * @param table 表名称
	 */
	public DataSyncHelper(String table) {
		this.table = table;
	}

	/**
	 * 清空字段集合
	 */
	public void clear() {
		// The field list and the cached header are cleared, so the next render lists the new fields.
		fields.clear();
		header = null;
	}

	/**
	 * 添加字段
	 * 
	 * @param name 字段名称
	 * @param type 字段类型(VARCHAR|DOUBLE|INTEGER)
	 * @param isPrimaryKey 是否主键
	 */
	public void addField(String name, String type, boolean isPrimaryKey) {
		fields.add(new Field(name, type, isPrimaryKey));
	}

	/**
	 * 添加字段
	 * 
	 * @param name 字段名称
	 * @param type 字段类型(VARCHAR|DOUBLE|INTEGER)
	 */
	public void addField(String name, String type) {
		fields.add(new Field(name, type, false));
	}

	/**
	 * 添加字段，字段类型默认为"VARCHAR"
	 * 
	 * @param name 字段名称
	 * @param isPrimaryKey 是否主键
	 */
	public void addField(String name, boolean isPrimaryKey) {
		fields.add(new Field(name, "VARCHAR", isPrimaryKey));
	}

	/**
	 * 添加字段，字段类型默认为"VARCHAR"
	 * 
	 * @param name 字段名称
	 */
	public void addField(String name) {
		fields.add(new Field(name, "VARCHAR", false));
	}

	/**
	 * 数据来源类型二：内存映射对象
	 * 
	 * @param dataList 输入的数据列表
	 */
	public void setDataList(List<DynaBean> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 获取分隔符
	 * 
	 * @return 分隔符
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * 设置分隔符
	 * 
	 * @param separator 分隔符
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/**
	 * 获取限制行数
	 * 
	 * @return 限制行数
	 */
	public int getSeparatorLimit() {
		return separatorLimit;
	}

	/**
	 * 设置限制行数
	 * 
	 * @param separatorLimit 限制行数
	 */
	public void setSeparatorLimit(int separatorLimit) {
		this.separatorLimit = separatorLimit;
	}

	/**
	 * 获取表名
	 * 
	 * @return 表名
	 */
	public String getTable() {
		return table;
	}

	/**
	 * 设置表名
	 * 
	 * @param table 表名
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 获取响应时间
	 * 
	 * @return 响应时间
	 */
	public String getResponseTime() {
		return responseTime;
	}

	/**
	 * 设置响应时间
	 * 
	 * @param responseTime 响应时间
	 */
	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * 获取字段列表
	 * 
	 * @return 字段列表
	 */
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * 获取数据列表
	 * 
	 * @return 数据列表
	 */
	public List<DynaBean> getDataList() {
		return dataList;
	}

	/**
	 * 计算明细记录的分块数
	 * 
	 * @return 明细记录的分块数
	 */
	public int calculate() {
		// Counts the rows and returns the number of blocks, i.e. how many times render() may be
		// called. The result set must be scrollable: last() plus getRow() gives the count, and
		// first() moves the cursor back so render() starts at row 1. Example: 2199 rows with a
		// limit of 500 gives 4 full blocks plus 199 left over, so 5.
		try {
			if (isResultSet()) {
				jdbcResultSet.getResultSet().last();
				count = jdbcResultSet.getResultSet().getRow();
				jdbcResultSet.getResultSet().first();
			} else {
				// Used only when no result set is set, so dataList must be set before this call.
				count = dataList.size();
			}
			int remainder = count % separatorLimit;
			int quotient = count / separatorLimit;
			// A count of 0 gives length 0, so the first render() call throws. A limit of 0 makes
			// the division throw, and length keeps its previous value.
			length = quotient + (remainder == 0 ? 0 : 1);
		} catch (Exception ex) {
			PlatformException.processException(ex);
		}
		return length;
	}

	/**
	 * 获取结果集
	 * 
	 * @return 结果集
	 */
	public JdbcResultSet getJdbcResultSet() {
		return jdbcResultSet;
	}

	/**
	 * 设置结果集（ResultSet）
	 * 
	 * @param jdbcResultSet 结果集
	 */
	public void setJdbcResultSet(JdbcResultSet jdbcResultSet) {
		this.jdbcResultSet = jdbcResultSet;
	}

	/**
	 * 获取记录行数
	 * 
	 * @return 记录行数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 获取记录分栏的数目
	 * 
	 * @return 记录分栏数目
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 是否采用查询结果集方式获取数据来源
	 * 
	 * @return
	 * <code>true</code>采用查询结果集方式
	 * <code>false</code>采用映射列表对象
	 */
	private boolean isResultSet() {
		return (jdbcResultSet != null);
	}

	/**
	 * 输出表头信息
	 * 
	 * @return 表头信息
	 */
	public String renderHeader() {
		// Built once and then cached. Changes to table, responseTime or fields made after the
		// first render do not show up in later blocks.
		if (null != header)
			return header;

		StringBuilder buffer = new StringBuilder();

		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append('\n');
		buffer.append("<data-sync>").append('\n');
		// Table and response time are appended as given, without XML escaping. A null value
		// appears as the text "null".
		buffer.append("\t<table>").append(table).append("</table>").append('\n');
		buffer.append("\t<response-time>").append(responseTime).append("</response-time>").append('\n');
		buffer.append("\t<fields>").append('\n');

		if (fields.size() > 0) {
			for (Field field : fields) {

				buffer.append("\t\t<field name=\"").append(field.getName()).append("\" type=\"").append(field.getType());

				// The primary_key attribute is written only for key fields, never as "false".
				if (field.isPrimaryKey()) {
					buffer.append("\" primary_key=\"true\"/>");
				} else {
					buffer.append("\"/>");
				}

				buffer.append('\n');
			}
		}

		buffer.append("\t</fields>").append('\n');
		buffer.append("\t<data-list>").append('\n');

		header = buffer.toString();

		return header;
	}

	/**
	 * 输出下一块数据内容
	 * 
	 * @return 输出的内容
	 */
	public String render() {
	    
		// Allows at most length calls. calculate() must run first, because length starts at -1 and
		// the first call would otherwise throw.
		if(index >= this.length)
		    throw new PlatformException("当前数据被分成了"+this.length+"个文件，但是已经被调用了"+this.index+"次，" +
		    		"不允许再次调用了。");
	    
		StringBuilder buffer = new StringBuilder(1024*4);

		// A helper fed through setDataList is rendered from the list.
		if (!isResultSet())
			return renderList();

		ResultSet rs = jdbcResultSet.getResultSet();

		try {
			// Once the cursor is past the last row, this returns an empty string with no header or
			// footer, and index is not advanced.
			if(rs.isAfterLast())
				return "";
			
			buffer.append(renderHeader());
			// Every block repeats the full header and writes up to separatorLimit items. The
			// cursor is left on the first row of the next block.
			for (int i = 0; i < separatorLimit; i++) {
				
				buffer.append("\t\t<data-item>\n");

				for (Field field : fields) {

					String value = "";

					buffer.append("\t\t\t<data-field field=\"");
					// Values go inside CDATA; a CDATA terminator in a value is split across two
					// sections. The field name is used both as the XML attribute and as the column
					// label to read.
					buffer.append(field.getName()).append("\"><![CDATA[");

					// The declared type chooses the JDBC getter. SQL NULL is written as an empty
					// value. Unknown types are read as strings.
					if ("VARCHAR".equals(field.getType())) {

						value = rs.getString(field.getName());

					} else if ("INTEGER".equals(field.getType())) {

						value = String.valueOf(rs.getInt(field.getName()));

					} else if ("DOUBLE".equals(field.getType())) {

						value = String.valueOf(rs.getDouble(field.getName()));

					} else {

						value = rs.getString(field.getName());

					}

					if (rs.wasNull())
						value = "";

					buffer.append(cdata(value));

					buffer.append("]]></data-field>\n");

				}

				buffer.append("\t\t</data-item>\n");
				
				// The cursor advances after each item is written. Leaving the last row closes the
				// final, shorter block early with its footer.
				rs.next();
				if(rs.isAfterLast()){
					buffer.append(renderFooter());
					index++;
					return buffer.toString();
				}
				

			}

		} catch (Exception ex) {
			// Any error is passed to processException. If that returns, the partial block still
			// gets a footer and counts as one call.
			PlatformException.processException(ex);
		}
		
		buffer.append(renderFooter());
		
		index++;

		return buffer.toString();
	}

	/**
	 * 输出表尾信息
	 * 
	 * @return 表尾信息
	 */
	public String renderFooter() {
		return footer;
	}

	private String renderList() {
		StringBuilder buffer = new StringBuilder(1024*4);
		buffer.append(renderHeader());
		int end = Math.min(dataList.size(), (index + 1) * separatorLimit);
		for (int i = index * separatorLimit; i < end; i++) {
			DynaBean bean = dataList.get(i);
			buffer.append("\t\t<data-item>\n");
			for (Field field : fields) {
				Object value = bean.get(field.getName());
				buffer.append("\t\t\t<data-field field=\"").append(field.getName()).append("\"><![CDATA[");
				buffer.append(cdata(value == null ? "" : String.valueOf(value)));
				buffer.append("]]></data-field>\n");
			}
			buffer.append("\t\t</data-item>\n");
		}
		buffer.append(renderFooter());
		index++;
		return buffer.toString();
	}

	private static String cdata(String value) {
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * 字段属性
	 *
	 */
	public static class Field {

		/**
		 * 字段名称
		 */
		private String name;

		/**
		 * 字段类型（VARCHAR|DOUBLE|INTEGER）
		 */
		private String type;

		/**
		 * 是否是主键
		 */
		private boolean isPrimaryKey = false;

		/**
		 * 构造函数
		 * 
		 * @param name 字段名称
		 * @param type 字段类型
		 * @param isPrimaryKey 是否是主键
		 */
		public Field(String name, String type, boolean isPrimaryKey) {
			this.name = name;
			this.type = type;
			this.isPrimaryKey = isPrimaryKey;
		}

		/**
		 * 获取字段名称
		 * 
		 * @return 字段名称
		 */
		public String getName() {
			return name;
		}

		/**
		 * 设置字段名称
		 * 
		 * @param name 字段名称
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 获取字段类型
		 * 
		 * @return 字段类型
		 */
		public String getType() {
			return type;
		}

		/**
		 * 设置字段类型
		 * 
		 * @param type 字段类型
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * 是否是主键
		 * 
		 * @return
		 * <code>true</code>是主键
		 * <code>false</code>不是主键
		 */
		public boolean isPrimaryKey() {
			return isPrimaryKey;
		}

		/**
		 * 设置是否是主键
		 * 
		 * @param isPrimaryKey 是否是主键
		 */
		public void setPrimaryKey(boolean isPrimaryKey) {
			this.isPrimaryKey = isPrimaryKey;
		}
	}

	/**
	 * 释放相关的资源
	 */
	public void release() {
		// Without a result set, this clears and drops the list given to setDataList. The caller's
		// own list is emptied.
		if (isResultSet()) {
			jdbcResultSet.release();
		} else {
			dataList.clear();
			dataList = null;
		}
	}

	public static void main(String[] args) {

		Connection connection = TestHelper.getConnection();

		String sql = " SELECT TOP 1000 W.WRYBH,W.WRYMC,W.DWDZ,W.FRDB,W.LXDH,W.DWLX,W.YZBM, W.ZZJGDN,W.JD,W.WD,W.SZXZQ,"
				+ "\t\tCOM.XZQH,COM1.XZQH JDB,CM.DMNR GLSXMC FROM  T_WRY_JBXX W"
				+ "\t\t\t LEFT JOIN T_COMN_XZQHDM COM ON COM.XZQHDM = W.SZXZQ"
				+ "\t\t\t LEFT JOIN T_COMN_XZQHDM COM1 ON COM1.XZQHDM  = U_POWER.P_SUBSTR(W.QFGWGDM,0,10)"
				+ "\t\t\t LEFT JOIN T_COMN_GGDMZ CM ON CM.DM = W.GXGS AND CM.DMJBH = '2065'"
				+ "\tORDER BY W.WRYBH ASC";

		NamedQueryHelper helper = new NamedQueryHelper(sql);

		JdbcDAO dao = new JdbcDAO();

		JdbcResultSet jrs = dao.loadListValue(connection, helper);

		jrs.getResultSet();

		DataSyncHelper dsHelper = new DataSyncHelper("T_WRY_JBXX");

		dsHelper.setJdbcResultSet(jrs);

		dsHelper.setResponseTime("20120513160833");

		// With TOP 1000 rows and a limit of 101: 9 full blocks (909 rows) plus 91 rows gives 10
		// blocks.
		dsHelper.setSeparatorLimit(101);

		dsHelper.addField("WRYBH", true);
		dsHelper.addField("WRYMC");
		dsHelper.addField("DWDZ");
		dsHelper.addField("FRDB");
		dsHelper.addField("LXDH");
		dsHelper.addField("DWLX");

		int length = dsHelper.calculate();

		for (int i = 0; i < length; i++) {
			System.out.println("-----------------------------------");
			System.out.println(dsHelper.render());
			System.out.println(i + "-----------------------------------");
		}

		jrs.release();
	}

	private static void printStatus(ResultSet rs) throws Exception {

		System.out.println("当前行号:" + rs.getRow());
		System.out.println("is first:" + rs.isFirst());
		System.out.println("is before first:" + rs.isBeforeFirst());
		System.out.println("is last:" + rs.isLast());
		System.out.println("is after last:" + rs.isAfterLast());

		System.out.println("------------------------");
	}

	/**
	 * Checks the block formula: 2199 / 500 gives quotient 4 and remainder 199, so 5 blocks.
	 */
	static void testMod() {

		int count = 2199;
		int separatorLimit = 500;

		int remainder = count % separatorLimit;
		int quotient = count / separatorLimit;
		int length = quotient + (remainder == 0 ? 0 : 1);

		System.out.println(count + " / " + separatorLimit + " = " + length);
	}
}
