/*
 * Integration tests that drive the mobile server end to end against a live database. HTTP requests
 * go through one lazily created EmopServiceProvider using mock servlet objects. One test starts
 * the push server on TCP port 8484, and stop() shuts it down after the class. Other tests call
 * services, caches and the whitelist check directly. data() seeds the test user and its
 * whitelisted device before any test runs, and later tests rely on those rows. Most tests clear
 * their own rows first, so a rerun starts clean.
 */
package com.fenrito.mobile.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Types;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.mobile.server.datasync.DataSyncHelper;
import com.fenrito.mobile.server.http.HttpClientRequestLogger;
import com.fenrito.mobile.server.push.PushServerLoader;
import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.mobile.server.system.bean.PublishVersion;
import com.fenrito.mobile.server.system.resource.DataFormatMap;
import com.fenrito.mobile.server.system.resource.SystemWrwDataFormatCache;
import com.fenrito.mobile.server.system.service.MobileClientService;
import com.fenrito.mobile.server.system.service.PublishVersionService;
import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.JdbcResultSet;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;

/**
 * 001 mobile server jobs through the servlet, the push server and the services, on MariaDB.
 * Data: user MOBTEST (password 1) on the whitelisted device DEV-MOB-1.
 */
public class MobileJobsTest extends AppContextTestSupport {

	private static EmopServiceProvider servlet;
	private static PushServerLoader push;

	/**
	 * Binds every argument as VARCHAR whatever its Java type, then runs the statement through a
	 * new JdbcDAO.
	 */
	static void exec(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		new JdbcDAO().executeSQL(q);
	}

	/**
	 * Same binding as exec; the tests read the returned bean by column name and assert null when
	 * no row matches.
	 */
	static DynaBean row(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		return new JdbcDAO().getSingleRow(null, q);
	}

	@BeforeClass
	public static void data() throws Exception {
		// Runs first, so the port is already free when the push test later starts its server.
		awaitPushPort();
		// Deletes before inserting, so each run seeds the same single user row.
		exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", "MOBTEST");
		// The user id fills both YHID and XTZH, and the database's MD5 function hashes the
		// password as it is stored.
		exec("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, YHMM, BMBH, SFYX, CWCS, ORGID) VALUES (?, ?, '移动测试', MD5('1'), '1001', '1', 0, '1001')", "MOBTEST", "MOBTEST");
		// DEV-MOB-2 is cleared too, because whitelistMaintenance inserts it and an interrupted run
		// can leave it behind.
		exec("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH IN (?, ?)", "DEV-MOB-1", "DEV-MOB-2");
		// The device, SIM and user of this row are the values the gateway, login and whitelist
		// tests expect to pass.
		exec("INSERT INTO T_EMOP_KHDGLB (KHDBH, SJH, YHBH, SFYXQQ) VALUES (?, '13900000001', 'MOBTEST', '1')", "DEV-MOB-1");
		// Reloads the client cache so the checks read the rows just written.
		MobileClientCache.getInstance().reload();
	}

