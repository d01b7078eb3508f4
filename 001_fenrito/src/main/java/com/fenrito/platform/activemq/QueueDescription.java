/*
 * Filled through setters. Only xh and bz can be read back, and pxh is a primitive int that stays 0
 * until it is set.
 */
package com.fenrito.platform.activemq;

/**
 * 消息队列描述（T_ADMIN_MSG_QUEUE的一行）：序号、队列标志、名称和排序号
 */
public class QueueDescription {

	private String xh;
	private String bz;
	private String mc;
	private int pxh;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setPxh(int pxh) {
		this.pxh = pxh;
	}
}
