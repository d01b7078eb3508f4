/*
 * Drives background features through the running program's own beans, filters and controllers, not
 * through its screens. The features are data permissions applied to queries, slow-SQL capture,
 * configured query pages, CAS sign-in, and BaseToolkit's lookups and batch insert. Tests write
 * through the inherited write()/call() helpers and check results with jdbc or service calls. Rows
 * carrying the t004 marker are removed once, after the class. The CAS test also needs a stub CAS
 * server listening on localhost:9300.
 */
package com.fenrito.platform.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fenrito.platform.cassso.interceptor.CasSsoInterceptor;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.system.monitor.filter.StatFilter;
import com.fenrito.platform.system.monitor.timertask.SystemSqlRecordTimer;
import com.fenrito.platform.system.permission.service.IDataPermissionService;
import com.fenrito.platform.util.jobs.WebXml;

/**
 * 004 jobs that run below the screens (data permissions on queries, slow SQL, configured query pages, CAS
 * sign-in) and 006's BaseToolkit, through the program's own beans, filters and controllers.
 */
public class SystemServicesJobsTest extends PlatformTestSupport {

	/**
	 * Base path of the data-permission controller, shared by the permission test and the batch
	 * test.
	 */
	private static final String PERMS = "/platform/system/permission/datapermissioncontroller/";

	/**
	 * Slow-SQL rows are matched anywhere in their text because the marker sits inside the SELECT
	 * statement, not at its start.
	 */
	@AfterClass
	public static void removeRows() {
		if (jdbc != null) {
			jdbc.update("DELETE FROM T_PLATFORM_DXQXB WHERE CLASS_NAME LIKE 't004%'");
			jdbc.update("DELETE FROM T_PLATFORM_SJQX WHERE CLASS_NAME LIKE 't004%'");
			jdbc.update("DELETE FROM T_PLATFORM_MSQL WHERE ZXSQL LIKE '%t004%'");
		}
	}

	/**
	 * The page is expected to be a map with its rows under "list". Any other shape fails here with
	 * a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Object page) {
		return (List<Map<String, Object>>) ((Map<String, Object>) page).get("list");
	}

	/** Admin is given department 01 for a business class; a paged query under that class then sees only 01's rows. */
	@Test
	public void dataPermissionsRestrictQueries() throws Exception {
		MockHttpSession admin = admin();
		String clazz = unique() + ".Biz";
		// Registers the business class first, then grants admin department 01 under it with object
		// type 1.
		assertEquals("操作成功", write(admin, PERMS + "addpermission", "CLASS_NAME", clazz, "QXMC", "t004业务", "BZ", "t").get("success"));
		assertEquals("操作成功", write(admin, PERMS + "addobjectpermission", "CLASS_NAME", clazz, "DXLX", "1",
				"addDepts", Arrays.asList("01"), "addObjects", Arrays.asList("admin")).get("success"));
		IDataPermissionService service = mvcContext.getBean(IDataPermissionService.class);
		// Before data auth is started the same query returns every department, including 00. That
		// shows the later narrowing comes from the permission and not from the data.
		List<Map<String, Object>> all = service.findAllDept(new HashMap<String, Object>(), 1, 100).getList();
		assertTrue(all.stream().anyMatch(d -> "00".equals(d.get("ZZDH"))));
		// From here the service's query is expected to be filtered on the ZZDH column for user
		// admin under this class.
		DataHelper.startDataAuth(new DataAuthVO("admin", clazz, "ZZDH", null));
		List<Map<String, Object>> granted = service.findAllDept(new HashMap<String, Object>(), 1, 100).getList();
		assertFalse(granted.isEmpty());
		// A prefix check is used, so sub-departments such as 0101 also pass, while 00 and 02 fail.
		assertTrue(granted.toString(), granted.stream().allMatch(d -> d.get("ZZDH").toString().startsWith("01")));
	}

	/** A statement slower than the Druid stat filter's limit is collected, saved by the timer and listed. */
	@Test
	public void slowSqlIsCollectedAndListed() throws Exception {
		StatFilter filter = rootBean("statFilter", StatFilter.class);
		long limit = filter.getSlowSqlMillis();
		String marker = unique();
		// The shared filter's limit is lowered to 100 ms around this one statement only. The
		// finally block restores it so other tests keep the configured value.
		filter.setSlowSqlMillis(100);
		try {
			// SLEEP(0.3) takes about 300 ms, above the 100 ms limit. The alias puts the unique
			// marker into the SQL text so the statement can be found later.
			jdbc.queryForObject("SELECT SLEEP(0.3) AS " + marker, Integer.class);
		} finally {
			filter.setSlowSqlMillis(limit);
		}
		// Runs the timer's job once by hand so the collected statement is saved without waiting
		// for a schedule.
		rootBean("SystemSqlRecordTimer", SystemSqlRecordTimer.class).run();
		String c = "/platform/system/monitor/slowsqlrecordcontroller/";
		List<Map<String, Object>> found = rows(call(admin(), c + "querySqlByCondition", "pageNum", 1, "pageSize", 5, "ZXSQL", marker));
		assertEquals(1, found.size());
		// The statement slept 0.3 s, so its recorded duration must be at least 300, read as
		// milliseconds.
		assertTrue(Long.parseLong(found.get(0).get("ZXSC").toString()) >= 300);
	}

