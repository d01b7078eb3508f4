/*
 * Kinds of print bookmark, each with a display title. The public setter changes a constant's title
 * for every user of it.
 */
package com.fenrito.platform.print.entity;

public enum BookmarkType {
	/**
	 * 文本
	 */
	TEXT("文本"),
	/**
	 * 复选框(☑)
	 */
	CHECKBOX("复选框(☑)"),
	
	/**
	 * 复选框(√)
	 */
	CHECKBOXOTHER("复选框(√)"),
	/**
	 * 图片
	 */
	IMG("图片"),
	/**
	 * 表格
	 */
	TABLE("表格");
	
	private String title;

	BookmarkType(String title){
		this.title=title;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
