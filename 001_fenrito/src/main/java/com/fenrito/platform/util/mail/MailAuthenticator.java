/*
 * Gives JavaMail one fixed SMTP user name and password whenever a mail session asks for
 * authentication.
 */
package com.fenrito.platform.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP用户名密码认证
 */
public class MailAuthenticator extends Authenticator {

	private final String userName;

	private final String password;

	public MailAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Builds a new credential object on each request from the two values fixed at construction.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
