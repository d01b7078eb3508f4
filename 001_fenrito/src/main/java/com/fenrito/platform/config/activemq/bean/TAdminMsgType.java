/*
 * Mutable bean carrying one T_ADMIN_MSG_TYPE row, named with key XH by its TableAnnotation;
 * TAdminMsgTypeService reads and writes all six fields as columns of the same names.
 */
package com.fenrito.platform.config.activemq.bean;

import com.fenrito.platform.generator.TableAnnotation;

@TableAnnotation(tableName = "T_ADMIN_MSG_TYPE", key = "XH")
public class TAdminMsgType {
	/**
	 * When this is empty, TAdminMsgTypeService replaces it with a random UUID string on insert.
	 */
	private String xh;
	private String mc;
	private String flbxh;
	/**
	 * Bound as SQL INTEGER by the service; a boxed type, so it can be null.
	 */
	private Integer pxh;
	private String handler;
	private String xxlxms;

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMc() {
		return this.mc;
	}

	public void setFlbxh(String flbxh) {
		this.flbxh = flbxh;
	}

	public String getFlbxh() {
		return this.flbxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getHandler() {
		return this.handler;
	}

	public void setXxlxms(String xxlxms) {
		this.xxlxms = xxlxms;
	}

	public String getXxlxms() {
		return this.xxlxms;
	}
}
