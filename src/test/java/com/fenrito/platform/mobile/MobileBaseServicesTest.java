/*
 * Drives the app's base services as the admin's device, mostly through /invoke calls made by
 * inherited helpers, and checks their effects directly in the database through jdbc. Each test
 * builds its keys from "t005" plus unique(), so rows of other runs don't collide, and deletes what
 * it wrote in a finally block. Some tests also write or check files on disk. Others change device
 * rows and then reload MobileClientCache, so the cache and the table agree again.
 */
package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.mobile.server.MobileClientCheck;

/** 005 base services of the app through POST /invoke (and the file servlets of the app), as admin's device. */
public class MobileBaseServicesTest extends MobileTestSupport {

	/** A file is uploaded, listed, downloaded (also by FILE_DOWNLOAD) and deleted (row and stored file). */
	@Test
	public void uploadListDownloadDeleteFile() throws Exception {
		String name = "t005" + unique() + ".txt";
		// The upload goes straight to the file servlet through mvc rather than through /invoke.
		// APPBH and WDSX travel as form fields beside the multipart file, and the JSON answer is
		// parsed into a map.
		Map<?, ?> up = JSON.readValue(mvc.perform(MockMvcRequestBuilders.fileUpload("/webapp/uploadFile")
				.file(new MockMultipartFile("file", name, "text/plain", "t005 file".getBytes())).param("APPBH", "t005" + unique())
				.param("WDSX", "UPLOAD_DEMO")).andReturn().getResponse().getContentAsString(), Map.class);
		assertEquals(String.valueOf(up), "success", up.get("result"));
		// The row is found by the unique file name; queryForObject throws if there is no match or
		// more than one.
		String wjid = jdbc.queryForObject("SELECT WJID FROM T_PLATFORM_WJ_WJXX WHERE WJMC = ?", String.class, name);
		assertTrue(String.valueOf(ok("QUERY_DEMOUPLOAD_LIST", "searchKey", name).get("data_array")).contains(wjid));
		assertEquals("t005 file", mvc.perform(MockMvcRequestBuilders.get("/webapp/downloadFile").param("wdbh", wjid))
				.andReturn().getResponse().getContentAsString());
		// FILE_DOWNLOAD answers the content in its "text" entry. startsWith is used, so content
		// after the stored bytes does not fail the check.
		assertTrue(String.valueOf(invoke("FILE_DOWNLOAD", "wdbh", wjid).get("text")).startsWith("t005 file"));
		// The stored path is the configured store location joined directly to the row's MLSY, with
		// no separator added between them.
		String stored = jdbc.queryForObject("SELECT PZZ FROM T_PLATFORM_XTPZ WHERE PZKEY = 'bd.sys.platform.config.systemConfig.file.storeLocation'",
				String.class) + jdbc.queryForObject("SELECT MLSY FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?", String.class, wjid);
		assertTrue(stored, new File(stored).isFile());
		ok("DELETE_FILE", "WDBH", wjid);
		assertFalse(new File(stored).exists());
		// Once the file is gone, its parent folder is removed too. File.delete only removes an
		// empty folder, so other files there stay.
		new File(stored).getParentFile().delete();
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?", Integer.class, wjid));
	}

	/** A page file (.jsp) uploaded to the project path is refused and not written into the web root. */
	@Test
	public void uploadToProjectPathRefusesPageFile() throws Exception {
		String appbh = "t005" + unique();
		// dir is where a project upload for this APPBH would land under the web root; it is used
		// only to check and to clean up.
		File dir = new File(WEBAPP + "/UPLOAD_FILE/WEBAPP/" + appbh);
		try {
			Map<?, ?> up = JSON.readValue(mvc.perform(MockMvcRequestBuilders.fileUpload("/webapp/uploadFile")
					.file(new MockMultipartFile("file", appbh + ".jsp", "text/plain", "t005 file".getBytes())).param("APPBH", appbh)
					.param("isSaveProject", "true")).andReturn().getResponse().getContentAsString(), Map.class);
			assertEquals(String.valueOf(up), "fail", up.get("result"));
			// The refusal is checked twice: the answer says "fail", and no .jsp exists under dir.
			assertFalse(new File(dir, appbh + ".jsp").exists());
		} finally {
			// Cleanup runs whatever the outcome, removing any file and row that an accepted upload
			// would have left.
			deleteFileAndEmptyDirs(new File(dir, appbh + ".jsp").getPath(), 3);
			jdbc.update("DELETE FROM T_PLATFORM_WJ_WJXX WHERE YWSJID = ?", appbh);
		}
	}

