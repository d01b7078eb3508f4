/*
 * Plain holder for a user name and a password used as a credential.
 */
package com.fenrito.platform.util.authentication;

/**
 * 用户名密码凭证（配置项 authentication.credential 的缺省类型）
 */
public class UserPasswordCredentails implements ICredentials {

	/** 用户名 */
	private String user;

	/** 密码 */
	private String pwd;

	/**
	 * Sets both values together. The password has no setter of its own, so this is the only way to
	 * change it.
	 */
	public void set(String user, String pwd) {
		this.user = user;
		this.pwd = pwd;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}
}
