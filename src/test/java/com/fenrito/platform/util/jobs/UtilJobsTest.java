package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.annotation.Resource;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

/**
 * Jobs of the 001 util layer driven through the servlets and filters of web.xml (Struts ActionServlet, AjaxServlet,
 * ActionHelperFilter, AntiXssFilter, SystemValidationFilter) over src/main/webapp: the seeded user guest/guest.
 */
public class UtilJobsTest extends AppContextTestSupport {

	private static final String TOKEN = "org.apache.struts.action.TOKEN";
	private static final String AJAX_DEMO = "com.fenrito.platform.mvc.demo.AjaxService";
	private static JdbcTemplate jdbc;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void start() throws Exception {
		jdbc = new JdbcTemplate(dataSource);
		WebXml.start();
	}

	@AfterClass
	public static void resetGuest() {
		if (jdbc != null) {
			jdbc.update("UPDATE T_ADMIN_RMS_YH SET CWCS = 0 WHERE YHID = 'guest'");
		}
	}

	/** A Struts form post carrying the transaction token the page's form tag puts in the session and the form. */
	private static MockHttpServletResponse post(MockHttpSession session, String path, String... params) throws Exception {
		session.setAttribute(TOKEN, "tok" + System.nanoTime());
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = "org.apache.struts.taglib.html.TOKEN";
		all[params.length + 1] = (String) session.getAttribute(TOKEN);
		return WebXml.struts(session, path, all);
	}

	/** Struts login as the login page posts it. */
	protected static MockHttpServletResponse login(MockHttpSession session, String user, String password) throws Exception {
		return post(session, "/login.do", "method", "authenticate", "userid", user, "password", password);
	}

	protected static MockHttpSession guest() throws Exception {
		assertEquals("/pages/platform/login/main.jsp", login(new MockHttpSession(WebXml.context), "guest", "guest").getForwardedUrl());
		return WebXml.lastSession;
	}

	/** The seeded user logs in through the Struts login; a wrong password is refused and counted. */
	@Test
	public void utl01_strutsLoginPassAndFail() throws Exception {
		MockHttpSession session = guest();
		assertNotNull(session.getAttribute("helper"));
		int errors = jdbc.queryForObject("SELECT CWCS FROM T_ADMIN_RMS_YH WHERE YHID = 'guest'", Integer.class);
		MockHttpSession other = new MockHttpSession(WebXml.context);
		assertEquals("/pages/platform/login/login.jsp?result=fail", login(other, "guest", "wrong").getForwardedUrl());
		assertNull(WebXml.lastSession == null ? null : WebXml.lastSession.getAttribute("helper"));
		assertEquals(errors + 1, (int) jdbc.queryForObject("SELECT CWCS FROM T_ADMIN_RMS_YH WHERE YHID = 'guest'", Integer.class));
	}

	/** A login post without the user id is refused as a failed login. */
	@Test
	public void utl01_loginWithoutUserIdFails() throws Exception {
		assertEquals("/pages/platform/login/login.jsp?result=fail",
				post(new MockHttpSession(WebXml.context), "/login.do", "method", "authenticate", "password", "guest").getForwardedUrl());
	}

	/** An unauthenticated /ajax request or page of the added jobs goes to the login page, an authenticated one passes (pages that only a forward should reach included); the sibling systems' /requestFile.jsp, the captcha page system/login.jsp and the chart renderer's echartsImg stay open. */
	@Test
	public void utl03_validationFilterSendsStrangersToLogin() throws Exception {
		MockHttpServletResponse refused = WebXml.ajax(new MockHttpSession(WebXml.context), AJAX_DEMO, "queryXzqh",
				"FDM", "440300");
		String target = refused.getRedirectedUrl() != null ? refused.getRedirectedUrl() : refused.getForwardedUrl();
		assertTrue(String.valueOf(target), target != null && target.contains("/pages/platform/login/login.jsp"));
		MockHttpSession guest = guest();
		for (String folder : ("platform/document platform/tools platform/dts platform/search platform/favorites platform/webdesktop"
				+ " platform/system platform/dynaform platform/dynaquery platform/dynatable platform/extend platform/print"
				+ " platform/devtools platform/record platform/event platform/timer platform/rms platform/taskmessage platform/taglib"
				+ " platform/scheduler platform/config platform/script platform/mobile platform/pageoffice platform/soaoffice"
				+ " platform/activemq platform/datachange platform/workflow mobile/system mobile/datasync android soaoffice wordreport").split(" ")) {
			String page = "/pages/" + folder + "/page.jsp";
			target = WebXml.gate(new MockHttpSession(WebXml.context), page).getForwardedUrl();
			assertTrue(page + " -> " + target, target != null && target.contains("/pages/platform/login/login.jsp"));
			assertNull(page, WebXml.gate(guest, page).getForwardedUrl());
		}
		for (String page : "/wordreport/datasetservice/savedata4public /pages/users.jsp /pages/user.jsp /pages/departments.jsp /pages/department.jsp".split(" ")) {
			target = WebXml.gate(new MockHttpSession(WebXml.context), page).getForwardedUrl();
			assertTrue(page + " -> " + target, target != null && target.contains("/pages/platform/login/login.jsp"));
		}
		assertNull(WebXml.gate(new MockHttpSession(WebXml.context), "/requestFile.jsp").getForwardedUrl());
		assertNull(WebXml.gate(new MockHttpSession(WebXml.context), "/pages/platform/system/login.jsp").getForwardedUrl());
		assertNull(WebXml.gate(new MockHttpSession(WebXml.context), "/wordreport/processorservice/echartsImg").getForwardedUrl());
	}

