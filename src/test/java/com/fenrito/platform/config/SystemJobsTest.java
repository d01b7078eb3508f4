/*
 * Checks login-related hooks and /ajax and Struts services against the database. Each test works
 * on rows keyed by unique values and removes them in a finally block. When a test changes the
 * admin's row, it puts that row back instead. The covered paths are the login captcha, the login
 * history and failed-login counter, the admin's desktop settings, saved system parameters, the log
 * scout list, and shortcut menus. Several tests bind a mock request or an ActionHelper to
 * ActionHelperAuditor first, because the code under test reads the current user and session from
 * it.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.config.xtgl.service.ScoutBD;
import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserLoginRecordAdapter;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.system.services.UserLoginRecordService;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.resources.Configuration;

/** 001 jobs through Struts, /ajax and the login hooks on MariaDB. */
public class SystemJobsTest extends ConfigAjaxTestSupport {

	/** Before login the captcha image is served and its code is accepted (case ignored); a wrong one is refused. */
	@Test
	public void captchaIsChecked() throws Exception {
		// The Struts context must be started before WebXml.struts is used. The session is built on
		// that context so both calls share the captcha code.
		WebXml.start();
		MockHttpSession session = new MockHttpSession(WebXml.context);
		String page = "/platform/system/initLoginPage.do";
		// Asking for method=code serves the image and stores its code in the session attribute
		// validataCode.
		assertTrue(WebXml.struts(session, page, "method", "code").getContentType().startsWith("image/"));
		// The code is lower-cased and padded with spaces; a true result shows that both case and
		// surrounding blanks are ignored.
		String code = " " + session.getAttribute("validataCode").toString().toLowerCase() + " ";
		assertEquals("{\"result\":true}", WebXml.struts(session, page, "method", "ajaxValidaCode", "valicode", code).getContentAsString());
		assertEquals("{\"result\":false}", WebXml.struts(session, page, "method", "ajaxValidaCode", "valicode", "zz99").getContentAsString());
	}

