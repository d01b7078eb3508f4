/*
 * Covers two jobs. One is the event generators run from the console entry point, which turn a
 * declaration row into an enterprise news row. The other is the schema compare tool, fed with
 * settings built the way dbCompare.jsp posts them. The first test inserts one declaration on the
 * first day of the current month and checks the reminder text computed from the days left. The
 * second creates differing tables in the default schema and in U_GZFW, writes and reloads the
 * compare settings, then compares, generates sync SQL, applies it, and checks that the difference
 * is gone.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fenrito.platform.taskengine.listener.EventListener;
import com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig;
import com.fenrito.platform.tools.dbcompare.utils.DBConfigCache;
import com.fenrito.platform.tools.dbcompare.utils.DbCompareConfigService;
import com.fenrito.platform.tools.dbcompare.utils.DbCompareUtils;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

/** 001 jobs: enterprise news generated from business data; schema compare on MariaDB (pages/platform/tools/dbCompare.jsp). */
public class TaskAndToolsJobsTest extends ConfigAjaxTestSupport {

	/** The console command (EventListener.main) runs the generators of task.events (fenrito-config.xml): a source that
	 *  has declared on one day of this month gets one reminder of the days still missing in the enterprise news. */
	@Test
	public void generatorsWriteEnterpriseNews() throws Exception {
		String wry = unique("TE");
		// One declared day (SFSB '1') on the first of the current month at 09:00, for a unique
		// source id.
		exec("INSERT INTO U_WSSB.T_WSSB_RSB_JBXX (XH, WRYBH, SBRQ, SFSB) VALUES (?, ?, DATE_FORMAT(CURDATE(), '%Y-%m-01 09:00:00'), '1')", wry, wry);
		try {
			EventListener.main(new String[0]);
			// Days still missing are the days in this month minus one; in a 30-day month this
			// gives 29, which appears in both title and text.
			String missing = row("SELECT DAY(LAST_DAY(CURDATE())) - 1 N").get("N").toString();
			DynaBean news = row("SELECT YWLX, YWBT, YWNR, QTBH FROM U_GZFW.T_GZFW_QYMH_QYDTXX WHERE WRYBH = ?", wry);
			assertEquals("700", news.get("YWLX"));
			// Stored texts are trimmed before comparing, so padding in the columns does not
			// matter.
			assertEquals("申报提醒：本月还差 " + missing + " 天未申报", news.get("YWBT").toString().trim());
			assertEquals("本月已申报 1 天，还差 " + missing + " 天未申报", news.get("YWNR").toString().trim());
			assertEquals(wry, news.get("QTBH"));
		} finally {
			// The news row is removed before the declaration it was made from.
			exec("DELETE FROM U_GZFW.T_GZFW_QYMH_QYDTXX WHERE WRYBH = ?", wry);
			exec("DELETE FROM U_WSSB.T_WSSB_RSB_JBXX WHERE WRYBH = ?", wry);
		}
	}

	/** With the settings saved as dbCompare.jsp saves them, a table that differs is found and its sync SQL made and applied
	 *  to the target; a table missing there is told apart. */
	@Test
	public void schemasAreComparedAndSynchronized() throws Exception {
		// Kept so the finally block can put the web root back, or remove it if it was unset.
		String phyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String same = unique("T_TCMP_"), only = same + "X";
		// The two copies differ: the source has MC VARCHAR(50) and SL INT, while the U_GZFW copy
		// has MC VARCHAR(10) and no SL. The table named only exists in the source alone.
		exec("CREATE TABLE " + same + " (XH VARCHAR(20) NOT NULL, MC VARCHAR(50), SL INT, PRIMARY KEY (XH))");
		exec("CREATE TABLE " + only + " (XH VARCHAR(20))");
		exec("CREATE TABLE U_GZFW." + same + " (XH VARCHAR(20) NOT NULL, MC VARCHAR(10), PRIMARY KEY (XH))");
		try {
			SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", Files.createTempDirectory("cfg-web").toString()));
			MockHttpServletRequest page = new MockHttpServletRequest();
			// Name/value pairs as the page posts them: the source database is fenrito and the
			// destination is u_gzfw, on the same server.
			String[] kv = { "source_dbtype", "MYSQL", "source_ip", "localhost", "source_port", "3306", "source_dbname", "fenrito", "source_username", "fenrito",
					"source_password", "fenrito", "destination_ip", "localhost", "destination_port", "3306", "destination_dbname", "u_gzfw",
					"destination_username", "fenrito", "destination_password", "fenrito" };
			for (int i = 0; i < kv.length; i += 2) {
				page.addParameter(kv[i], kv[i + 1]);
			}
			DbCompareConfig config = new DbCompareConfig();
			DbCompareConfigService.setDtConfig(config, page);
			assertTrue(DbCompareConfigService.writeConfig(config));
			// The cache is reloaded so DbCompareUtils works with the settings just written.
			DBConfigCache.getInstance().reload();

			// Two results are expected: the shared table with differing columns first, then the
			// table the target lacks.
			List<Map<String, String>> result = DbCompareUtils.compareTables("0", "1", same);
			assertEquals(2, result.size());
			assertEquals(DbCompareUtils.CHECK_RESULT_ERRORCOLUMN, result.get(0).get("COMPARE_RESULT"));
			assertEquals(DbCompareUtils.CHECK_RESULT_NOTABLE, result.get(1).get("COMPARE_RESULT"));
			// Names are upper-cased here. The SQL must widen MC to 50 and add SL.
			String sync = DbCompareUtils.generateSQLString(same.toUpperCase());
			assertTrue(sync, sync.contains("modify MC VARCHAR(50)") && sync.contains("add SL INT"));
			DbCompareUtils.synchronizationDB(same.toUpperCase());
			// After syncing, the first difference left is the table that exists only in the
			// source.
			assertTrue(DbCompareUtils.compareTables("0", "1", same).get(0).get("TABLENAME").equals(only.toUpperCase()));
			// An empty string means no sync statements remain for the shared table.
			assertEquals("", DbCompareUtils.generateSQLString(same.toUpperCase()));
		} finally {
			exec("DROP TABLE IF EXISTS U_GZFW." + same);
			exec("DROP TABLE IF EXISTS " + only);
			exec("DROP TABLE IF EXISTS " + same);
			if (phyPath == null) {
				SystemParamConfigCache.getInstance().delSystemParamConfig("system.phy.path");
			} else {
				SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", phyPath));
			}
		}
	}
}
