package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;

import org.junit.Test;

import com.fenrito.platform.scheduler.SchedulerFactory;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.bean.JobDetailItem;

/** 001 jobs: Quartz on its MariaDB job store, a script job run, stopped, deleted. */
public class SchedulerJobsTest extends ConfigAjaxTestSupport {

	private static final String SVC = "com.fenrito.platform.scheduler.service.AjaxService";

	private static int probes() {
		return Integer.parseInt(row("SELECT COUNT(*) C FROM T_TCFG_SCH_PROBE").get("C").toString());
	}

	/** Waits up to 15 s for the probe table to hold more than {@code count} rows. */
	private static boolean probesAbove(int count) throws InterruptedException {
		for (int i = 0; i < 30 && probes() <= count; i++) {
			Thread.sleep(500);
		}
		return probes() > count;
	}

	/** SCH-01 start by the loader, SCH-03 a stored script run as a job with its bookkeeping, SCH-02 its administration. */
	@Test
	public void scriptJobRunsStopsAndIsDeleted() throws Exception {
		new SchedulerHandler().onSystemStart(new ServletContextEvent(context));
		assertEquals("jdbc/default", context.getAttribute("quartz"));
		exec("CREATE TABLE IF NOT EXISTS T_TCFG_SCH_PROBE (N INT)");
		exec("DELETE FROM T_TCFG_SCH_PROBE");
		String name = unique("脚本任务");
		JobDetailItem item = SchedulerFactory.getSchedulerJob("com.fenrito.platform.scheduler.CtmScriptJob", name, "0/1 * * * * ?");
		item.setJobScript("connection.createStatement().execute(\"INSERT INTO T_TCFG_SCH_PROBE VALUES(1)\");");
		JobDetailItem bad = SchedulerFactory.getSchedulerJob("com.fenrito.platform.scheduler.CtmScriptJob", name + "坏", "0/1 * * * * ?");
		bad.setJobScript("this is not a script (");
		try {
			SchedulerHandler.addJob(item, bad);
			assertTrue(probesAbove(1));
			String listed = ajax(SVC, "queryJobList", "JOB_REAL_NAME", name);
			assertTrue(listed, listed.contains("\"total\":2"));
			String runs = ajax(SVC, "queryJobRunDetailList", "JOB_NAME", item.getName(), "GROUP_NAME", item.getGroup());
			assertTrue(runs, runs.contains("\"IS_SUCCEED\":\"1\""));
			// the script that does not compile is logged as a failed run
			String failed = ajax(SVC, "queryJobRunDetailList", "JOB_NAME", bad.getName(), "GROUP_NAME", bad.getGroup(), "YXJG", "0");
			assertTrue(failed, !failed.contains("\"total\":0"));

			ajax(SVC, "stopJob", "jobName", item.getName(), "groupName", item.getGroup());
			assertTrue(ajax(SVC, "queryJobActionList", "JOB_NAME", item.getName(), "GROUP_NAME", item.getGroup()).contains("\"ACTION_TYPE\":\"S\""));
			Thread.sleep(1000);
			int stopped = probes();
			Thread.sleep(2500);
			assertEquals(stopped, probes());
		} finally {
			ajax(SVC, "ajaxDelete", "jobName", item.getName(), "groupName", item.getGroup());
			ajax(SVC, "ajaxDelete", "jobName", bad.getName(), "groupName", bad.getGroup());
			SchedulerHandler.shutDownScheduler();
			exec("DROP TABLE IF EXISTS T_TCFG_SCH_PROBE");
		}
		assertTrue(ajax(SVC, "queryJobList", "JOB_REAL_NAME", name).contains("\"total\":0"));
	}
}
