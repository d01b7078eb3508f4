package com.fenrito.platform.util.jobs;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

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
 * init-params over a servlet context on src/main/webapp; requests go through the filters web.xml maps to them.
 */
public final class WebXml {

	private static final String WEBAPP = "src/main/webapp";
	public static MockServletContext context;
	private static Servlet struts, ajax;
	private static Filter helperFilter, workflowFilter, xssFilter, validationFilter;

	private WebXml() {
	}

	public static synchronized void start() throws Exception {
		if (context == null) {
			context = new MockServletContext(WEBAPP, new FileSystemResourceLoader());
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

	/** A page request through the login gate when web.xml maps the gate to its path (the page itself does not run). */
	public static MockHttpServletResponse page(MockHttpSession session, String path) throws Exception {
		NodeList patterns = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEBAPP, "WEB-INF/web.xml"))
				.getElementsByTagName("filter-mapping");
		boolean gated = false;
		for (int i = 0; i < patterns.getLength(); i++) {
			String pattern = text((Element) patterns.item(i), "url-pattern");
			gated |= "systemValidationFilter".equals(text((Element) patterns.item(i), "filter-name")) && (pattern.equals(path)
					|| pattern.endsWith("/*") && path.startsWith(pattern.substring(0, pattern.length() - 1)));
		}
		Filter[] filters = gated ? new Filter[] { helperFilter, workflowFilter, validationFilter } : new Filter[] { helperFilter, workflowFilter };
		return run(request(session, path), new HttpServlet() {
		}, filters);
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
}
