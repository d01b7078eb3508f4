package com.fenrito.platform.v3.dynaquery.entity;

/**
 * Horizontal alignment of a query result cell.
 */
public enum AlignType {
	/** 单元格左对齐 */
	LEFT,
	/** 单元格右对齐 */
	RIGHT,
	/** 单元格居中对齐 */
	CENTER,
}
