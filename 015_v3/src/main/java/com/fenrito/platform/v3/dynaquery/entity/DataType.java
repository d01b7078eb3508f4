/*
 * Classifies column values into six categories, each carrying a display title, and converts
 * between them and other type names. Three factory methods map a column type name reported by SQL
 * Server, Oracle or MySQL to a category, upper-casing the name first because the static sets hold
 * upper-case entries. parseDataType maps the Java class name of a fetched value, and parseSqlType
 * maps a category to a java.sql.Types code for binding. The mappers differ in fallback: unknown
 * SQL Server names become Clob, unknown Oracle and MySQL names become String, and an unknown Java
 * class name throws.
 */
package com.fenrito.platform.v3.dynaquery.entity;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

public enum DataType {
	/** 类型:字符串 */
	String("字符串"), 
	/** 类型:数值 */
	BigDecimal("数值"), 
	/** 类型:时间 */
	Timestamp("时间"), 
	/** 类型:二进制数组 */
	ByteArray("二进制数组"), 
	/** 类型:长文本 */
	Clob("长文本"), 
	/** 类型:二进制 */
	Blob("二进制"),
	;

	private static final Set<String> SQLSERVER_NUMERIC = new HashSet<String>();
	private static final Set<String> SQLSERVER_VARCHAR = new HashSet<String>();
	private static final Set<String> SQLSERVER_TIMESTAMP = new HashSet<String>();
	private static final Set<String> SQLSERVER_BYTEARRAY = new HashSet<String>();
	
	/**
	 * Oracle needs only a numeric set; its character, date and LOB types are matched by substring
	 * or exact name in fromOracleString.
	 */
	private static final Set<String> ORACLE_NUMERIC = new HashSet<String>();
	
	private static final Set<String> MYSQL_VARCHAR = new HashSet<String>();
	private static final Set<String> MYSQL_NUMERIC = new HashSet<String>();
	private static final Set<String> MYSQL_TIMESTAMP = new HashSet<String>();
	private static final Set<String> MYSQL_BYTEARRAY = new HashSet<String>();
	

	static {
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
		// XML and UNIQUEIDENTIFIER columns are treated as text.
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
		// SQL_VARIANT is classed as a byte array.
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

	private DataType(String title) {
		this.title = title;
	}

	private String title;

	public String getTitle() {
		return this.title;
	}

	/**
	 * Lookup order is numeric, text, time, byte array; e.g. "int" becomes INT and returns
	 * BigDecimal, and any name in none of the sets returns Clob. A null type throws
	 * NullPointerException at toUpperCase.
	 */
	public static DataType fromSqlServerString(String type) {
		type = type.toUpperCase();
		if(SQLSERVER_NUMERIC.contains(type)) {
			return BigDecimal;
		}
		if(SQLSERVER_VARCHAR.contains(type)) {
			return String;
		}
		if(SQLSERVER_TIMESTAMP.contains(type)) {
			return Timestamp;
		}
		if(SQLSERVER_BYTEARRAY.contains(type)) {
			return ByteArray;
		}
		return Clob;
	}
	
	public static DataType fromOracleString(String type) {
		type = type.toUpperCase();
		// This is a substring test, so VARCHAR2 and NVARCHAR2 return String.
		if(type.indexOf("VARCHAR") > -1) {
			return String;
		}
		// Checked before DATE; any name containing TIME, such as TIMESTAMP(6) or TIMESTAMP WITH
		// TIME ZONE, returns Timestamp.
		if(type.indexOf("TIME") > -1) {
			return Timestamp;
		}
		if(type.indexOf("DATE") > -1) {
			return Timestamp;
		}
		// BLOB and CLOB need an exact match, so NCLOB falls through to the default String.
		if("BLOB".equals(type)) {
			return Blob;
		}
		if("CLOB".equals(type)) {
			return Clob;
		}
		// Exact match: NUMBER returns BigDecimal, but a name with precision such as NUMBER(10,2)
		// is not in the set and returns String.
		if(ORACLE_NUMERIC.contains(type)) {
			return BigDecimal;
		}
		return String;
	}

	public static DataType fromMysqlString(String type) {
		type = type.toUpperCase();
		// All MySQL checks are exact set lookups, so a modifier such as INT UNSIGNED makes the
		// name miss every set and return String.
		if(MYSQL_VARCHAR.contains(type)) {
			return String;
		}
		if(MYSQL_NUMERIC.contains(type)) {
			return BigDecimal;
		}
		if(MYSQL_TIMESTAMP.contains(type)) {
			return Timestamp;
		}
		if(MYSQL_BYTEARRAY.contains(type)) {
			return ByteArray;
		}
		return String;
	}
	
	/**
	 * 根据列值的Java类型名判断枚举数据类型
	 * @param typeName 列值的Java类型名
	 * @return 数据预操作类型
	 */
	public static DataType parseDataType(String typeName) {
		// Exact class-name comparisons; Double and Integer both map to BigDecimal, and the Oracle
		// driver's CLOB, BLOB and TIMESTAMP classes map like their java.sql counterparts.
		if("java.lang.String".equals(typeName))
			return DataType.String;
		if("byte[]".equals(typeName))
			return DataType.ByteArray;
		if("java.sql.Clob".equals(typeName))
			return DataType.Clob;
		if("java.sql.Blob".equals(typeName))
			return DataType.Blob;
		if("java.math.BigDecimal".equals(typeName))
			return DataType.BigDecimal;
		if("java.sql.Timestamp".equals(typeName))
			return DataType.Timestamp;
		if("oracle.sql.CLOB".equals(typeName))
			return DataType.Clob;
		if("oracle.sql.BLOB".equals(typeName))
			return DataType.Blob;
		if("java.lang.Double".equals(typeName))
			return DataType.BigDecimal;
		if("oracle.sql.TIMESTAMP".equals(typeName))
			return DataType.Timestamp;
		if("java.lang.Integer".equals(typeName)) 
			return DataType.BigDecimal;
		
		// Reached for any other name, including null, since every equals call above returns false
		// for null.
		throw new PlatformException("不支持的数据类型! ->[type:" + typeName + "]");
	}
	
	/**
	 * 根据枚举数据类型获取对应的java.sql.Types类型
	 * @param type 枚举数据类型
	 * @return java.sql.Types类型
	 */
	public static int parseSqlType(DataType type) {
		// Clob shares VARCHAR with String, Timestamp maps to Types.DATE, and a null type matches
		// no branch and returns Types.OTHER.
		if(DataType.String == type || DataType.Clob == type) {
			return Types.VARCHAR; 
		} else if(DataType.BigDecimal == type) {
			return Types.NUMERIC;
		} else if(DataType.Timestamp == type) {
			return Types.DATE;
		} else if(DataType.Blob == type || DataType.ByteArray == type) {
			return Types.BLOB;
		} else {
			return Types.OTHER;
		}
	}
}
