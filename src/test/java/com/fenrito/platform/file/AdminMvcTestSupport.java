package com.fenrito.platform.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.sql.DataSource;

import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.common.filter.SecurityFilter;

/**
 * Fixture of the 007/009/010/012/013/014 tests: the contexts of {@link AppContextTestSupport} (shared with the other
 * tests of the build), MockMvc on the DispatcherServlet context with the filters of web.xml and the real
 * interceptors, and one session logged in as admin through the login form. Posts send the session's current token.
 */
public abstract class AdminMvcTestSupport extends AppContextTestSupport {

	protected static final String WEBAPP = "src/main/webapp";
	protected static final ObjectMapper JSON = new ObjectMapper();
	protected static MockMvc mvc;
	protected static MockHttpSession session;
	protected static JdbcTemplate jdbc;
	private static WebApplicationContext startedFor;
	/** The SESSION_TOKEN cookies the browser holds, by path (a cookie without one has its request's directory). */
	private static final Map<String, String> tokenCookies = new HashMap<String, String>();

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void startMvc() throws Exception {
		if (startedFor != mvcContext) {
			mvc = MockMvcBuilders.webAppContextSetup(mvcContext)
					.addFilters(new CharacterEncodingFilter("UTF-8", true), new SecurityFilter()).build();
			jdbc = new JdbcTemplate(dataSource);
			session = login(new MockHttpSession(mvcContext.getServletContext()));
			tokenCookies.clear();
			startedFor = mvcContext;
		}
	}

	/** POST of the login form as admin; the session then holds the user. */
	private static MockHttpSession login(MockHttpSession s) throws Exception {
		mvc.perform(MockMvcRequestBuilders.post("/platform/login/logincontroller/login").session(s).param("XTZH", "admin").param("YHMM", "Admin@123"));
		assertNotNull("admin login failed", s.getAttribute("SESSION_USER"));
		return s;
	}

	protected static MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
		MvcResult r = mvc.perform(request.session(session)).andReturn();
		Cookie cookie = r.getResponse().getCookie("SESSION_TOKEN");
		if (cookie != null) {
			String uri = r.getRequest().getRequestURI();
			tokenCookies.put(cookie.getPath() != null ? cookie.getPath() : uri.substring(0, Math.max(1, uri.lastIndexOf('/'))), cookie.getValue());
		}
		return r;
	}

	/** The token the script of the page at {@code address} sends: the SESSION_TOKEN cookie the browser shows there first (longest path). */
	protected static String pageToken(String address) {
		String page = address.replaceFirst("\\?.*", ""), path = null;
		for (String p : tokenCookies.keySet()) {
			if ((page.equals(p) || page.startsWith(p.endsWith("/") ? p : p + "/")) && (path == null || p.length() > path.length())) {
				path = p;
			}
		}
		return tokenCookies.get(path);
	}

	/** GET of a page; asserts it forwards to the JSP of the view {@code view}, which exists, and returns the model. */
	protected static Map<String, Object> page(String url, String view) throws Exception {
		MvcResult r = perform(MockMvcRequestBuilders.get(url));
		String jsp = "/WEB-INF/jsp/" + view.replaceFirst("^/", "") + ".jsp";
		assertEquals(url, jsp, r.getResponse().getForwardedUrl().replace("//", "/"));
		assertTrue(jsp, new File(WEBAPP + jsp).isFile());
		return r.getModelAndView().getModel();
	}

	/** JSON POST with the session token (unless the body has one); returns the parsed answer. */
	@SuppressWarnings("unchecked")
	protected static <T> T post(String url, Map<String, Object> body) throws Exception {
		if (!body.containsKey("token")) {
			body.put("token", session.getAttribute("SESSION_TOKEN"));
		}
		MockHttpServletResponse r = perform(MockMvcRequestBuilders.post(url)
				.contentType("application/json;charset=UTF-8").content(JSON.writeValueAsBytes(body))).getResponse();
		assertEquals(url + " " + r.getContentAsString(), 200, r.getStatus());
		String text = r.getContentAsString();
		return text.isEmpty() ? null : (T) JSON.readValue(text, Object.class);
	}

	/** The standard answer of a write that succeeded (key "success"). */
	protected static void assertSuccess(Object answer) {
		assertTrue(String.valueOf(answer), answer instanceof Map && ((Map<?, ?>) answer).containsKey("success"));
	}

	/** The standard answer of a refused write (key "fail", nothing done). */
	protected static void assertFailed(Object answer) {
		assertTrue(String.valueOf(answer), answer instanceof Map && ((Map<?, ?>) answer).containsKey("fail"));
	}

	/** The message of the exception a refused request ends in (no resolver handles it: the container shows an error page). */
	protected static String refusal(ThrowingCall call) {
		try {
			call.run();
		} catch (Exception e) {
			Throwable t = e;
			while (t.getCause() != null) {
				t = t.getCause();
			}
			return t.getMessage();
		}
		throw new AssertionError("not refused");
	}

	protected interface ThrowingCall {
		void run() throws Exception;
	}

	/** Removes the stored file at {@code path} and then its directory and up to {@code levels} parents while they are empty. */
	protected static void deleteFileAndEmptyDirs(String path, int levels) {
		File f = new File(path);
		f.delete();
		for (File dir = f.getParentFile(); levels-- > 0 && dir != null && dir.delete(); dir = dir.getParentFile()) {
			// the directory was empty and is gone; go on with its parent
		}
	}

	/** The rows of a page of results. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> rows(Object page) {
		return (List<Map<String, Object>>) ((Map<?, ?>) page).get("list");
	}

	/** The values of one column, sorted. */
	protected static List<Object> column(List<?> rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Object row : rows) {
			values.add(((Map<?, ?>) row).get(key));
		}
		values.sort(null);
		return values;
	}

	protected static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	protected static String unique() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}
}
