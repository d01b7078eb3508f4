/*
 * Plain holder for one code item, with a getter and setter per field and no logic.
 */
package com.fenrito.platform.dynaform.entity;

/**
 * 代码项：代码集ID（id）下的一个代码值（value）及其显示名称（lable）。
 */
public class CommonCode {

	private String id;// 代码集编号
	private String value;// 代码
	private String lable;// 代码内容
	/**
	 * parentValue is only a String, and this class holds no reference to a parent item.
	 */
	private String parentValue;// 父代码
	/**
	 * order is a primitive int, so an item whose order was never set reads as 0.
	 */
	private int order;// 排序号
	private String orgid;// 组织机构
	private String remark;// 备注
	/**
	 * valid starts true, so a new item counts as valid until setValid(false) is called. The other
	 * fields start as null or 0.
	 */
	private boolean valid = true;// 是否有效

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getParentValue() {
		return parentValue;
	}

	public void setParentValue(String parentValue) {
		this.parentValue = parentValue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
