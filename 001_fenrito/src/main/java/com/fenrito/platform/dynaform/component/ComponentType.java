/*
 * Enumerates five control kinds, each carrying a fixed Chinese display title that getTitle returns
 * unchanged.
 */
package com.fenrito.platform.dynaform.component;

/**
 * 控件类型
 * 
 * 
 */
public enum ComponentType {
	/** 文本框 **/
	Text("文本框"),
	/** 单选框 **/
	Radio("单选框"),
	/** 复选框 **/
	CheckBox("复选框"),
	/** 下拉列表 **/
	Select("下拉框"),
	/** 多选下拉列表 **/
	MSelect("多选下拉框");

	private String title;

	ComponentType(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
