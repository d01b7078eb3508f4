/*
 * Names six column value categories, each with a display title. It maps vendor column type names
 * from SQL Server, Oracle and MySQL, and Java class names, onto these categories, and maps each
 * category back to a java.sql.Types code. The vendor lookups upper-case the input and test name
 * sets filled once in the static block. Each vendor has its own fallback for unknown names: Clob
 * for SQL Server, String for Oracle and MySQL. parseDataType instead throws on an unknown name.
 */
package com.fenrito.platform.dynaquery.entity;

import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据库字段的数据类型
 */
public enum DataType {

	/**
	 * The title is a display label only and is never used in the mapping logic.
	 */
	String("字符串"), BigDecimal("数值"), Timestamp("时间"), ByteArray("二进制数组"), Clob("长文本"), Blob("二进制");

	/**
	 * All names are stored in upper case, and each lookup upper-cases its input first, so matching
	 * ignores case but must be an exact whole name.
	 */
	private static final Set<String> SQLSERVER_NUMERIC = new HashSet<String>();
	private static final Set<String> SQLSERVER_VARCHAR = new HashSet<String>();
	private static final Set<String> SQLSERVER_TIMESTAMP = new HashSet<String>();
	private static final Set<String> SQLSERVER_BYTEARRAY = new HashSet<String>();

	private static final Set<String> ORACLE_NUMERIC = new HashSet<String>();

	private static final Set<String> MYSQL_VARCHAR = new HashSet<String>();
	private static final Set<String> MYSQL_NUMERIC = new HashSet<String>();
	private static final Set<String> MYSQL_TIMESTAMP = new HashSet<String>();
	private static final Set<String> MYSQL_BYTEARRAY = new HashSet<String>();
	static {
		// Within each vendor no name appears in two sets, so the order of the contains tests never
		// changes the result.
		SQLSERVER_NUMERIC.add("BIGINT");
		SQLSERVER_NUMERIC.add("BIT");
		SQLSERVER_NUMERIC.add("DECIMAL");
		SQLSERVER_NUMERIC.add("FLOAT");
		SQLSERVER_NUMERIC.add("INT");
		SQLSERVER_NUMERIC.add("NUMERIC");
		SQLSERVER_NUMERIC.add("TINYINT");
		SQLSERVER_NUMERIC.add("REAL");
		SQLSERVER_NUMERIC.add("SMALLINT");
		SQLSERVER_NUMERIC.add("MONEY");
		SQLSERVER_NUMERIC.add("SMALLMONEY");

		SQLSERVER_VARCHAR.add("CHAR");
		SQLSERVER_VARCHAR.add("NCHAR");
		SQLSERVER_VARCHAR.add("NTEXT");
		SQLSERVER_VARCHAR.add("NVARCHAR");
		SQLSERVER_VARCHAR.add("SYSNAME");
		SQLSERVER_VARCHAR.add("TEXT");
		SQLSERVER_VARCHAR.add("VARCHAR");
		SQLSERVER_VARCHAR.add("XML");
		SQLSERVER_VARCHAR.add("UNIQUEIDENTIFIER");

		SQLSERVER_TIMESTAMP.add("DATE");
		SQLSERVER_TIMESTAMP.add("DATETIME");
		SQLSERVER_TIMESTAMP.add("DATETIME2");
		SQLSERVER_TIMESTAMP.add("DATETIMEOFFSET");
		SQLSERVER_TIMESTAMP.add("SMALLDATETIME");
		SQLSERVER_TIMESTAMP.add("TIME");
		SQLSERVER_TIMESTAMP.add("TIMESTAMP");

		SQLSERVER_BYTEARRAY.add("BINARY");
		SQLSERVER_BYTEARRAY.add("IMAGE");
		SQLSERVER_BYTEARRAY.add("SQL_VARIANT");
		SQLSERVER_BYTEARRAY.add("VARBINARY");

		ORACLE_NUMERIC.add("SMALLINT");
		ORACLE_NUMERIC.add("DECIMAL");
		ORACLE_NUMERIC.add("FLOAT");
		ORACLE_NUMERIC.add("INTEGER");
		ORACLE_NUMERIC.add("NUMBER");

		MYSQL_VARCHAR.add("CAHR");
		MYSQL_VARCHAR.add("VARCHAR");
		MYSQL_VARCHAR.add("TINYTEXT");
		MYSQL_VARCHAR.add("TEXT");
		MYSQL_VARCHAR.add("MEDIUMTEXT");
		MYSQL_VARCHAR.add("LONGTEXT");

		MYSQL_BYTEARRAY.add("TINYBLOB");
		MYSQL_BYTEARRAY.add("BLOB");
		MYSQL_BYTEARRAY.add("MEDIUMBLOB");
		MYSQL_BYTEARRAY.add("LONGBLOB");
		MYSQL_BYTEARRAY.add("BINARY");
		MYSQL_BYTEARRAY.add("VARBINARY");

		MYSQL_NUMERIC.add("TINYINT");
		MYSQL_NUMERIC.add("SMALLINT");
		MYSQL_NUMERIC.add("MEDIUMINT");
		MYSQL_NUMERIC.add("INT");
		MYSQL_NUMERIC.add("INTEGER");
		MYSQL_NUMERIC.add("BIGINT");
		MYSQL_NUMERIC.add("FLOAT");
		MYSQL_NUMERIC.add("REAL");
		MYSQL_NUMERIC.add("DOUBLE");
		MYSQL_NUMERIC.add("DECIMAL");
		MYSQL_NUMERIC.add("NUMERIC");

		MYSQL_TIMESTAMP.add("DATE");
		MYSQL_TIMESTAMP.add("DATETIME");
		MYSQL_TIMESTAMP.add("TIMESTAMP");
		MYSQL_TIMESTAMP.add("TIME");
		MYSQL_TIMESTAMP.add("YEAR");
	}

