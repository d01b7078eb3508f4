/*
 * Singleton Struts token processor whose saveToken also exposes the new token as a request
 * attribute, so the current page can read it without going through the session.
 */
package com.fenrito.platform.util.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * 防重复提交令牌处理：在Struts令牌处理的基础上，保存令牌时同时放入请求属性
 * Globals.TRANSACTION_TOKEN_KEY，供页面表单和处理结果读取。
 */
public class TokenProcessor extends org.apache.struts.util.TokenProcessor {

	/**
	 * Shared instance; the constructor is protected, yet getInstance always returns this one.
	 */
	private static final TokenProcessor INSTANCE = new TokenProcessor();

	protected TokenProcessor() {
		super();
	}

	public static TokenProcessor getInstance() {
		return INSTANCE;
	}

	/**
	 * 生成新令牌，保存到会话和请求属性中
	 */
	@Override
	public synchronized void saveToken(HttpServletRequest request) {
		HttpSession session = request.getSession();
		String token = generateToken(request);
		// When generateToken returns null nothing is stored, so any earlier session token stays in
		// place.
		if (token != null) {
			session.setAttribute(Globals.TRANSACTION_TOKEN_KEY, token);
			request.setAttribute(Globals.TRANSACTION_TOKEN_KEY, token);
		}
	}
}
