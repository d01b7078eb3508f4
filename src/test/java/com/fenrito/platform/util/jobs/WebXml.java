package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.descriptor.JspConfigDescriptor;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jasper.servlet.JasperInitializer;
import org.apache.jasper.servlet.JspServlet;
import org.apache.tomcat.JarScanner;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The servlets and filters of web.xml that the Struts / Ajax part of 001 runs on, started once per JVM with their
 * init-params over a servlet context on src/main/webapp; requests go through the filters web.xml maps to them. Pages
 * (JSPs) run in the JSP engine Jetty runs them with (Jasper), compiled into target/jsp.
 */
public final class WebXml {

	private static final String WEBAPP = "src/main/webapp";
	private static final Pattern TOKEN = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"");
	public static MockServletContext context;
	private static Servlet struts, ajax, jsp;
	private static Filter helperFilter, workflowFilter, xssFilter, validationFilter;

	private WebXml() {
	}

	public static synchronized void start() throws Exception {
		if (context == null) {
			context = new MockServletContext(WEBAPP, new FileSystemResourceLoader()) {
				@Override
				public JspConfigDescriptor getJspConfigDescriptor() {
					return null; // web.xml has no jsp-config
				}
			};
			struts = (Servlet) init("servlet", "action");
			ajax = (Servlet) init("servlet", "ajaxServlet");
			helperFilter = (Filter) init("filter", "actionHelperFilter");
			workflowFilter = (Filter) init("filter", "workflowFilter");
			xssFilter = (Filter) init("filter", "antiXssFilter");
			validationFilter = (Filter) init("filter", "systemValidationFilter");
		}
	}

	/** A further filter of web.xml, started with its init-params over the same servlet context. */
	public static Filter filter(String name) throws Exception {
		start();
		return (Filter) init("filter", name);
	}

	private static Object init(String kind, String name) throws Exception {
		NodeList defs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/web.xml"))
				.getElementsByTagName(kind);
		for (int i = 0; i < defs.getLength(); i++) {
			Element def = (Element) defs.item(i);
			if (name.equals(text(def, kind + "-name"))) {
				MockServletConfig servletConfig = new MockServletConfig(context, name);
				MockFilterConfig filterConfig = new MockFilterConfig(context, name);
				NodeList params = def.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					String key = text((Element) params.item(j), "param-name"), value = text((Element) params.item(j), "param-value");
					servletConfig.addInitParameter(key, value);
					filterConfig.addInitParameter(key, value);
				}
				Object object = Class.forName(text(def, kind + "-class")).getDeclaredConstructor().newInstance();
				if (object instanceof Servlet) {
					((Servlet) object).init(servletConfig);
				} else {
					((Filter) object).init(filterConfig);
				}
				return object;
			}
		}
		throw new AssertionError("web.xml declares no " + kind + " " + name);
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** The session of the last request (the Struts login replaces the session it came with). */
	public static MockHttpSession lastSession;
	/** The last request, with the attributes its handler left for the page. */
	public static MockHttpServletRequest lastRequest;

	private static MockHttpServletResponse run(MockHttpServletRequest request, Servlet servlet, Filter... filters) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MockFilterChain(servlet, filters).doFilter(request, response);
		lastSession = (MockHttpSession) request.getSession(false);
		lastRequest = request;
		return response;
	}

	private static MockHttpServletRequest request(MockHttpSession session, String path, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
		request.setServletPath(path);
		if (session != null) {
			request.setSession(session);
		}
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	/** A *.do request through the filters web.xml maps to *.do and the Struts ActionServlet. */
	public static MockHttpServletResponse struts(MockHttpSession session, String path, String... params) throws Exception {
		return run(request(session, path, params), struts, helperFilter, workflowFilter, xssFilter, validationFilter);
	}

	/** A page request through the filters web.xml puts before it (the login gate where it maps it), the page itself not run. */
	public static MockHttpServletResponse gate(MockHttpSession session, String path) throws Exception {
		return run(request(session, path), new HttpServlet() {
		}, pageFilters(path));
	}

	/** An /ajax call of className.methodName through the filters web.xml maps to /ajax and the AjaxServlet. */
	public static MockHttpServletResponse ajax(MockHttpSession session, String className, String methodName, String... params)
			throws Exception {
		MockHttpServletRequest request = request(session, "/ajax", params);
		request.addParameter("className", className);
		request.addParameter("methodName", methodName);
		return run(request, ajax, helperFilter, workflowFilter, validationFilter);
	}

	/** The same /ajax call posted as a multipart form with one file (as an upload page posts it). */
	public static MockHttpServletResponse upload(MockHttpSession session, String className, String methodName, String fileName,
			byte[] file, String... params) throws Exception {
		MockHttpServletRequest request = request(session, "/ajax", params);
		request.addParameter("className", className);
		request.addParameter("methodName", methodName);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write("\r\n--B--\r\n".getBytes("UTF-8"));
		request.setContentType("multipart/form-data; boundary=B");
		request.setContent(body.toByteArray());
		return run(request, ajax, helperFilter, workflowFilter, validationFilter);
	}

	/** The JSP engine, started at the first page: the tag libraries of WEB-INF and of the jars, as Jetty finds them. */
	private static synchronized Servlet jsp() throws Exception {
		start();
		if (jsp == null) {
			StandardJarScanner jars = new StandardJarScanner();
			jars.setScanManifest(false); // Class-Path entries of the jars' manifests name jars Maven does not fetch
			context.setAttribute(JarScanner.class.getName(), jars);
			new JasperInitializer().onStartup(null, context);
			MockServletConfig config = new MockServletConfig(context, "jsp");
			File classes = new File("target/jsp");
			classes.mkdirs();
			config.addInitParameter("scratchdir", classes.getAbsolutePath());
			jsp = new JspServlet();
			jsp.init(config);
		}
		return jsp;
	}

	/**
	 * A page requested by its address ({@code url} may carry a query, as the program's links do) and parameters,
	 * through the filters web.xml puts before it (the login gate where it maps it); the HTML it shows.
	 */
	public static String page(MockHttpSession session, String url, String... params) throws Exception {
		String[] parts = url.split("\\?", 2);
		MockHttpServletRequest request = request(session, parts[0], params);
		request.setMethod("GET");
		for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
			String[] kv = pair.split("=", 2);
			request.addParameter(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return run(request, jsp(), pageFilters(parts[0])).getContentAsString();
	}

	private static Filter[] pageFilters(String path) throws Exception {
		return mapped("systemValidationFilter", path) ? new Filter[] { helperFilter, workflowFilter, validationFilter }
				: new Filter[] { helperFilter, workflowFilter };
	}

	/** Whether web.xml maps filter {@code name} to {@code path} (an exact, a "/folder/*" or a "*.ext" pattern). */
	private static boolean mapped(String name, String path) throws Exception {
		NodeList maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/web.xml"))
				.getElementsByTagName("filter-mapping");
		for (int i = 0; i < maps.getLength(); i++) {
			String pattern = text((Element) maps.item(i), "url-pattern");
			if (name.equals(text((Element) maps.item(i), "filter-name")) && (pattern.equals(path)
					|| pattern.endsWith("/*") && path.startsWith(pattern.substring(0, pattern.length() - 1))
					|| pattern.startsWith("*.") && path.endsWith(pattern.substring(1)))) {
				return true;
			}
		}
		return false;
	}

	/** A *.do request as {@link #struts} and then the page its action forwarded to, on the same request; the page's HTML. */
	public static String strutsPage(MockHttpSession session, String path, String... params) throws Exception {
		MockHttpServletRequest request = request(session, path, params);
		return forwarded(request, run(request, struts, helperFilter, workflowFilter, xssFilter, validationFilter));
	}

	/** The value of the Struts form token a page printed (its hidden field). */
	public static String token(String page) {
		Matcher token = TOKEN.matcher(page);
		assertTrue(page, token.find());
		return token.group(1);
	}

	/** A session logged in as a user logs in: the login page opened, its form posted to /login.do with the token it printed. */
	public static MockHttpSession login(String user, String password) throws Exception {
		start();
		MockHttpSession session = new MockHttpSession(context);
		struts(session, "/login.do", "method", "authenticate", "userid", user, "password", password,
				"org.apache.struts.taglib.html.TOKEN", token(page(session, "/pages/platform/login/login.jsp")));
		assertNotNull(user + " is not logged in", lastSession.getAttribute("helper"));
		return lastSession;
	}

	/** The JSP a request was forwarded to (a Struts action's or Spring MVC view's), run on that request; its HTML. */
	public static String forwarded(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
		request.setServletPath(response.getForwardedUrl());
		request.setPathInfo(null);
		MockHttpServletResponse page = new MockHttpServletResponse();
		jsp().service(request, page);
		return page.getContentAsString();
	}
}
