/*
 * Checks the refusals the department, user role, delegation and Excel import jobs give on bad or
 * repeated input, through the shared fixture and an administrator session. Each test sets up its
 * own unique() departments or users, drives a controller until the rule applies and asserts the
 * message or flag in the answer. User counts by name confirm what was or wasn't written. The last
 * test runs a second import thread against the same department to check that a row already
 * imported is skipped rather than added twice.
 */
package com.fenrito.platform.rms;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.cache.template.CacheTemplate;

/**
 * Rules the user, department and delegation jobs rest on: departments in use are kept, leader roles are unique per
 * department, delegations of one user do not overlap, and the Excel import refuses bad or already imported rows.
 */
public class RmsRulesTest extends PlatformTestSupport {

	private static final String DEPTS = "/platform/rms/deptcontroller/";

	/**
	 * Counts users by name; unique() names make 0 or 1 the only expected results.
	 */
	private static int users(String name) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM T_ADMIN_RMS_YH WHERE YHMC = ?", Integer.class, name);
	}

	@Test
	public void departmentsWithSubdepartmentsOrUsersAreKept() throws Exception {
		MockHttpSession admin = admin();
		// A parent under 1001 holds a child, and the child holds a user, so each department meets
		// a different refusal.
		String parent = (String) write(admin, DEPTS + "adddept", "ZZJC", unique(), "SJZZXH", "1001", "SFYX", "1").get("XH");
		String child = (String) write(admin, DEPTS + "adddept", "ZZJC", unique(), "SJZZXH", parent, "SFYX", "1").get("XH");
		write(admin, USERS + "adduser", "XTZH", unique(), "YHMC", unique(), "BMBH", child, "SFYX", "1");
		assertEquals("该部门下存在子部门,不能够删除!", call(admin, DEPTS + "isdelete", "XH", parent).get("message"));
		assertEquals("该部门下存在用户,不能够删除!", call(admin, DEPTS + "isdelete", "XH", child).get("message"));
		// iscansetinvalid answers 2 for the department with a subdepartment and 3 for the one with
		// a user.
		assertEquals(2, call(admin, DEPTS + "iscansetinvalid", "XH", parent).get("state"));
		assertEquals(3, call(admin, DEPTS + "iscansetinvalid", "XH", child).get("state"));
	}

	@Test
	public void leaderRolesAreUniqueInTheirDepartment() throws Exception {
		MockHttpSession admin = admin();
		String yhid = addUser(admin, unique(), "leader");
		// Roles are joined with #; the value combining WORKER and DEPT_LEADER is refused for the
		// new user in 1001, while DEPT_LEADER for admin and WORKER alone for the new user pass.
		assertEquals(false, call(admin, USERS + "checkdeptrole", "YHID", yhid, "BMBH", "1001", "SFLD", "WORKER#DEPT_LEADER").get("result"));
		assertEquals(true, call(admin, USERS + "checkdeptrole", "YHID", "admin", "BMBH", "1001", "SFLD", "DEPT_LEADER").get("result"));
		assertEquals(true, call(admin, USERS + "checkdeptrole", "YHID", yhid, "BMBH", "1001", "SFLD", "WORKER").get("result"));
	}

	@Test
	public void delegationsOfOneUserDoNotOverlap() throws Exception {
		MockHttpSession admin = admin();
		String account = unique();
		addUser(admin, account, account);
		String deputy = addUser(admin, unique(), "deputy");
		MockHttpSession user = login(account, "1");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		// 86400000 ms is one day, so these dates are 10 and 20 days ahead; the second delegation
		// starts on the day the first ends, and sharing that one day counts as overlap.
		String later = day.format(new Date(System.currentTimeMillis() + 10L * 86400000));
		String latest = day.format(new Date(System.currentTimeMillis() + 20L * 86400000));
		assertEquals("操作成功", call(user, USERS + "adduserentrustment", "BWTYHID", deputy, "WTKSSJ", today, "WTJSSJ", later).get("success"));
		Map<String, Object> overlap = call(user, USERS + "adduserentrustment", "BWTYHID", deputy, "WTKSSJ", later, "WTJSSJ", latest);
		// The refusal comes as fail plus isRepeat true, and the deputy still has only the first
		// delegation.
		assertEquals("操作失败", overlap.get("fail"));
		assertEquals(true, overlap.get("isRepeat"));
		assertEquals(1, list(user, USERS + "finduserentrustment", "BWTYHID", deputy).size());
	}

	@Test
	public void importRefusesBadRowsAndRowsAlreadyImported() throws Exception {
		MockHttpSession admin = admin();
		String dept = rootDeptName() + "/" + unique();
		String first = unique();
		// Each row holds something the import refuses (role 9, a path not under the root, an empty
		// name); the first list of inCorrectLists must hold all three and user first must not be
		// written.
		Map<String, Object> refused = importUsers(admin, sheet(
				new String[] { dept, first, "9" }, new String[] { "other/a", unique(), "" }, new String[] { dept, "", "" }));
		assertEquals("导入失败", refused.get("resp_msg"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> errors = ((List<List<Map<String, Object>>>) refused.get("inCorrectLists")).get(0);
		assertEquals(3, errors.size());
		assertEquals(0, users(first));

		assertEquals("导入成功", importUsers(admin, sheet(new String[] { dept, first, "" })).get("resp_msg"));
		// The department the import just created is reloaded into DeptCache before the next import
		// names it.
		rootBean("DeptCache", CacheTemplate.class).reload();
		String second = unique();
		// Re-importing first beside a new user succeeds, skipping first (still one row) and adding
		// second; the identical sheet a third time is refused as already imported.
		Map<String, Object> again = importUsers(admin, sheet(new String[] { dept, first, "" }, new String[] { dept, second, "" }));
		assertEquals(again.toString(), "导入成功", again.get("resp_msg"));
		assertEquals(1, users(first));
		assertEquals(1, users(second));
		assertEquals("数据已经导入，请不要重复导入",
				importUsers(admin, sheet(new String[] { dept, first, "" }, new String[] { dept, second, "" })).get("resp_msg"));
	}

	/** Two imports at once: a row of a user already imported is skipped by its own import, not imported again. */
	@Test
	public void importsAtOnceSkipTheirOwnImportedRows() throws Exception {
		final MockHttpSession admin = admin(), other = admin();
		final String dept = rootDeptName() + "/" + unique(), first = unique();
		assertEquals("导入成功", importUsers(admin, sheet(new String[] { dept, first, "" })).get("resp_msg"));
		rootBean("DeptCache", CacheTemplate.class).reload();
		// done is a one-element array so the anonymous thread can read the flag the main thread
		// sets at the end.
		final boolean[] done = { false };
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (!done[0]) {
					try {
						// The other session keeps importing a new user into the same department
						// while the main loop runs.
						importUsers(other, sheet(new String[] { dept, unique(), "" }));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		};
		thread.start();
		// Up to 50 imports re-send first with a new user; the loop stops early once first's count
		// leaves 1, and the last assertion then fails.
		for (int n = 0; n < 50 && users(first) == 1; n++) {
			importUsers(admin, sheet(new String[] { dept, first, "" }, new String[] { dept, unique(), "" }));
		}
		done[0] = true;
		// Waits at most a minute for the other thread to finish its current import and stop.
		thread.join(60000);
		assertEquals(1, users(first));
	}
}
