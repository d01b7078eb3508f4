package com.fenrito.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.rms.user.mode.UserVO;

/**
 * 004 jobs through the login controller and the MVC request pipeline on MariaDB and Redis.
 */
public class LoginJobsTest extends PlatformTestSupport {

	/** A password login fills the session, is recorded with the login time, and logout ends the session. */
	@Test
	public void passwordLoginFillsSessionAndIsRecorded() throws Exception {
		String account = unique();
		String yhid = addUser(admin(), account, account);
		MockHttpSession session = login(account, "1");
		assertEquals(yhid, ((UserVO) session.getAttribute("SESSION_USER")).getYhid());
		assertEquals(yhid, session.getAttribute("SESSION_USER_ID"));
		assertEquals("1001", session.getAttribute("SESSION_USER_DEPT_ID"));
		eventually(() -> jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DLRZ WHERE YHID = ? AND DLZT = '1' AND SESSIONID = ?",
				Integer.class, yhid, session.getId()), 1);
		eventually(() -> jdbc.queryForObject("SELECT COUNT(*) FROM T_ADMIN_RMS_YH WHERE YHID = ? AND ZHDLSJ IS NOT NULL AND CWCS = 0",
				Integer.class, yhid), 1);

		assertEquals(LOGIN_PAGE, page(session, "/platform/login/logincontroller/logout").getRedirectedUrl());
		assertTrue(session.isInvalid());
	}

	/** A login gives the session opened before it a new id and keeps what it held. */
	@Test
	public void loginRenewsTheSessionId() throws Exception {
		String account = unique();
		addUser(admin(), account, account);
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(MARK, "kept");
		String before = session.getId();
		assertEquals(HOME_PAGE, perform(post(LOGIN).session(session).param("XTZH", account).param("YHMM", "1")).getRedirectedUrl());
		assertNotEquals(before, session.getId());
		assertEquals("kept", session.getAttribute(MARK));
	}

	/** A logged-in request passes login, menu-link and XSS checks and gets a fresh session token. */
	@Test
	public void guardedRequestPassesAndRenewsToken() throws Exception {
		MockHttpSession admin = admin();
		String before = (String) admin.getAttribute("SESSION_TOKEN");
		MockHttpServletResponse res = page(admin, "/platform/rms/usercontroller/usermanage?SEARCH=admin");
		assertView("platform/rms/user/usermanage", res);
		String token = (String) admin.getAttribute("SESSION_TOKEN");
		assertNotEquals(before, token);
		Cookie cookie = res.getCookie("SESSION_TOKEN");
		assertEquals(token, cookie.getValue());
	}
}
