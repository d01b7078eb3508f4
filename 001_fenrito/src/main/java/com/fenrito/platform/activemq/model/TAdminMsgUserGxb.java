/*
 * Serializable bean holding the strings xh, yhxh and xxxh and an Integer sfyd, using only the
 * default constructor.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

public class TAdminMsgUserGxb implements Serializable {

	// 用户消息关系表
	/**
	 * serialVersionUID
	 */
	@NonMappingField
	private static final long serialVersionUID = -823676227749663410L;

	private String xh;

	private String yhxh;

	private String xxxh;

	/**
	 * Boxed Integer, so null is a possible state alongside the numbers; compare it with equals
	 * rather than ==, since == on Integer is reliable only inside the small cached range.
	 */
	private Integer sfyd;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getYhxh() {
		return yhxh;
	}

	public void setYhxh(String yhxh) {
		this.yhxh = yhxh;
	}

	public String getXxxh() {
		return xxxh;
	}

	public void setXxxh(String xxxh) {
		this.xxxh = xxxh;
	}

	public Integer getSfyd() {
		return sfyd;
	}

	public void setSfyd(Integer sfyd) {
		this.sfyd = sfyd;
	}
}
