/*
 * Drives the util layer through the shared WebXml harness and a live database: Struts logins, the
 * performance audit filter, SystemListener with chosen loaders, the codes cache, rights loading
 * and checks, and BaseEidtAction mappings. Each test gets a fresh JdbcTemplate and a started
 * WebXml, and rows it writes carry a t001util or T001UTIL prefix so removeRows can clear them
 * after the class. Configuration's PROPERTIES table and SystemListener's SYS_APPLICATION static
 * are reached by reflection, changed for one test and set back in finally blocks, so no test hands
 * altered state to the next.
 */
package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.PVHelper;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.permissions.PermissionsUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.taglib.PowerPermissionsMenuTag;

/**
 * More jobs of the 001 util layer: login records, request timing, start-up loaders, rights and edit actions.
 */
public class UtilLayerJobsTest extends AppContextTestSupport {

	private static JdbcTemplate jdbc;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void start() throws Exception {
		// Rebuilt before each test because the injected data source is an instance field and the
		// class cleanup has no instance.
		jdbc = new JdbcTemplate(dataSource);
		WebXml.start();
	}

	@AfterClass
	public static void removeRows() {
		// Null when no test ever ran start, in which case there is nothing to delete.
		if (jdbc != null) {
			// Each pattern matches the prefix one test writes: lowercase from unique() for URIs
			// and names, uppercase for code subjects and code set keys, so leftovers of a test
			// that failed midway are removed too.
			jdbc.update("DELETE FROM T_ADMIN_XTFWRZ WHERE URI LIKE '/t001util%'");
			jdbc.update("DELETE FROM T_WRY_JBXX WHERE WRYMC LIKE 't001util%'");
			jdbc.update("DELETE FROM T_COMN_GGDMZ WHERE DMJBH LIKE 'T001UTIL%'");
			jdbc.update("DELETE FROM T_COMN_GGDMJ WHERE DMJBH LIKE 'T001UTIL%'");
		}
	}

	static String unique() {
		// Base 36 shortens the number: a nanoTime of 123456789 gives "21i3v9", so the result is
		// "t001util21i3v9".
		return "t001util" + Long.toString(System.nanoTime(), 36);
	}

	/** The settings table of Configuration, to switch a setting for one test. */
	private static Properties settings() throws Exception {
		// The field is static, hence get(null); setProperty on the returned object changes the
		// very table Configuration holds, and returns the previous value for restoring.
		Field field = Configuration.class.getDeclaredField("PROPERTIES");
		field.setAccessible(true);
		return (Properties) field.get(null);
	}

	/** Struts login as the login page posts it (with the form's transaction token); the session of the user. */
	public static MockHttpSession login(String user, String password) throws Exception {
		// Started here as well so callers outside this class's @Before still get a running
		// harness.
		WebXml.start();
		MockHttpSession session = new MockHttpSession(WebXml.context);
		// The same token goes into the session and into the posted parameters, so the Struts token
		// check matches.
		session.setAttribute("org.apache.struts.action.TOKEN", "tok" + System.nanoTime());
		WebXml.struts(session, "/login.do", "method", "authenticate", "userid", user, "password", password,
				"org.apache.struts.taglib.html.TOKEN", (String) session.getAttribute("org.apache.struts.action.TOKEN"));
		// Fails the calling test at once when the login left no helper in the session.
		assertNotNull(WebXml.lastSession.getAttribute("helper"));
		return WebXml.lastSession;
	}

	/** Two logins of one user in quick succession each get their login record. */
	@Test
	public void utl01_quickLoginsAreEachRecorded() throws Exception {
		// Counting before and after keeps the check independent of records left by earlier runs.
		String sql = "SELECT COUNT(*) FROM T_PD_SYS_HISTORY WHERE SH_LOGID = 'guest'";
		int before = jdbc.queryForObject(sql, Integer.class);
		login("guest", "guest");
		login("guest", "guest");
		assertEquals(before + 2, (int) jdbc.queryForObject(sql, Integer.class));
	}

