/*
 * Tests the refusals that login and the request guards make, checking results through MockMvc
 * responses, database rows and the user cache. The refusal helper submits the login form in a
 * fresh session and returns null when the response redirects home; otherwise it asserts that the
 * login view is shown with no user in the session and returns the model's msg. The tests cover
 * refused and recorded logins, error counting up to lock-out, requests with no user or without the
 * menu right, script in parameters, and writes without a valid token.
 */
package com.fenrito.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.rms.user.cache.UserCache;

/**
 * Rules that login and the request guards rest on: refused logins, error counting and lock-out,
 * requests without a user, menu links without the right, dangerous parameters, writes without the session token.
 */
public class LoginRulesTest extends PlatformTestSupport {

	/**
	 * The same message is expected for an unknown account and for a wrong password below the lock
	 * limit.
	 */
	private static final String WRONG = "用户名或者密码错误！";

	/** Submits the login form; the message the login page shows, or null when the login passed. */
	private String refusal(String account, String password, String yhpd) throws Exception {
		// A new session for each attempt keeps earlier logins from carrying over.
		MockHttpSession session = new MockHttpSession();
		MvcResult result = result(post(LOGIN).session(session).param("XTZH", account).param("YHMM", password)
				.param("YHPD", yhpd == null ? "" : yhpd));
		// A passed login is recognised only by its redirect to HOME_PAGE.
		if (HOME_PAGE.equals(result.getResponse().getRedirectedUrl())) {
			return null;
		}
		assertView("platform/login/login", result.getResponse());
		assertNull(session.getAttribute("SESSION_USER"));
		return (String) result.getModelAndView().getModel().get("msg");
	}

	private int errorCount(String account) {
		// queryForObject expects exactly one row for the account.
		return jdbc.queryForObject("SELECT CWCS FROM T_ADMIN_RMS_YH WHERE XTZH = ?", Integer.class, account);
	}

	/** Refused logins without a known account are recorded with their state: 4 unknown account, 6 trap field filled. */
	@Test
	public void malformedOrUnknownLoginsAreRefusedAndRecorded() throws Exception {
		// An empty account is refused with its own message before any lookup.
		assertEquals("用户帐号不能为空!", refusal("", "x", null));
		String unknown = unique();
		assertEquals(WRONG, refusal(unknown, "Admin@123", null));
		String trapped = unique();
		// Filling YHPD makes the login fail whatever the message is.
		assertNotNull(refusal(trapped, "1", "x"));
		// Each account is paired with the DLZT state it should be recorded under; the rows are
		// polled because they can appear after the response.
		for (String[] attempt : new String[][] { { unknown, "4" }, { trapped, "6" } }) {
			eventually(() -> jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DLRZ WHERE XTZH = ? AND DLZT = ?", Integer.class,
					attempt[0], attempt[1]), 1);
		}
	}

	@Test
	public void wrongPasswordsAreCountedAndLockTheAccount() throws Exception {
		String account = unique();
		String userId = addUser(admin(), account, account);
		UserCache users = rootBean("UserCache", UserCache.class);
		// Attempts 1 to 4 get WRONG and attempt 5 gets the limit message; after attempt i, CWCS
		// must equal i in both the row and the cache.
		for (int i = 1; i <= 5; i++) {
			String msg = refusal(account, "wrong", null);
			assertTrue(msg, i < 5 ? WRONG.equals(msg) : msg.startsWith("密码错误次数超过系统限制"));
			final int count = i;
			eventually(() -> errorCount(account), count);
			// the next login counts on from the cached user, which the queue refreshes after the row
			eventually(() -> String.valueOf(users.getCache(userId).get("CWCS")), String.valueOf(count));
		}
		// Once the account is locked, even the right password is refused and the count stays at 5.
		String locked = refusal(account, "1", null);
		assertTrue(locked, locked.startsWith("此用户已被锁定"));
		assertEquals(5, errorCount(account));
	}

	@Test
	public void requestsWithoutUserGoToLogin() throws Exception {
		String url = "/platform/rms/usercontroller/usermanage";
		assertEquals(LOGIN_PAGE, perform(get(url)).getRedirectedUrl());
		// An Ajax request gets status 401 instead of the redirect.
		assertEquals(401, perform(get(url).header("X-Requested-With", "XMLHttpRequest")).getStatus());
		assertView("platform/login/login", perform(get(LOGIN_PAGE)));
	}

	@Test
	public void menuLinksNeedTheMenuRight() throws Exception {
		String account = unique();
		addUser(admin(), account, account);
		MockHttpSession user = login(account, "1");
		// A new user without the menu right is sent to the no-auth page, yet the personal centre
		// still opens.
		assertEquals("/resources/errorpage/noauth.jsp", page(user, "/platform/rms/usercontroller/usermanage").getRedirectedUrl());
		assertView("platform/rms/user/personcenter", page(user, "/platform/rms/usercontroller/personcenter"));
	}

	@Test
	public void dangerousParametersAreRefused() throws Exception {
		MockHttpSession admin = admin();
		MockHttpServletResponse res = page(admin, "/platform/rms/deptcontroller/deptmanage?q=<script>alert(1)</script>");
		// The refused request is neither forwarded to a view nor given a body.
		assertNull(res.getForwardedUrl());
		assertEquals("", res.getContentAsString());
		assertView("platform/rms/dept/deptmanage", page(admin, "/platform/rms/deptcontroller/deptmanage?q=plain"));
	}

	@Test
	public void writesWithoutTheSessionTokenAreRefused() throws Exception {
		MockHttpSession admin = admin();
		String account = unique();
		// Neither a missing token nor a stale one lets the write through, and no user is stored.
		Map<String, Object> refused = call(admin, USERS + "adduser", "XTZH", account, "YHMC", account, "BMBH", "1001");
		assertEquals("操作失败", refused.get("fail"));
		refused = call(admin, USERS + "adduser", "XTZH", account, "YHMC", account, "token", "stale");
		assertEquals("操作失败", refused.get("fail"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_ADMIN_RMS_YH WHERE XTZH = ?", Integer.class, account));
	}
}
