/*
 * Encodes CAS passwords through DesHelper, creating a new helper on each encode call.
 */
package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.security.DesHelper;

import org.jasig.cas.authentication.handler.PasswordEncoder;

public class DESPasswordEncoder implements PasswordEncoder {
	
	public String encode(String password) {
		return new DesHelper().encryptString(password);
	}
	
	/**
	 * Prints one sample encoding to standard output, through the same helper call as encode.
	 */
	public static void main(String[] args) {
		System.out.println(new DesHelper().encryptString("1"));;
	}


}
