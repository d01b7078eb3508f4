/*
 * Serializable holder for a session token with its user id, token type, time-out and creation
 * time, filled through the setters or the three-argument constructor.
 */
package com.fenrito.platform.common.utils.simplesso.model;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 类说明：简单单点登录的会话 token
 * </p>
 */
public class TokenVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 会话 token */
	private String sessionToken;
	/** 用户编号 */
	private String userId;
	/** token 类型 */
	private String tokenType;
	/** 有效时长 */
	private Integer timeOut;
	/** 创建时间 */
	private Date createTime;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public TokenVO() {
	}

	/**
	 * timeOut and createTime stay null until set.
	 */
	public TokenVO(String sessionToken, String userId, String tokenType) {
		this.sessionToken = sessionToken;
		this.userId = userId;
		this.tokenType = tokenType;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
