/*
 * Configures a servlet filter that acts as a client of a single sign-on server. init loads an XML
 * properties file from the web application, reads the URL and application settings, creates the
 * configured IProtectableApplication, and builds an SSOServerProxy on the real SSO server's
 * web-service address. At request time, subclasses use getCasLogin and getService to build the
 * login redirect, and getAuthenticatedUser to validate a ticket through ProxyTicketValidator
 * against the real server. Two client-IP prefix maps pick addresses: ssoServerMaps chooses the SSO
 * server shown to the browser, and maps chooses the host placed in the service URL. Static fields
 * hold the context, the properties and the last instance whose init succeeded.
 */
package com.fenrito.platform.util.sso.client.filter;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileLoader;
import com.fenrito.platform.util.sso.client.IProtectableApplication;
import com.fenrito.platform.util.sso.client.ProxyTicketValidator;
import com.fenrito.platform.util.sso.client.SSOServerProxy;
import com.fenrito.platform.util.sso.client.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * 单点登录客户端工具.
 */
public class BaseSSOFilter implements Filter {
	private static final Logger log = Logger.getLogger(BaseSSOFilter.class);
    /** 存放单点登录客户端配置信息配置文件的路径. */
	private static final String CONFIG_FILE_PATH = "/WEB-INF/config/sso/fenrito-sso-config.xml";
    /** 单点登录客户端配置信息. */
	private static Properties PROPERTIES;
	/**
	 * Set from the filter config at the start of each init and read through getAplication. It
	 * stays set even when a later init step throws.
	 */
	private static ServletContext APPLICATION = null;
	/** 当前客户端工具实例. */
	protected static BaseSSOFilter INSTANCE = null;

	/** 登录界面的地址. */
	public static final String LOGIN_URL_PARAM = "FENRITO_SSO_LOGIN_URL";
	/** 退出客户端系统的地址(删除Session中存放的登录用户的信息). */
	public static final String LOGOUT_URL_PARAM = "FENRITO_SSO_LOGOUT_URL";
	/** 客户端验证地址的地址. */
	public static final String VALIDATE_URL_PARAM = "FENRITO_SSO_VALIDATE_URL";
	/** 允许的代理列表. */
	public static final String AUTHORIZED_PROXY_PARAM = "FENRITO_SSO_AUTHORIZED_PROXY";
	/** 是否强制用户输入密码进行登录（单点登录系统判断）. */
	public static final String SSO_RENEW_PARAM = "FENRITO_SSO_RENEW";
	/** 服务的唯一标识. */
	public static final String SERVICE_URL_PARAM = "FENRITO_SSO_SERVICE_URL";
	/** 服务的地址(存放该服务的服务器地址). */
	public static final String SERVER_NAME_PARAM = "FENRITO_SSO_SERVER_NAME";
	/**
	 * When this property is "true" in any letter case, SSOFilter wraps each request in
	 * CASFilterRequestWrapper.
	 */
	public static final String WRAP_REQUEST_PARAM = "FENRITO_SSO_WRAP_REQUEST";
    /** 当前客户端应用程序的标识. */
	public static final String APPLICATION_ID_PARAM = "FENRITO_SSO_APPLICATION_ID";
	/** 当前客户端应用程序的实现类. */
	public static final String APPLICATION_IMPL_PARAM = "FENRITO_SSO_APPLICATION_IMPL";
	/** 已登录的用户信息in Session. */
	public static final String CAS_FILTER_USER = "com.fenrito.platform.sso.user";
	/** 忽略的页面. */
	public static final String SSO_IGNORE_PAGES = "FENRITO_SSO_IGNORE_PAGES";
	/** 多服务的单点登录配置. */
	public static final String FENRITO_SSO_SERVER_EXTRACT="FENRITO_SSO_SERVER_EXTRACT";
	/**
	 * Path appended to the chosen SSO server to form logout URLs. It defaults to /logout.
	 */
	protected  String casLogout;
	/**
	 * Built once in initFacades and returned for every request, whatever request is passed in.
	 */
	protected  SSOServerProxy facade = null;
	protected  IProtectableApplication protectApplication = null;
	/**
	 * Path appended to the IP-chosen SSO server to form the login page address. It defaults to
	 * /login.
	 */
	private String casLogin;
	/**
	 * Path appended to the real SSO server for ticket validation. It defaults to /serviceValidate.
	 */
	private String casValidate;
	/**
	 * Whitespace-separated list that is compared exactly against the first proxy of a validated
	 * ticket. When null, every proxied ticket is rejected.
	 */
	protected String casAuthorizedProxy;
	protected  String casServiceUrl;
	/**
	 * Passed as the renew flag during validation, and appended to login redirects when it is
	 * non-empty.
	 */
	protected String casRenew;
	protected  String casServerName;
	protected  boolean wrapRequest;
	protected  String applicationId;
	/**
	 * Raw FENRITO_SSO_REDIRECT_EXTRACT value. When it is non-blank, service URLs use a host chosen
	 * by client IP instead of the request URL.
	 */
	protected  String redirectExtract;
	protected String defaultServer;
	/**
	 * Maps a client-IP prefix to an application host. It is filled lazily on first use and guarded
	 * by synchronizing on the map itself.
	 */
	protected Map<String, String> maps= new HashMap<String, String>();
	/** 原有的单点登录服务器地址. */
	protected String defaultSsoServer;
	/** 真实的单点登录服务器地址. */
	protected String realSsoServer;
	/** 不同IP对应的单点登录服务器地址. */
	protected final Map<String, String> ssoServerMaps = new HashMap<String,String>();
	/* 无需登录的页面. */
	protected Set<String> pages = new HashSet<String>();