	/**
	 * Waits up to 70 s until the push TCP port 8484 can be bound as the push server binds it (without SO_REUSEADDR):
	 * the connections of a run that ended less than a minute ago still hold it in TIME_WAIT.
	 */
	private static void awaitPushPort() throws Exception {
		// Returns as soon as a probe bind succeeds; after 140 failed tries it returns without an
		// error.
		for (int i = 0; i < 140; i++) {
			// try-with-resources closes the probe at once, which frees the port again for the push
			// server.
			try (ServerSocket probe = new ServerSocket()) {
				probe.setReuseAddress(false);
				probe.bind(new InetSocketAddress(8484));
				return;
			} catch (IOException e) {
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stop() {
		// Only pushServerDeliversUnreadMessage sets push, so this check covers runs in which that
		// test did not start it.
		if (push != null) {
			push.onSystemStop(null);
		}
	}

	/**
	 * Creates the servlet once and reuses it for every call; the context root is the relative path
	 * src/main/webapp, so the tests must run with the project directory as the working directory.
	 */
	private static EmopServiceProvider servlet() throws Exception {
		if (servlet == null) {
			MockServletConfig cfg = new MockServletConfig(new MockServletContext("file:src/main/webapp", new FileSystemResourceLoader()));
			cfg.addInitParameter("encoding", "UTF-8");
			// Exempts QUERY_LAST_VERSION_INFO from the device check, which the gateway test relies
			// on for DEV-UNKNOWN.
			cfg.addInitParameter("IGNORE_SERVICES", "QUERY_LAST_VERSION_INFO");
			servlet = new EmopServiceProvider();
			servlet.init(cfg);
		}
		return servlet;
	}

	/**
	 * The arguments alternate name and value, so they must come in pairs.
	 */
	private static MockHttpServletResponse call(String... kv) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/EmopServiceProvider");
		for (int i = 0; i < kv.length; i += 2) {
			req.addParameter(kv[i], kv[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		// Lets response text, non-ASCII included, be read back as UTF-8 by getContentAsString.
		res.setCharacterEncoding("UTF-8");
		servlet().service(req, res);
		return res;
	}

	/**
	 * A whitelisted device reaches the configured service (a JSP forward) and the mobile page of flow QJSQ;
	 * another device is refused, except for the service of IGNORE_SERVICES.
	 */
	@Test
	public void gatewayDispatchesConfiguredServiceForWhitelistedDevice() throws Exception {
		MockHttpServletResponse ok = call("service", "QUERY_LAST_VERSION_INFO", "imei", "DEV-MOB-1", "version", "1");
		// A configured service is answered by a forward, so the test checks the forward URL rather
		// than the body.
		assertEquals("/pages/mobile/system/lastVersion.jsp", ok.getForwardedUrl());
		// An unknown device still reaches this service because IGNORE_SERVICES names it.
		assertEquals("/pages/mobile/system/lastVersion.jsp", call("service", "QUERY_LAST_VERSION_INFO", "imei", "DEV-UNKNOWN", "sim", "1", "version", "1").getForwardedUrl());
		MockHttpServletResponse refused = call("service", "DATASYNC_REQUEST", "table", "T_ADMIN_RMS_ZZJG", "imei", "DEV-UNKNOWN", "sim", "1", "version", "1");
		// A refused request is not forwarded; its body is a JSON object whose first key is MSG.
		assertNull(refused.getForwardedUrl());
		assertTrue(refused.getContentAsString().startsWith("{\"MSG\""));
		// The values of LCBH, LCSLBH, BZDYBH, BZBH and businessId appear in that order as the last
		// path segments of the forward URL.
		assertEquals("/platform/mobile/flow/qj/contentpage/QJSQ/S1/QJSQ_02/B1/X1", call("service", "WORKFLOW_BUSINESS", "imei", "DEV-MOB-1", "userid", "MOBTEST",
				"password", "1", "version", "1", "LCBH", "QJSQ", "LCSLBH", "S1", "BZDYBH", "QJSQ_02", "BZBH", "B1", "businessId", "X1").getForwardedUrl());
	}

	/** Login returns the user and the menu sync; a wrong password is refused. */
	@Test
	public void loginReturnsUserAndMenus() throws Exception {
		// The body is parsed as JSON; user holds the user row, and allMenus is present even when
		// no syncDate is sent.
		JSONObject json = JSONObject.fromObject(call("service", "SYSTEM_USER_LOGIN", "imei", "DEV-MOB-1", "userid", "MOBTEST",
				"user_login_id", "MOBTEST", "password", "1", "version", "1").getContentAsString());
		assertEquals("MOBTEST", json.getJSONObject("user").getString("YHID"));
		assertTrue(json.containsKey("allMenus"));
		// The admin login with a syncDate must return a non-empty menu list.
		json = JSONObject.fromObject(call("service", "SYSTEM_USER_LOGIN", "imei", "DEV-MOB-1", "userid", "admin", "user_login_id", "admin",
				"password", "Admin@123", "syncDate", "2000-01-01", "version", "1").getContentAsString());
		assertFalse(json.getJSONArray("allMenus").isEmpty());
		// A wrong password is answered with the plain body 404, not with a JSON object.
		assertEquals("404", call("service", "SYSTEM_USER_LOGIN", "imei", "DEV-MOB-1", "userid", "MOBTEST",
				"user_login_id", "MOBTEST", "password", "x", "version", "1").getContentAsString());
	}

	/** The menus the login syncs carry their change times as stored, an hour of the afternoon included. */
	@Test
	public void menuSyncKeepsChangeTimes() throws Exception {
		// The nanoTime suffix makes the menu key unique on each run, so no earlier cleanup is
		// needed.
		String xh = "t005" + System.nanoTime();
		// The hour is past 12, so a 12-hour rendering would fail the exact match below.
		exec("INSERT INTO T_ADMIN_RMS_CD (XH, CDMC, SSXT, SFYX, CJSJ, XGSJ) VALUES (?, 't005', '8', '0', '2026-01-02 15:04:05', '2026-01-02 15:04:05')", xh);
		try {
			JSONArray menus = JSONObject.fromObject(call("service", "SYSTEM_USER_LOGIN", "imei", "DEV-MOB-1", "userid", "admin", "user_login_id", "admin",
					"password", "Admin@123", "syncDate", "2000-01-01", "version", "1").getContentAsString()).getJSONArray("allMenus");
			int found = 0;
			for (Object menu : menus) {
				// Finds the menu by its unique key anywhere in its JSON text.
				if (menu.toString().contains(xh)) {
					// The time must appear quoted, as a JSON string, exactly as it was inserted.
					assertTrue(menu.toString(), menu.toString().contains("\"2026-01-02 15:04:05\""));
					found++;
				}
			}
			// Exactly one menu must carry the key, so a duplicated menu also fails.
			assertEquals(1, found);
		} finally {
			// Link rows are deleted before the menu row they point to.
			exec("DELETE FROM T_ADMIN_RMS_YHCDLSGXB WHERE CDBH = ?", xh);
			exec("DELETE FROM T_ADMIN_RMS_CD WHERE XH = ?", xh);
		}
	}

	/** The whitelist rule: device or SIM (B|S), and device with its own SIM (B+S). */
	@Test
	public void whitelistRules() {
		// An empty result means the check passed; any non-empty string means it failed.
		assertEquals("", MobileClientCheck.checkByType("DEV-MOB-1", "MOBTEST", null, "B|S", "false"));
		// Under B|S, the seeded SIM alone passes when no device is given.
		assertEquals("", MobileClientCheck.checkByType(null, "MOBTEST", "13900000001", "B|S", "false"));
		assertEquals("", MobileClientCheck.checkByType("DEV-MOB-1", "MOBTEST", "13900000001", "B+S", "false"));
		// Under B+S, a SIM other than the one stored for the device fails.
		assertFalse(MobileClientCheck.checkByType("DEV-MOB-1", "MOBTEST", "13900000009", "B+S", "false").isEmpty());
		// With the rule type FALSE, the answer here is the string TRUE for arbitrary ids.
		assertEquals("TRUE", MobileClientCheck.checkByType("X", "Y", "Z", "FALSE", "false"));
	}

	/** Device and user (B&U) refuses a user that no whitelist record names. */
	@Test
	public void deviceAndUserRuleNeedsListedUser() {
		assertEquals("", MobileClientCheck.checkByType("DEV-MOB-1", "MOBTEST", null, "B&U", "false"));
		// No whitelist record names NOBODY, so B&U refuses it even on a whitelisted device.
		assertFalse(MobileClientCheck.checkByType("DEV-MOB-1", "NOBODY", null, "B&U", "false").isEmpty());
	}

	/** A sync request goes to the table's provider, which writes the data-sync blocks. */
	@Test
	public void dataSyncGoesToTableProvider() throws Exception {
		// The table parameter picks the provider, which shows up as the JSP the request is
		// forwarded to.
		assertEquals("/pages/mobile/datasync/organization.jsp", call("service", "DATASYNC_REQUEST", "table", "T_ADMIN_RMS_ZZJG",
				"imei", "DEV-MOB-1", "userid", "MOBTEST", "password", "1", "version", "1").getForwardedUrl());
		// The result set is released in finally, whatever the assertions do.
		JdbcResultSet rs = new JdbcDAO().loadListValue(null, new NamedQueryHelper("SELECT ZZBH, ZZJC FROM T_ADMIN_RMS_ZZJG ORDER BY PXH"));
		try {
			DataSyncHelper helper = new DataSyncHelper("T_ADMIN_RMS_ZZJG");
			helper.setJdbcResultSet(rs);
			helper.addField("ZZBH", true);
			helper.addField("ZZJC");
			// A positive count requires the organisation table to hold rows.
			assertTrue(helper.calculate() > 0);
			String block = helper.render();
			// The rendered block names the table and each added field in tags.
			assertTrue(block.contains("<table>T_ADMIN_RMS_ZZJG</table>") && block.contains("<data-field field=\"ZZBH\">"));
		} finally {
			rs.release();
		}
	}

	/** Offline SQL records are executed and logged; an empty record is reported as failed. */
	@Test
	public void offlineCommitExecutesAndLogs() throws Exception {
		// Creates the target table only on the first run; later runs just empty it.
		exec("CREATE TABLE IF NOT EXISTS T_TEST_MOB_COMMIT (ID VARCHAR(32) PRIMARY KEY, NR VARCHAR(100))");
		exec("DELETE FROM T_TEST_MOB_COMMIT");
		// Queue rows for both uuids are cleared, so the count of 2 below counts only this run's
		// entries.
		exec("DELETE FROM T_EMOP_COMMIT_QUEUE WHERE SBUUID IN ('mob-u1', 'mob-u2')");
		// The first item carries an INSERT in CDATA; the second has no body and is the one
		// expected to fail.
		String xml = "<commit><item uuid=\"mob-u1\" type=\"SQL\" table=\"T_TEST_MOB_COMMIT\" user=\"MOBTEST\" cjsj=\"20201231235959\">"
				+ "<![CDATA[INSERT INTO T_TEST_MOB_COMMIT (ID, NR) VALUES ('1', '离线')]]></item>"
				+ "<item uuid=\"mob-u2\" type=\"SQL\" table=\"T_TEST_MOB_COMMIT\" user=\"MOBTEST\" cjsj=\"20201231235959\"></item></commit>";
		JSONArray result = JSONArray.fromObject(call("service", "DATASYNC_COMMIT_DATA", "imei", "DEV-MOB-1", "userid", "MOBTEST",
				"password", "1", "version", "1", "commitData", xml).getContentAsString());
		// Results come back in item order, one JSON object per item.
		assertEquals("true", result.getJSONObject(0).getString("result"));
		assertEquals("false", result.getJSONObject(1).getString("result"));
		assertEquals("离线", row("SELECT NR FROM T_TEST_MOB_COMMIT WHERE ID = '1'").get("NR"));
		// Both items are recorded in the queue, including the failed one.
		assertEquals(2, new JdbcDAO().getListValue(null, new QueryHelper("SELECT XH FROM T_EMOP_COMMIT_QUEUE WHERE SBUUID IN ('mob-u1', 'mob-u2')")).size());
	}

	/** An indented commit, with a line break before the CDATA of its item, is executed. */
	@Test
	public void offlineCommitReadsIndentedItem() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TEST_MOB_COMMIT (ID VARCHAR(32) PRIMARY KEY, NR VARCHAR(100))");
		exec("DELETE FROM T_TEST_MOB_COMMIT WHERE ID = '2'");
		exec("DELETE FROM T_EMOP_COMMIT_QUEUE WHERE SBUUID = 'mob-u3'");
		// Newlines and indentation surround the CDATA, and the reader must look past that
		// whitespace to find the SQL.
		String xml = "<commit>\n  <item uuid=\"mob-u3\" type=\"SQL\" table=\"T_TEST_MOB_COMMIT\" user=\"MOBTEST\" cjsj=\"20201231235959\">\n"
				+ "    <![CDATA[INSERT INTO T_TEST_MOB_COMMIT (ID, NR) VALUES ('2', '缩进')]]>\n  </item>\n</commit>";
		JSONArray result = JSONArray.fromObject(call("service", "DATASYNC_COMMIT_DATA", "imei", "DEV-MOB-1", "userid", "MOBTEST",
				"password", "1", "version", "1", "commitData", xml).getContentAsString());
		assertEquals("true", result.getJSONObject(0).getString("result"));
		assertEquals("缩进", row("SELECT NR FROM T_TEST_MOB_COMMIT WHERE ID = '2'").get("NR"));
	}

	/** Requests are logged and written to T_EMOP_QQJLB. */
	@Test
	public void requestsAreLogged() throws Exception {
		exec("DELETE FROM T_EMOP_QQJLB WHERE KHDBH = ?", "DEV-MOB-1");
		call("service", "QUERY_LAST_VERSION_INFO", "imei", "DEV-MOB-1", "version", "1");
		// Writes the request log to the table explicitly before the count is read.
		HttpClientRequestLogger.getIntance().saveLogToDb();
		// COUNT is read through Number, so the cast does not depend on the exact numeric type the
		// driver returns.
		assertTrue(((Number) row("SELECT COUNT(*) N FROM T_EMOP_QQJLB WHERE KHDBH = ? AND FWMC = 'QUERY_LAST_VERSION_INFO'", "DEV-MOB-1").get("N")).intValue() > 0);
	}

	/** A device logs in over TCP, receives its unread message and acknowledges it; an unknown device is answered DU. */
	@Test(timeout = 60000)
	public void pushServerDeliversUnreadMessage() throws Exception {
		exec("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE YHXH = ?", "MOBTEST");
		exec("DELETE FROM T_ADMIN_MSG_CONTENT WHERE XH = ?", "MOB-C1");
		exec("INSERT INTO T_ADMIN_MSG_CONTENT (XH, XXBT, XXNR, XXLB, FBSJ, FSR) VALUES (?, '标题', '推送内容', 'TEST', NOW(), 'admin')", "MOB-C1");
		// The link row starts unread, with SFYD '0'; the acknowledgement below must turn it to
		// '1'.
		exec("INSERT INTO T_ADMIN_MSG_USER_GXB (XH, YHXH, XXXH, SFYD, SFFS, SFJZ) VALUES (?, ?, ?, '0', '0', '0')", "MOB-G1", "MOBTEST", "MOB-C1");
		// Kept in the static field, so stop() shuts the server down after the class even if an
		// assertion fails.
		push = new PushServerLoader();
		push.onSystemStart(null);
		try (Socket s = new Socket("localhost", 8484)) {
			// The short timeout makes a missing DU answer fail quickly instead of blocking.
			s.setSoTimeout(5000);
			// Each message is one JSON line; this login names a device that is not on the
			// whitelist.
			send(s, "{\"cmd\":\"LG\",\"did\":\"DEV-UNKNOWN\",\"u\":\"MOBTEST\",\"p\":\"1\"}");
			assertTrue(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine().contains("\"DU\""));
		}
		try (Socket s = new Socket("localhost", 8484)) {
			// The longer timeout allows for other lines arriving before SPM, and it stays within
			// the 60-second test timeout.
			s.setSoTimeout(40000);
			send(s, "{\"cmd\":\"LG\",\"did\":\"DEV-MOB-1\",\"u\":\"MOBTEST\",\"p\":\"1\"}");
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// The first line after a valid login must contain LS.
			assertTrue(in.readLine().contains("\"LS\""));
			String line;
			// Reads until a line contains SPM or the stream ends.
			while ((line = in.readLine()) != null && !line.contains("\"SPM\"")) {
				// online people and other notices
			}
			JSONObject spm = JSONObject.fromObject(line);
			// xh carries the key of the link row, MOB-G1, not the content key MOB-C1.
			assertEquals("MOB-G1", spm.getString("xh"));
			assertEquals("推送内容", spm.getString("xxnr"));
			// RS acknowledges the message by that same link key.
			send(s, "{\"cmd\":\"RS\",\"xh\":\"MOB-G1\"}");
			// Gives the server a second to record the read flag before the row is checked.
			Thread.sleep(1000);
			assertEquals("1", row("SELECT SFYD FROM T_ADMIN_MSG_USER_GXB WHERE XH = ?", "MOB-G1").get("SFYD"));
		}
	}

	private static void send(Socket s, String line) throws Exception {
		// The writer is left open, because closing it would close the socket's stream; the
		// caller's try closes the socket.
		Writer w = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
		// Each message ends with a newline.
		w.write(line + "\n");
		w.flush();
	}

	/** A published version is stored and read back. */
	@Test
	public void publishVersionIsStored() {
		PublishVersionService service = new PublishVersionService();
		PublishVersion pv = new PublishVersion();
		pv.setXh("20200101000001");
		// The fixed key is deleted first, so the insert can be repeated on every run.
		exec("DELETE FROM T_EMOP_FBBBXX WHERE XH = ?", pv.getXh());
		pv.setBbmc("移动客户端");
		pv.setBbh("2.0.1");
		pv.setXzcs(0);
		// asAdmin registers admin as the acting user with the auditor before the service writes.
		asAdmin();
		service.insert(pv);
		PublishVersion query = new PublishVersion();
		query.setXh("20200101000001");
		// selected returns the bean found by key, which is cast from its general return type.
		assertEquals("2.0.1", ((PublishVersion) service.selected(query)).getBbh());
	}

	/** A device is added to and removed from the whitelist, which the device check sees at once. */
	@Test
	public void whitelistMaintenance() {
		asAdmin();
		MobileClientService service = new MobileClientService();
		MobileClient mc = new MobileClient();
		mc.setKhdbh("DEV-MOB-2");
		mc.setYhbh("MOBTEST");
		mc.setSjh("13900000002");
		service.insert(mc);
		MobileClient query = new MobileClient();
		query.setKhdbh("DEV-MOB-2");
		assertEquals("MOBTEST", ((MobileClient) service.selected(query)).getYhbh());
		// The new device passes loginCheck right after insert, with no cache reload, and fails it
		// right after delete.
		assertEquals("", MobileClientCheck.loginCheck("DEV-MOB-2", "MOBTEST", null));
		service.delete(query);
		assertNull(row("SELECT KHDBH FROM T_EMOP_KHDGLB WHERE KHDBH = ?", "DEV-MOB-2"));
		assertFalse(MobileClientCheck.loginCheck("DEV-MOB-2", "MOBTEST", null).isEmpty());
	}

	/** A client login record is added, changed, read and removed by its device on its screen. */
	@Test
	public void clientLoginLogMaintenance() throws Exception {
		// Each changing request except delete carries the Struts token taken from a page rendered
		// just before it.
		String screen = "/mobile/system/clientLoginLog.do", token = "org.apache.struts.taglib.html.TOKEN";
		exec("DELETE FROM T_EMOP_KHDLDJL WHERE KHDBH = ?", "DEV-MOB-3");
		MockHttpSession admin = WebXml.login("admin", "Admin@123");
		// The insert uses the token from the init page, rendered just before.
		WebXml.struts(admin, screen, "method", "insert", "bean.khdbh", "DEV-MOB-3", "bean.sjhm", "13900000003", token,
				WebXml.token(WebXml.strutsPage(admin, screen, "method", "init")));
		String shown = WebXml.strutsPage(admin, screen, "method", "selected", "bean.khdbh", "DEV-MOB-3");
		// The update reuses the token from the selected page shown just before it.
		WebXml.struts(admin, screen, "method", "update", "bean.khdbh", "DEV-MOB-3", "bean.sjhm", "13900000004", token, WebXml.token(shown));
		shown = WebXml.strutsPage(admin, screen, "method", "selected", "bean.khdbh", "DEV-MOB-3");
		// Checks the rendered form field, so the stored value must come back to the screen.
		assertTrue(shown, shown.contains("name=\"bean.sjhm\" value=\"13900000004\""));
		WebXml.struts(admin, screen, "method", "delete", "bean.khdbh", "DEV-MOB-3");
		assertNull(row("SELECT KHDBH FROM T_EMOP_KHDLDJL WHERE KHDBH = ?", "DEV-MOB-3"));
	}

	/** Pollutant formats are loaded and applied (precision, unit, over-limit mark). */
	@Test
	public void pollutantFormats() throws Exception {
		// REPLACE rewrites the W01018 format row whatever was stored before. The expected results
		// follow from it: 12.345 shows to two places with unit mg/L, and 120, above the MAX of
		// 100, shows in red.
		exec("REPLACE INTO T_EMOP_SJGS (DM, DMMC, HJYSLX, YXWS, JDWS, DW, AUNIT, MAX, MIN) VALUES ('W01018', '化学需氧量', 'WATER', 6, 2, 'mg/L', 'kg', '100', NULL)");
		// loader is private, so the test reaches it by reflection to fill the cache.
		Method loader = SystemWrwDataFormatCache.class.getDeclaredMethod("loader");
		loader.setAccessible(true);
		loader.invoke(new SystemWrwDataFormatCache());
		DataFormatMap<String, String> map = new DataFormatMap<String, String>();
		// Keys are a code or name, then #, then the value. The lower-case code still finds W01018,
		// and only the key ending in U gets the unit appended.
		assertEquals("12.35(mg/L)", map.get("w01018#12.345U"));
		assertEquals("<font color=\"red\">120.00</font>", map.get("化学需氧量#120"));
	}

	private static void asAdmin() {
		ActionHelper helper = new ActionHelper();
		// Loads admin's permissions into an ActionHelper and registers that helper with the
		// auditor.
		helper.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
	}
}
