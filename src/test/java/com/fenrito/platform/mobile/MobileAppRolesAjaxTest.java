/*
 * Grants one active role to a fresh app key through the ajax RolesManagerService, reads the role
 * tree back to see it checked, withdraws it, and then checks that a call without JSXH is answered
 * false and leaves no row in T_EMOP_YYYJSGX for the app. The finally block deletes that app's rows
 * whatever fails.
 */
package com.fenrito.platform.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;

import com.fenrito.platform.config.ConfigAjaxTestSupport;

/** The app-role screen grants and withdraws roles of a mobile app through /ajax RolesManagerService. */
public class MobileAppRolesAjaxTest extends ConfigAjaxTestSupport {

	private static final String SERVICE = "com.fenrito.platform.mobile.server.services.rms.RolesManagerService";

	@Test
	public void grantAndWithdrawAppRole() throws Exception {
		// The lowest XH among rows with SFYX '1' is taken, so the test needs at least one such
		// role to exist.
		DynaBean role = row("SELECT XH FROM T_ADMIN_RMS_JS WHERE SFYX = '1' ORDER BY XH LIMIT 1");
		String js = String.valueOf(role.get("XH")), app = unique("T005APP");
		try {
			assertTrue(ajax(SERVICE, "setWebAppJs", "XH", app, "JSXH", js, "SFYX", "1").contains("true"));
			String roles = ajax(SERVICE, "getJsData", "XH", app, "TYPE", "WEBAPP");
			assertTrue(roles, roles.contains("\"id\":\"" + js + "\",\"name\"") && roles.contains("\"checked\":true"));
			assertTrue(ajax(SERVICE, "setWebAppJs", "XH", app, "JSXH", js, "SFYX", "0").contains("true"));
			assertFalse(ajax(SERVICE, "getJsData", "XH", app, "TYPE", "WEBAPP").contains("\"checked\":true"));
			// a call missing the role is refused and writes nothing
			assertTrue(ajax(SERVICE, "setWebAppJs", "XH", app, "SFYX", "1").contains("false"));
			assertTrue(row("SELECT COUNT(*) N FROM T_EMOP_YYYJSGX WHERE YYXH = ?", app).get("N").toString().equals("0"));
		} finally {
			exec("DELETE FROM T_EMOP_YYYJSGX WHERE YYXH = ?", app);
		}
	}
}
