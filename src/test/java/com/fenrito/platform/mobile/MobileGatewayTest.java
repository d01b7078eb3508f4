package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import com.fenrito.mobile.server.http.HttpClientRequestLogger;

/**
 * 005 mobile gateway: /mobileLogin (device whitelist, password, JWT) and POST /invoke dispatching to the mobile
 * service beans (record CRUD, tasks, request log).
 */
public class MobileGatewayTest extends MobileTestSupport {

	@AfterClass
	public static void removeRows() {
		if (jdbc != null) {
			jdbc.update("DELETE FROM T_DEMO WHERE XM LIKE 't005%'");
			jdbc.update("DELETE FROM T_KIT_FEEDBACK WHERE QCONTENT LIKE 't005%'");
			jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC LIKE 't005%'");
		}
	}

	/** A whitelisted device logs in and gets a JWT; an unknown device and a wrong password are refused. */
	@Test
	public void mobileLogin() throws Exception {
		assertEquals(3, token().split("\\.").length);
		assertFalse(new String(Base64.getUrlDecoder().decode(token().split("\\.")[1]), "UTF-8").contains("Admin@123"));
		Map<String, Object> unknown = json("/mobileLogin", map("userid", "admin", "password", "Admin@123", "imei", imei + "x", "sim", SIM));
		assertEquals("1", unknown.get("status_code"));
		Map<String, Object> wrong = json("/mobileLogin", map("userid", "admin", "password", "wrong", "imei", imei, "sim", SIM));
		assertEquals("-1", wrong.get("status_code"));
	}

	/** /invoke runs SAVE_BEAN, QUERY_BEAN, DELETE_BEAN on T_DEMO; a bad JWT is refused. */
	@Test
	public void invokeRecordCrud() throws Exception {
		String xh = "t005" + unique();
		String name = "t005" + unique();
		Map<String, Object> saved = invoke("SAVE_BEAN", "table", "T_DEMO", "primaryKey", "XH",
				"bean", JSON.writeValueAsString(map("XH", xh, "XM", name, "AGE", 30)));
		assertEquals(String.valueOf(saved), "0", saved.get("status_code"));
		assertEquals(name, jdbc.queryForObject("SELECT XM FROM T_DEMO WHERE XH = ?", String.class, xh));

		Map<String, Object> read = invoke("QUERY_BEAN", "table", "T_DEMO", "primaryKey", "XH", "XH", xh);
		assertEquals(String.valueOf(read), "0", read.get("status_code"));
		assertTrue(String.valueOf(read), String.valueOf(read.get("data_json")).contains(name));

		Map<String, Object> deleted = invoke("DELETE_BEAN", "table", "T_DEMO", "primaryKey", "XH", "XH", xh);
		assertEquals(String.valueOf(deleted), "0", deleted.get("status_code"));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_DEMO WHERE XH = ?", Integer.class, xh));

		Map<String, Object> refused = invoke("QUERY_BEAN", "table", "T_DEMO", "primaryKey", "XH", "XH", xh, "jwtToken", "not.a.jwt");
		assertEquals("无法通JWT验证", refused.get("text"));
	}

	/** SYSTEM_USER_LOGIN through /invoke logs the device's user in; it needs no JWT yet. */
	@Test
	public void loginThroughInvoke() throws Exception {
		Map<String, Object> answer = invoke("SYSTEM_USER_LOGIN", "user_login_id", "admin", "password", "Admin@123", "jwtToken", "");
		assertEquals(String.valueOf(answer), "", answer.get("text"));
		assertEquals("404", invoke("SYSTEM_USER_LOGIN", "user_login_id", "admin", "password", "wrong", "jwtToken", "").get("text"));
	}

	/** The task lists answer through /invoke; the calls are then in the request log (T_EMOP_QQJLB) once flushed. */
	@Test
	public void taskListsAndRequestLog() throws Exception {
		Map<String, Object> all = invoke("QUERY_ALL_TASK_LIST", "pageNum", "1", "pageSize", "5");
		assertTrue(String.valueOf(all), !"-1".equals(all.get("status_code")) && !all.containsKey("text"));
		HttpClientRequestLogger.getIntance().forceSaveLog();
		assertTrue(jdbc.queryForObject("SELECT COUNT(*) FROM T_EMOP_QQJLB WHERE KHDBH = ? AND FWMC = 'QUERY_ALL_TASK_LIST'",
				Integer.class, imei) > 0);
	}

