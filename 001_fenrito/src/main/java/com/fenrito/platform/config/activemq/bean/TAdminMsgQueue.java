/*
 * Mutable bean for one row of the T_ADMIN_MSG_QUEUE table, which its TableAnnotation names along
 * with the key column XH; values pass only through its paired getters and setters.
 */
package com.fenrito.platform.config.activemq.bean;

import com.fenrito.platform.generator.TableAnnotation;

@TableAnnotation(tableName = "T_ADMIN_MSG_QUEUE", key = "XH")
public class TAdminMsgQueue {
	private String xh;
	private String dlbz;
	private String dlmc;
	/**
	 * Boxed Integer rather than int, so the field can remain null while unset.
	 */
	private Integer pxh;
	private String dlms;

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setDlbz(String dlbz) {
		this.dlbz = dlbz;
	}

	public String getDlbz() {
		return this.dlbz;
	}

	public void setDlmc(String dlmc) {
		this.dlmc = dlmc;
	}

	public String getDlmc() {
		return this.dlmc;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public void setDlms(String dlms) {
		this.dlms = dlms;
	}

	public String getDlms() {
		return this.dlms;
	}
}
