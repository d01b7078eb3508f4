/*
 * Fixture for tests that call the program through its /ajax servlet and the Struts ActionServlet
 * on a mock servlet context. Before each test, startAjax boots the web.xml context and the servlet
 * once per JVM, fills SystemListener's application if it is empty, and puts an admin helper with
 * loaded permissions on the auditor. ajax() and struts() register each request with the auditor
 * before service, so code run by the servlets sees both the user and the request. The servlet
 * context, the ajax servlet and the Struts servlet are static and shared by every subclass, so
 * startAjax must run before struts() or post() use the context.
 */
package com.fenrito.platform.config;

import java.lang.reflect.Field;
import java.sql.Types;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.apache.struts.action.ActionServlet;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.mvc.AjaxServlet;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;

/** Fixture of the 001 config/dynaform tests: the /ajax servlet of web.xml, admin on the thread, SQL helpers. */
public abstract class ConfigAjaxTestSupport extends AppContextTestSupport {

	/**
	 * Set by startAjax from WebXml; post() and struts() build on it, so both need startAjax to
	 * have run.
	 */
	protected static MockServletContext context;
	private static AjaxServlet ajax;

	@Before
	public void startAjax() throws Exception {
		// ajax is the once-only marker: the context and the servlet are created together on the
		// first test and reused afterwards.
		if (ajax == null) {
			WebXml.start(); // the servlet context of FormPage too: FormConfigTag keeps the page configurations per context
			context = WebXml.context;
			ajax = new AjaxServlet();
			ajax.init(new MockServletConfig(context, "ajaxServlet"));
		}
		if (SystemListener.getSysApplication() == null) {
			// the application SystemListener of web.xml keeps at start (its loaders are not run here)
			Field application = SystemListener.class.getDeclaredField("SYS_APPLICATION");
			application.setAccessible(true);
			application.set(null, context);
		}
		ActionHelper helper = new ActionHelper();
		// Permissions are loaded again before every test, so a test that changes the helper does
		// not affect the next one.
		helper.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
	}

	/** POST /ajax?className=..&methodName=.. with name/value pairs; the body (an "e{...}" body is a failed call). */
	protected String ajax(String className, String methodName, String... kv) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/ajax");
		request.setServletPath("/ajax");
		request.setCharacterEncoding("UTF-8");
		request.addParameter("className", className);
		request.addParameter("methodName", methodName);
		// Pairs are read two at a time; with an odd count the trailing name is dropped, e.g. three
		// strings add one parameter.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			request.addParameter(kv[i], kv[i + 1]);
		}
		// The auditor gets the request before service, so code reached through the servlet can
		// read it.
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		MockHttpServletResponse response = new MockHttpServletResponse();
		ajax.service(request, response);
		return response.getContentAsString();
	}

	private static ActionServlet struts;

	/** The request through Struts' ActionServlet started with the struts-config.xml of web.xml. */
	protected MockHttpServletResponse struts(MockHttpServletRequest request) throws Exception {
		// Created lazily on first use and kept for the JVM; the config init parameter points it at
		// struts-config.xml.
		if (struts == null) {
			MockServletConfig config = new MockServletConfig(context, "action");
			config.addInitParameter("config", "/WEB-INF/struts-config.xml");
			struts = new ActionServlet();
			struts.init(config);
		}
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		MockHttpServletResponse response = new MockHttpServletResponse();
		struts.service(request, response);
		return response;
	}

	/** A POST to {@code path} in {@code session} with name/value pairs. */
	protected static MockHttpServletRequest post(String path, MockHttpSession session, String... kv) {
		// Sets the servlet path to the full path, which Struts uses to choose the action mapping;
		// the session is passed in so token and login state carry over between requests.
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
		request.setServletPath(path);
		request.setSession(session);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			request.addParameter(kv[i], kv[i + 1]);
		}
		return request;
	}

	protected static void exec(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		new JdbcDAO().executeSQL(q);
	}

	protected static DynaBean row(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		return new JdbcDAO().getSingleRow(null, q);
	}

	/**
	 * Appends nanoTime modulo 100000000 in upper-case base 36, at most six characters: 99999999
	 * gives "1NJCHR", so unique("TS") is at most "TS1NJCHR".
	 */
	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();
	}
}
