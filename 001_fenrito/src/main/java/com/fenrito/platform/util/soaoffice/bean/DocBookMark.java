/*
 * Describes one bookmark field of a Word template: its name, description, data type, and whether
 * it must be filled.
 */
package com.fenrito.platform.util.soaoffice.bean;

/**
 * Word模板的书签（字段）定义，来自模板旁的字段描述XML
 */
public class DocBookMark {

	/** 书签名称 */
	private String name;

	/** 书签说明 */
	private String desc;

	/** 数据类型：STRING、INTEGER等 */
	private String type;

	/** 是否必填 */
	private Boolean must;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isMust() {
		// must is a Boolean that may never be set, and null counts as not required.
		return must != null && must.booleanValue();
	}

	public void setMust(Boolean must) {
		this.must = must;
	}

}