	/** In development mode web.xml's audit filter times each request and writes the batch to T_ADMIN_XTFWRZ. */
	@Test
	public void utl04_performanceAuditTimesRequests() throws Exception {
		String uri = "/t001util/" + unique() + ".do";
		// The previous mode is kept so the finally block can put it back whatever the filter does.
		Object mode = settings().setProperty("platform.mode", "development");
		try {
			javax.servlet.Filter filter = WebXml.filter("performanceAuditFilter");
			// The URI carries the context path and the request names it; the assertion below
			// expects URI to hold the path without it and SXW to hold "/fenrito".
			MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context, "GET", "/fenrito" + uri);
			request.setContextPath("/fenrito");
			filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
			// The table is queried only after destroy, so the assertion relies on the row being
			// there once the filter is destroyed.
			filter.destroy();
		} finally {
			settings().setProperty("platform.mode", (String) mode);
		}
		assertEquals("/fenrito", jdbc.queryForObject("SELECT SXW FROM T_ADMIN_XTFWRZ WHERE URI = ?", String.class, uri));
	}

	/** Runs SystemListener over a web application in a temporary folder with the given loaders; the application. */
	private static ServletContext startListener(String loaders, ListenerBody body) throws Exception {
		// A temporary root lets getRealPath resolve to real files, such as the page view count
		// file checked in utl07.
		File webapp = Files.createTempDirectory("t001util").toFile();
		MockServletContext application = new MockServletContext("file:" + webapp.getPath(), new FileSystemResourceLoader());
		Field sys = SystemListener.class.getDeclaredField("SYS_APPLICATION");
		sys.setAccessible(true);
		// Both the static application and the loader setting are saved so the finally block can
		// restore them even when the listener or the body throws.
		Object before = sys.get(null), setting = settings().setProperty("platform.resourceLoader", loaders);
		try {
			SystemListener listener = new SystemListener();
			listener.contextInitialized(new ServletContextEvent(application));
			// The body runs between start and stop, while the loaders' results are still in scope
			// and in their caches.
			body.run(application);
			listener.contextDestroyed(new ServletContextEvent(application));
		} finally {
			settings().setProperty("platform.resourceLoader", (String) setting);
			sys.set(null, before);
		}
		return application;
	}

	/**
	 * Its own interface so the lambdas may throw checked exceptions, which Consumer would not
	 * allow.
	 */
	private interface ListenerBody {
		void run(ServletContext application) throws Exception;
	}

	/** The listener starts the configured loaders and stops them; a loader class that is missing stops the start. */
	@Test
	public void utl06_systemListenerStartsAndStopsLoaders() throws Exception {
		String pkg = "com.fenrito.platform.util.";
		// Loader class names go comma-separated into platform.resourceLoader for the listener to
		// read.
		ServletContext application = startListener(pkg + "listener.DefaultSystemResourceLoader," + pkg + "resources.SystemMenusLoader",
				app -> assertTrue(String.valueOf(app.getAttribute("MENU_QUERY")).contains("btnQuery")));
		assertNotNull(application.getAttribute("SYSTEM_DATASOURCE"));
		try {
			// fail inside the body throws AssertionError, not NullPointerException, so a start
			// that wrongly succeeds is not swallowed by the catch below.
			startListener(pkg + "listener.NoSuchLoader", app -> fail("started"));
			fail("a missing loader was accepted");
		} catch (NullPointerException e) {
			// The message must name the missing class, here NoSuchLoader.
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchLoader"));
		}
	}

	/** Codes, parameters and system parameters are put in application scope; page views are counted and kept. */
	@Test
	public void utl07_loadersFillApplicationScope() throws Exception {
		// Uppercase so the row falls under the T001UTIL cleanup pattern.
		String subject = "T001UTIL" + Long.toString(System.nanoTime(), 36).toUpperCase();
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX) VALUES (?, 'R', '红', 1, '1')", subject);
		String pkg = "com.fenrito.platform.util.";
		ServletContext application = startListener(pkg + "resources.SystemParamConfigLoader," + pkg + "resources.SystemCodesLoader,"
				+ pkg + "resources.SystemParametersLoader," + pkg + "listener.PVDataLoader", app -> {
					assertEquals("红", com.fenrito.platform.util.resources.SystemCodesCache.getInstance().getCodeValue(subject, "R"));
					assertTrue(((java.util.Map<?, ?>) app.getAttribute("SYS_CODE")).containsKey(subject));
					assertTrue(((java.util.Map<?, ?>) app.getAttribute("SYS_PARAM")).keySet().stream().anyMatch(k -> k.toString().startsWith("SYSTEM_NAME")));
					assertNotNull(app.getAttribute("Sysparam"));
					// Checked inside the body and again after stop, so the file exists while
					// running and stays after contextDestroyed.
					assertTrue(new File(app.getRealPath("/WEB-INF/config/pv_count/fenrito-pv-count.xml")).length() > 0);
					long views = PVHelper.getInstance().visit();
					// Two visits in a row differ by exactly one: a first call returning 10 must be
					// followed by 11.
					assertEquals(views + 1, PVHelper.getInstance().visit());
				});
		assertTrue(new File(application.getRealPath("/WEB-INF/config/pv_count/fenrito-pv-count.xml")).length() > 0);
	}

	/** The codes of one subject whose org id the database gives with trailing spaces are all kept. */
	@Test
	public void utl07_codesOfOneSubjectAreAllKeptWithAPaddedOrgId() throws Exception {
		String subject = "T001UTIL" + Long.toString(System.nanoTime(), 36).toUpperCase();
		// Both rows share the org id 'T001 ' with a trailing space.
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX, ORGID) VALUES (?, 'R', '红', 1, '1', 'T001 ')", subject);
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX, ORGID) VALUES (?, 'G', '绿', 2, '1', 'T001 ')", subject);
		startListener("com.fenrito.platform.util.resources.SystemCodesLoader",
				app -> assertEquals(2, com.fenrito.platform.util.resources.SystemCodesCache.getInstance().getAllCahe().get(subject + "T001").size()));
	}

	/** A code of one org loaded after a code of the same subject for all orgs goes to that org's list only. */
	@Test
	public void utl07_codeOfOneOrgStaysOutOfTheSharedList() throws Exception {
		String subject = "T001UTIL" + Long.toString(System.nanoTime(), 36).toUpperCase();
		// This row has no org id, so it belongs under the bare subject key.
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX) VALUES (?, 'R', '红', 1, '1')", subject);
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX, ORGID) VALUES (?, 'G', '绿', 2, '1', 'T041')", subject);
		startListener("com.fenrito.platform.util.resources.SystemCodesLoader", app -> {
			// Each key must hold exactly one code: R under the subject, G under subject plus T041.
			assertEquals(1, com.fenrito.platform.util.resources.SystemCodesCache.getInstance().getAllCahe().get(subject).size());
			assertEquals(1, com.fenrito.platform.util.resources.SystemCodesCache.getInstance().getAllCahe().get(subject + "T041").size());
		});
	}

	/** Rights in code and on a page: admin may save on menu M0201 and sees the tag body; guest does not. */
	@Test
	public void utl13_rightsAreCheckedInCodeAndTags() throws Exception {
		PowerPermissionsMenuTag tag = new PowerPermissionsMenuTag();
		tag.setMenuId("M0201");
		// The helper the auditor held before is kept so the finally block can put it back for
		// later tests.
		ActionHelper admin = new ActionHelper(), guest = new ActionHelper(), before = ActionHelperAuditor.getInstance().getActionHelper();
		// Rights are loaded straight from the loader, with no login or session involved.
		admin.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		guest.setUserPermissions(new NewRmsPermissionsLoader().load("guest", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(admin);
		// The tag and PermissionsUtils read the rights of the helper currently set on the auditor.
		assertEquals(TagSupport.EVAL_BODY_INCLUDE, tag.doStartTag());
		assertTrue(PermissionsUtils.authenticate(PermissionsUtils.SAVE, "M0201", false));
		assertTrue(PermissionsUtils.authenticate("save && delete", "M0201", true));
		assertTrue(PermissionsUtils.getRight("M0201").isSave());
		ActionHelperAuditor.getInstance().setAuditorInfo(guest);
		assertEquals(TagSupport.SKIP_BODY, tag.doStartTag());
		try {
			// For guest the check must throw a RuntimeException whose message names the menu.
			PermissionsUtils.authenticate(PermissionsUtils.SAVE, "M0201", false);
			fail("guest holds M0201");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("M0201"));
		} finally {
			ActionHelperAuditor.getInstance().setAuditorInfo(before);
		}
	}

	/** Two roles of guest grant menu M0201, one with save and one with delete; guest holds both powers. */
	@Test
	public void utl13_powersOfTwoRolesOnOneMenuAreCombined() throws Exception {
		String role = "T001UTIL" + Long.toString(System.nanoTime(), 36).toUpperCase();
		String grant = "INSERT INTO T_ADMIN_RMS_JSYCDGXB (XH, JSXH, CDXH, SAVEPOWER, UPDATEPOWER, DELETEPOWER, PRINTPOWER, EXPORTPOWER, UPLOADPOWER, OTHERPOWER)"
				+ " VALUES (?, ?, 'M0201', ?, '0', ?, '0', '0', '0', '0')";
		// Role keys end in S and D; the S role's grant sets SAVEPOWER to 1 and DELETEPOWER to 0,
		// the D role's the reverse, and every other power is 0.
		for (String r : new String[] { role + "S", role + "D" }) {
			jdbc.update("INSERT INTO T_ADMIN_RMS_JS (XH, JSXH, JSMC, SSXT) VALUES (?, ?, 't001util', '8')", r, r);
			jdbc.update("INSERT INTO T_ADMIN_RMS_YHYJSGXB (XH, YHID, JSBH) VALUES (?, 'guest', ?)", r, r);
			jdbc.update(grant, r, r, r.endsWith("S") ? "1" : "0", r.endsWith("D") ? "1" : "0");
		}
		try {
			// Loaded only after both grants exist; the menu must show both powers although no
			// single role holds both.
			PermissionsMenu menu = new NewRmsPermissionsLoader().load("guest", "fenrito").getMenus().get("M0201");
			assertTrue(menu.isSavePower());
			assertTrue(menu.isDeletePower());
		} finally {
			// Deleted in reverse order of insertion, grants first, each by the role prefix.
			jdbc.update("DELETE FROM T_ADMIN_RMS_JSYCDGXB WHERE JSXH LIKE ?", role + "%");
			jdbc.update("DELETE FROM T_ADMIN_RMS_YHYJSGXB WHERE JSBH LIKE ?", role + "%");
			jdbc.update("DELETE FROM T_ADMIN_RMS_JS WHERE XH LIKE ?", role + "%");
		}
	}

	/**
	 * A Struts edit action (BaseEidtAction + the service of its mapping) inserts, reads and deletes a code
	 * set by AJAX, also after another mapping of the same action class ran; a second insert of the key is refused.
	 */
	@Test
	public void utl15_editActionInsertsReadsAndDeletes() throws Exception {
		MockHttpSession admin = login("admin", "Admin@123");
		// Another mapping of the same action class runs first, so the following calls show the
		// later mapping still uses its own service.
		WebXml.struts(admin, "/platform/config/xtpz/maintTComnHylx.do", "method", "ajaxSelect", "bean.hylxdm", "A");
		String path = "/platform/config/xtpz/maintTComnGgdmj.do", key = "T001UTIL" + System.nanoTime();
		String inserted = WebXml.struts(admin, path, "method", "ajaxInsert", "bean.dmjbh", key, "bean.dmjmc", "颜色").getContentAsString();
		// The insert answers JSON whose bh field echoes the posted key.
		assertEquals(inserted, key, JSONObject.fromObject(inserted).getString("bh"));
		String again = WebXml.struts(admin, path, "method", "ajaxInsert", "bean.dmjbh", key, "bean.dmjmc", "重复").getContentAsString();
		// A second insert of the same key answers an object starting with result false.
		assertTrue(again, again.startsWith("{\"result\":false"));
		String selected = WebXml.struts(admin, path, "method", "ajaxSelect", "bean.dmjbh", key).getContentAsString();
		// The name read back is the first insert's, so the refused duplicate changed nothing.
		assertEquals(selected, "颜色", JSONArray.fromObject(selected).getJSONObject(0).getString("dmjmc"));
		// The delete must answer exactly this text, and the row count below must then be zero.
		assertEquals("{\"result\":true}", WebXml.struts(admin, path, "method", "ajaxDelete", "bean.dmjbh", key).getContentAsString());
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_COMN_GGDMJ WHERE DMJBH = ?", Integer.class, key));
	}

	/** Two mappings of the one BaseEidtAction asked at the same time each answer through their own service. */
	@Test
	public void utl16_twoMappingsOfOneEditActionAtOnceKeepTheirServices() throws Exception {
		final String[] paths = { "/platform/config/xtpz/maintTComnHylx.do", "/platform/config/xtpz/maintTPdHoliday.do" };
		// Two separate logins so the threads share no session.
		final MockHttpSession[] sessions = { login("admin", "Admin@123"), login("admin", "Admin@123") };
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[2];
		for (int t = 0; t < 2; t++) {
			final int i = t;
			threads[t] = new Thread() {
				@Override
				public void run() {
					// Each thread stops after 150 requests, or as soon as either thread has
					// recorded a wrong answer.
					for (int n = 0; n < 150 && wrong.isEmpty(); n++) {
						try {
							String answer = WebXml.struts(sessions[i], paths[i], "method", "ajaxSelect").getContentAsString();
							// ajaxSelect answers a JSON array; any other answer, such as an error
							// object, is recorded with its path.
							if (!answer.startsWith("[")) {
								wrong.add(paths[i] + " " + answer);
							}
						} catch (Exception e) {
							wrong.add(paths[i] + " " + e);
						}
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			// Each join waits at most 60 seconds; the list is then checked as it stands.
			thread.join(60000);
		}
		// Comparing with an empty list prints every recorded path and answer when the test fails.
		assertEquals(Collections.emptyList(), wrong);
	}
}
