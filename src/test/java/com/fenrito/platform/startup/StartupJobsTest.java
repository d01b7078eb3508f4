/*
 * Checks, through the root application context, that start-up work has taken effect: seeded rows
 * are in the user, department and configuration caches, user notices keep the caches in step, DAO
 * interfaces become mapper beans per data source, a newly saved data source gets its own pool and
 * mappers, and the common-column listener adds audit columns to a table. Beans come from rootBean
 * or SpringContextHolder and are checked directly, or through the cache controller with an admin
 * session. The two tests that create a data-source row or a table remove it in a finally block.
 */
package com.fenrito.platform.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.common.framext.mybatits.LoadDaoClasses;
import com.fenrito.platform.common.listener.CommonColumnsListener;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.datamonitor.systemmanage.service.ISystemService;
import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.rms.user.dao.UserDAO;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.system.config.cache.SystemConfigCache;
import com.fenrito.platform.tools.dao.ToolDao;

/**
 * Start-up jobs of 004 and 006 (caches, data sources and MyBatis mappers, common columns, the notice bus) in the
 * root context of web.xml on MariaDB and Redis.
 */
public class StartupJobsTest extends PlatformTestSupport {

	/**
	 * The trailing slash lets each test append the action name directly.
	 */
	private static final String CACHES = "/platform/cache/cachecontroller/";

