/*
 * Serializable bean of four strings and an Integer pxh, with the same shape as the queue bean but
 * different field names.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
 * Only the implicit default constructor exists, so the fields are filled through the setters.
 */
public class TAdminMsgTopic implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 8238997573799442604L;
	private String xh;
	private String ztbz;
	private String ztmc;
	private String ztms;
	/**
	 * Boxed Integer that starts null, so callers that unbox it must check for null first.
	 */
	private Integer pxh;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getZtmc() {
		return ztmc;
	}

	public void setZtmc(String ztmc) {
		this.ztmc = ztmc;
	}

	public String getZtms() {
		return ztms;
	}

	public void setZtms(String ztms) {
		this.ztms = ztms;
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getZtbz() {
		return ztbz;
	}

	public void setZtbz(String ztbz) {
		this.ztbz = ztbz;
	}
}
