/*
 * A plain row holder with a getter and setter for each of its fourteen fields and no logic or
 * validation; every field is null until set. It shares xh and bz to bz6 by name with MessageModel,
 * but this class does not convert between the two.
 */
package com.fenrito.platform.activemq.model;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
 * 消息内容表（T_ADMIN_MSG_CONTENT）
 */
public class TAdminMsgContent implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 6283015974412207735L;

	private String xh;
	private String xxbt;
	private String xxnr;
	private String xxlb;
	private String xxms;
	/**
	 * The fully qualified java.util.Date is used instead of an import. The setter keeps the
	 * caller's Date object, so later changes to it show through getFbsj.
	 */
	private java.util.Date fbsj;
	private String fbr;
	/**
	 * bz to bz6 are free strings with no rules in this class.
	 */
	private String bz;
	private String bz1;
	private String bz2;
	private String bz3;
	private String bz4;
	private String bz5;
	private String bz6;

	public String getXh() {
		return this.xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXxbt() {
		return this.xxbt;
	}

	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}

	public String getXxnr() {
		return this.xxnr;
	}

	public void setXxnr(String xxnr) {
		this.xxnr = xxnr;
	}

	public String getXxlb() {
		return this.xxlb;
	}

	public void setXxlb(String xxlb) {
		this.xxlb = xxlb;
	}

	public String getXxms() {
		return this.xxms;
	}

	public void setXxms(String xxms) {
		this.xxms = xxms;
	}

	public java.util.Date getFbsj() {
		return this.fbsj;
	}

	public void setFbsj(java.util.Date fbsj) {
		this.fbsj = fbsj;
	}

	public String getFbr() {
		return this.fbr;
	}

	public void setFbr(String fbr) {
		this.fbr = fbr;
	}

	public String getBz() {
		return this.bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz1() {
		return this.bz1;
	}

	public void setBz1(String bz1) {
		this.bz1 = bz1;
	}

	public String getBz2() {
		return this.bz2;
	}

	public void setBz2(String bz2) {
		this.bz2 = bz2;
	}

	public String getBz3() {
		return this.bz3;
	}

	public void setBz3(String bz3) {
		this.bz3 = bz3;
	}

	public String getBz4() {
		return this.bz4;
	}

	public void setBz4(String bz4) {
		this.bz4 = bz4;
	}

	public String getBz5() {
		return this.bz5;
	}

	public void setBz5(String bz5) {
		this.bz5 = bz5;
	}

	public String getBz6() {
		return this.bz6;
	}

	public void setBz6(String bz6) {
		this.bz6 = bz6;
	}
}
