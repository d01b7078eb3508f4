/*
 * Drives the data-monitor controllers as admin against a second schema of the same database.
 * system() registers a monitored system row pointing at SCHEMA, table() creates a dated table
 * there, and monitor() registers that table through the controller. The tests then run
 * DataChangeTimer.doTask or the dashboard and subject endpoints and check the stored rows and the
 * replies. system() creates the schema, so every test that uses table() calls system() first, left
 * to right in the same declaration. The systems and tables lists record what a test made;
 * removeMonitoring deletes those rows after every test, and dropSchema removes the schema once at
 * the end.
 */
package com.fenrito.platform.datamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Test;

import com.alibaba.druid.pool.DruidDataSource;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.datamonitor.datachange.service.impl.DataChangeExcelServiceImpl;
import com.fenrito.platform.datamonitor.datachange.timertask.DataChangeTimer;
import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * 009 jobs through the MVC context as admin. The monitored systems are registered in the system table like 004's
 * system management does (MYSQL, a URI whose last segment is the schema, an encrypted password) and point at the
 * schema {@link #SCHEMA} of the same MariaDB, where each test makes its own tables. Rows are dated at noon of a
 * given day before today. Systems, objects, records, subjects and tables are removed after each test.
 */
public class DataMonitorJobsTest extends AdminMvcTestSupport {

	/**
	 * MARK starts the XTMC of every registered system and the names of test subjects, so cleanup
	 * can find subjects with LIKE 'dmtest-%'.
	 */
	private static final String SCHEMA = "fenrito_dmtest", MARK = "dmtest-";
	private static final String CHANGES = "/platform/datamonitor/datachange/datachangecontroller";
	private static final String SUBJECTS = "/platform/datamonitor/subject/subjectcontroller";
	/**
	 * XH values of the three systems registered by the totals test, which is skipped if any of
	 * them already exists.
	 */
	private static final String[] FIXED = { "2c9fa06b65fa61150165fa6837f60004", "8aa2e4d0673f5f560167450d61af0007",
			"8aa2e4d0673f5f560167450ff8b5000b" };

	@Resource
	private DataChangeTimer timer;
	@Resource
	private DataChangeExcelServiceImpl excel;
	/**
	 * The application pool itself, which the connection test reads its active count from.
	 */
	@Resource(name = "jdbc/default")
	private DruidDataSource pool;

	/**
	 * JUnit 4 creates a new instance for each test, so both lists start empty in every test and
	 * hold only that test's systems and tables.
	 */
	private final List<String> systems = new ArrayList<String>(), tables = new ArrayList<String>();

	/**
	 * Deletes the records, SJZDM rows and subject links of a system's objects before the objects
	 * themselves. All three statements select the objects through a subquery on
	 * T_PLATFORM_SJJK_JKDX, so deleting the objects first would make the subquery empty and leave
	 * those rows behind.
	 */
	@After
	public void removeMonitoring() {
		for (String xh : systems) {
			String objects = "(SELECT BH FROM T_PLATFORM_SJJK_JKDX WHERE XTXH = ?)";
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_JKJL WHERE BH IN " + objects, xh);
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_SJZDM WHERE DXBH IN " + objects, xh);
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_ZTJKDX WHERE DXBH IN " + objects, xh);
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_JKDX WHERE XTXH = ?", xh);
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_XT WHERE XH = ?", xh);
		}
		// Subject links go before the subjects, because their subquery finds the subjects by the
		// MARK name prefix.
		jdbc.update("DELETE FROM T_PLATFORM_SJJK_ZTJKDX WHERE ZTXH IN (SELECT XH FROM T_PLATFORM_SJJK_ZT WHERE ZTMC LIKE ?)", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_SJJK_ZT WHERE ZTMC LIKE ?", MARK + "%");
		for (String table : tables) {
			jdbc.execute("DROP TABLE IF EXISTS " + SCHEMA + "." + table);
		}
	}

	@AfterClass
	public static void dropSchema() {
		// Dropping the schema also removes any table a failed test left in it.
		jdbc.execute("DROP DATABASE IF EXISTS " + SCHEMA);
	}

	private String system(String xh) {
		jdbc.execute("CREATE DATABASE IF NOT EXISTS " + SCHEMA);
		jdbc.update("INSERT INTO T_PLATFORM_SJJK_XT (XH, XTMC, XTLX, SJKLX, URI, SJKYHM, SJKMM, PXH, SFYX) VALUES (?, ?, 'ODSC', 'MYSQL', ?, 'fenrito', ?, 99, '1')",
				xh, MARK + xh, "jdbc:mysql://localhost:3306/" + SCHEMA + "?useSSL=false", PasswordHelper.encryptString("fenrito", "DES"));
		systems.add(xh);
		return xh;
	}

	/**
	 * Noon of today minus daysAgo in local time: noon(0) is today at 12:00 and noon(1) is
	 * yesterday at 12:00.
	 */
	private static Timestamp noon(int daysAgo) {
		return Timestamp.valueOf(LocalDate.now().minusDays(daysAgo).atTime(12, 0));
	}

	/** A table of the test schema with one row per {created days ago, updated days ago (or -1: none)}. */
	private String table(int[]... rows) {
		// The name lacks a schema of its own and is qualified with SCHEMA, which must already
		// exist.
		String name = "t_dmt_" + unique();
		jdbc.execute("CREATE TABLE " + SCHEMA + "." + name + " (ID INT PRIMARY KEY, CJSJ DATETIME, XGSJ DATETIME)");
		tables.add(name);
		for (int i = 0; i < rows.length; i++) {
			// IDs run from 1 in the given order, and a negative second value leaves XGSJ NULL. For
			// example, table({3, 3}, {3, 2}) gives two rows created three days ago, the second
			// updated two days ago.
			jdbc.update("INSERT INTO " + SCHEMA + "." + name + " VALUES (?, ?, ?)", i + 1, noon(rows[i][0]), rows[i][1] < 0 ? null : noon(rows[i][1]));
		}
		return name;
	}

	/** Registers the table as a monitored object of the system through the table picker (its page offers the table in a search,
	 * then adds it with the token its script sends); returns the object's BH. */
	private String monitor(String system, String table) throws Exception {
		// The select page is opened first; its token is read again for the batch add below.
		page(CHANGES + "/select", "/platform/datamonitor/datachange/datachangeselect");
		List<Map<String, Object>> offered = post(CHANGES + "/getmonitoredtables", map("XTXH", system, "TABLENAME", table));
		// The search by table name must offer exactly this table.
		assertEquals(Arrays.asList(table), column(offered, "TABLE_NAME"));
		assertSuccess(post(CHANGES + "/adddatachangebatch", map("XTXH", system, "models", Arrays.asList(map("TABLE_NAME", table, "DXBM", "测试表")),
				"token", pageToken(CHANGES + "/select"))));
		// queryForObject expects exactly one object row for this system and table.
		return jdbc.queryForObject("SELECT BH FROM T_PLATFORM_SJJK_JKDX WHERE XTXH = ? AND DXMC = ?", String.class, system, table);
	}

	private Map<String, Object> object(String system, String table) throws Exception {
		List<Map<String, Object>> found = rows(post(CHANGES + "/querydatachanges", map("XTXH", system, "DXMC", table)));
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * Compares any Number type as a long; a value that is not a Number throws ClassCastException.
	 */
	private static long number(Object value) {
		return ((Number) value).longValue();
	}

	/** The database monitor page opens. */
	@Test
	public void databaseMonitorPageOpens() throws Exception {
		page("/platform/databasemonitor/databasemonitorcontroller/databasemonitorlist", "/platform/databasemonitor/databasemonitorlist");
	}

	/** A table of the system's schema is picked, monitored with its history, edited (twice from one load of the edit page,
	 * a get between) and dropped from monitoring by the list page after its search and a refused delete. */
	@Test
	public void tablesOfASystemBecomeMonitoredObjects() throws Exception {
		String system = system(MARK + unique()), table = table(new int[] { 3, 3 }, new int[] { 3, 3 });
		page(CHANGES + "/list", "/platform/datamonitor/datachange/datachangelist");
		String bh = monitor(system, table);
		Map<String, Object> monitored = object(system, table);
		assertEquals("1", monitored.get("ZT"));
		// DQSL is 2 right after registration, the two rows the table was created with.
		assertEquals(2L, number(monitored.get("DQSL")));
		// Once monitored, the table is no longer offered by the picker.
		assertTrue(((List<?>) post(CHANGES + "/getmonitoredtables", map("XTXH", system, "TABLENAME", table))).isEmpty());

		String edit = CHANGES + "/edit?BH=" + bh;
		assertEquals(bh, page(edit, "/platform/datamonitor/datachange/datachangeedit").get("BH"));
		assertEquals("测试表", ((Map<?, ?>) post(CHANGES + "/getdatachange", map("BH", bh))).get("DXBM"));
		// Both saves use a token read from the same edit URL, with a get between them.
		assertSuccess(post(CHANGES + "/savedatachange", map("BH", bh, "DXBM", "订单", "ZT", "0", "token", pageToken(edit))));
		assertEquals("订单", ((Map<?, ?>) post(CHANGES + "/getdatachange", map("BH", bh))).get("DXBM"));
		assertSuccess(post(CHANGES + "/savedatachange", map("BH", bh, "DXBM", "订单表", "ZT", "0", "token", pageToken(edit))));
		assertEquals("订单表", object(system, table).get("DXBM"));
		// A "stale" token is refused and the object stays.
		assertFailed(post(CHANGES + "/deletedatachange", map("models", Arrays.asList(map("BH", bh)), "token", "stale")));
		assertSuccess(post(CHANGES + "/deletedatachange", map("models", Arrays.asList(map("BH", bh)), "token", pageToken(CHANGES + "/list"))));
		assertNull(post(CHANGES + "/getdatachange", map("BH", bh)));
		// Deleting the object also leaves no JKJL records under its BH.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_SJJK_JKJL WHERE BH = ?", Integer.class, bh).intValue());
	}

	/** The nightly run records yesterday's count: rows now, added, updated, the change and the deletions. */
	@Test
	public void nightlyRunCountsYesterdaysChanges() throws Exception {
		String system = system(MARK + unique()), table = table(new int[] { 3, 3 }, new int[] { 3, 3 });
		String bh = monitor(system, table);
		// Starting from two rows made three days ago: ID 2 is updated yesterday, ID 3 is added
		// yesterday and ID 1 is removed.
		jdbc.update("UPDATE " + SCHEMA + "." + table + " SET XGSJ = ? WHERE ID = 2", noon(1));
		jdbc.update("INSERT INTO " + SCHEMA + "." + table + " VALUES (3, ?, NULL)", noon(1));
		jdbc.update("DELETE FROM " + SCHEMA + "." + table + " WHERE ID = 1");
		timer.doTask();
		Map<String, Object> night = jdbc.queryForMap("SELECT * FROM T_PLATFORM_SJJK_JKJL WHERE BH = ? AND JLRQ = ?", bh, java.sql.Date.valueOf(LocalDate.now().minusDays(1)));
		// The expected counts fit as follows. Two rows remain (IDs 2 and 3), one was created
		// yesterday and one updated yesterday. The change is 2 − 2 = 0, and the deletions are 2 +
		// 1 − 2 = 1 against the baseline of 2.
		assertEquals(map("DQSL", 2L, "BCXZSL", 1L, "BCGXSL", 1L, "BCBH", 0L, "BCSCSL", 1L), counts(night));
		assertEquals(2L, number(object(system, table).get("DQSL")));
		// After the run the object's JKSC reads 1.
		assertEquals(1L, number(object(system, table).get("JKSC")));
	}

	/** Rows that appear without a creation time of yesterday raise the change but never make deletions negative. */
	@Test
	public void nightlyRunNeverCountsNegativeDeletions() throws Exception {
		String system = system(MARK + unique()), table = table(new int[] { 3, 3 });
		String bh = monitor(system, table);
		// The new rows are dated today and five days ago, so neither counts as added yesterday.
		jdbc.update("INSERT INTO " + SCHEMA + "." + table + " VALUES (2, ?, NULL), (3, ?, NULL)", noon(0), noon(5));
		timer.doTask();
		Map<String, Object> night = jdbc.queryForMap("SELECT * FROM T_PLATFORM_SJJK_JKJL WHERE BH = ? AND JLRQ = ?", bh, java.sql.Date.valueOf(LocalDate.now().minusDays(1)));
		// The baseline is 1 and there are now 3 rows with 0 added, so the change is 2. The same
		// arithmetic as above would give 1 + 0 − 3 = −2 deletions, which is expected as 0.
		assertEquals(map("DQSL", 3L, "BCXZSL", 0L, "BCGXSL", 0L, "BCBH", 2L, "BCSCSL", 0L), counts(night));
	}

	/** A monitored table that can no longer be counted (here: dropped) gets no record, so its last count stays the baseline. */
	@Test
	public void nightlyRunSkipsATableItCannotCount() throws Exception {
		String system = system(MARK + unique()), table = table(new int[] { 3, 3 }, new int[] { 3, 3 });
		String bh = monitor(system, table);
		// Dropping the table makes the nightly count fail for this object.
		jdbc.execute("DROP TABLE " + SCHEMA + "." + table);
		timer.doTask();
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_SJJK_JKJL WHERE BH = ? AND JLRQ = ?", Integer.class,
				bh, java.sql.Date.valueOf(LocalDate.now().minusDays(1))).intValue());
		// With no record for yesterday, the object keeps the DQSL of 2 from registration.
		assertEquals(2L, number(object(system, table).get("DQSL")));
	}

	/**
	 * Reduces a record to its five count columns as longs, so it can be compared with a map of
	 * long literals.
	 */
	private static Map<String, Object> counts(Map<String, Object> record) {
		Map<String, Object> c = map();
		for (String k : new String[] { "DQSL", "BCXZSL", "BCGXSL", "BCBH", "BCSCSL" }) {
			c.put(k, number(record.get(k)));
		}
		return c;
	}

	/** The dashboard sums the week per system and per day, charts one object and exports the object list. */
	@Test
	public void dashboardShowsTheWeeksChanges() throws Exception {
		// Rows created 3, 3 and 2 days ago and updated 3, 2 and 2 days ago.
		String system = system(MARK + unique()), table = table(new int[] { 3, 3 }, new int[] { 3, 2 }, new int[] { 2, 2 });
		String bh = monitor(system, table);
		page(CHANGES + "/index", "/platform/datamonitor/index/index");
		page(CHANGES + "/monitor", "/platform/datamonitor/datachange/datachangemonitor");
		assertEquals(bh, page(CHANGES + "/chart?BH=" + bh, "/platform/datamonitor/datachange/datachangechart").get("BH"));

		Map<?, ?> mine = null;
		for (Object row : (List<?>) post(CHANGES + "/getstatisticsdata", map("way", "SysChange", "dateType", "WEEK"))) {
			// Keeps the last row for this system. If none matches, mine stays null and the next
			// assertion fails with a NullPointerException.
			mine = system.equals(((Map<?, ?>) row).get("XTXH")) ? (Map<?, ?>) row : mine;
		}
		assertEquals(1L, number(mine.get("DXSL")));
		// All three rows were created within the week. Only the second row has an update day
		// different from its creation day, which matches the one update expected.
		assertEquals(3L, number(mine.get("BCXZSL")));
		assertEquals(1L, number(mine.get("BCGXSL")));
		List<Map<String, Object>> days = post(CHANGES + "/getstatisticsdata", map("way", "DataChanging", "dateType", "WEEK", "BH", bh));
		// The two days in the list, in this order, show two rows and then three: the third row was
		// created two days ago.
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(number(days.get(0).get("DQSL")), number(days.get(1).get("DQSL"))));
		assertTrue(((List<?>) post(CHANGES + "/getstatisticsdata", map("way", "TopChange", "dateType", "WEEK"))).size() <= 5);
		assertEquals(2, ((List<?>) post(CHANGES + "/getDataChangeChartsData", map("BH", bh, "dateType", "WEEK"))).size());

		List<Map<String, Object>> sheet = excel.getExcelData(map("XTXH", system));
		assertEquals(1, sheet.size());
		assertEquals("运行中", sheet.get(0).get("ZT"));
		assertEquals("0天", sheet.get(0).get("JKSC"));
		assertEquals(7, excel.getExcelTemplete(map()).size());
	}

	/** The dashboard totals of files (GB), catalogues, interfaces, downloads and calls come from the three fixed systems. */
	@Test
	public void fixedSystemsGiveTheTotals() throws Exception {
		// Skips the test when any fixed system already exists. system() records each XH for
		// cleanup, which would otherwise delete rows this test did not create.
		Assume.assumeTrue("the fixed systems are registered already",
				jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_SJJK_XT WHERE XH IN (?, ?, ?)", Integer.class, (Object[]) FIXED) == 0);
		for (String xh : FIXED) {
			system(xh);
		}
		// Each entry holds a table definition and a VALUES list. The name is the text before the
		// first space, for example T_SJZX_OA_UPFILE.
		String[][] tablesAndRows = { { "T_SJZX_OA_UPFILE (FILESIZE BIGINT)", "(1073741824), (536870912)" },
				{ "BD_ZYML_INFO_TYPE (STATE INT)", "(1), (1), (0)" }, { "T_SJMH_FWFB (SJZT VARCHAR(8))", "('SJ'), ('XJ')" },
				{ "T_PLATFORM_DTCXFW (SFYX CHAR(1))", "('Y'), ('Y'), ('N')" }, { "T_SJMH_DOWN (ID INT)", "(1), (2), (3), (4)" },
				{ "T_SJMH_LOG (ID INT)", "(1), (2), (3), (4), (5)" } };
		jdbc.execute("CREATE DATABASE IF NOT EXISTS " + SCHEMA);
		for (String[] t : tablesAndRows) {
			String name = t[0].substring(0, t[0].indexOf(' '));
			// Drops a table left by an earlier run before creating it again.
			jdbc.execute("DROP TABLE IF EXISTS " + SCHEMA + "." + name);
			jdbc.execute("CREATE TABLE " + SCHEMA + "." + t[0]);
			jdbc.update("INSERT INTO " + SCHEMA + "." + name + " VALUES " + t[1]);
			tables.add(name);
		}
		Map<String, Object> totals = post(CHANGES + "/gettotal", map());
		// 1073741824 + 536870912 bytes is 1.5 × 2^30, expected as 1.5.
		assertEquals(1.5, ((Number) totals.get("file")).doubleValue(), 1e-9);
		// The expected values match the data: catalog 2 fits the two STATE 1 rows, interface 3 the
		// one 'SJ' row plus the two 'Y' rows, and download 4 and call 5 the row counts of the last
		// two tables.
		assertEquals(map("catalog", 2L, "interface", 3L, "download", 4L, "call", 5L),
				map("catalog", number(totals.get("catalog")), "interface", number(totals.get("interface")),
						"download", number(totals.get("download")), "call", number(totals.get("call"))));
		// The second endpoint must return the same map.
		assertEquals(totals, post(CHANGES + "/getfileandapptotal", map()));
	}

	/** Monitored objects are grouped into a subject (saving the same choice twice keeps one link each), which totals their rows. */
	@Test
	public void subjectsGroupMonitoredObjects() throws Exception {
		String system = system(MARK + unique());
		// Object a has two rows and b has one, which the subject total of 3 rows below relies on.
		String a = monitor(system, table(new int[] { 3, 3 }, new int[] { 3, 3 })), b = monitor(system, table(new int[] { 2, 2 }));
		String name = MARK + unique();
		page(SUBJECTS + "/subjectlist", "platform/datamonitor/subject/subjectlist");
		assertSuccess(post(SUBJECTS + "/savesubjectbatch", map("addSubjects", Arrays.asList(map("ZTMC", name, "PXH", 1)))));
		String subject = (String) rows(post(SUBJECTS + "/findsubjectpaging", map("ZTMC", name))).get(0).get("XH");
		assertEquals(subject, page(SUBJECTS + "/subjectmonitorobjselect/" + subject, "platform/datamonitor/subject/subjectmonitorobjselect").get("subjectXh"));
		// Groups are keyed by the system's XH, an underscore and its XTMC, which system() set to
		// MARK + XH.
		Map<String, List<Map<String, Object>>> offered = post(SUBJECTS + "/findnonmonitoringobjgroupbysystem", map("ZTXH", subject));
		List<Object> expected = new ArrayList<Object>(Arrays.asList(a, b));
		// sort(null) orders the expected BH values naturally, the order the offered group is
		// compared in.
		expected.sort(null);
		assertEquals(expected, column(offered.get(system + "_" + MARK + system), "DXBH"));

		Map<String, Object> choice = map("ZTXH", subject, "subjectMonitorObjs", Arrays.asList(map("XTXH", system, "DXBH", a), map("XTXH", system, "DXBH", b)));
		assertSuccess(post(SUBJECTS + "/savemonitorobjbatch", choice));
		choice.put("subjectMonitorObjs", Arrays.asList(map("XTXH", system, "DXBH", a), map("XTXH", system, "DXBH", b)));
		// Saving the same two objects a second time must still leave two links, as the grouped
		// count checks.
		assertSuccess(post(SUBJECTS + "/savemonitorobjbatch", choice));
		Map<String, List<Map<String, Object>>> grouped = post(SUBJECTS + "/findmonitoredobjgroupbysystem", map("ZTXH", subject));
		assertEquals(2, grouped.get(system + "_" + MARK + system).size());
		Map<?, ?> total = null;
		for (Object row : (List<?>) post(SUBJECTS + "/findsubjecttotal", map())) {
			// Same last-match search as in the dashboard test; a missing subject leaves total
			// null.
			total = subject.equals(((Map<?, ?>) row).get("ZTXH")) ? (Map<?, ?>) row : total;
		}
		assertEquals(2L, number(total.get("DXSL")));
		assertEquals(3L, number(total.get("SJZL")));

		assertSuccess(post(SUBJECTS + "/savesubjectbatch", map("updateSubjects", Arrays.asList(map("XH", subject, "ZTMC", name + "2")))));
		// The search by the old name still returns the renamed subject, whose name starts with it.
		assertEquals(name + "2", rows(post(SUBJECTS + "/findsubjectpaging", map("ZTMC", name))).get(0).get("ZTMC"));
		assertSuccess(post(SUBJECTS + "/deletesubjectbatch", map("subjectXhs", Arrays.asList(subject))));
		assertTrue(rows(post(SUBJECTS + "/findsubjectpaging", map("ZTMC", name))).isEmpty());
		// Deleting the subject also removes its object links.
		assertFalse(jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_SJJK_ZTJKDX WHERE ZTXH = ?", Integer.class, subject) > 0);
	}

	/** A table of the program's own data source is monitored; the pooled connections its history was read on go back. */
	@Test
	public void ownDataSourceGivesItsConnectionsBack() throws Exception {
		// The table goes in the default schema. "jdbc/default" serves as the system in monitor(),
		// so nothing goes into the systems list and the finally block does the cleanup.
		String table = "t_dmt_" + unique();
		jdbc.execute("CREATE TABLE " + table + " (ID INT PRIMARY KEY, CJSJ DATETIME, XGSJ DATETIME)");
		int active = pool.getActiveCount();
		try {
			monitor("jdbc/default", table);
			// Polls for up to 50 × 100 ms = 5 s for the active count to fall back to its value
			// before monitoring.
			for (int i = 0; i < 50 && pool.getActiveCount() > active; i++) {
				Thread.sleep(100);
			}
			assertTrue(pool.getActiveCount() + " > " + active, pool.getActiveCount() <= active);
		} finally {
			// Records are deleted before the objects, because their subquery finds the objects by
			// DXMC.
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_JKJL WHERE BH IN (SELECT BH FROM T_PLATFORM_SJJK_JKDX WHERE DXMC = ?)", table);
			jdbc.update("DELETE FROM T_PLATFORM_SJJK_JKDX WHERE DXMC = ?", table);
			jdbc.execute("DROP TABLE " + table);
		}
	}
}
