/*
 * Serializable bean of five strings and an Integer pxh, each with a getter and a setter and no
 * checks.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

public class TAdminMsgType implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 6260769608696914567L;
	private String xh;
	private String mc;
	/**
	 * Boxed Integer, null until it is set, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer pxh;
	/**
	 * Stored only as a string here; nothing in this class resolves or validates the value.
	 */
	private String handler;
	private String flbxh;
	private String xxlxms;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getFlbxh() {
		return flbxh;
	}

	public void setFlbxh(String flbxh) {
		this.flbxh = flbxh;
	}

	public String getXxlxms() {
		return xxlxms;
	}

	public void setXxlxms(String xxlxms) {
		this.xxlxms = xxlxms;
	}

}
