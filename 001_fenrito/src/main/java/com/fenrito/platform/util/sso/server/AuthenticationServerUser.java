/*
 * JAXB type for a user record from the authentication server, bound by field with elements in the
 * listed propOrder. toString builds four name:value lines for applicationId, asUserId, localUserId
 * and userName, each ending in a newline; content and digest are left out of that text.
 */
package com.fenrito.platform.util.sso.server;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 认证服务器返回的用户信息（与客户端 jws.AuthenticationServerUser 对应的服务端类型），
 * 签名内容为 toString() 的结果，与客户端的 toString() 一致
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authenticationServerUser", propOrder = { "applicationId", "asUserId", "content", "digest",
		"localUserId", "userName" })
public class AuthenticationServerUser {

	/** 应用系统编号 */
	protected String applicationId;

	/** 认证服务器用户编号 */
	protected String asUserId;

	/** 附加内容 */
	protected String content;

	/** 签名 */
	protected String digest;

	/** 应用系统本地用户编号 */
	protected String localUserId;

	/** 用户名称 */
	protected String userName;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getAsUserId() {
		return asUserId;
	}

	public void setAsUserId(String asUserId) {
		this.asUserId = asUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getLocalUserId() {
		return localUserId;
	}

	public void setLocalUserId(String localUserId) {
		this.localUserId = localUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// A null field appears as the text null, so with applicationId A1 and the rest unset the
		// result is applicationId:A1, asUserId:null, localUserId:null, userName:null, each on its
		// own line. Changing the order, labels or separators changes the resulting string.
		return new StringBuilder(256).append("applicationId:").append(this.applicationId).append('\n')
				.append("asUserId:").append(this.asUserId).append('\n').append("localUserId:")
				.append(this.localUserId).append('\n').append("userName:").append(this.userName).append('\n')
				.toString();
	}
}
