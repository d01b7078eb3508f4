/*
 * Exercises personal favourites and a web desktop's apps and theme for a fresh user in each test.
 * Before each test, a PermissionsUser with a unique id is set on ActionHelperAuditor through an
 * ActionHelper. The calls below that take no user argument are then checked by querying rows under
 * that id. Each test deletes its rows by user or desktop in a finally block, so a failed assertion
 * leaves nothing behind.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.map.LinkedMap;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.favorites.FavoriteContent;
import com.fenrito.platform.favorites.FavoritesManager;
import com.fenrito.platform.favorites.TFavoritesYhscj;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.permissions.UserPermissions;
import com.fenrito.platform.webdesktop.service.impl.AppServiceImpl;
import com.fenrito.platform.webdesktop.service.impl.ThemeServiceImpl;
import com.fenrito.platform.webdesktop.service.impl.WebDesktopServiceImpl;

/** 001 jobs of personal favourites and of a web desktop's apps and theme, for a user of its own. */
public class FavoritesDesktopJobsTest extends ConfigAjaxTestSupport {

	/**
	 * Unique per test; used as YHXH and YHID in the checks and in cleanup.
	 */
	private String user;

	/**
	 * Must run before each test: saveScj takes no user, yet dir finds its folders by this id, so
	 * the folders are stored under the auditor's user.
	 */
	@Before
	public void ownUser() {
		user = unique("cfgf");
		PermissionsUser who = new PermissionsUser();
		who.setId(user);
		who.setName(user);
		who.setOrgid("440301");
		UserPermissions permissions = new UserPermissions();
		permissions.setUser(who);
		ActionHelper helper = new ActionHelper();
		helper.setUserPermissions(permissions);
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
	}

	/**
	 * Returns the XH of this user's folder at sort position pxh. Throws NullPointerException when
	 * no folder holds that position, because row gives null for no match, as the deletion check
	 * relies on.
	 */
	private String dir(int pxh) {
		return row("SELECT XH FROM T_FAVORITES_YHSCJ WHERE YHXH = ? AND PXH = ?", user, String.valueOf(pxh)).get("XH").toString();
	}

	/** Folders are made, a page is stowed and rendered, folders reordered and renamed, content and folder (with its links) deleted; a folder without name is refused. */
	@Test
	public void favouritesAreKept() throws Exception {
		try {
			assertTrue(FavoritesManager.saveScj("目录一", "d1"));
			assertTrue(FavoritesManager.saveScj("目录二", "d2"));
			// A blank name is refused and adds no folder, so the two folders made keep positions 0
			// and 1.
			assertFalse(FavoritesManager.saveScj("", "d3"));
			// Positions follow the order of creation, so "first" is 目录一 and "second" is 目录二.
			String first = dir(0), second = dir(1);
			FavoriteContent page = new FavoriteContent();
			page.setScjxh(first); page.setYhxh(user); page.setBt("收藏页"); page.setNrlj("/pages/a.jsp"); page.setScjlxxh(FavoritesManager.FAV_DEFAULT);
			// The stow fills in page's XH, which the later deleteContent call uses.
			assertTrue(FavoritesManager.stowContent(null, page));

			TFavoritesYhscj root = FavoritesManager.renderFavorites(user);
			assertEquals(2, root.getFavoriteDirs().size());
			FavoriteContent stowed = root.getFavoriteDirs().get(0).getFavorites().get(0);
			assertEquals("收藏页", stowed.getBt());
			assertTrue(FavoritesManager.render(stowed).contains("href='/pages/a.jsp'"));

			// Moves "second" to the front, so position 0 now names it.
			FavoritesManager.reSort(second, true);
			assertEquals(second, dir(0));
			assertTrue(FavoritesManager.updateScj(first, "改名", "d"));
			assertEquals("改名", row("SELECT SCJMC FROM T_FAVORITES_YHSCJ WHERE XH = ?", first).get("SCJMC"));
			assertEquals("删除成功", FavoritesManager.deleteContent(page.getXh()));
			// Clearing XH makes the next stow add a new row with a new XH, the one the folder
			// deletion must remove.
			page.setXh(null);
			assertTrue(FavoritesManager.stowContent(null, page));
			assertEquals("删除成功", FavoritesManager.deleteFavDir(first));
			assertNull("the folder's link goes with it", row("SELECT XH FROM T_FAVORITES_CONTENT WHERE XH = ?", page.getXh()));
			assertEquals(1, FavoritesManager.renderFavorites(user).getFavoriteDirs().size());
		} finally {
			exec("DELETE FROM T_FAVORITES_CONTENT WHERE YHXH = ?", user);
			exec("DELETE FROM T_FAVORITES_YHSCJ WHERE YHXH = ?", user);
		}
	}

	/** A desktop gets the two seeded apps, lists and reorders them, loses one, takes the seeded theme, and is deleted. */
	@Test
	public void webDesktopKeepsAppsAndTheme() throws Exception {
		String cd1 = "YZMCD_SC", cd2 = "YZMCD_JS", zt = "YZMZT_DEFAULT";
		WebDesktopServiceImpl desktops = new WebDesktopServiceImpl();
		AppServiceImpl apps = new AppServiceImpl();
		// The new desktop belongs to the auditor's user, since findDesktopByUserId(user, null)
		// then lists exactly it.
		String desk = desktops.insert();
		try {
			assertEquals(desk, apps.inserts(desk, null, new String[] { cd1, cd2 }));
			// Keyed by desktop number. A null second argument lists all the user's desktops; a
			// number limits the result to that one.
			LinkedMap mine = desktops.findDesktopByUserId(user, null);
			@SuppressWarnings("unchecked")
			List<DynaBean> installed = (List<DynaBean>) mine.get(desk);
			assertEquals(1, mine.size());
			assertEquals("我的收藏", installed.get(0).get("MC"));
			String zmcd1 = (String) installed.get(0).get("ZMCDBH"), zmcd2 = (String) installed.get(1).get("ZMCDBH");
			// New order: the second app first, so 全文检索 leads the list.
			assertTrue(apps.sort(desk, new String[] { zmcd2, zmcd1 }));
			assertEquals("全文检索", ((List<DynaBean>) desktops.findDesktopByUserId(user, desk).get(desk)).get(0).get("MC"));
			assertTrue(apps.deleteZmcd(zmcd1));
			// The app is already gone, so a second delete returns false.
			assertFalse(apps.deleteZmcd(zmcd1));

			ThemeServiceImpl themes = new ThemeServiceImpl();
			assertTrue(themes.install(user, zt));
			assertEquals("默认", themes.findByUserId(user).get("MC"));

			assertTrue(desktops.deleteZm(desk));
			assertEquals(0, desktops.findDesktopByUserId(user, null).size());
		} finally {
			// Runs whether or not an assertion failed.
			exec("DELETE FROM T_ADMIN_YZM_ZMCD WHERE ZMBH = ?", desk);
			exec("DELETE FROM T_ADMIN_YZM_ZM WHERE YHID = ?", user);
			exec("DELETE FROM T_ADMIN_YZM_ZMZT WHERE YHBH = ?", user);
		}
	}
}