	/** /ajax calls a service by class and method name; it runs named SQL and returns JSON. */
	@Test
	public void mvc01_ajaxServiceReturnsJson() throws Exception {
		MockHttpServletResponse response = WebXml.ajax(guest(), AJAX_DEMO, "queryXzqh", "FDM", "440300");
		JSONObject json = JSONObject.fromObject(response.getContentAsString().trim());
		assertEquals(3, json.getInt("total"));
		assertTrue(json.getJSONArray("rows").getJSONObject(0).getString("XZQHDM").startsWith("4403"));
	}

	private static MockHttpSession admin() throws Exception {
		assertEquals("/pages/platform/login/main.jsp", login(new MockHttpSession(WebXml.context), "admin", "Admin@123").getForwardedUrl());
		return WebXml.lastSession;
	}

	/** The rights loaded at login: admin (role R0001) holds the demo menu M0201, guest is refused it. */
	@Test
	public void utl13_rightsLoadedAtLoginGrantAndRefuse() throws Exception {
		assertTrue(((ActionHelper) admin().getAttribute("helper")).getUserPermissions().hasMenu("M0201"));
		assertFalse(((ActionHelper) guest().getAttribute("helper")).getUserPermissions().hasMenu("M0201"));
	}

	/** WryForm.jsp opened saves a row with the token its form printed, the same post again is refused, one without the required name is refused with the page's message; then deleted. */
	@Test
	public void utl14_formActionSavesAndDeletes() throws Exception {
		String page = "/pages/platform/demo/wryForm.jsp", name = "utltest" + System.nanoTime();
		MockHttpSession session = admin();
		FormPage form = new FormPage(session, page);
		form.post(session, "method", "save", "WRYBH", "", "WRYMC", name, "LXR", "tester");
		form.post(session, "method", "save", "WRYBH", "", "WRYMC", name, "LXR", "tester");
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYMC = ?", Integer.class, name));
		new FormPage(session, page).post(session, "method", "save", "WRYBH", "", "WRYMC", "", "LXR", name);
		String message = (String) WebXml.lastRequest.getAttribute("PAGE_MESSAGE");
		assertTrue(message, message.contains("没有为非空字段[污染源名称]"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE LXR = ?", Integer.class, name));
		String id = jdbc.queryForObject("SELECT WRYBH FROM T_WRY_JBXX WHERE WRYMC = ?", String.class, name);
		new FormPage(session, page).post(session, "method", "delete", "WRYBH", id);
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYMC = ?", Integer.class, name));
	}

	/** The anti-XSS wrapper escapes a script in a request parameter; plain text passes unchanged. */
	@Test
	public void utl05_antiXssEscapesParameters() {
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context, "POST", "/x.do");
		request.addParameter("name", "<script>alert(1)</script>");
		request.addParameter("plain", "abc");
		com.fenrito.platform.util.antixss.AntiXssHttpServletRequest safe = new com.fenrito.platform.util.antixss.AntiXssHttpServletRequest(request);
		assertFalse(safe.getParameter("name"), safe.getParameter("name").contains("<script>"));
		assertEquals("abc", safe.getParameter("plain"));
	}

	/** Settings from fenrito-config.xml; a missing key gives the default. */
	@Test
	public void utl18_configurationReadsSettings() {
		assertEquals("false", Configuration.getProperty("authentication.needvalicode", "x"));
		assertEquals("dflt", Configuration.getProperty("no.such.key." + System.nanoTime(), "dflt"));
	}

	/** Unique keys differ from call to call. */
	@Test
	public void utl19_idGeneratorMakesUniqueKeys() {
		String a = IDGenerator.getInstance().generate();
		String b = IDGenerator.getInstance().generate();
		assertNotNull(a);
		assertNotEquals(a, b);
	}

	/**
	 * A global function with a comparison and quotes (which the page filter escapes) and a script calling
	 * it are saved on their Struts pages; the script page's run (run=id) shows the script's result, the page's request
	 * bound.
	 */
	@Test
	public void scr01_storedScriptCallsStoredFunction() throws Exception {
		MockHttpSession session = guest();
		String name = "scr" + System.nanoTime();
		edit(session, "/platform/script/functionDefinition.do", "bean.hszyy", "global", "bean.hsmc", name, "bean.hsnr",
				"function " + name + "(a, b) { return a < b ? \"sum \" + (a + b) : 'none'; }", "bean.sfyx", "1", "bean.pxh", "1");
		edit(session, "/platform/script/scriptDefinition.do", "bean.jbbh", name, "bean.yylx", "SCR01", "bean.jbnr",
				name + "(Number(request.getParameter('x')), 40)", "bean.sfyx", "1");
		try {
			String page = WebXml.strutsPage(session, "/platform/script/scriptDefinition.do", "method", "init", "run", name, "x", "2");
			assertTrue(page, page.contains("<span id=\"runResult\">sum 42</span>"));
		} finally {
			jdbc.update("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH = ?", name);
			jdbc.update("DELETE FROM T_COMN_ZDYHSXX WHERE HSMC = ?", name);
		}
	}

	/** An insert on a BaseEidtAction page: the page opened (method=init) gives the token the form posts back. */
	@SuppressWarnings("unchecked")
	private static void edit(MockHttpSession session, String path, String... bean) throws Exception {
		WebXml.struts(session, path, "method", "init");
		java.util.List<String> tokens = (java.util.List<String>) session.getAttribute("TRANSACTION_TOKEN_LIST");
		String[] all = java.util.Arrays.copyOf(bean, bean.length + 4);
		all[bean.length] = "method";
		all[bean.length + 1] = "insert";
		all[bean.length + 2] = "org.apache.struts.taglib.html.TOKEN";
		all[bean.length + 3] = tokens.get(tokens.size() - 1);
		WebXml.struts(session, path, all);
	}
}
