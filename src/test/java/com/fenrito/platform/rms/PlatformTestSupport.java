package com.fenrito.platform.rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.rms.user.service.impl.UserImportExcelServiceImpl;

/**
 * Fixture of the 004 tests: the contexts of {@link AppContextTestSupport}, MockMvc with the MVC context's
 * interceptors and aspect, login through the login controller (session kept), JSON calls that
 * carry the session token, users added through the user controller, and removal of what the tests add (names start
 * with {@link #MARK}) with the caches reloaded.
 */
public abstract class PlatformTestSupport extends AppContextTestSupport {

	/** Prefix of every account, name and id the tests create. */
	protected static final String MARK = "t004";
	protected static final String LOGIN = "/platform/login/logincontroller/login";
	protected static final String LOGIN_PAGE = "/platform/login/logincontroller/tologin";
	protected static final String HOME_PAGE = "/platform/home/homecontroller/defaulthomepage";
	protected static final String USERS = "/platform/rms/usercontroller/";
	private static final ObjectMapper JSON = new ObjectMapper();

	protected static JdbcTemplate jdbc;
	private static ApplicationContext root;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;
	protected MockMvc mvc;

	@Before
	public void startMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(mvcContext).build();
		jdbc = new JdbcTemplate(dataSource);
		root = mvcContext.getParent();
	}

	/** Removes what the tests added and reloads the caches that held it. */
	@AfterClass
	public static void cleanUp() {
		if (jdbc == null) {
			return;
		}
		String users = "(SELECT YHID FROM T_ADMIN_RMS_YH WHERE XTZH LIKE 't004%')";
		jdbc.update("DELETE FROM T_ADMIN_RMS_YHWT WHERE WTYHID IN " + users + " OR BWTYHID IN " + users);
		jdbc.update("DELETE FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID IN " + users + " OR JSBH IN (SELECT XH FROM T_ADMIN_RMS_JS WHERE JSMC LIKE 't004%')");
		jdbc.update("DELETE FROM T_PLATFORM_DLRZ WHERE XTZH LIKE 't004%'");
		jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE XTZH LIKE 't004%' OR YHMC LIKE 't004%'");
		String roles = "(SELECT XH FROM T_ADMIN_RMS_JS WHERE JSMC LIKE 't004%')";
		for (String table : new String[] { "T_ADMIN_RMS_JSYCDGXB", "T_ADMIN_RMS_JSYANGXB", "T_ADMIN_RMS_JSYBMJSGXB" }) {
			jdbc.update("DELETE FROM " + table + " WHERE JSXH IN " + roles);
		}
		jdbc.update("DELETE FROM T_ADMIN_RMS_JS WHERE JSMC LIKE 't004%'");
		String menus = "(SELECT XH FROM T_ADMIN_RMS_CD WHERE CDMC LIKE 't004%')";
		jdbc.update("DELETE FROM T_ADMIN_RMS_CDAN WHERE CDXH IN " + menus);
		jdbc.update("DELETE FROM T_ADMIN_RMS_BMJSYCDGXB WHERE CDBH IN " + menus + " OR BMBH IN (SELECT XH FROM T_ADMIN_RMS_ZZJG WHERE ZZJC LIKE 't004%')");
		jdbc.update("DELETE FROM T_ADMIN_RMS_BMJSYANGXB WHERE CDXH IN " + menus + " OR BMBH IN (SELECT XH FROM T_ADMIN_RMS_ZZJG WHERE ZZJC LIKE 't004%')");
		jdbc.update("DELETE FROM T_PLATFORM_CDFWJL WHERE CDMC LIKE 't004%'");
		jdbc.update("DELETE FROM T_ADMIN_RMS_CD WHERE CDMC LIKE 't004%'");
		jdbc.update("DELETE FROM T_ADMIN_RMS_ZZJG WHERE ZZJC LIKE 't004%' OR ZZQC LIKE 't004%'");
		for (String cache : new String[] { "UserCache", "DeptCache", "MenuCache", "UserMenuCache" }) {
			((CacheTemplate<?>) root.getBean(cache)).reload();
		}
		jdbc = null;
	}

	protected static String unique() {
		return MARK + Long.toString(System.nanoTime(), 36);
	}

	protected <T> T rootBean(String name, Class<T> type) {
		return mvcContext.getParent().getBean(name, type);
	}

	/** Logs in through the login controller and returns the session it set up. */
	protected MockHttpSession login(String account, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletResponse res = perform(post(LOGIN).session(session).header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0")
				.param("XTZH", account).param("YHMM", password));
		assertEquals("login of " + account + " refused", HOME_PAGE, res.getRedirectedUrl());
		assertNotNull(session.getAttribute("SESSION_TOKEN"));
		return session;
	}

	protected MockHttpSession admin() throws Exception {
		return login("admin", "Admin@123");
	}

	/** POST of a JSON body built from name/value pairs; the response body. */
	protected MockHttpServletResponse send(MockHttpSession session, String url, Object... pairs) throws Exception {
		return perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(JSON.writeValueAsString(map(pairs))));
	}

	protected MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		return result(request).getResponse();
	}

	/** Runs a request as the container hands it to the DispatcherServlet mapped to "/": servlet path = whole path. */
	protected MvcResult result(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.with(req -> {
			req.setServletPath(req.getRequestURI());
			req.setPathInfo(null);
			return req;
		})).andReturn();
	}

	protected MockHttpServletResponse page(MockHttpSession session, String url) throws Exception {
		return perform(get(url).session(session));
	}

	/** A JSON request answered with a JSON object. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> call(MockHttpSession session, String url, Object... pairs) throws Exception {
		return parse(send(session, url, pairs), Map.class);
	}

	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> list(MockHttpSession session, String url, Object... pairs) throws Exception {
		return parse(send(session, url, pairs), List.class);
	}

	/** A write request: the body carries the session token, as the pages send it. */
	protected Map<String, Object> write(MockHttpSession session, String url, Object... pairs) throws Exception {
		Object[] withToken = Arrays.copyOf(pairs, pairs.length + 2);
		withToken[pairs.length] = "token";
		withToken[pairs.length + 1] = session.getAttribute("SESSION_TOKEN");
		return call(session, url, withToken);
	}

	protected static <T> T parse(MockHttpServletResponse res, Class<T> type) throws Exception {
		assertEquals(res.getErrorMessage(), 200, res.getStatus());
		return JSON.readValue(res.getContentAsString(), type);
	}

	protected static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The request was forwarded to a JSP that exists under src/main/webapp. */
	protected static void assertView(String view, MockHttpServletResponse res) {
		String url = res.getForwardedUrl();
		assertTrue(url, url != null && url.replace("//", "/").equals("/WEB-INF/jsp/" + view + ".jsp"));
		assertTrue(url, new File("src/main/webapp", url).isFile());
	}

	/** Adds a user in department 1001 through the user controller; its id. The password is the initial one, "1". */
	protected String addUser(MockHttpSession admin, String account, String name) throws Exception {
		Map<String, Object> added = write(admin, USERS + "adduser", "XTZH", account, "YHMC", name, "BMBH", "1001", "SFYX", "1");
		assertEquals("操作成功", added.get("success"));
		return (String) added.get("YHID");
	}

	/** The name of the root department (the one without a superior), which each department of an import starts with. */
	protected static String rootDeptName() {
		return jdbc.queryForObject("SELECT ZZJC FROM T_ADMIN_RMS_ZZJG WHERE SJZZXH IS NULL OR SJZZXH = '' ORDER BY PXH LIMIT 1", String.class);
	}

	/** Imports a workbook through the excel component's import URL with the user import service and t004/userimport.json. */
	protected Map<String, Object> importUsers(MockHttpSession admin, byte[] xlsx) throws Exception {
		return parse(perform(fileUpload("/platform/common/component/excel/commonexcelcontroller/importdata")
				.file(new MockMultipartFile("file", "users.xlsx", "application/octet-stream", xlsx)).session(admin)
				.param("importExcelService", UserImportExcelServiceImpl.class.getName()).param("jsonFilePath", "t004/userimport.json")
				.param("param", "{\"timestamp\":" + System.nanoTime() + "}")), Map.class);
	}

	/** A workbook with the columns of t004/userimport.json (BMMC, YHMC, SFLD) below a header row. */
	protected static byte[] sheet(String[]... rows) throws Exception {
		try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = book.createSheet("users");
			String[][] all = new String[rows.length + 1][];
			all[0] = new String[] { "部门", "姓名", "部门角色" };
			System.arraycopy(rows, 0, all, 1, rows.length);
			for (int r = 0; r < all.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < all[r].length; c++) {
					row.createCell(c).setCellValue(all[r][c]);
				}
			}
			book.write(out);
			return out.toByteArray();
		}
	}

	/** Waits up to ten seconds for a value that the local queue or a notice writes in the background. */
	protected static <T> T eventually(Callable<T> read, T expected) throws Exception {
		T value = read.call();
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(100);
			value = read.call();
		}
		assertEquals(expected, value);
		return value;
	}
}
