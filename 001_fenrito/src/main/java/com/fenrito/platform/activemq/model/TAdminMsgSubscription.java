/*
 * Serializable pair of two strings, xxlbxh and yhxh, set either through the constructor or through
 * the setters.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

public class TAdminMsgSubscription implements Serializable {

	// 用户消息类别关系表
	/**
	 * serialVersionUID
	 */
	@NonMappingField
	private static final long serialVersionUID = -823676227749663410L;

	private String xxlbxh;

	private String yhxh;

	public TAdminMsgSubscription() {
	}

	/**
	 * Arguments go in the order xxlbxh then yhxh, the reverse of the getter order below; passing
	 * them swapped stores each value in the other field.
	 */
	public TAdminMsgSubscription(String xxlbxh, String yhxh) {
		this.xxlbxh = xxlbxh;
		this.yhxh = yhxh;
	}

	public String getYhxh() {
		return yhxh;
	}

	public void setYhxh(String yhxh) {
		this.yhxh = yhxh;
	}

	public String getXxlbxh() {
		return xxlbxh;
	}

	public void setXxlbxh(String xxlbxh) {
		this.xxlbxh = xxlbxh;
	}
}
