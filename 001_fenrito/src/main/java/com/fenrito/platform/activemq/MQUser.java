/*
 * A serializable pair of xh and mc, fixed at construction, with a getter only for xh.
 */
package com.fenrito.platform.activemq;

import java.io.Serializable;

/**
 * 消息接收用户：用户序号和名称
 */
public class MQUser implements Serializable {

	private static final long serialVersionUID = 4162871733419702654L;

	private String xh;
	private String mc;

	public MQUser(String xh, String mc) {
		this.xh = xh;
		this.mc = mc;
	}

	public String getXh() {
		return xh;
	}
}