	/** The cache fingerprints, code table, departments, users, contacts and address book answer. */
	@Test
	public void referenceData() throws Exception {
		// Each check searches the string form of an answer entry. For example, "YHID=admin" is how
		// a map entry YHID holding admin prints, so these checks rely on the entries being maps.
		assertTrue(String.valueOf(ok("IS_UPDATE_CACHE", "isCacheHylx", "true", "isCacheXzqh", "true").get("data_json")).contains("yhUpdateFlag="));
		assertTrue(String.valueOf(ok("SEARCH_GGDMZ").get("data_object")).contains("KIT_FEEDBACK_STATUS"));
		assertTrue(String.valueOf(ok("SEARCH_BMXX").get("data_array")).contains("ZZBH=1001"));
		assertTrue(String.valueOf(ok("SEARCH_YHXX").get("data_array")).contains("YHID=admin"));
		assertTrue(String.valueOf(ok("SEARCH_CONTACT_LIST").get("data_array")).contains("YHID=admin"));
		assertTrue(String.valueOf(ok("QUEYR_ORG_DEPT").get("data_json")).contains("YHID=admin"));
		// SEARCH_HYLX and SEARCH_XZQH are only called; nothing in their answers is checked.
		ok("SEARCH_HYLX");
		ok("SEARCH_XZQH");
	}

	/** A device applies for the whitelist (with its user's name and department; checked at once), the push client id is stored, a message is queued for push. */
	@Test
	public void accountAndDeviceSelfService() throws Exception {
		String device = "t005" + unique(), client = "t005" + unique(), title = "t005" + unique();
		try {
			// a device not yet on the list applies at the service's own URL
			assertEquals("0", json("/mobile/base/saveBmdsqxx", map("os", "Android", "imei", device, "yhid", "admin", "pwd", "Admin@123", "sjh", SIM)).get("status_code"));
			// The new T_EMOP_KHDGLB row carries YHBH, YHMC and BMBH joined by slashes, compared
			// here with admin's values.
			assertEquals("admin/系统管理员/1001", jdbc.queryForObject("SELECT CONCAT(YHBH,'/',YHMC,'/',BMBH) FROM T_EMOP_KHDGLB WHERE KHDBH = ?", String.class, device));
			// An empty answer from MobileClientCheck.loginCheck is taken to mean the new device is
			// accepted straight away.
			assertEquals("", MobileClientCheck.loginCheck(device, "admin", "0" + device));
			// A wrong password gives status_code "1", shown here for a different device key.
			assertEquals("1", json("/mobile/base/saveBmdsqxx", map("imei", device + "x", "yhid", "admin", "pwd", "wrong")).get("status_code"));
			ok("PROCESS_USER_CLIENTID", "clientId", client, "os", "Android");
			assertEquals("admin", jdbc.queryForObject("SELECT YHID FROM T_EMOP_USER_CLIENTID WHERE CLIENTID = ?", String.class, client));
			ok("PUSH_MESSAGE", "title", title, "content", "t005", "users", "admin");
			// The queued message is found by joining its content row to the user relation on XXXH
			// = XH.
			assertEquals("admin", jdbc.queryForObject("SELECT G.YHXH FROM T_ADMIN_MSG_CONTENT C JOIN T_ADMIN_MSG_USER_GXB G ON G.XXXH = C.XH WHERE C.XXBT = ?",
					String.class, title));
		} finally {
			jdbc.update("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH = ?", device);
			// The reload comes after the row delete, so the cache no longer holds the test device.
			MobileClientCache.getInstance().reload();
			jdbc.update("DELETE FROM T_EMOP_USER_CLIENTID WHERE CLIENTID = ?", client);
			jdbc.update("DELETE G FROM T_ADMIN_MSG_USER_GXB G JOIN T_ADMIN_MSG_CONTENT C ON G.XXXH = C.XH WHERE C.XXBT = ?", title);
			jdbc.update("DELETE FROM T_ADMIN_MSG_CONTENT WHERE XXBT = ?", title);
		}
	}

