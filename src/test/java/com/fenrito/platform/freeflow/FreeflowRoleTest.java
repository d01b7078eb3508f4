/*
 * Saves a free-flow role with two users, counts its rows in the role and role-user tables, deletes
 * it and counts again; an empty JSBHS must be refused.
 */
package com.fenrito.platform.freeflow;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.fenrito.platform.file.AdminMvcTestSupport;

/** A free-flow role is saved with its users and deleted with them; a delete naming no role is refused. */
public class FreeflowRoleTest extends AdminMvcTestSupport {

	private static final String C = "/platform/freeflow/freeflowconfigcontroller/";

	@Test
	public void keepRoleWithUsers() throws Exception {
		page(C + "freeflowrolelist", "/platform/freeflow/config/freeflowrolelist");
		String code = "T" + unique();
		// USERARR is a comma-separated list of user ids.
		Map<String, Object> saved = post(C + "savefreeflowrole", map("JSMC", "role-" + code, "JSDM", code, "PXH", 99, "SFYX", "1", "USERARR", "admin,wfleader"));
		assertEquals(String.valueOf(saved), Boolean.TRUE, saved.get("result"));
		String bh = (String) ((Map<?, ?>) saved.get("roleInfo")).get("BH");
		// One role row plus two user rows gives 3.
		assertEquals(3, count(bh));

		Map<String, Object> deleted = post(C + "deletefreeflowrole", map("JSBHS", bh));
		assertEquals(String.valueOf(deleted), Boolean.TRUE, deleted.get("result"));
		assertEquals(0, count(bh));
	}

	@Test
	public void deleteWithoutRoleIsRefused() throws Exception {
		Map<String, Object> r = post(C + "deletefreeflowrole", map("JSBHS", ""));
		assertEquals(String.valueOf(r), Boolean.FALSE, r.get("result"));
	}

	/** Rows of the role and of its users. */
	private static int count(String roleId) {
		// Sums the role row found by BH and its user rows found by JSBH in one query.
		return jdbc.queryForObject("SELECT (SELECT COUNT(*) FROM T_WORKFLOW_ZYLC_JS WHERE BH=?) + (SELECT COUNT(*) FROM T_WORKFLOW_ZYLC_JSYYH WHERE JSBH=?)",
				Integer.class, roleId, roleId);
	}
}