	/** A configured query opens as its page and as HTML with its columns. */
	@Test
	public void configuredQueryPagesAreShown() throws Exception {
		MockHttpSession admin = admin();
		// The column's display name t004账号 is the text the HTML check looks for below.
		String config = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(map("targeDatatType", "sql",
				"targetData", map("select", "YHID, YHMC FROM T_ADMIN_RMS_YH", "orderBy", "YHID"), "isPageable", true,
				"isShowTitle", true, "titleName", "t004标题", "idField", "YHID", "pageSize", 10, "buttons", Arrays.asList(),
				"columns", Arrays.asList(map("name", "YHID", "displayName", "t004账号", "index", 1, "type", "string"))));
		String name = unique(), d = "/common/component/queryservice/design/controller/dynamicquerycontroller/";
		// The returned XH identifies the saved configuration for opening it and for deleting it.
		String xh = (String) write(admin, d + "saveformconfig", "MC", name, "BH", name, "LX", "list", "PZLB", config, "PZCX", "[]",
				"JB", "", "YS", "", "TBXX", "", "WBXX", "").get("XH");
		// The finally block deletes the configuration even when an assertion fails.
		try {
			String a = "/platform/component/queryservice/analysis/analysiscontroller/";
			assertView("platform/common/component/queryservice/analysis/query", page(admin, a + "showview/" + xh + "?multi=false"));
			String html = perform(get(a + "getviewhtml/" + xh).session(admin)).getContentAsString();
			assertTrue(html, html.contains("t004账号"));
		} finally {
			write(admin, d + "deldynamicqueryinfo", "XH", xh);
		}
	}

	/** CAS round trip: no user → CAS sign-in (stubs/cas), ticket validated by web.xml's CAS filter, account mapped. */
	@Test
	public void casSignInMapsTheAccount() throws Exception {
		CasSsoInterceptor cas = mvcContext.getBean(CasSsoInterceptor.class);
		MockHttpSession session = new MockHttpSession();
		String path = "/platform/home/homecontroller/defaulthomepage";
		MockHttpServletResponse toCas = new MockHttpServletResponse();
		// With no user in the session, the interceptor stops the request and redirects to CAS
		// login. The service URL it sends is built from port 8080, which request() sets.
		assertFalse(cas.preHandle(request(session, path), toCas, null));
		String service = "http://localhost:8080" + path;
		assertEquals("http://localhost:9300/cas/login?service=" + URLEncoder.encode(service, "UTF-8"), toCas.getRedirectedUrl());

		// Redirects are not followed, so the CAS stub's Location header can be read directly.
		HttpURLConnection signIn = (HttpURLConnection) new URL("http://localhost:9300/cas/login").openConnection();
		signIn.setInstanceFollowRedirects(false);
		signIn.setDoOutput(true);
		signIn.getOutputStream().write(("username=admin&password=Admin%40123&service=" + URLEncoder.encode(service, "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		// Reading the header sends the form. A successful sign-in redirects back to the service
		// URL carrying a ticket.
		String back = signIn.getHeaderField("Location");
		assertTrue(back, back.startsWith(service + "?ticket=ST-"));

		MockHttpServletRequest withTicket = request(session, path);
		// The ticket is set both in the query string and as a parameter. The offset 7 skips
		// "ticket=", so "…?ticket=ST-1" yields "ST-1".
		withTicket.setQueryString(back.substring(back.indexOf("ticket=")));
		withTicket.addParameter("ticket", back.substring(back.indexOf("ticket=") + 7));
		MockHttpServletResponse validated = new MockHttpServletResponse();
		// Uses the filter exactly as web.xml configures it. After validating the ticket, it
		// redirects back to the bare service URL.
		WebXml.filter("casValidationFilter").doFilter(withTicket, validated, new MockFilterChain());
		assertEquals(service, validated.getRedirectedUrl());
		// The same session now passes the interceptor and holds a UserVO with account admin.
		assertTrue(cas.preHandle(request(session, path), new MockHttpServletResponse(), null));
		assertEquals("admin", ((UserVO) session.getAttribute("SESSION_USER")).getXtzh());
	}

	private static MockHttpServletRequest request(MockHttpSession session, String path) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		request.setServerPort(8080);
		request.setSession(session);
		return request;
	}

	/** BaseToolkit finds beans, settings and the current request, and inserts a list in batches of 50. */
	@Test
	public void toolkitLooksUpAndInsertsInBatches() throws Exception {
		assertTrue(BaseToolkit.getBean(IDataPermissionService.class) != null);
		assertEquals("fenrito/", BaseToolkit.getSystemConfig("systemId"));
		assertNotNull(BaseToolkit.getCache());
		assertEquals(1, BaseToolkit.getTenantType());
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Binds the mock request to this thread for getRequest. The finally block unbinds it so
		// later code on the thread does not see it.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try {
			assertEquals(request, BaseToolkit.getRequest());
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		String clazz = unique() + ".Batch";
		List<String> objects = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			objects.add("t004obj" + i);
		}
		List<Integer> chunks = new ArrayList<Integer>();
		// A copy is handed to batchInsert, so objects still holds all 60 names for the write
		// below.
		Map<String, Object> data = map("addList", new ArrayList<Object>(objects));
		// The callback records each chunk's size and returns it. 60 items give chunks of 50 and
		// 10, and the returned total is 60.
		assertEquals(60, BaseToolkit.batchInsert(data, "addList", m -> {
			chunks.add(((List<?>) m.get("addList")).size());
			return chunks.get(chunks.size() - 1);
		}));
		assertEquals(Arrays.asList(50, 10), chunks);
		write(admin(), PERMS + "addobjectpermission", "CLASS_NAME", clazz, "DXLX", "1", "addDepts", Arrays.asList("01"), "addObjects", objects);
		// All 60 objects were sent in one write. Counting 60 rows shows that every one was stored
		// under the new class.
		assertEquals(60, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DXQXB WHERE CLASS_NAME = ?", Integer.class, clazz));
	}
}
