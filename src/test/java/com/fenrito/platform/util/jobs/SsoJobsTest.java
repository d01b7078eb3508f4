/*
 * Tests logging in and single sign-on against the running application context. Users are inserted
 * directly into the RMS tables, with an MD5 login password and a DES-encrypted iKey password. They
 * then log in through WebXml.struts, the online-user timer, a SOAP endpoint that @Before publishes
 * once on a free local port, the SSO client filter talking to a CAS server on localhost:9300, and
 * the RMS sync servlet. The endpoint lives in static fields shared by all tests and is stopped in
 * @AfterClass. The filter test rewrites the SSO config so the client reaches that endpoint.
 */
package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.util.filter.ActionHelperFilter;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.onlineuser.SystemOnlineUserLoader;
import com.fenrito.platform.util.security.DesHelper;
import com.fenrito.platform.util.security.HmacMD5;
import com.fenrito.platform.util.sso.client.SSOServerProxy;
import com.fenrito.platform.util.sso.client.filter.SSOFilter;
import com.fenrito.platform.util.sso.client.jws.AuthenticationServerUser;
import com.fenrito.platform.util.sso.server.AuthenticationServerFacade;
import com.fenrito.platform.util.sso.server.RMSSyncServlet;

/**
 * 001 util jobs of logging in (iKey, online users) and single sign-on (client filter
 * against the CAS stand-in on localhost:9300, the SOAP server, the RMS sync servlet).
 */
public class SsoJobsTest extends AppContextTestSupport {

	private static final String SSO_CONFIG = "/WEB-INF/config/sso/fenrito-sso-config.xml";
	/** The SSO SOAP server of web.xml's /sso/service, published by the test on a free localhost port. */
	private static String service;
	private static Endpoint endpoint;
	private JdbcTemplate jdbc;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void start() throws Exception {
		jdbc = new JdbcTemplate(dataSource);
		WebXml.start();
		if (service == null) {
			// Binding port 0 makes the system pick a free port. The socket is closed again so that
			// Endpoint.publish can bind that same port.
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			service = "http://localhost:" + port + "/sso/service";
			endpoint = Endpoint.publish(service, new AuthenticationServerFacade());
		}
	}

	@AfterClass
	public static void stop() {
		if (endpoint != null) {
			endpoint.stop();
		}
	}

	/** A user with login password {@code password}; with an activated iKey whose password is the same. */
	private String user(String password) {
		// The id is "SSO" plus nanoTime mod 100000000 in base 36, upper-cased. For example,
		// 12345678 gives "SSO7CLZI". The value is below 36^6, so the suffix has at most six
		// characters.
		String id = "SSO" + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();
		jdbc.update("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, YHMM, BMBH, ORGID, SFYX, CWCS) VALUES (?, ?, ?, MD5(?), '1001', '1001', '1', 0)",
				id, id, id, password);
		// The iKey password is stored DES-encrypted with DesHelper, beside the MD5 login password
		// set just above.
		jdbc.update("INSERT INTO T_ADMIN_RMS_IKEY (YHID, IKEYMM, IKEYSFYX) VALUES (?, ?, '1')", id, new DesHelper().encryptString(password));
		return id;
	}

	/** The key's digest and PIN log the user in; a digest from another key password is refused. */
	@Test
	public void utl02_ikeyLogin() throws Exception {
		String id = user("key123");
		String random = "r" + System.nanoTime();
		// The digest is computed from the key password "other", so the login fails with
		// errorcode:110. lastSession may still be null when no session was created, which is why
		// the check below guards it.
		MockHttpServletResponse wrong = WebXml.struts(new MockHttpSession(WebXml.context), "/ikeyLogin.do", "method", "loginByKey",
				"userid", id, "password", "key123", "keyRandom", random, "digestPass", new HmacMD5().generateDigest(random, "other"));
		assertTrue(wrong.getContentAsString(), wrong.getContentAsString().contains("errorcode:110"));
		assertNull(WebXml.lastSession == null ? null : WebXml.lastSession.getAttribute("helper"));

		MockHttpServletResponse pass = WebXml.struts(new MockHttpSession(WebXml.context), "/ikeyLogin.do", "method", "loginByKey",
				"userid", id, "password", "key123", "keyRandom", random, "digestPass", new HmacMD5().generateDigest(random, "key123").trim());
		assertEquals("{result:true}", pass.getContentAsString());
		assertEquals(id, ((ActionHelper) WebXml.lastSession.getAttribute("helper")).getId());
	}