	private String title;

	private DataType(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public static DataType fromSqlServerString(String type) {
		// A null type throws NullPointerException here.
		type = type.toUpperCase();
		if (SQLSERVER_NUMERIC.contains(type)) {
			return DataType.BigDecimal;
		} else if (SQLSERVER_VARCHAR.contains(type)) {
			return DataType.String;
		} else if (SQLSERVER_TIMESTAMP.contains(type)) {
			return DataType.Timestamp;
		} else if (SQLSERVER_BYTEARRAY.contains(type)) {
			return DataType.ByteArray;
		}

		// Any SQL Server name found in none of the four sets becomes Clob. For example, GEOGRAPHY
		// gives Clob.
		return DataType.Clob;
	}

	public static DataType fromOracleString(String type) {
		type = type.toUpperCase();
		// Substring tests come first and in this order, so VARCHAR2 and NVARCHAR2 give String, and
		// TIMESTAMP(6) matches TIME and gives Timestamp.
		if (type.indexOf("VARCHAR") > -1) {
			return String;
		} else if (type.indexOf("TIME") > -1) {
			return Timestamp;
		} else if (type.indexOf("DATE") > -1) {
			return Timestamp;
		} else if ("BLOB".equals(type)) {
			return Blob;
		} else if ("CLOB".equals(type)) {
			return Clob;
		} else if (ORACLE_NUMERIC.contains(type)) {
			return BigDecimal;
		}

		return DataType.String;
	}

	public static DataType fromMysqlString(String type) {
		type = type.toUpperCase();
		if (MYSQL_VARCHAR.contains(type)) {
			return String;
		} else if (MYSQL_NUMERIC.contains(type)) {
			return BigDecimal;
		} else if (MYSQL_TIMESTAMP.contains(type)) {
			return Timestamp;
		} else if (MYSQL_BYTEARRAY.contains(type)) {
			return ByteArray;
		}

		// MySQL names outside every set fall back to String rather than Clob.
		return DataType.String;
	}

	/**
	 * 根据类型名称分析类型
	 */
	public static DataType parseDataType(String typeName) {
		// Matching is on exact, case-sensitive class names. Double and Integer both map to
		// BigDecimal, and Oracle driver classes map like their java.sql counterparts.
		if ("java.lang.String".equals(typeName)) {
			return String;
		} else if ("byte[]".equals(typeName)) {
			return ByteArray;
		} else if ("java.sql.Clob".equals(typeName)) {
			return Clob;
		} else if ("java.sql.Blob".equals(typeName)) {
			return Blob;
		} else if ("java.math.BigDecimal".equals(typeName)) {
			return BigDecimal;
		} else if ("java.sql.Timestamp".equals(typeName)) {
			return Timestamp;
		} else if ("oracle.sql.CLOB".equals(typeName)) {
			return Clob;
		} else if ("oracle.sql.BLOB".equals(typeName)) {
			return Blob;
		} else if ("java.lang.Double".equals(typeName)) {
			return BigDecimal;
		} else if ("oracle.sql.TIMESTAMP".equals(typeName)) {
			return Timestamp;
		} else if ("java.lang.Integer".equals(typeName)) {
			return BigDecimal;
		}

		// A null or unlisted name, such as java.lang.Long, ends here.
		throw new PlatformException("不支持的数据类型! ->[type:" + typeName + "]");
	}

	/**
	 * 查找SQL数据类型
	 */
	public static int parseSqlType(DataType type) {
		// Clob is sent as VARCHAR, the same treatment DbUtils.bindNamedQuery gives it.
		if (String == type || Clob == type) {
			return Types.VARCHAR;
		} else if (BigDecimal == type) {
			return Types.NUMERIC;
		} else if (Timestamp == type) {
			return Types.DATE;
		} else if (Blob == type || ByteArray == type) {
			// Blob and ByteArray both map to BLOB, and a null type falls through to OTHER.
			return Types.BLOB;
		}

		return Types.OTHER;
	}
}
