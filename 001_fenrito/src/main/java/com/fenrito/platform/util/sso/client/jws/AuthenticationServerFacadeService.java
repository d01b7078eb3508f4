/*
 * Builds a JAX-WS client for the remote authentication service from a WSDL URL the caller
 * supplies, and hands out typed proxies for it. The string constructor parses the URL through
 * init, which also stores it in the static AS_WS_URL shared by every instance.
 * getAuthenticationServerFacadePort then asks the base Service for a proxy bound to the fixed port
 * name.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "AuthenticationServerFacadeService", targetNamespace = "http://www.fenrito.com/platform/util/sso/client/jws", wsdlLocation = "http://127.0.0.1:8080/platform/sso/service?wsdl")
public class AuthenticationServerFacadeService extends Service
{
	/**
	 * Holds the URL most recently parsed by init, and the no-argument constructor reads it, so its
	 * value depends on which string constructor ran last.
	 */
	private static URL AS_WS_URL;
	public static String wsUrl = "";
	/**
	 * <code>init</code><br>
	 * 初始化WEB访问的URL
	 * @return 
	 */
	private static URL init(String url)
	{
		// A malformed URL is rejected with an `IllegalArgumentException` before reaching
		// `Service`.
		URL wurl = null;
		try {
			wurl = new URL(url);

		} catch (MalformedURLException e)
		{
			throw new IllegalArgumentException("Invalid web service URL: " + url, e);
		}

		AS_WS_URL = wurl;
		return AS_WS_URL;
	}
	public AuthenticationServerFacadeService(URL wsdlLocation, QName serviceName)
	{
		super(wsdlLocation, serviceName);
	}
	/**
	 * <code>默认的构造方法，不能使用</code>
	 */
	public AuthenticationServerFacadeService()
	{
		super(AS_WS_URL, new QName("http://www.fenrito.com/platform/util/sso/client/jws", "AuthenticationServerFacadeService"));
		// Always reached, so this constructor never yields an instance and callers must pass a
		// URL.
		throw new RuntimeException("使用WEB服务的URL来初始化远程服务");
	}

	/**
	 * <code>通过URL来初始化远程服务</code>
	 */
	public AuthenticationServerFacadeService(String url)
	{
		super(init(url), new QName("http://www.fenrito.com/platform/util/sso/client/jws", "AuthenticationServerFacadeService"));
	}

	/**
	 * @return 服务接口
	 */
	@WebEndpoint(name = "AuthenticationServerFacadePort")
	public AuthenticationServerFacade getAuthenticationServerFacadePort()
	{
		return super.getPort(new QName("http://www.fenrito.com/platform/util/sso/client/jws", "AuthenticationServerFacadePort"), AuthenticationServerFacade.class);
	}
}
