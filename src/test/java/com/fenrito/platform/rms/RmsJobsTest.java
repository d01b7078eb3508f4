/*
 * Drives the user, own-profile, picker dialog, delegation, department, Excel import, menu and role
 * controllers through the inherited MockMvc fixture, logging in as the seeded administrator and
 * often also as a freshly added user who has the initial password. Requests go out as JSON through
 * call, list and write; write also puts the session token in the body. Each result is checked in
 * the JSON answer and often again straight in the tables through jdbc. Everything a test creates
 * is named with unique(), so the inherited class-level clean-up can delete it by its prefix and
 * reload the caches.
 */
package com.fenrito.platform.rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.rms.menu.menuCache.MenuCache;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * 004 jobs (users, own profile, tree dialogs, delegation, departments, Excel import, menus, roles)
 * through their controllers, logged in as the seeded administrator, on MariaDB and Redis.
 */
public class RmsJobsTest extends PlatformTestSupport {

	/**
	 * Controller base paths; each request URL is one of these followed by the lower-case method
	 * path.
	 */
	private static final String DEPTS = "/platform/rms/deptcontroller/";
	private static final String MENUS = "/platform/rms/menucontroller/";
	private static final String ROLES = "/platform/rms/rolecontroller/";

	/**
	 * Reads one value of the first column as a String; JdbcTemplate.queryForObject throws unless
	 * exactly one row comes back, so it is used only for lookups by key.
	 */
	private static String column(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	/**
	 * True when any row maps key to a value equal to the given one; calling equals on the expected
	 * value means rows lacking the key just don't match, but the expected value must not be null.
	 */
	private static boolean contains(List<Map<String, Object>> rows, String key, Object value) {
		return rows.stream().anyMatch(row -> value.equals(row.get(key)));
	}

	/**
	 * Paged answers carry their rows under a key such as "list"; the unchecked cast expects the
	 * JSON there to have been parsed as a list of objects.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> page, String key) {
		return (List<Map<String, Object>>) page.get(key);
	}

	/** A user is added, listed, searched, edited and given back the initial password. */
	@Test
	public void usersAreAddedListedEditedAndReset() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/rms/user/usermanage", page(admin, USERS + "usermanage"));
		// The account doubles as the display name, and both are unique, so later searches by
		// either text find only this user.
		String account = unique();
		String yhid = addUser(admin, account, account);
		// Searches by the account text, page 1 of size 10; the first row must be the new user,
		// which holds because no other user shares the text.
		Map<String, Object> found = call(admin, USERS + "getalluser", "SEARCH", account, "pageNum", 1, "pageSize", 10);
		assertEquals(yhid, rows(found, "list").get(0).get("YHID"));
		assertTrue(contains(list(admin, USERS + "searchuser", "name", account, "deptId", "1001"), "YHID", yhid));
		assertTrue(contains(list(admin, USERS + "finduser", "YHMC", account), "YHID", yhid));
		// findusernamebyids takes a JSON array of ids, hence Arrays.asList.
		assertEquals(account, list(admin, USERS + "findusernamebyids", "YHIDS", Arrays.asList(yhid)).get(0).get("YHMC"));

		// The update also sets a new password, which the following login proves; the name change
		// is read back from the table.
		assertEquals("操作成功", write(admin, USERS + "updateuser", "YHID", yhid, "YHMC", account + "x", "YHMM", "Other@1").get("success"));
		assertEquals(account + "x", column("SELECT YHMC FROM T_ADMIN_RMS_YH WHERE YHID = ?", yhid));
		login(account, "Other@1");
		// After the reset the initial password "1" works again; login() asserts the redirect to
		// the home page, so a refused login fails the test.
		assertEquals("操作成功", write(admin, USERS + "resetpassword", "YHID", yhid).get("success"));
		login(account, "1");
	}