	/** A user changes his password on the phone and then logs in with the new one; a wrong old password is refused. */
	@Test
	public void modifyPassword() throws Exception {
		// substring(0, 8) keeps the user id at 12 characters with the "t005" prefix.
		String user = "t005" + unique().substring(0, 8), device = "t005" + unique();
		// The user is inserted directly with YHMM set to MySQL's MD5 of the old password and CWCS
		// at 0. The next insert ties the device to this user.
		jdbc.update("INSERT INTO T_ADMIN_RMS_YH(YHID,XTZH,YHMC,YHMM,BMBH,SFYX,CWCS,ORGID) VALUES(?,?,'t005',MD5('Old@12345'),'1001','1',0,'1001')", user, user);
		jdbc.update("INSERT INTO T_EMOP_KHDGLB(KHDBH,SJH,YHBH,SFYXQQ) VALUES(?,?,?,'1')", device, SIM, user);
		// The cache is reloaded for this one device before any login, so the new device row is
		// taken into MobileClientCache.
		MobileClientCache.getInstance().reload(device);
		try {
			Map<String, Object> login = map("userid", user, "password", "Old@12345", "imei", device, "sim", SIM);
			// The call map is built once and reused. Its token comes from a /mobileLogin with the
			// old password, and only oldpass changes between the two attempts.
			Map<String, Object> call = map("service", "MODIFY_PASS", "userid", user, "imei", device, "sim", SIM, "version", "1",
					"jwtToken", json("/mobileLogin", login).get("jwtToken"), "oldpass", "wrong", "newpass", "New@12345");
			// A wrong old password is answered "-1"; the correct one then gives "0".
			assertEquals("-1", json("/invoke", call).get("status_code"));
			call.put("oldpass", "Old@12345");
			assertEquals("0", json("/invoke", call).get("status_code"));
			login.put("password", "New@12345");
			// Logging in again with the new password shows that the change was stored.
			assertEquals("0", json("/mobileLogin", login).get("status_code"));
		} finally {
			jdbc.update("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH = ?", device);
			MobileClientCache.getInstance().reload(device);
			jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
		}
	}

	/** The newest app version is answered and its download counted. */
	@Test
	public void latestVersionAndDownloadCount() throws Exception {
		String xh = "t005" + unique();
		// BBH '99999.0' is set high so this row outranks other versions. TYPE '0' is the type
		// these tests expect for os Android.
		jdbc.update("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,XZCS,TYPE,XGSJ) VALUES(?,'t005','99999.0',0,'0',NOW())", xh);
		try {
			assertTrue(String.valueOf(ok("SEARCH_BBXX_DETAIL", "os", "Android").get("data_json")).contains(xh));
			ok("RECORD_UPDATE", "versionXH", xh);
			// XZCS starts at 0, so one RECORD_UPDATE leaves it at 1.
			assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT XZCS FROM T_EMOP_FBBBXX WHERE XH = ?", Integer.class, xh));
		} finally {
			jdbc.update("DELETE FROM T_EMOP_FBBBXX WHERE XH = ?", xh);
		}
	}

	/** The newest version of the client's own platform is answered while the other platform has a newer one. */
	@Test
	public void latestVersionOfTheClientsPlatform() throws Exception {
		String android = "t005" + unique(), ios = "t005" + unique();
		jdbc.update("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,XZCS,TYPE,XGSJ) VALUES(?,'t005','99998.0',0,'0',NOW())", android);
		// The TYPE '2' row has the higher BBH (99999.0 against 99998.0). Finding the TYPE '0' row
		// therefore shows the answer is filtered by platform, not just picked by the highest
		// number.
		jdbc.update("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,XZCS,TYPE,XGSJ) VALUES(?,'t005','99999.0',0,'2',NOW())", ios);
		try {
			assertTrue(String.valueOf(ok("SEARCH_BBXX_DETAIL", "os", "Android").get("data_json")).contains(android));
		} finally {
			jdbc.update("DELETE FROM T_EMOP_FBBBXX WHERE XH IN (?, ?)", android, ios);
		}
	}

	/** My own tiles are saved and come back on the home screen with the to-do count. */
	@Test
	public void homeTilesAndTodoCount() throws Exception {
		String app = "t005" + unique();
		// The app row has YYSQ 'ALL' and SFYX '1', so it can appear among admin's apps.
		jdbc.update("INSERT INTO T_EMOP_YYGL(XH,YYMC,YYSQ,SFYX,PXH) VALUES(?,'t005','ALL','1',1)", app);
		try {
			ok("SAVE_DZAPP", "appIds", app);
			Map<String, Object> home = ok("SEARCH_INDEXAPP");
			assertTrue(String.valueOf(home.get("myApps_array")).contains(app));
			assertTrue(String.valueOf(home.get("myDzApps_array")).contains(app));
			// Only the presence of DBNUM= is checked, not its value.
			assertTrue(String.valueOf(ok("INDEX_COUNT_INIT").get("data_json")).contains("DBNUM="));
		} finally {
			// Rows that SAVE_DZAPP wrote in T_EMOP_YHYYDZB are removed before the app row they
			// refer to.
			jdbc.update("DELETE FROM T_EMOP_YHYYDZB WHERE YYXH = ?", app);
			jdbc.update("DELETE FROM T_EMOP_YYGL WHERE XH = ?", app);
		}
	}