	/** The caches hold the seeded rows after start, are listed, and reload what was lost. */
	@Test
	public void cachesAreLoadedListedAndReloaded() throws Exception {
		// Kept in a local so the same instance can be checked before the entry is deleted and
		// again after the reload below.
		UserCache users = rootBean("UserCache", UserCache.class);
		assertEquals("admin", users.getCache("admin").get("XTZH"));
		assertEquals("系统管理部", rootBean("DeptCache", DeptCache.class).getCache("1001").get("ZZJC"));
		assertEquals("true", rootBean("SystemConfigCache", SystemConfigCache.class)
				.getConfig("bd.sys.platform.config.systemConfig.base.login.isSimpleLogin").get("PZZ"));

		// The cache checks above go straight to the beans; only the controller calls below need an
		// admin session.
		MockHttpSession admin = admin();
		assertView("platform/cache/cachelistpage", page(admin, CACHES + "listpage"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> listed = (List<Map<String, Object>>) call(admin, CACHES + "list").get("list");
		assertTrue(listed.stream().anyMatch(row -> "UserCache".equals(row.get("PZZ"))));
		// Exactly seven cache rows are expected, so adding or removing a registered cache changes
		// this count.
		assertEquals(7, listed.size());

		// The admin entry is removed from CACHE_USER through the shared cache bean, and the next
		// line expects UserCache to answer empty, which ties UserCache to that store.
		rootBean("CacheBean", ICache.class).deleteCache("CACHE_USER", Collections.singletonList("admin"));
		assertTrue(users.getCache("admin").isEmpty());
		// reload/user refills the user cache, and its success field holds the message text 操作成功
		// rather than a boolean.
		assertEquals("操作成功", call(admin, CACHES + "reload/user").get("success"));
		assertEquals("admin", users.getCache("admin").get("XTZH"));
	}

	/** Add, update and delete notices of the user notice service keep the user caches in step. */
	@Test
	public void noticesKeepCachesInStep() {
		@SuppressWarnings("unchecked")
		INoticeService<Map<String, Object>> notices = rootBean("UserNoticeServiceImpl", INoticeService.class);
		UserCache users = rootBean("UserCache", UserCache.class);
		ICache cache = rootBean("CacheBean", ICache.class);
		String id = unique();
		// A mutable copy is needed because the same map is changed and sent again as the update
		// notice; the id is also used as the account, so one value keys every store checked.
		Map<String, Object> user = new HashMap<>(map("YHID", id, "XTZH", id, "YHMC", "n1", "SFYX", "1", "YHMM", "m"));
		notices.notice("NOTICE_ADD", user);
		assertEquals("n1", users.getCache(id).get("YHMC"));
		// NOTICE_ADD fills three stores: the user entry, the account-to-id entry in
		// CACHE_USER_ACCOUNT_REL, and YHMM under CACHE_USER_LOGIN keyed by the account followed by
		// #1.
		assertEquals(id, cache.getCache("CACHE_USER_ACCOUNT_REL", id));
		assertEquals("m", cache.getCache("CACHE_USER_LOGIN", id + "#1"));
		user.put("YHMC", "n2");
		notices.notice("NOTICE_UPDATE", user);
		assertEquals("n2", users.getCache(id).get("YHMC"));
		// The delete notice carries only YHID, yet all three stores must be cleared by it.
		notices.notice("NOTICE_DELETE", map("YHID", id));
		assertTrue(users.getCache(id).isEmpty());
		assertNull(cache.getCache("CACHE_USER_ACCOUNT_REL", id));
		assertNull(cache.getCache("CACHE_USER_LOGIN", id + "#1"));
	}

	/** The @AutoLoadDAO interfaces are found with their data source, and each has a mapper bean. */
	@Test
	public void autoLoadDaosAreFound() throws Exception {
		// Scans com.fenrito and maps each DAO class name to its data-source name; UserDAO must map
		// to jdbc/default.
		Map<String, String> daos = new LoadDaoClasses(Collections.singletonList("com.fenrito")).getClassMap();
		assertEquals("jdbc/default", daos.get(UserDAO.class.getName()));
		assertTrue(daos.containsKey(ToolDao.class.getName()));
		for (String dao : daos.keySet()) {
			// Each found DAO needs a bean named after its class plus /jdbc/default, the naming
			// pattern used for lookups below.
			assertTrue(dao, SpringContextHolder.getApplicationContext().containsBean(dao + "/jdbc/default"));
		}
	}

	/** Mappers run on the default pool from start, and a data source saved later gets its pool and mappers. */
	@Test
	public void dataSourcesAndMappersAreRegistered() throws Exception {
		ApplicationContext context = SpringContextHolder.getApplicationContext();
		UserDAO userDao = (UserDAO) context.getBean(UserDAO.class.getName() + "/jdbc/default");
		assertEquals("admin", userDao.findUserById("admin").get("XTZH"));
		// The new source below reuses this row's URI, so it points at the same database.
		assertEquals("MYSQL", jdbc.queryForObject("SELECT SJKLX FROM T_PLATFORM_SJJK_XT WHERE XH = 'jdbc/default'", String.class));

		String name = "jdbc/" + unique();
		try {
			String url = jdbc.queryForObject("SELECT URI FROM T_PLATFORM_SJJK_XT WHERE XH = 'jdbc/default'", String.class);
			// Saving through the system service is expected to add a DataSource bean under the new
			// name, a sessionFactory4 bean and DAO beans named class plus slash plus the name.
			rootBean("SystemServiceImpl", ISystemService.class).saveSystem(map("XH", name, "XTMC", name, "SJKLX", "MYSQL", "URI", url,
					"SJKYHM", "fenrito", "SJKMM", "fenrito", "SFYX", "1"));
			// Read again after the save so the lookups go to whatever context the holder keeps
			// now.
			context = SpringContextHolder.getApplicationContext();
			try (java.sql.Connection conn = context.getBean(name, DataSource.class).getConnection()) {
				// isValid with a two-second timeout shows that the new pool reaches the database.
				assertTrue(conn.isValid(2));
			}
			assertTrue(context.containsBean("sessionFactory4" + name));
			ToolDao toolDao = (ToolDao) context.getBean(ToolDao.class.getName() + "/" + name);
			assertNotNull(toolDao);
		} finally {
			// Only the configuration row is deleted; nothing in this test unregisters the beans.
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_XT WHERE XH = ?", name);
		}
	}

	/** A table without the common columns gets CJSJ, XGSJ (date) and CJR, XGR (text) on context refresh. */
	@Test
	public void commonColumnsAreAdded() {
		// A one-column table lacks all four common columns, so the listener has something to add.
		jdbc.execute("CREATE TABLE IF NOT EXISTS T_TEST_004_COLUMNS (ID INT)");
		try {
			// The listener is called directly with a new refresh event instead of refreshing the
			// real context.
			rootBean("CommonColumnsListener", CommonColumnsListener.class)
					.onApplicationEvent(new ContextRefreshedEvent(SpringContextHolder.getApplicationContext()));
			List<Map<String, Object>> columns = jdbc.queryForList("SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.COLUMNS "
					+ "WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'T_TEST_004_COLUMNS' ORDER BY COLUMN_NAME");
			Map<String, Object> types = new HashMap<>();
			// Names are upper-cased because information_schema may report them in the case they
			// were created with.
			columns.forEach(c -> types.put(((String) c.get("COLUMN_NAME")).toUpperCase(), c.get("DATA_TYPE")));
			assertEquals("datetime", types.get("CJSJ"));
			assertEquals("datetime", types.get("XGSJ"));
			assertEquals("varchar", types.get("CJR"));
			assertEquals("varchar", types.get("XGR"));
		} finally {
			jdbc.execute("DROP TABLE IF EXISTS T_TEST_004_COLUMNS");
		}
	}
}