	/** Saving the organisation's main leader (SFLD ORG_LEADER in the seed) keeps him among the workflow's leaders. */
	@Test
	public void mainLeaderStaysALeaderWhenSaved() throws Exception {
		// queryForMap needs exactly one seeded ORG_LEADER; XGR and XGSJ are read first so the
		// finally block can put back the values the save may change.
		Map<String, Object> leader = jdbc.queryForMap("SELECT YHID, YHMC, XGR, XGSJ FROM T_ADMIN_RMS_YH WHERE SFLD = 'ORG_LEADER'");
		try {
			assertEquals("操作成功", write(admin(), USERS + "updateuser", "YHID", leader.get("YHID"), "YHMC", leader.get("YHMC")).get("success"));
			// The workflow's user cache is a singleton read directly; the leader must still be
			// listed among its leaders after the save.
			assertTrue(JDBCUsersCache.getInstance().getAllLeaders().stream().anyMatch(u -> leader.get("YHID").equals(u.getUserId())));
		} finally {
			jdbc.update("UPDATE T_ADMIN_RMS_YH SET XGR = ?, XGSJ = ? WHERE YHID = ?", leader.get("XGR"), leader.get("XGSJ"), leader.get("YHID"));
		}
	}

	/** The logged-in user sees and edits his profile, his logins, menus and buttons. */
	@Test
	public void ownProfileMenusAndButtonsAreShown() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/rms/user/personcenter", page(admin, USERS + "personcenter"));
		assertView("platform/rms/user/userset", page(admin, USERS + "userset"));
		assertView("platform/rms/user/userpasswordset", page(admin, USERS + "userpasswordset"));
		// The administrator's menu must hold the user management page and his buttons the add
		// button.
		assertTrue(contains(list(admin, USERS + "findcurrentusermenu"), "LJDZ", USERS + "usermanage"));
		assertTrue(contains(list(admin, USERS + "findcurrentuserbutton"), "ANXH", "add"));
		// refreshmenucache changes state, so it goes through write and carries the token.
		assertEquals("操作成功", write(admin, USERS + "refreshmenucache").get("success"));

