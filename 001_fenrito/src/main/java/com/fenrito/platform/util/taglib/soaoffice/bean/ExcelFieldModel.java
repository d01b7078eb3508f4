/*
 * Plain holder for one column of an Excel export: its number and letter position, the data
 * property to read, the title text and the cell holding it, and a display format, all read and
 * written through matching accessors.
 */
package com.fenrito.platform.util.taglib.soaoffice.bean;

/**
 * 导出Excel的列定义
 */
public class ExcelFieldModel {

	/** 列序号 */
	private int index;

	/** 列字母 */
	private String headChar;

	/** 数据属性名 */
	private String property;

	/** 列标题 */
	private String title;

	/** 标题所在单元格 */
	private String titlePosition;

	/** 显示格式 */
	private String format;

	public int getIndex() {
		return index;
	}

	/**
	 * index and headChar are stored separately; setting one does not update the other.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public String getHeadChar() {
		return headChar;
	}

	public void setHeadChar(String headChar) {
		this.headChar = headChar;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlePosition() {
		return titlePosition;
	}

	public void setTitlePosition(String titlePosition) {
		this.titlePosition = titlePosition;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