	/** A key whose password is no longer the user's login password is not answered as logged in. */
	@Test
	public void utl02_ikeyLoginRefusedByHandler() throws Exception {
		String id = user("key123");
		// Only the login password is changed; the stored iKey password stays key123. The handler
		// then answers result:false and leaves no helper in the session.
		jdbc.update("UPDATE T_ADMIN_RMS_YH SET YHMM = MD5('changed') WHERE YHID = ?", id);
		String random = "r" + System.nanoTime();
		MockHttpServletResponse answer = WebXml.struts(new MockHttpSession(WebXml.context), "/ikeyLogin.do", "method", "loginByKey",
				"userid", id, "password", "key123", "keyRandom", random, "digestPass", new HmacMD5().generateDigest(random, "key123").trim());
		assertTrue(answer.getContentAsString(), answer.getContentAsString().startsWith("{result:false"));
		assertNull(WebXml.lastSession.getAttribute("helper"));
	}

	/** A login is an online user; once idle past offline.time.interval the timer logs it off. */
	@Test
	public void utl08_onlineUsersAndIdleLogOff() throws Exception {
		String id = user("pw");
		// The sleep lasts until the next whole second. If currentTimeMillis ends in 300, it sleeps
		// 700 ms.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000); // a login number is "DL" + the second of the login
		UtilJobsTest.login(new MockHttpSession(WebXml.context), id, "pw");
		String loginId = (String) WebXml.lastSession.getAttribute("SYSTEM_LOGIN_ID");
		assertTrue(SystemOnlineUserLoader.checkLoginUser(id));

		Map<?, ?> online = SystemOnlineUserLoader.getOnlineUserByYhid(id);
		((Map<String, Object>) online).put("ZHFWSJ", new Date(System.currentTimeMillis() - 3600 * 1000L));
		// The timer's Task is run once on its own thread and joined, so the check after it sees
		// the log-off and the history row written with SH_LOGOFF.
		Thread timer = new Thread(new SystemOnlineUserLoader().new Task());
		timer.start();
		timer.join();
		assertFalse(SystemOnlineUserLoader.checkLoginUser(id));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PD_SYS_HISTORY WHERE DLBH = ? AND SH_LOGID = ? AND SH_LOGOFF IS NOT NULL",
				Integer.class, loginId, id));
	}

	/** A Java client reads the signed user, its roles and menus over SOAP; an unknown user gets a fault. */
	@Test
	public void utl10_ssoSoapServer() throws Exception {
		Properties props = new Properties();
		props.setProperty("FENRITO_SSO_CLIENT_SAFE_SELF", "true");
		// The proxy reads the WSDL of the endpoint that @Before published. Unknown users come back
		// as a SOAP fault, which surfaces as WebServiceException.
		SSOServerProxy proxy = new SSOServerProxy(service + "?wsdl", props, "src/main/webapp");
		AuthenticationServerUser admin = proxy.getUserInfo("fenrito", "admin");
		assertEquals("admin", admin.getAsUserId());
		assertNotNull(admin.getDigest());
		assertTrue(proxy.findUserRoles("admin", "fenrito").getItem().stream().anyMatch(r -> "R0001".equals(r.getRoleId())));
		assertTrue(proxy.findUserMenus("admin", "fenrito").getItem().stream().anyMatch(m -> "M0201".equals(m.getMenuId())));
		try {
			proxy.getUserInfo("fenrito", "nosuch" + System.nanoTime());
			fail("an unknown user is refused");
		} catch (WebServiceException expected) {
			// the server answers with a SOAP fault
		}
	}

	/** The SSO filter sends a stranger to the CAS sign-in, takes the ticket back and logs the user on. */
	@Test
	public void utl09_ssoFilterLogsOnWithCasTicket() throws Exception {
		byte[] config = new String(Files.readAllBytes(Paths.get("src/main/webapp" + SSO_CONFIG)), StandardCharsets.UTF_8)
				.replace("8080/sso/service", service.substring("http://localhost:".length())).getBytes(StandardCharsets.UTF_8);
		MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader()) {
			@Override
			public InputStream getResourceAsStream(String path) {
				// Only the SSO config path gets the rewritten bytes; every other resource is
				// served from src/main/webapp.
				return SSO_CONFIG.equals(path) ? new ByteArrayInputStream(config) : super.getResourceAsStream(path);
			}
		};
		SSOFilter filter = new SSOFilter();
		filter.init(new MockFilterConfig(context, "ssoFilter"));
		// The shared ActionHelperFilter is initialised on the same context, because sso() chains
		// it ahead of the SSO filter.
		helperFilter.init(new MockFilterConfig(context, "actionHelperFilter"));

		MockHttpSession session = new MockHttpSession(context);
		// Without a ticket, the filter redirects to the CAS login. The service URL it encodes is
		// decoded and then sent back to CAS below.
		MockHttpServletResponse toCas = sso(filter, session, null);
		String login = toCas.getRedirectedUrl();
		assertTrue(login, login.startsWith("http://localhost:9300/cas/login?service="));
		String serviceUrl = URLDecoder.decode(login.substring(login.indexOf("service=") + 8), "UTF-8");
		// A ticket that CAS never issued sends the session back to the CAS login as well.
		assertTrue(sso(filter, session, "ST-forged").getRedirectedUrl().startsWith("http://localhost:9300/cas/login"));

		HttpURLConnection cas = (HttpURLConnection) new URL("http://localhost:9300/cas/login").openConnection();
		// Redirects are not followed, so the Location header of the CAS answer can be read, and
		// the ticket is the text after "ticket=".
		cas.setInstanceFollowRedirects(false);
		cas.setDoOutput(true);
		cas.getOutputStream().write(("username=admin&password=Admin%40123&service=" + URLEncoder.encode(serviceUrl, "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		String back = cas.getHeaderField("Location");
		String ticket = back.substring(back.indexOf("ticket=") + 7);
		// The third pass through the filter, now with the real ticket, stores the SSO user and the
		// helper in the session.
		sso(filter, session, ticket);
		assertEquals("admin", session.getAttribute("com.fenrito.platform.sso.user"));
		assertEquals("admin", ((ActionHelper) session.getAttribute("helper")).getId());
	}

	/** web.xml maps actionHelperFilter before ssoFilter (the login adapters read the request it keeps). */
	private static final ActionHelperFilter helperFilter = new ActionHelperFilter();

	private static MockHttpServletResponse sso(SSOFilter filter, MockHttpSession session, String ticket) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(session.getServletContext(), "GET", "/pages/platform/sso/index.jsp");
		request.setSession(session);
		request.setServerPort(8080);
		if (ticket != null) {
			request.addParameter("ticket", ticket);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain runs helperFilter, then the SSO filter, then an empty servlet, in the order
		// web.xml maps them. Port 8080 is set on the request.
		new MockFilterChain(new HttpServlet() {
		}, helperFilter, filter).doFilter(request, response);
		return response;
	}

	/** A listed client gets the user and department lists and single rows; another address is refused. */
	@Test
	public void utl11_rmsSyncServlet() throws Exception {
		MockServletConfig config = new MockServletConfig(WebXml.context, "rmsSync");
		// Both loopback forms, IPv4 and IPv6, are allowed. The paths map to forwards, for example
		// /departments/list/2020-01-01 forwards to departments.jsp?date=2020-01-01.
		config.addInitParameter(RMSSyncServlet.CLIENT_SERVER_LIMIT, "127.0.0.1,0:0:0:0:0:0:0:1");
		RMSSyncServlet servlet = new RMSSyncServlet();
		servlet.init(config);
		assertEquals("/pages/users.jsp", rms(servlet, "127.0.0.1", "/users/list").getForwardedUrl());
		assertEquals("/pages/departments.jsp?date=2020-01-01", rms(servlet, "127.0.0.1", "/departments/list/2020-01-01").getForwardedUrl());
		assertEquals("/pages/user.jsp?id=admin", rms(servlet, "127.0.0.1", "/users/admin").getForwardedUrl());
		// A host that is not on the list gets no forward, and the body contains "reject".
		MockHttpServletResponse refused = rms(servlet, "elsewhere.example", "/users/list");
		assertNull(refused.getForwardedUrl());
		assertTrue(refused.getContentAsString().contains("reject"));
	}

	/** The allowed-server list written with a space after each comma still lets its clients in. */
	@Test
	public void utl11_rmsSyncServletListWithSpaces() throws Exception {
		MockServletConfig config = new MockServletConfig(WebXml.context, "rmsSync");
		config.addInitParameter(RMSSyncServlet.CLIENT_SERVER_LIMIT, "10.0.0.9, 127.0.0.1");
		RMSSyncServlet servlet = new RMSSyncServlet();
		servlet.init(config);
		assertEquals("/pages/users.jsp", rms(servlet, "127.0.0.1", "/users/list").getForwardedUrl());
	}

	private static MockHttpServletResponse rms(RMSSyncServlet servlet, String client, String uri) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context, "GET", uri);
		// Only the remote host is set here, and the mock keeps its default remote address. The
		// refusal in utl11 therefore shows that the servlet checks the host against the list.
		request.setRemoteHost(client);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}
}
