package com.fenrito.platform.dynaform.element;

/**
 * 文本类元素的显示方式（元素定义的WBLX列保存其名称）
 */
public enum TextType {
	/**
	 * 普通（可编辑）
	 */
	DEFAULT,
	/**
	 * 只读
	 */
	READONLY,
	/**
	 * 隐藏
	 */
	HIDDEN,
	/**
	 * 密码
	 */
	PASSWORD
}