	/** A query designed in 004 is found by its name and run from the app. */
	@Test
	public void configuredQuery() throws Exception {
		// The config is a JSON query definition over T_ADMIN_RMS_YH, with page size 10 and a
		// single column YHID. Its keys are spelled as the designer reads them, e.g.
		// "targeDatatType".
		String config = JSON.writeValueAsString(map("targeDatatType", "sql", "targetData", map("select", "YHID, YHMC FROM T_ADMIN_RMS_YH", "orderBy", "YHID"),
				"isPageable", true, "idField", "YHID", "pageSize", 10, "columns", java.util.Arrays.asList(map("name", "YHID", "displayName", "id", "index", 1, "type", "string"))));
		String name = "t005" + unique();
		Map<?, ?> saved = post("/common/component/queryservice/design/controller/dynamicquerycontroller/saveformconfig",
				map("MC", name, "BH", name, "LX", "list", "PZLB", config, "PZCX", "[]", "JB", "", "YS", "", "TBXX", "", "WBXX", ""));
		// The XH answered by the designer's save is used by both app calls and by the delete in
		// finally.
		String xh = (String) saved.get("XH");
		try {
			// DynamicQueryConfigController finds the saved query by MC; DynamicQueryController
			// runs it by XH, and its rows should include admin.
			assertTrue(String.valueOf(invoke("DynamicQueryConfigController", "pageNum", 1, "pageSize", 5, "MC", name).get("datas")).contains(xh));
			assertTrue(String.valueOf(invoke("DynamicQueryController", "xh", xh, "pageNum", 1, "pageSize", 50, "urlParams", map(), "extendParam", map()).get("datas")).contains("YHID=admin"));
		} finally {
			post("/common/component/queryservice/design/controller/dynamicquerycontroller/deldynamicqueryinfo", map("XH", xh));
		}
	}

	/** A dynamic form template is listed and loaded, a record of it saved and read back. */
	@Test
	public void dynamicForms() throws Exception {
		// The backing table is created if absent and is left in place; only the test's rows are
		// deleted.
		jdbc.execute("CREATE TABLE IF NOT EXISTS T_TEST_MOB_DTBD (RECORDERID VARCHAR(64) PRIMARY KEY, MC VARCHAR(100))");
		String bbxh = "t005" + unique(), record = "t005" + unique();
		// The template names T_TEST_MOB_DTBD in BM, and its MODELJSON carries bbxh so the model
		// answers can be matched against it.
		jdbc.update("INSERT INTO T_YDZF_DTBD_MBB(BBXH,MBBH,MBMC,SFZXBB,BM,MODELJSON,SFYX) VALUES(?,?,'t005','1','T_TEST_MOB_DTBD',?,'1')",
				bbxh, bbxh, "{\"form\":\"" + bbxh + "\"}");
		try {
			assertTrue(String.valueOf(ok("GET_ALLDYNAMICFORM_MODEL").get("datas")).contains(bbxh));
			assertTrue(String.valueOf(ok("GET_DYNAMICFORM_MODEL", "bbxh", bbxh).get("datas")).contains(bbxh));
			// The record is saved under record_id and then read back by RECORDERID from the table
			// named in the template.
			ok("DYNAMICFORM_SAVE", "template_id", bbxh, "record_id", record, "MC", "t005 form");
			Map<String, Object> read = ok("DYNAMICFORM_QUERY", "table", "T_TEST_MOB_DTBD", "primaryKey", "RECORDERID", "XH", record);
			assertTrue(String.valueOf(read), String.valueOf(read.get("data_json")).contains("t005 form"));
		} finally {
			jdbc.update("DELETE FROM T_TEST_MOB_DTBD WHERE RECORDERID = ?", record);
			jdbc.update("DELETE FROM T_YDZF_DTBD_MBB WHERE BBXH = ?", bbxh);
		}
	}
}
