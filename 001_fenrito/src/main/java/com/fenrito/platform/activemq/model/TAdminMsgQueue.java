/*
 * Serializable bean holding four strings and an Integer pxh, with plain getters and setters and no
 * validation.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so every field starts null and is filled
 * through the setters.
 */
public class TAdminMsgQueue implements Serializable{

	@NonMappingField
	private static final long serialVersionUID = 8238997573799442604L;
	private String xh;
	private String dlbz;
	private String dlmc;
	/**
	 * Boxed Integer, so it can be null, and unboxing it in arithmetic or a comparison would then
	 * throw NullPointerException.
	 */
	private Integer pxh;
	private String dlms;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getDlbz() {
		return dlbz;
	}

	public void setDlbz(String dlbz) {
		this.dlbz = dlbz;
	}

	public String getDlmc() {
		return dlmc;
	}

	public void setDlmc(String dlmc) {
		this.dlmc = dlmc;
	}

	public String getDlms() {
		return dlms;
	}

	public void setDlms(String dlms) {
		this.dlms = dlms;
	}
}
