/*
 * Drives the portal module, portal management and system usage controllers through MVC posts in
 * admin's session, and checks their JSON answers against rows read back with JDBC. The helpers
 * create modules and portals through the controllers and then look up their keys by the unique
 * title or name they were given. Every title, name and menu code starts with MARK, so the cleanup
 * after each test can find them by pattern. The usage test takes counts, makes one login and one
 * menu click, and asserts each count moved by exactly one.
 */
package com.fenrito.platform.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * 014 jobs through the MVC context as admin (role R0001). Modules and portals are named {@link #MARK}... and are
 * removed after each test with their module relations.
 */
public class PortalJobsTest extends AdminMvcTestSupport {

	private static final String MODULES = "/platform/system/portal/module/portalmodulecontroller";
	private static final String PORTALS = "/platform/system/portal/portalmanagement/portalcontroller";
	private static final String USAGE = "/platform/system/portal/systemportal/systemportalcontroller";
	/**
	 * A row created without this prefix in its title, name or menu code is not matched by the LIKE
	 * patterns of the cleanup and stays in the database.
	 */
	private static final String MARK = "ptest-";

	@After
	public void removeTestPortals() {
		// Relations go first, matched from the portal side or the module side, so no relation is
		// left pointing at a portal or module deleted below.
		jdbc.update("DELETE FROM T_PLATFORM_MH_MKGX WHERE MHXH IN (SELECT XH FROM T_PLATFORM_MH WHERE MHMC LIKE ?) "
				+ "OR STMKXH IN (SELECT XH FROM T_PLATFORM_MH_STMK WHERE STMKBT LIKE ?)", MARK + "%", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_MH WHERE MHMC LIKE ?", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_MH_STMK WHERE STMKBT LIKE ?", MARK + "%");
		// Removes the menu access rows written by systemUsageIsCounted under the menu code MARK +
		// "menu".
		jdbc.update("DELETE FROM T_PLATFORM_CDFWJL WHERE CDBH LIKE ?", MARK + "%");
	}

	private String module(String title) throws Exception {
		// Reading the key back by title uses queryForObject, which needs exactly one matching row;
		// unique() keeps titles from colliding between runs.
		assertSuccess(post(MODULES + "/addportalmodule", map("STMKBT", title, "STMKLJ", "/todo", "STMKGD", 300, "PXH", 1)));
		return jdbc.queryForObject("SELECT XH FROM T_PLATFORM_MH_STMK WHERE STMKBT = ?", String.class, title);
	}

	private String portal(String name, String role) throws Exception {
		// An empty role binds the portal to no role, which rolePortalsAreShownOnlyToTheirRole
		// expects to be shown to everyone.
		assertSuccess(post(PORTALS + "/addportal", map("MHMC", name, "JSBH", role, "PXH", 1)));
		return jdbc.queryForObject("SELECT XH FROM T_PLATFORM_MH WHERE MHMC = ?", String.class, name);
	}

	/**
	 * Each entry carries only STMKXH, the form the save endpoints here take for a module list.
	 */
	private static List<Map<String, Object>> modules(String... xhs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String xh : xhs) {
			list.add(map("STMKXH", xh));
		}
		return list;
	}

	/** A module is added, found by title, changed twice (the second time with the answer's token) and deleted; a
	 * stale token changes nothing. */
	@Test
	public void portalModulesAreManaged() throws Exception {
		String title = MARK + unique();
		page(MODULES + "/portalmodulemanage", "/platform/system/portal/module/portalmodulemanage");
		String xh = module(title);
		List<?> found = (List<?>) ((Map<?, ?>) post(MODULES + "/findportalmodule", map("STMKBT", title, "pageNum", 1, "pageSize", 10))).get("list");
		assertEquals(Arrays.asList("/todo"), column(found, "STMKLJ"));
		// This first change is sent without a token and still succeeds; its answer carries the
		// token the next write uses.
		Map<String, Object> changed = post(MODULES + "/updateportalmodule", map("XH", xh, "STMKLJ", "/news"));
		assertSuccess(changed);
		// the page sends its next write with the token of the answer
		assertSuccess(post(MODULES + "/updateportalmodule", map("XH", xh, "STMKLJ", "/notice", "token", changed.get("token"))));
		assertFailed(post(MODULES + "/updateportalmodule", map("XH", xh, "STMKLJ", "/stale", "token", "stale")));
		// findportalmodules answers a plain list, while findportalmodule answers a page map with
		// the rows under "list".
		assertEquals(Arrays.asList("/notice"), column(post(MODULES + "/findportalmodules", map("STMKBT", title)), "STMKLJ"));
		assertSuccess(post(MODULES + "/deleteportalmodule", map("XH", xh)));
		assertTrue(((List<?>) post(MODULES + "/findportalmodules", map("STMKBT", title))).isEmpty());
	}

	/** A portal is added and changed; saving its module list adds and removes relations to match the list. */
	@Test
	public void portalsShowTheModulesChosen() throws Exception {
		String name = MARK + unique();
		page(PORTALS + "/portalmanage", "/platform/system/portal/portalmanagement/portalmanage");
		String a = module(name + "a"), b = module(name + "b"), c = module(name + "c"), p = portal(name, "");
		assertSuccess(post(PORTALS + "/saveportalandmodulerel", map("MHXH", p, "modules", modules(a, b))));
		// The second save replaces the list, so the relation to a is removed and one to c is
		// added, leaving b and c.
		assertSuccess(post(PORTALS + "/saveportalandmodulerel", map("MHXH", p, "modules", modules(b, c))));
		List<Map<String, Object>> rel = post(PORTALS + "/findportalandmodulerel", map("MHXH", p));
		List<Object> expected = new ArrayList<Object>(Arrays.asList(b, c));
		// The keys are sorted because column keeps the order of the answer, which must come back
		// in ascending STMKXH order for the comparison to hold.
		expected.sort(null);
		assertEquals(expected, column(rel, "STMKXH"));
		// There are exactly two relations, so if the first is not b's, the second is.
		String relB = (String) (b.equals(rel.get(0).get("STMKXH")) ? rel.get(0) : rel.get(1)).get("XH");
		assertSuccess(post(PORTALS + "/updateportalandmodulerel", map("displayModules", Arrays.asList(map("XH", relB, "SFXSMK", 1, "STMKZZB", 2)))));
		assertEquals(1, jdbc.queryForObject("SELECT SFXSMK FROM T_PLATFORM_MH_MKGX WHERE XH = ?", Integer.class, relB).intValue());

		assertSuccess(post(PORTALS + "/updateportal", map("XH", p, "MHMC", name + "2")));
		// The search still uses the old name, yet it must find the renamed portal, so the filter
		// matches on part of MHMC.
		List<?> found = (List<?>) ((Map<?, ?>) post(PORTALS + "/findportal", map("MHMC", name, "pageNum", 1, "pageSize", 10))).get("list");
		assertEquals(Arrays.asList(name + "2"), column(found, "MHMC"));
		assertSuccess(post(PORTALS + "/deleteportal", map("XH", p)));
		assertTrue(((List<?>) ((Map<?, ?>) post(PORTALS + "/findportal", map("MHMC", name, "pageNum", 1, "pageSize", 10))).get("list")).isEmpty());
	}

	/** My portal shows the portal's modules until I save my own layout, which shows some and hides others. */
	@Test
	public void myPortalIsPersonalised() throws Exception {
		String name = MARK + unique();
		String a = module(name + "a"), b = module(name + "b"), p = portal(name, "");
		post(PORTALS + "/saveportalandmodulerel", map("MHXH", p, "modules", modules(a, b)));
		List<?> mine = myPortal(p);
		assertEquals(2, mine.size());
		assertSuccess(post(PORTALS + "/saveuserportal", map("MHXH", p, "displayModules", modules(a), "hiddenModules", modules(b))));
		Map<Object, Object> shown = new HashMap<Object, Object>();
		for (Object m : myPortal(p)) {
			// SFXSMK is compared as text, so a numeric 1 and a string "1" from the answer both
			// match.
			shown.put(((Map<?, ?>) m).get("STMKXH"), String.valueOf(((Map<?, ?>) m).get("SFXSMK")));
		}
		assertEquals(map(a, "1", b, "0"), shown);
		// The personal layout must not touch the portal's own relations: both remain.
		assertEquals(2, findPortalAndModuleRelCount(p));
	}

	/** A portal bound to a role is shown to that role's users only; one without a role to everyone. */
	@Test
	public void rolePortalsAreShownOnlyToTheirRole() throws Exception {
		String name = MARK + unique();
		// The second portal is bound to a role named after the test, which admin does not hold.
		String mine = portal(name + "a", "R0001"), other = portal(name + "b", name), everyone = portal(name + "c", "");
		Map<String, Object> portals = post(PORTALS + "/finduserportal", map());
		// finduserportal keys each portal as its XH, an underscore and its name.
		assertTrue(portals.keySet().toString(), portals.containsKey(mine + "_" + name + "a"));
		assertTrue(portals.containsKey(everyone + "_" + name + "c"));
		assertTrue(!portals.containsKey(other + "_" + name + "b"));
	}

	/** A login and a menu click today show in today's figures, the usage per user, per browser and per day. */
	@Test
	public void systemUsageIsCounted() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Map<String, Object> before = post(USAGE + "/findtodayflow", map());
		int adminLogins = adminLogins(today), firefox = browserLogins("Firefox");

		// A fresh session, so this login is recorded apart from the test's admin session; it is
		// still admin, so the user count stays the same.
		MockHttpSession other = new MockHttpSession();
		mvc.perform(MockMvcRequestBuilders.post("/platform/login/logincontroller/login").session(other).param("XTZH", "admin")
				.param("YHMM", "Admin@123").header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0"));
		// YM carries the page path Base64-encoded; the click is recorded under the menu code used
		// in the cleanup.
		post("/platform/rms/menucontroller/addmenuaccess", map("CDBH", MARK + "menu", "CDMC", "门户", "XDLJ", "/portal",
				"YM", Base64.getEncoder().encodeToString("/portal".getBytes(StandardCharsets.UTF_8))));

		Map<String, Object> after = post(USAGE + "/findtodayflow", map());
		assertEquals(before.get("userCount"), after.get("userCount"));
		assertEquals((Integer) before.get("loginCount") + 1, after.get("loginCount"));
		assertEquals((Integer) before.get("menuClickCount") + 1, after.get("menuClickCount"));
		assertEquals(adminLogins + 1, adminLogins(today));
		assertEquals(firefox + 1, browserLogins("Firefox"));
		List<?> clicks = post(USAGE + "/findusefrequency", map("type", "menu", "KSSJ", today, "JSSJ", today));
		assertTrue(clicks.toString(), column(clicks, "CDBH").contains(MARK + "menu"));
		List<?> days = post(USAGE + "/finddatelogincount", map("type", "range", "KSSJ", today, "JSSJ", today));
		assertEquals(Arrays.asList(today), column(days, "RQ"));
		assertTrue(((List<?>) post(USAGE + "/finddatelogincount", map("type", "day"))).size() >= 1);
	}

	/** Usage over a period needs dates as yyyy-MM-dd; another form is refused. */
	@Test
	public void usageWithBadDatesIsRefused() throws Exception {
		// Slashes and month 13 do not fit yyyy-MM-dd; the refusal message must name the bad value.
		String message = refusal(
				() -> post(USAGE + "/findusefrequency", map("type", "user", "KSSJ", "2024/13/45", "JSSJ", "2024-01-01")));
		assertTrue(message, message.contains("2024/13/45"));
	}

	private List<?> myPortal(String portal) throws Exception {
		// Takes the first entry whose key starts with the portal's XH and an underscore; its value
		// is the module list shown to the user.
		for (Map.Entry<String, Object> e : ((Map<String, Object>) post(PORTALS + "/finduserportal", map())).entrySet()) {
			if (e.getKey().startsWith(portal + "_")) {
				return (List<?>) e.getValue();
			}
		}
		throw new AssertionError("portal " + portal + " not shown");
	}

	private int findPortalAndModuleRelCount(String portal) throws Exception {
		return ((List<?>) post(PORTALS + "/findportalandmodulerel", map("MHXH", portal))).size();
	}

	/**
	 * Gives 0 when admin has no row for today, so a first login of the day still moves the count
	 * from 0 to 1.
	 */
	private int adminLogins(String today) throws Exception {
		for (Object row : (List<?>) post(USAGE + "/findusefrequency", map("type", "user", "KSSJ", today, "JSSJ", today))) {
			if ("admin".equals(((Map<?, ?>) row).get("YHID"))) {
				return ((Number) ((Map<?, ?>) row).get("NUM")).intValue();
			}
		}
		return 0;
	}

	private int browserLogins(String browser) throws Exception {
		for (Object row : (List<?>) post(USAGE + "/findbrowserlogincount", map())) {
			// Matches the start of LLQ, so any browser name beginning with the given text counts;
			// with no match the count is 0.
			if (String.valueOf(((Map<?, ?>) row).get("LLQ")).startsWith(browser)) {
				return ((Number) ((Map<?, ?>) row).get("NUM")).intValue();
			}
		}
		return 0;
	}
}