	/** Login and logout are recorded; failed logins are counted and reset. */
	@Test
	public void loginHistoryAndFailedLoginsAreRecorded() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		// The adapter works on the request bound here. onLogin stores the new history key in the
		// session as SYSTEM_LOGIN_ID.
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		UserLoginRecordAdapter adapter = new UserLoginRecordAdapter();
		adapter.onLogin();
		String id = (String) request.getSession().getAttribute("SYSTEM_LOGIN_ID");
		try {
			// Right after login the row has a login time and no logoff time; onLogout must fill
			// SH_LOGOFF.
			DynaBean login = row("SELECT SH_LOGIN, SH_LOGOFF FROM T_PD_SYS_HISTORY WHERE DLBH = ?", id);
			assertNotNull(login.get("SH_LOGIN"));
			assertNull(login.get("SH_LOGOFF"));
			adapter.onLogout();
			assertNotNull(row("SELECT SH_LOGOFF FROM T_PD_SYS_HISTORY WHERE DLBH = ?", id).get("SH_LOGOFF"));
		} finally {
			exec("DELETE FROM T_PD_SYS_HISTORY WHERE DLBH = ?", id);
		}
		String user = unique("cfgu");
		// The user starts active (SFYX '1') with a failed-login count (CWCS) of 0.
		exec("INSERT INTO T_ADMIN_RMS_YH(YHID,XTZH,YHMC,SFYX,CWCS) VALUES(?,?,'用户1','1',0)", user, user);
		try {
			UserLoginRecordService service = new UserLoginRecordService();
			// Each call with false adds one failure, so two calls give 2; a call with true resets
			// the count to 0. Values are compared as strings so the check does not depend on the
			// numeric type returned.
			service.updateLoginError(user, false);
			service.updateLoginError(user, false);
			assertEquals("2", String.valueOf(service.selectUserInfo(user).get("CWCS")));
			service.updateLoginError(user, true);
			assertEquals("0", String.valueOf(service.selectUserInfo(user).get("CWCS")));
		} finally {
			exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
		}
	}

	/** The desktop settings are put in the session at login and a changed skin is saved. */
	@Test
	public void desktopSettingsAreLoadedAndSaved() throws Exception {
		// before is null when admin had no settings row; the finally block then deletes the row
		// the test wrote instead of restoring a skin.
		DynaBean before = row("SELECT XTPF FROM T_USER_SYS_CONFIG WHERE YHBH = 'admin'");
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		UserSystemConfigHandler handler = new UserSystemConfigHandler();
		handler.onLogin();
		// onLogin puts the user's settings in the session under USER_SYSTEM_CONFIG.
		UserSystemConfig config = (UserSystemConfig) request.getSession().getAttribute("USER_SYSTEM_CONFIG");
		String old = config.getXtpf();
		try {
			config.setXtpf("cfgblue");
			handler.updateUserSystemConfig(config);
			assertEquals("cfgblue", row("SELECT XTPF FROM T_USER_SYS_CONFIG WHERE YHBH = 'admin'").get("XTPF"));
		} finally {
			if (before == null) {
				exec("DELETE FROM T_USER_SYS_CONFIG WHERE YHBH = 'admin'");
			} else {
				config.setXtpf(old);
				handler.updateUserSystemConfig(config);
			}
		}
	}

	/** A system parameter is saved, saved again and reloaded through /ajax; data that is no JSON is refused. */
	@Test
	public void systemParametersAreSaved() throws Exception {
		// A unique lower-case key is saved twice. A count of 1 with value v2 shows the second save
		// updates the row rather than adding one.
		String key = unique("cfg.key.").toLowerCase();
		String svc = "com.fenrito.platform.config.systemconfig.SystemConfigService";
		try {
			// The data is a JavaScript-style array with unquoted names and single-quoted strings,
			// and it is accepted.
			assertTrue(ajax(svc, "saveSystemConfig", "data", "[{key:'" + key + "',name:'演示',value:'v1'}]").contains("success"));
			assertTrue(ajax(svc, "saveSystemConfig", "data", "[{key:'" + key + "',name:'演示',value:'v2'}]").contains("success"));
			assertEquals("1", row("SELECT COUNT(*) N FROM SYS_PARAM_CONFIG WHERE CSDM = ?", key).get("N").toString());
			// Configuration returns the new value without a restart.
			assertEquals("v2", Configuration.getProperty(key, null));
			assertTrue(ajax(svc, "saveSystemConfig", "data", "not json").contains("fail"));
		} finally {
			exec("DELETE FROM SYS_PARAM_CONFIG WHERE CSDM = ?", key);
		}
	}

	/** The scout page starts at the newest log line; lines after a number are read in 24-hour time. */
	@Test
	public void logScoutReadsTheNewestLines() throws Exception {
		// b2 extends b1, and its row has the later time, 13:06:07 against 13:05:00.
		String b1 = "ZZZCFG" + unique("A"), b2 = b1 + "B";
		exec("INSERT INTO T_PD_XTRZXX(BH,RZXX,CZSJ,JB) VALUES(?,'first','2091-01-01 13:05:00',8),(?,'second','2091-01-01 13:06:07',8)", b1, b2);
		try {
			MockHttpServletRequest request = post("/platform/config/xtgl/scout.do", new MockHttpSession(), "method", "list");
			assertEquals("/pages/platform/config/xtgl/scoutList.jsp", struts(request).getForwardedUrl());
			// With "=" + b1, the list starts after the line b1. Its first entry is b2, whose time
			// reads 13:06:07 and not 01:06:07.
			java.util.List<?> next = new ScoutBD().getScoutList("=" + b1);
			assertTrue(next.size() >= 1);
			assertEquals("13:06:07", ((com.fenrito.platform.config.xtgl.bean.ScoutMessage) next.get(0)).getTime());
		} finally {
			exec("DELETE FROM T_PD_XTRZXX WHERE BH IN (?, ?)", b1, b2);
		}
	}
	/** A user's shortcut menu is saved through /ajax and read back; saving an empty list saves nothing. */
	@Test
	public void shortcutMenusAreKept() throws Exception {
		String user = unique("cfgs");
		// A user with a unique id is made the auditor's current user. The shortcut service saves
		// under that id, which the finally block deletes by.
		com.fenrito.platform.util.permissions.PermissionsUser who = new com.fenrito.platform.util.permissions.PermissionsUser();
		who.setId(user);
		who.setName(user);
		who.setOrgid("440301");
		com.fenrito.platform.util.permissions.UserPermissions permissions = new com.fenrito.platform.util.permissions.UserPermissions();
		permissions.setUser(who);
		com.fenrito.platform.util.helper.ActionHelper helper = new com.fenrito.platform.util.helper.ActionHelper();
		helper.setUserPermissions(permissions);
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
		String svc = "com.fenrito.platform.system.services.ShortcutMenuService";
		try {
			// One menu is given as a JavaScript-style array, with CDXH, CDMC, LJDZ and PXH for
			// each entry.
			String saved = ajax(svc, "addCdkjj", "cdkjj", "[{CDXH:'M1',CDMC:'快捷菜单',LJDZ:'/a.jsp',PXH:1}]");
			assertTrue(saved, saved.contains("success"));
			String read = ajax(svc, "queryCdkjjByUserId");
			assertTrue(read, read.contains("快捷菜单"));
			// Saving an empty list answers "no data save", and the following query returns an
			// empty yhCdkjj list.
			assertTrue(ajax(svc, "addCdkjj", "cdkjj", "[]").contains("no data save"));
			assertTrue(ajax(svc, "queryCdkjjByUserId").contains("\"yhCdkjj\":[]"));
		} finally {
			exec("DELETE FROM T_ADMIN_RMS_CDKJJ WHERE YHID = ?", user);
		}
	}
}
