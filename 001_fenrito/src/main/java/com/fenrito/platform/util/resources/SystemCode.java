/*
 * Holds one entry of a code table: its category, code value and display name, its parent code,
 * organization, sort number, remark and validity flag. It can turn itself into a label and value
 * option for pages.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.helper.LabelValueBean;

import java.io.Serializable;

/**
 * 系统代码（代码表中的一项）
 */
public class SystemCode implements Serializable {

	private static final long serialVersionUID = -4113683317049381235L;

	/** 代码类别 */
	private String subject;

	/** 代码值 */
	private String codeId;

	/** 代码名称 */
	private String value;

	/** 上级代码 */
	private String parentCodeId;

	/** 组织机构编号 */
	private String orgId;

	/** 排序号 */
	private Integer pxh;

	/** 备注 */
	private String bz;

	/** 是否有效 */
	private boolean valid;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getParentCodeId() {
		return parentCodeId;
	}

	public void setParentCodeId(String parentCodeId) {
		this.parentCodeId = parentCodeId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * pxh is an Integer, so it is null when no sort number was set, and code that sorts by it must
	 * allow for that.
	 */
	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	/**
	 * valid is a primitive boolean, so an entry counts as invalid until setValid(true) is called.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * 转为页面选项：标签为代码名称，值为代码值
	 */
	public LabelValueBean toLabelValueBean() {
		// For example, codeId "01" with value "Male" gives an option labelled "Male" whose
		// submitted value is "01".
		return new LabelValueBean(value, codeId);
	}

}
