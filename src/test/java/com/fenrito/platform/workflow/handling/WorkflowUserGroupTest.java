package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fenrito.platform.file.AdminMvcTestSupport;

/** A workflow user group is added, found, given a member, renamed and deleted with its members. */
public class WorkflowUserGroupTest extends AdminMvcTestSupport {

	private static final String C = "/platform/workflow/usergroup/usergroupcontroller/";

	@Test
	public void keepUserGroup() throws Exception {
		page(C + "usergroupmain", "platform/workflow/usergroup/usergroupmain");
		String name = "wfg-" + unique();
		Map<String, Object> added = post(C + "addusergroup", map("YHZMC", name, "YHZMS", "test", "SFYX", "1"));
		assertSuccess(added);
		String bh = (String) added.get("BH");
		try {
			assertEquals(Arrays.asList(bh), column(rows(post(C + "findusergroup", map("YHZMC", name, "pageNum", 1, "pageSize", 10))), "BH"));
			assertSuccess(post(C + "savegroupusers", map("BH", bh, "addUsers", Arrays.asList(map("YHBH", "wfleader", "PXH", 1)))));
			List<Map<String, Object>> users = post(C + "findgroupusers", map("BH", bh));
			assertEquals(Arrays.asList((Object) "wfleader"), column(users, "YHBH"));
			assertSuccess(post(C + "updateusergroup", map("BH", bh, "YHZMS", "renamed")));
			assertEquals("renamed", jdbc.queryForObject("SELECT YHZMS FROM T_WORKFLOW_YHZ WHERE BH=?", String.class, bh));
		} finally {
			assertSuccess(post(C + "deleteusergroup", map("ids", Arrays.asList(bh))));
		}
		assertEquals(0, (int) jdbc.queryForObject("SELECT (SELECT COUNT(*) FROM T_WORKFLOW_YHZ WHERE BH=?) + (SELECT COUNT(*) FROM T_WORKFLOW_YHHYHZ WHERE ZBH=?)", Integer.class, bh, bh));
	}

	/** A write without the session token is refused and nothing is stored. */
	@Test
	public void addWithoutTokenIsRefused() throws Exception {
		String name = "wfg-" + unique();
		assertFailed(post(C + "addusergroup", map("YHZMC", name, "token", "forged")));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_YHZ WHERE YHZMC=?", Integer.class, name));
	}
}
