package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.DynaBean;
import org.junit.Test;

import com.fenrito.platform.taskengine.listener.EventListener;
import com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig;
import com.fenrito.platform.tools.dbcompare.utils.DBConfigLoader;
import com.fenrito.platform.tools.dbcompare.utils.DbCompareConfigService;
import com.fenrito.platform.tools.dbcompare.utils.DbCompareUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

/** 001 jobs J001-TE-01 (enterprise news generated from business data) and J001-TLS-01 (schema compare on MariaDB). */
public class TaskAndToolsJobsTest extends ConfigAjaxTestSupport {

	private static void setting(String key, String value) {
		exec("INSERT INTO SYS_PARAM_CONFIG(BH,CSDM,CSMC,CSLX,CSZ,ORGID) VALUES(?,?,'任务引擎','S',?,?)", unique("TE"), key, value, Configuration.getProperty("system.id", null));
	}

	/** J001-TE-01: the generators named in task.events run; one without its SQL fails alone, the other writes a news item from its source rows. */
	@Test
	public void generatorsWriteEnterpriseNews() throws Exception {
		String wry = unique("TE"), sql = "task.notice.approval.sql";
		exec("INSERT INTO T_WRY_JBXX(WRYBH,WRYMC) VALUES(?,'任务企业')", wry);
		setting("task.events", "com.fenrito.platform.taskengine.imp.CheckAirGenerateData,com.fenrito.platform.taskengine.imp.WarnRecordGenerateData");
		setting(sql, "SELECT WRYBH, 25 NUM, 30 DAYS, 'SB' WF_TYPE FROM T_WRY_JBXX WHERE WRYBH = '" + wry + "'");
		setting(sql + "_title", "申报提醒：还差{0}天");
		setting(sql + "_context", "本月已申报{0}天，还差{0}天");
		try {
			Configuration.loadPropertiesFromDatabase();
			EventListener.startListener();
			DynaBean news = row("SELECT YWLX, YWBT, YWNR, QTBH FROM U_GZFW.T_GZFW_QYMH_QYDTXX WHERE WRYBH = ?", wry);
			assertEquals("SB", news.get("YWLX"));
			assertTrue(String.valueOf(news.get("YWBT")), String.valueOf(news.get("YWBT")).matches("申报提醒：还差\\s*5\\s*天\\s*"));
			assertTrue(String.valueOf(news.get("YWNR")), String.valueOf(news.get("YWNR")).contains("25") && String.valueOf(news.get("YWNR")).contains("5"));
			assertEquals(wry, news.get("QTBH"));
		} finally {
			exec("DELETE FROM SYS_PARAM_CONFIG WHERE CSDM LIKE 'task.%' AND CSMC = '任务引擎'");
			exec("DELETE FROM U_GZFW.T_GZFW_QYMH_QYDTXX WHERE WRYBH = ?", wry);
			exec("DELETE FROM T_WRY_JBXX WHERE WRYBH = ?", wry);
			Configuration.reLoad();
			Configuration.loadPropertiesFromDatabase();
		}
	}

	/** J001-TLS-01: a table that differs is found and its sync SQL made and applied to the target; a table missing there is told apart. */
	@Test
	public void schemasAreComparedAndSynchronized() throws Exception {
		String phyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		String same = unique("T_TCMP_"), only = same + "X";
		exec("CREATE TABLE " + same + " (XH VARCHAR(20) NOT NULL, MC VARCHAR(50), SL INT, PRIMARY KEY (XH))");
		exec("CREATE TABLE " + only + " (XH VARCHAR(20))");
		exec("CREATE TABLE U_GZFW." + same + " (XH VARCHAR(20) NOT NULL, MC VARCHAR(10), PRIMARY KEY (XH))");
		try {
			SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", Files.createTempDirectory("cfg-web").toString()));
			DbCompareConfig config = new DbCompareConfig();
			config.setSourceDBType("MYSQL"); config.setSourceIP("localhost"); config.setSourcePort("3306"); config.setSourceDBName("fenrito");
			config.setSourceUsername("fenrito"); config.setSourcePassword("fenrito");
			config.setDestinationDBType("MYSQL"); config.setDestinationIP("localhost"); config.setDestinationPort("3306"); config.setDestinationDBName("u_gzfw");
			config.setDestinationUsername("fenrito"); config.setDestinationPassword("fenrito");
			assertTrue(DbCompareConfigService.writeConfig(config));
			new DBConfigLoader().onSystemStart(new ServletContextEvent(context));

			List<Map<String, String>> result = DbCompareUtils.compareTables("0", "1", same);
			assertEquals(2, result.size());
			assertEquals(DbCompareUtils.CHECK_RESULT_ERRORCOLUMN, result.get(0).get("COMPARE_RESULT"));
			assertEquals(DbCompareUtils.CHECK_RESULT_NOTABLE, result.get(1).get("COMPARE_RESULT"));
			String sync = DbCompareUtils.generateSQLString(same.toUpperCase());
			assertTrue(sync, sync.contains("modify MC VARCHAR(50)") && sync.contains("add SL INT"));
			DbCompareUtils.synchronizationDB(same.toUpperCase());
			assertTrue(DbCompareUtils.compareTables("0", "1", same).get(0).get("TABLENAME").equals(only.toUpperCase()));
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