	/**
	 * 构造客户端. 1 立刻读取配置文件 2 加载代理 3 加载代理的属性.
	 * 
	 * @param config 过滤器配置对象.
	 */
	@Override
	public void init(final FilterConfig config) throws ServletException {
		APPLICATION = config.getServletContext();
		log.info("初始化单点登录客户端工具...");
		try {
			InputStream is = null;
			is = FileLoader.loadFile(APPLICATION, CONFIG_FILE_PATH);
			// A missing file fails init. The exception is caught below and rethrown as
			// ServletException, like every other failure in this block.
			if (is == null) {
				log.error("..单点登录客户端配置文件["+CONFIG_FILE_PATH+"]不存在，请确认配置是否正确");
				throw new IllegalArgumentException(
						"无法读取配置文件["+CONFIG_FILE_PATH+"],请配置客户端工具!");
			}
			PROPERTIES = new Properties();
			log.info("..从配置文件["+CONFIG_FILE_PATH+"]中读取配置信息......");
			PROPERTIES.loadFromXML(is);
			// initFilterInfo checks the required keys and loads the application class. initFacades
			// then needs FENRITO_SSO_SERVER_EXTRACT with a real server.
			initFilterInfo(PROPERTIES);
			log.info("..初始化单点登录服务器代理...");
			initFacades(PROPERTIES, config.getServletContext().getRealPath("/"));
			// Published only after both steps succeed. If init fails, getLogoutURL() keeps
			// returning "" or the earlier instance's URL.
			INSTANCE = this;
		} catch (final Exception e) {
			log.error("..初始化单点登录客户端工具时发生异常：" + e.getMessage(), e);
			throw new ServletException("加载SSO配置文件时出错：" + e.getMessage(), e);
		}
	}

	private void initFacades(final Properties properties, final String realPath) {
		this.parseSsoServerRedirectExtract(properties.getProperty(FENRITO_SSO_SERVER_EXTRACT));
		String uri=properties.getProperty("FENRITO_SSO_WEB_SERVICE_URL");
	   if(StringUtils.isEmpty(uri)) {
		   uri="/sso/service?wsdl";
	   }
	   if(!StringUtils.isEmpty(this.realSsoServer)) {
		   final String wsdlLocation=this.realSsoServer+uri;
		   this.facade = new SSOServerProxy(wsdlLocation, properties, realPath);
	   }else {
		   // Reached when "real" is present but empty, because a missing "real" already fails
		   // during parsing.
		   throw new PlatformException("必须配置real sso server");
	   }
	}

	/**
	 * Expects JSON such as {"default": ..., "real": ..., "others": [{"ip": ..., "server": ...}]}.
	 * Unparseable input, or a missing default or real, becomes a RuntimeException.
	 */
	private void parseSsoServerRedirectExtract(final String redirectConfig) {
		try {
			JSONObject json=JSONObject.fromObject(redirectConfig);
			this.defaultSsoServer=json.getString("default");
			this.realSsoServer=json.getString("real");
			try {
			// Any failure inside others is ignored. Entries added before the failure are kept, and
			// default and real stay set.
			JSONArray array=json.getJSONArray("others");
			for(int i=0;i<array.size();i++) {
				JSONObject j=array.getJSONObject(i);
				final String key=j.getString("ip");
				final String server=j.getString("server");
				this.ssoServerMaps.put(key, server);
			}
			}catch(Exception e) {
				// "others" 为可选配置
			}
		}catch(Exception e) {
			throw new RuntimeException("解析参数["+FENRITO_SSO_SERVER_EXTRACT+"]时发生异常！");
		}
	}
	/**
	 * 获取服务器代理
	 * @param request HttpServletRequest对象.
	 * @return 服务器代理.
	 */
	public SSOServerProxy getFacade(final HttpServletRequest request) {
		return this.facade;
	}
	
