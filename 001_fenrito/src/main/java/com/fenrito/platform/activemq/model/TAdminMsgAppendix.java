/*
 * Serializable bean of five fields, four strings and a JDBC Blob, exposed only through getters and
 * setters.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

public class TAdminMsgAppendix implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = -1384074545013138157L;

	private String xh;
	private String xxxh;
	private String xxfjmc;
	/**
	 * JDBC treats a Blob as valid only for the transaction that created it, so its bytes should be
	 * read before that transaction ends.
	 */
	private java.sql.Blob xxfjnr;
	private String xxfjlj;

	/**
	 * The no-argument constructor leaves every field null.
	 */
	public TAdminMsgAppendix() {
	}

	/**
	 * Sets four of the five fields; xxfjlj stays null until setXxfjlj is called.
	 */
	public TAdminMsgAppendix(String xh, String xxxh, String xxfjmc,
			java.sql.Blob xxfjnr) {
		this.xh = xh;
		this.xxxh = xxxh;
		this.xxfjmc = xxfjmc;
		this.xxfjnr = xxfjnr;
	}

	public String getXh() {
		return this.xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXxxh() {
		return this.xxxh;
	}

	public void setXxxh(String xxxh) {
		this.xxxh = xxxh;
	}

	public String getXxfjmc() {
		return this.xxfjmc;
	}

	public void setXxfjmc(String xxfjmc) {
		this.xxfjmc = xxfjmc;
	}

	public java.sql.Blob getXxfjnr() {
		return this.xxfjnr;
	}

	public void setXxfjnr(java.sql.Blob xxfjnr) {
		this.xxfjnr = xxfjnr;
	}

	public String getXxfjlj() {
		return xxfjlj;
	}

	public void setXxfjlj(String xxfjlj) {
		this.xxfjlj = xxfjlj;
	}
}
