package com.fenrito.platform.print.entity;

/**
 * 打印输出的文件格式（模板表SCGS列保存其小写名称）
 */
public enum PrintType {
	/**
	 * Word文档
	 */
	DOC,
	/**
	 * PDF文档
	 */
	PDF
}
