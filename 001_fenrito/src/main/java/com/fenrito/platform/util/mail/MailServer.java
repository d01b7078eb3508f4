/*
 * Holds the settings of one configured mail server as plain fields with no defaults or checks: the
 * SMTP host, the sender address, the login name and password, and the sender nickname. Every value
 * stays null until its setter is called.
 */
package com.fenrito.platform.util.mail;

/**
 * 邮件服务器设置（platform.mail.&lt;code&gt;.server|form|name|pass|nickname）
 */
public class MailServer {

	/** SMTP服务器地址 */
	private String host;

	/** 发件人地址 */
	private String form;

	/** 登录用户名 */
	private String name;

	/** 登录密码 */
	private String pass;

	/** 发件人昵称 */
	private String nickName;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
