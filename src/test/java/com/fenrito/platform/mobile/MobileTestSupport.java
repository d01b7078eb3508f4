package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * The 005 mobile client: a whitelisted device of admin (row of T_EMOP_KHDGLB, one per test class), its JWT from
 * /mobileLogin and JSON calls of POST /invoke as the app sends them.
 */
public abstract class MobileTestSupport extends AdminMvcTestSupport {

	protected static final String SIM = "13900000005";
	protected static String imei;
	private static String jwt;

	@Before
	public void registerDevice() throws Exception {
		if (imei == null) {
			imei = "t005" + unique();
			jdbc.update("INSERT INTO T_EMOP_KHDGLB(KHDBH,SJH,SBLX,YHMC,YHBH,SFYXQQ,CJSJ) VALUES(?,?,'0','t005',?,'1',NOW())", imei, SIM, "admin");
			MobileClientCache.getInstance().reload(imei);
		}
	}

	@AfterClass
	public static void removeDevice() {
		if (jdbc != null && imei != null) {
			jdbc.update("DELETE FROM T_EMOP_QQJLB WHERE KHDBH = ?", imei);
			jdbc.update("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH = ?", imei);
			MobileClientCache.getInstance().reload(imei);
		}
		imei = null;
		jwt = null;
	}

	/** JSON POST without the admin session, as the app sends it; a JSON object answer is parsed, other text is under "text". */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> json(String url, Map<String, Object> body) throws Exception {
		MockHttpServletResponse r = mvc.perform(MockMvcRequestBuilders.post(url).contentType("application/json;charset=UTF-8")
				.content(JSON.writeValueAsBytes(body))).andReturn().getResponse();
		assertEquals(url + " " + r.getContentAsString(), 200, r.getStatus());
		String text = r.getContentAsString();
		return text.startsWith("{") ? JSON.readValue(text, Map.class) : map("text", text);
	}

	protected static String token() throws Exception {
		if (jwt == null) {
			Map<String, Object> answer = json("/mobileLogin", map("userid", "admin", "password", "Admin@123", "imei", imei, "sim", SIM));
			assertEquals(String.valueOf(answer), "0", answer.get("status_code"));
			jwt = (String) answer.get("jwtToken");
			assertNotNull(jwt);
		}
		return jwt;
	}

	/** POST /invoke of {@code service} as admin's device with the JWT, plus the service's own fields. */
	protected static Map<String, Object> invoke(String service, Object... more) throws Exception {
		Map<String, Object> body = map(more);
		body.put("service", service);
		body.put("userid", "admin");
		body.put("imei", imei);
		body.put("sim", SIM);
		body.put("version", "1");
		if (!body.containsKey("jwtToken")) {
			body.put("jwtToken", token());
		}
		return json("/invoke", body);
	}

	/** {@link #invoke} that must answer status_code 0. */
	protected static Map<String, Object> ok(String service, Object... more) throws Exception {
		Map<String, Object> answer = invoke(service, more);
		assertEquals(service + " " + answer, "0", String.valueOf(answer.get("status_code")));
		return answer;
	}
}