		String account = unique();
		String yhid = addUser(admin, account, account);
		// A fresh user logs in with the initial password "1" that addUser leaves.
		MockHttpSession user = login(account, "1");
		assertEquals(yhid, call(user, USERS + "findcurrentuser").get("yhid"));
		assertEquals("操作成功", write(user, USERS + "updatecurrentuser", "YHMC", account + "me").get("success"));
		assertEquals(account + "me", column("SELECT YHMC FROM T_ADMIN_RMS_YH WHERE YHID = ?", yhid));
		// The login record is written in the background, so eventually re-reads it every 100 ms,
		// up to 100 times, until the new user's log holds exactly his one login.
		eventually(() -> list(user, USERS + "findlogininfo").size(), 1);
	}

	/** The user and department picker dialogs open with their options. */
	@Test
	public void treeDialogsOpen() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/common/component/usertree/usertree", page(admin, USERS + "usertree/1/f1"));
		assertView("platform/common/component/usertree/usertreev4", page(admin, USERS + "usertreev/0/f1/administrator/Z1"));
		assertView("platform/common/component/usertree/deptusertree", page(admin, USERS + "deptusertree/1/f1/administrator"));
		assertView("platform/common/component/depttree/depttree", page(admin, DEPTS + "depttree/1"));
		// The fourth path segment of usertreev, "administrator", comes back as the model's roles
		// attribute; result() is used because only the MvcResult exposes the model.
		assertEquals("administrator", result(get(USERS + "usertreev/0/f1/administrator/Z1").session(admin)).getModelAndView().getModel().get("roles"));
	}

	/** A user delegates his work to another for a period, edits and withdraws it. */
	@Test
	public void workIsDelegatedEditedAndWithdrawn() throws Exception {
		MockHttpSession admin = admin();
		String account = unique();
		String yhid = addUser(admin, account, account);
		String deputy = addUser(admin, unique(), "deputy");
		MockHttpSession user = login(account, "1");
		assertView("platform/rms/user/userentrustment", page(user, USERS + "userentrustmentadd"));
		// Start and end on the same day, formatted yyyy-MM-dd, give a one-day delegation covering
		// today.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The delegation calls go through call, not write, so their bodies carry no token.
		Map<String, Object> added = call(user, USERS + "adduserentrustment", "BWTYHID", deputy, "WTKSSJ", day, "WTJSSJ", day, "WTSM", "leave");
		assertEquals("操作成功", added.get("success"));
		String xh = (String) added.get("XH");
		assertEquals(deputy, call(user, USERS + "getuserentrustmentbyxh", "XH", xh).get("BWTYHID"));
		assertEquals("操作成功", call(user, USERS + "updateuserentrustment", "XH", xh, "WTSM", "trip", "WTKSSJ", day, "WTJSSJ", day).get("success"));
		// Filtering by the delegator and TODAY set to that day finds the delegation, whose note
		// has changed from leave to trip.
		assertEquals("trip", list(user, USERS + "finduserentrustment", "WTYHID", yhid, "TODAY", day).get(0).get("WTSM"));
		assertEquals(1, rows(call(user, USERS + "finduserentrustmentpaging", "WTYHID", yhid), "list").size());
		assertView("platform/rms/user/userentrustment", page(user, USERS + "userentrustmentedit/" + xh + "/true"));
		assertEquals("操作成功", call(user, USERS + "deleteuserentrustment", "XH", xh).get("success"));
		// Filtered by the delegator alone the list is now empty, since this new user had only this
		// one delegation.
		assertTrue(list(user, USERS + "finduserentrustment", "WTYHID", yhid).isEmpty());
	}

	/** A department is added under 1001, found, renamed and deleted (made invalid). */
	@Test
	public void departmentsAreAddedFoundEditedAndDeleted() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/rms/dept/deptmanage", page(admin, DEPTS + "deptmanage"));
		String name = unique();
		// The new department sits under 1001; its key XH comes back in the answer.
		Map<String, Object> added = write(admin, DEPTS + "adddept", "ZZJC", name, "SJZZXH", "1001", "ZZDH", "0199", "SFYX", "1");
		assertEquals("操作成功", added.get("success"));
		String xh = (String) added.get("XH");
		assertTrue(contains(list(admin, DEPTS + "searchdept", "name", name), "XH", xh));
		// getDeptInfoById takes the key in the path and no JSON body, so it goes through perform
		// and parse.
		assertEquals(name, parse(perform(post(DEPTS + "getDeptInfoById/" + xh).session(admin)), Map.class).get("ZZJC"));
		assertTrue(contains(list(admin, DEPTS + "findnonrootdept"), "XH", xh));
		// The department controller reports through a message field of "success", not through the
		// success field the user controller sets.
		assertEquals("success", write(admin, DEPTS + "updatedept", "XH", xh, "ZZJC", name + "x").get("message"));
		assertEquals(name + "x", column("SELECT ZZJC FROM T_ADMIN_RMS_ZZJG WHERE XH = ?", xh));
		// With no subdepartment and no user, iscansetinvalid answers state 1 and isdelete true.
		assertEquals(1, call(admin, DEPTS + "iscansetinvalid", "XH", xh).get("state"));
		assertEquals(true, call(admin, DEPTS + "isdelete", "XH", xh).get("isDelete"));
		assertEquals("success", write(admin, DEPTS + "deletedept", "XH", xh).get("message"));
		// Deleting sets SFYX to "0" instead of removing the row, and searchdept then leaves the
		// department out.
		assertEquals("0", column("SELECT SFYX FROM T_ADMIN_RMS_ZZJG WHERE XH = ?", xh));
		assertFalse(contains(list(admin, DEPTS + "searchdept", "name", name), "XH", xh));
	}

	/** An Excel sheet of departments and users is imported through the excel component's import URL with the
	 * user map the program ships, whose template the import page offers. */
	@Test
	public void usersAndDepartmentsAreImportedFromExcel() throws Exception {
		MockHttpSession admin = admin();
		// The template download only has to return a non-empty body; its content is not inspected.
		assertTrue(perform(get("/platform/common/component/excel/commonexcelcontroller/downloadtemplate").session(admin)
				.param("templatePath", "t004/userimport.xls").param("downloadFileName", "user")).getContentAsByteArray().length > 0);
		// Department paths in the sheet start with the root department's name, so root/dept names
		// a new department directly below the root.
		String root = rootDeptName();
		String dept = unique();
		String name = unique();
		// One row: department path, user name, and "6" in the department role column.
		byte[] xlsx = sheet(new String[] { root + "/" + dept, name, "6" });
		Map<String, Object> result = importUsers(admin, xlsx);
		assertEquals(result.toString(), "导入成功", result.get("resp_msg"));
		// Joined to its department, the imported user must have the name as account, SFLD WORKER,
		// the last path segment as short name and the whole path as full name.
		Map<String, Object> user = jdbc.queryForMap("SELECT YH.XTZH, YH.SFLD, JG.ZZJC, JG.ZZQC FROM T_ADMIN_RMS_YH YH "
				+ "JOIN T_ADMIN_RMS_ZZJG JG ON YH.BMBH = JG.XH WHERE YH.YHMC = ?", name);
		assertEquals(name, user.get("XTZH"));
		assertEquals("WORKER", user.get("SFLD"));
		assertEquals(dept, user.get("ZZJC"));
		assertEquals(root + "/" + dept, user.get("ZZQC"));
	}

	/** A menu with a button is added, listed, edited, clicked (recorded) and deleted; the menu cache follows. */
	@Test
	public void menusAreManagedAndClicksRecorded() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/rms/menu/menumanagement", page(admin, MENUS + "menumanagement"));
		String name = unique();
		// The menu goes under M01 at sort position 99 with one print button; the button list is a
		// JSON array of objects built by map.
		Map<String, Object> added = write(admin, MENUS + "addmenu", "CDMC", name, "FCDXH", "M01", "LJDZ", "/" + name, "PXH", 99,
				"btnList", Collections.singletonList(map("ANXH", "print", "ANMC", "打印")));
		assertEquals("操作成功", added.get("resp_msg"));
		String xh = (String) added.get("XH");
		// MenuCache comes from the root context and must show the new name right after the add and
		// the changed name after the update.
		MenuCache menuCache = rootBean("MenuCache", MenuCache.class);
		assertEquals(name, menuCache.getCache(xh).get("CDMC"));
		assertTrue(contains(list(admin, MENUS + "findmenu", "FCDXH", "M01"), "XH", xh));
		assertEquals("print", list(admin, MENUS + "findmenubuttonrel", "CDXH", xh).get(0).get("ANXH"));
		assertEquals(name, parse(perform(post(MENUS + "getmenubyxh").param("xh", xh).session(admin)), Map.class).get("CDMC"));
		// The update sends the key as both XH and CDXH and replaces the button list with a single
		// export button.
		assertEquals("操作成功", write(admin, MENUS + "updatemenu", "XH", xh, "CDXH", xh, "CDMC", name + "x",
				"btnList", Collections.singletonList(map("ANXH", "export", "ANMC", "导出"))).get("success"));
		assertEquals(name + "x", menuCache.getCache(xh).get("CDMC"));
		// addmenuaccess records a click; YM carries the page path Base64-encoded, and the bare
		// answer body is parsed as an Integer that must be 1.
		assertEquals(1, parse(send(admin, MENUS + "addmenuaccess", "CDBH", xh, "CDMC", name, "XDLJ", "/" + name,
				"YM", Base64.getEncoder().encodeToString(("/" + name).getBytes())), Integer.class).intValue());
		assertTrue(contains(rows(call(admin, MENUS + "findcommonmenu", "pageNum", 1, "pageSize", 50), "list"), "XH", xh));
		assertEquals("操作成功", write(admin, MENUS + "deletemenu", "XH", xh).get("success"));
		// After deletion the cache holds no entry or an empty one for the key, and no button links
		// remain.
		assertTrue(menuCache.getCache(xh) == null || menuCache.getCache(xh).isEmpty());
		assertTrue(list(admin, MENUS + "findmenubuttonrel", "CDXH", xh).isEmpty());
	}

	/** A role is added, granted a user, a menu, a button and a department role, then deleted with its grants. */
	@Test
	public void rolesAreManagedAndGranted() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/rms/role/rolemanagement", page(admin, ROLES + "rolemanagement"));
		assertView("platform/rms/grant/deptrolegrant", page(admin, ROLES + "deptrolegrant"));
		String name = unique();
		// The same unique text serves as the role name and JSXH; the key XH is taken from the
		// answer.
		String xh = (String) write(admin, ROLES + "addrole", "JSMC", name, "JSXH", name).get("XH");
		assertEquals(xh, rows(call(admin, ROLES + "findrole", "JSMC", name, "pageNum", 1, "pageSize", 10), "list").get(0).get("XH"));
		assertEquals("操作成功", write(admin, ROLES + "updaterole", "XH", xh, "BZ", "note").get("success"));

		String account = unique();
		String yhid = addUser(admin, account, account);
		// User grants name the role key JSBH while menu and button grants name it JSXH; both get
		// the XH returned by addrole.
		assertEquals("操作成功", write(admin, ROLES + "saveuserrolerel", "JSBH", xh, "addUsers", Collections.singletonList(map("YHID", yhid))).get("success"));
		assertTrue(contains(list(admin, ROLES + "findroleuser", "JSBH", xh), "YHID", yhid));
		// Both the parent M01 and the child M0101 are granted, plus the add button on M0101.
		assertEquals("操作成功", write(admin, ROLES + "saverolemenurel", "JSXH", xh, "addMenus", Arrays.asList(map("CDXH", "M01"), map("CDXH", "M0101")),
				"addButtons", Collections.singletonList(map("CDXH", "M0101", "ANXH", "add"))).get("success"));
		assertTrue(contains(list(admin, ROLES + "findrolemenurel", "JSXH", xh), "CDXH", "M0101"));
		assertTrue(contains(list(admin, ROLES + "findrolebuttonrel", "JSXH", xh), "ANXH", "add"));
		assertEquals("操作成功", write(admin, ROLES + "saveroledeptrolerel", "JSXH", xh,
				"addDeptroles", Collections.singletonList(map("BMBH", "1001", "BMJSDM", "WORKER"))).get("success"));
		assertTrue(contains(list(admin, ROLES + "findroledeptroledeptrel", "JSXH", xh), "BMJSDM", "WORKER"));

		// Holding the role, the new user sees M0101 in his menu and can open the user management
		// page.
		MockHttpSession user = login(account, "1");
		assertTrue(contains(list(user, USERS + "findcurrentusermenu"), "XH", "M0101"));
		assertView("platform/rms/user/usermanage", page(user, USERS + "usermanage"));

		// Deleting the role also removes its menu grants and its user grants.
		assertEquals("操作成功", write(admin, ROLES + "deleterole", "XH", xh).get("success"));
		assertTrue(list(admin, ROLES + "findrolemenurel", "JSXH", xh).isEmpty());
		assertTrue(list(admin, ROLES + "findroleuser", "JSBH", xh).isEmpty());
	}

	/** Menus and buttons granted to a department role (department 1001, role WORKER). */
	@Test
	public void departmentRolesAreGrantedMenus() throws Exception {
		MockHttpSession admin = admin();
		// A throwaway menu under M01 with one view button to grant to the department role.
		String menu = (String) write(admin, MENUS + "addmenu", "CDMC", unique(), "FCDXH", "M01",
				"btnList", Collections.singletonList(map("ANXH", "view", "ANMC", "查看"))).get("XH");
		// savedeptrolemenurel takes lists to add and to delete; menus to add are objects with
		// CDBH, menus to delete are bare keys, and buttons in both lists are CDXH/ANXH pairs.
		assertEquals("操作成功", write(admin, ROLES + "savedeptrolemenurel", "BMBH", "1001", "BMJSDM", "WORKER",
				"addMenus", Collections.singletonList(map("CDBH", menu)), "addButtons", Collections.singletonList(map("CDXH", menu, "ANXH", "view"))).get("success"));
		assertTrue(contains(list(admin, ROLES + "finddeptrolemenurel", "BMBH", "1001", "BMJSDM", "WORKER"), "CDBH", menu));
		assertTrue(contains(list(admin, ROLES + "finddeptrolebuttonrel", "BMBH", "1001", "BMJSDM", "WORKER"), "ANXH", "view"));
		// The second call adds nothing and removes the menu and the button just granted.
		assertEquals("操作成功", write(admin, ROLES + "savedeptrolemenurel", "BMBH", "1001", "BMJSDM", "WORKER", "addMenus", Collections.emptyList(),
				"delMenus", Collections.singletonList(menu), "addButtons", Collections.emptyList(),
				"delButtons", Collections.singletonList(map("CDXH", menu, "ANXH", "view"))).get("success"));
		assertTrue(list(admin, ROLES + "finddeptrolemenurel", "BMBH", "1001", "BMJSDM", "WORKER").stream().noneMatch(r -> menu.equals(r.get("CDBH"))));
	}
}
