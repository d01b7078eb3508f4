package com.fenrito.platform.extend;

/**
 * 扩展字段的数据类型（扩展字段定义的SJLX列保存其名称），决定取值时使用扩展结果中的哪一列
 */
public enum FieldDataType {
	/**
	 * 字符串
	 */
	STRING,
	/**
	 * 数值
	 */
	BIG_DECIMAL,
	/**
	 * 时间
	 */
	TIMESTAMP,
	/**
	 * 长文本
	 */
	CLOB
}