	/** The all-tasks list leaves out a flow I have no step in. */
	@Test
	public void allTasksLeaveOutOthersFlows() throws Exception {
		String bh = "t005" + unique();
		jdbc.update("INSERT INTO T_WORKFLOW_GZLCSL(BH,LCLXBH,YWXTBH,B_DWMC,SLR,CJSJ) VALUES(?,'HJJC',?,'t005','wfleader',NOW())", bh, bh);
		try {
			assertFalse(String.valueOf(invoke("QUERY_ALL_TASK_LIST", "pageNum", "1", "pageSize", "100")).contains(bh));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ?", bh);
		}
	}

	/** SAVE_START_FLOW saves the business row and starts free flow ZYLC_HJJC; FREEFLOW_FINISH_ACTION ends it. */
	@Test
	public void freeFlowStartAndFinish() throws Exception {
		String name = "t005" + unique();
		Map<String, Object> started = invoke("SAVE_START_FLOW", "table", "T_HJJC_WTJCGZDJ", "primaryKey", "RWBH", "flowType", "ZYLC_HJJC",
				"sfzylc", "1", "bean", JSON.writeValueAsString(map("SJCDWMC", name, "BZ", "t005")),
				"businessInfo", JSON.writeValueAsString(map("dwmc", name)));
		Map<?, ?> data = (Map<?, ?>) started.get("data_json");
		assertNotNull(String.valueOf(started), data == null ? null : data.get("BWBH"));
		String flowId = (String) data.get("BWBH");
		assertEquals(flowId, jdbc.queryForObject("SELECT BWBH FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC = ?", String.class, name));

		Map<String, Object> finished = invoke("FREEFLOW_FINISH_ACTION", "stepId", data.get("BZBH"), "processor", "admin", "opinion", "t005 ok");
		assertEquals(String.valueOf(finished), "0", finished.get("status_code"));
	}

	/** Feedback sent from the app is stored and read back by SEARCH_FEEDBACK_DETAIL. */
	@Test
	public void feedbackSaveAndDetail() throws Exception {
		String text = "t005" + unique();
		Map<String, Object> saved = invoke("FEEDBACK_SAVE", "WTMS", text, "FKRNAME", "t005", "PHONE", SIM, "EXPECTT", "2026-12-31");
		assertEquals(String.valueOf(saved), "0", saved.get("status_code"));
		String xh = jdbc.queryForObject("SELECT XH FROM T_KIT_FEEDBACK WHERE QCONTENT = ?", String.class, text);
		Map<String, Object> detail = invoke("SEARCH_FEEDBACK_DETAIL", "XH", xh);
		assertTrue(String.valueOf(detail), String.valueOf(detail.get("data_object")).contains(text));
	}

	/** Feedback sent with the JWT and no userid in the body keeps its contact under the signed-in user. */
	@Test
	public void feedbackContactIsTheSignedInUsers() throws Exception {
		String text = "t005" + unique(), qq = "t005" + unique();
		try {
			Map<String, Object> body = map("service", "FEEDBACK_SAVE", "imei", imei, "sim", SIM, "version", "1", "jwtToken", token(),
					"WTMS", text, "FKRNAME", "t005", "PHONE", SIM, "QQ", qq);
			assertEquals("0", json("/invoke", body).get("status_code"));
			assertEquals(qq, jdbc.queryForObject("SELECT QQ FROM T_KIT_FEEDBACK_FKR WHERE FKR = 'admin'", String.class));
		} finally {
			jdbc.update("DELETE FROM T_KIT_FEEDBACK_FKR WHERE FKR IS NULL AND QQ = ?", qq);
		}
	}

	/** Feedback changed from the app keeps its creator and creation time. */
	@Test
	public void feedbackEditKeepsCreator() throws Exception {
		String xh = "t005" + unique(), text = "t005" + unique();
		jdbc.update("INSERT INTO T_KIT_FEEDBACK(XH,QCONTENT,CJR,CJSJ) VALUES(?,?,'t005creator','2026-01-02 03:04:05')", xh, text);
		Map<String, Object> saved = invoke("FEEDBACK_SAVE", "XH", xh, "WTMS", text + "b", "FKRNAME", "t005", "PHONE", SIM);
		assertEquals(String.valueOf(saved), "0", saved.get("status_code"));
		assertEquals(text + "b|t005creator|2026-01-02 03:04:05", jdbc.queryForObject("SELECT CONCAT(QCONTENT, '|', CJR, '|', "
				+ "DATE_FORMAT(CJSJ, '%Y-%m-%d %H:%i:%s')) FROM T_KIT_FEEDBACK WHERE XH = ?", String.class, xh));
	}
}