	public String chooseRealSsoServer(HttpServletRequest request) {
		String clientIp=getIpAddr(request);
		String server=this.defaultSsoServer;
		for(String key:this.ssoServerMaps.keySet()) {
			if(clientIp.startsWith(key)) {
				server=this.ssoServerMaps.get(key);
				break;
			}
		}
		return server;
	}	
	
	/**
	 * Always returns the real server, which is used for back-channel validation. The request is
	 * ignored.
	 */
	public String getRealSsoServer(HttpServletRequest request) {
		return this.realSsoServer;
	}
	
	/**
	 * 提供所有初始化参数给过滤器.
	 * 
	 * @param properties 配置信息.
	 */
	private void initFilterInfo(final Properties properties) {
		// Login, logout and validate get defaults when absent or empty. A value made only of
		// spaces is kept as is, and then fails the presence check below.
		this.casLogin = properties.getProperty(LOGIN_URL_PARAM);
		if(StringUtils.isEmpty(this.casLogin)) {
			this.casLogin="/login";
		}
		this.casLogout = properties.getProperty(LOGOUT_URL_PARAM);
		if(StringUtils.isEmpty(this.casLogout)) {
			this.casLogout="/logout";
		}
		this.casValidate = properties.getProperty(VALIDATE_URL_PARAM);
		if(StringUtils.isEmpty(this.casValidate)) {
			this.casValidate="/serviceValidate";
		}
		this.casServiceUrl = properties.getProperty(SERVICE_URL_PARAM);
		this.casAuthorizedProxy = properties.getProperty(AUTHORIZED_PROXY_PARAM);
		this.casRenew = properties.getProperty(SSO_RENEW_PARAM);
		this.casServerName = properties.getProperty(SERVER_NAME_PARAM);
		// Boolean.valueOf is true only for "true" in any letter case, so a missing key yields
		// false.
		this.wrapRequest = Boolean.valueOf(properties.getProperty(WRAP_REQUEST_PARAM));
		this.applicationId = properties.getProperty(APPLICATION_ID_PARAM);
        final String appImpl = properties.getProperty(APPLICATION_IMPL_PARAM);
        this.redirectExtract=properties.getProperty("FENRITO_SSO_REDIRECT_EXTRACT");
        final boolean hasLogin = casLogin != null && !"".equals(casLogin.trim());
        final boolean hasValidate = casValidate != null && !"".equals(casValidate.trim());
        final boolean hasLogout = casLogout != null && !"".equals(casLogout.trim());
        final boolean hasAppImpl = appImpl != null && !"".equals(appImpl.trim());
        final boolean hasAppId = applicationId != null && !"".equals(applicationId.trim());
		// The application class and id have no defaults, so in practice they decide whether this
		// check passes.
		if (hasLogin && hasValidate && hasLogout && hasAppImpl && hasAppId) {
			try {
				// Loaded with this filter's class loader and built with its no-argument
				// constructor. A class of the wrong type fails the cast and is reported as
				// IllegalStateException.
				final Class<?> cls = getClass().getClassLoader().loadClass(appImpl);
				this.protectApplication = (IProtectableApplication) cls.newInstance();
			} catch (final Exception e) {
				throw new IllegalStateException("加载[IProtectableApplication]实现程序时发生异常,请正确配置["+APPLICATION_IMPL_PARAM+"]："+e.getMessage(),e);
			}
			//不需要登录的页面
			final String ignorePages = properties.getProperty(SSO_IGNORE_PAGES);
			if (ignorePages != null && !"".equals(ignorePages.trim())) {
				this.pages.clear();
				// Pages are separated by a double comma. Example: "/a.jsp,,login.jsp" gives
				// {"/a.jsp", "login.jsp"}. SSOFilter later adds copies prefixed with the context
				// path.
				final String ipages[] = ignorePages.split(",,");
				if (ipages != null && ipages.length > 0) {
					for (String page : ipages) {
						if(page!=null && !"".equals(page.trim())) {
							pages.add(page.trim());
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("参数["+LOGIN_URL_PARAM+","+VALIDATE_URL_PARAM+","+APPLICATION_IMPL_PARAM+","+APPLICATION_ID_PARAM+","+LOGOUT_URL_PARAM+"]必须配置！");
		}
	}

	/**
	 * 获取单点登录系统登录系统的地址.
	 * @return 单点登录系统登录系统的地址.
	 */
	public String getCasLogin(final HttpServletRequest request) {
		return this.chooseRealSsoServer(request)+this.casLogin;
	}

	/**
	 * 处理请求并进行单点登录排除处理.
	 */
	@Override
	public void doFilter(final ServletRequest req, final ServletResponse rsp,
			final FilterChain fc) throws ServletException, IOException {
		// Passes every request through unchanged. SSOFilter overrides this with the login check.
		fc.doFilter(req, rsp);
	}

	/**
	 * 销毁过滤器.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * 获取经过认证后的用户信息.
	 * 
	 * @param request HttpServletRequest对象实例.
	 * @return 认证后的用户标识.
	 * @throws ServletException 如果认证用户信息时出错.
	 */
	protected String getAuthenticatedUser(final HttpServletRequest request) throws ServletException {
		// Declared outside the try so the SAX handler can read the raw response.
		ProxyTicketValidator pv = null;
		try {
			// Validation goes to the real server, not the IP-chosen server used for browser
			// redirects.
			final String casValidateUri=this.getRealSsoServer(request)+this.casValidate;
			pv = new ProxyTicketValidator();
			pv.setCasValidateUrl(casValidateUri);
			pv.setServiceTicket(request.getParameter("ticket"));
			// Built by getService, the same method the login redirect uses. Because the ticket is
			// stripped, the service here equals the one sent with the redirect for the same page.
			pv.setService(getService(request));
			pv.setRenew(Boolean.valueOf(this.casRenew));
			pv.validate();
			// This IllegalStateException is not caught below, so it reaches the caller. SSOFilter
			// catches it and redirects to login.
			if (!pv.isAuthenticationSuccesful()) {
				throw new IllegalStateException("验证失败：" 
						+ pv.getErrorCode() + ": "+ pv.getErrorMessage());
			}
			// A non-empty proxy list means the ticket came through a proxy. Only the first entry
			// is checked against casAuthorizedProxy.
			if (pv.getProxyList().size() != 0) {
				if (casAuthorizedProxy == null) {
					throw new ServletException("当前页面不支持代理");
				} else {
					boolean authorized = false;
					final String proxy = pv.getProxyList().get(0);
					final StringTokenizer casProxies = new StringTokenizer(this.casAuthorizedProxy);
					while (casProxies.hasMoreTokens()) {
						if (proxy.equals(casProxies.nextToken())) {
							authorized = true;
							break;
						}
					}
					if (!authorized) {
						throw new ServletException("无法验证代理: '"
								+ pv.getProxyList().get(0) + "'");
					}
				}
			}
			return pv.getUser();
		} catch (SAXException ex) {
			String xmlResponse = "";
			if (pv != null) {
				xmlResponse = pv.getResponse();
			}
			// Appends the raw server response, if one was received, to the message.
			throw new ServletException(ex + " " + xmlResponse);
		} catch (ParserConfigurationException ex) {
			throw new ServletException(ex);
		} catch (IOException ex) {
			throw new ServletException(ex);
		}
	}

	/**
	 * 获取服务在单点登录服务器上的标识:依次取SZBOANDA_SSO_SERVICE_URL，FENRITO_SSO_SERVER_NAME，RequestUrl.
	 * 
	 * @param request HttpServletRequest对象实例.
	 * @return 服务在单点登录服务器上的标识.
	 */
	protected String getService(final HttpServletRequest request) throws ServletException {
		// Precedence is the configured service URL, then Util.getService with the server name,
		// then the request URL. The one-argument URLEncoder.encode uses the platform default
		// charset.
		String url = null;
		if (this.casServiceUrl != null && !"".equals(casServiceUrl.trim())) {
			url = URLEncoder.encode(this.casServiceUrl);
		} else if (this.casServerName != null && !"".equals(casServerName.trim())) {
			url = Util.getService(request, this.casServerName);
		} else {
			url = getRequestUrl(request);
		}
		return url;

	}

	/**
	 * 获取当前请求的地址.
	 * 
	 * @param request HttpServletRequest对象实例.
	 */
	protected String getRequestUrl(final HttpServletRequest request) {
		final StringBuffer buffer = new StringBuffer(100);
		if (this.redirectExtract != null && !"".equals(this.redirectExtract.trim())) {
			// The lock makes the lazy parse run once across threads while maps is non-empty. An
			// extract that yields no entries is parsed again on each call.
			synchronized (this.maps) {
				if (this.maps.size() < 1) {
					this.parseRedirectExtract();
				}
			}
			buffer.append(this.chooseRealServer(request));
		} else {
			buffer.append(request.getRequestURL());
		}
		// Removes the ticket parameter. Example: "a=1&ticket=ST-1" gives "?a=1"; "ticket=ST-1"
		// alone adds nothing; "a=1" is kept whole.
		if (request.getQueryString() != null) {
			int ticketLoc = request.getQueryString().indexOf("ticket=");
			if (ticketLoc == -1) {
				buffer.append("?" + request.getQueryString());
			} else if (ticketLoc > 0) {
				ticketLoc = request.getQueryString().indexOf("&ticket=");
				if (ticketLoc == -1) {
					buffer.append("?"
							+ request.getQueryString());
				} else if (ticketLoc > 0) {
					buffer.append("?"
							+ request.getQueryString().substring(0, ticketLoc));
				}
			}
		}
		// The whole URL is encoded so it can travel as a single query value.
		return URLEncoder.encode(buffer.toString());
	}

	/**
	 * First reads the value as JSON with default and others, printing any error. It then also
	 * splits the value on ';': a part starting with '#' sets the default, and any other part
	 * splits at its first ':' into prefix and host.
	 */
	private void parseRedirectExtract() {
		if (!StringUtils.isEmpty(this.redirectExtract)) {
			try {
				JSONObject json = JSONObject.fromObject(redirectExtract);
				this.defaultServer = json.getString("default");
				try {
					final JSONArray array = json.getJSONArray("others");
					if (array != null && array.size() > 0) {
						final int length = array.size();
						for (int i = 0; i < length; i++) {
							JSONObject obj = array.getJSONObject(i);
							this.maps.put(obj.getString("ip"), obj.getString("server"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			final String[] relations = redirectExtract.split("[;]");
			if (relations != null && relations.length > 0) {
				for (String relation : relations) {
					if (relation != null) {
						if (relation.startsWith("#")) {
							this.defaultServer = relation.replaceAll("#", "");
						} else {
							int location = relation.indexOf(':');
							this.maps.put(relation.substring(0, location), relation.substring(location + 1));
						}
					}
				}
			}
	}
	
	public static void main(final String[] args) {
		String relation = "192.168:192.168.0.1";
		int location = relation.indexOf(':');
		System.out.println(relation.substring(0, location) + "="
				+ relation.substring(location + 1));
	}

	/**
	 * 正式的服务地址.
	 * 
	 * @param request HttpServletRequest对象.
	 * @return 请求在实际应用的跳转地址.
	 */
	public String chooseRealServer(final HttpServletRequest request) {
		final StringBuffer buffer = new StringBuffer(100);
		final String clientIp = getIpAddr(request);
		final String scheme = request.getScheme();
		final int port = request.getServerPort();
		final String uri = request.getRequestURI();
		synchronized (this.maps) {
			String server = this.defaultServer;
			for (final String key : this.maps.keySet()) {
				if (clientIp.startsWith(key)) {
					server = this.maps.get(key);
					break;
				}
			}
			if (port == 80) {
				buffer.append(scheme + "://" + server + uri);
			} else {
				buffer.append(scheme + "://" + server + ":" + port + uri);
			}
		}
		return buffer.toString();
	}

	/**
	 * 根据请求获取请求的IP地址.
	 * 
	 * @param request HttpServletRequest对象.
	 * @return IP地址.
	 */
	public static String getIpAddr(final HttpServletRequest request) {
		// Headers are tried in order, skipping null, empty or "unknown" values. The first usable
		// value is returned as is, so a comma list in x-forwarded-for is kept whole and prefix
		// matching sees only its start.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}

	public static ServletContext getAplication() {
		return APPLICATION;
	}
	
	public static String getLogoutURL() {
		// Returns "" until an init has succeeded. It uses the default SSO server, not an IP-chosen
		// one.
		if(INSTANCE != null) {
			return INSTANCE.defaultSsoServer + INSTANCE.casLogout;
		}
		return "";
	}
	public static String getLogoutURL(HttpServletRequest request) {
		// Picks the SSO server by the request's client IP. It relies on INSTANCE having been set
		// by init.
		return INSTANCE.chooseRealSsoServer(request)+INSTANCE.casLogout;
	}

}
