/*
 * A pairing of device ID, session ID and the MINA IoSession used to reach that device; the values
 * are set only in the constructor and never changed by this class.
 */
package com.fenrito.mobile.server.push;

import org.apache.mina.core.session.IoSession;

/**
 * 已登录的推送客户端（设备）
 */
public class Client {

	/** 设备编号 */
	private String deviceId;

	/** 会话编号 */
	private String sessionId;

	/** 连接会话 */
	private IoSession session;

	public Client(String deviceId, String sessionId, IoSession session) {
		this.deviceId = deviceId;
		this.sessionId = sessionId;
		this.session = session;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public IoSession getSession() {
		return session;
	}
}
