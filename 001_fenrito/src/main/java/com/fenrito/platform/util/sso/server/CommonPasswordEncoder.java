/*
 * Encodes CAS passwords by passing each one to the static PasswordHelper.encryptString and
 * returning its result.
 */
package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.security.PasswordHelper;

import org.jasig.cas.authentication.handler.PasswordEncoder;

public class CommonPasswordEncoder implements PasswordEncoder {
	
	public String encode(String password) {
		return PasswordHelper.encryptString(password);
	}

}
