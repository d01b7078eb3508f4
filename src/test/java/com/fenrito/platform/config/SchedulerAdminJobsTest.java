package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.scheduler.SchedulerFactory;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.jobs.FormPage;
import com.fenrito.platform.util.jobs.UtilLayerJobsTest;

/**
 * 001 jobs: a defined job started and stopped by its administrator; a job registered
 * from code keeps its run status rows. The scheduler the loader starts is shared: it is started here when it is
 * not running, and never stopped.
 */
public class SchedulerAdminJobsTest extends ConfigAjaxTestSupport {

	private static final String SVC = "com.fenrito.platform.scheduler.service.AjaxService";

	/** A script job that writes one run-status row marked {@code mark} at each run. */
	private static JobDetailItem statusJob(String mark) {
		JobDetailItem item = SchedulerFactory.getSchedulerJob("com.fenrito.platform.scheduler.CtmScriptJob", unique("状态任务"), "0/1 * * * * ?");
		item.setJobScript("var s = new com.fenrito.platform.scheduler.bean.JobRunDetailStatus(); s.setDetailid(runDetailId); s.setRwbh('" + mark
				+ "'); s.setRwmc('探针'); com.fenrito.platform.scheduler.manager.JobRunStatusFactory.getInstance().insertRecord(connection, s);");
		return item;
	}

	private static int runs(String mark) {
		return Integer.parseInt(row("SELECT COUNT(*) C FROM T_QUARTZ_JOB_RUN_DTST WHERE RWBH = ?", mark).get("C").toString());
	}

	/** Waits up to 15 s for more than {@code count} runs. */
	private static boolean runsAbove(String mark, int count) throws InterruptedException {
		for (int i = 0; i < 30 && runs(mark) <= count; i++) {
			Thread.sleep(500);
		}
		return runs(mark) > count;
	}

	@Before
	public void startScheduler() {
		// StdSchedulerFactory hands back the running scheduler of this name, or starts a new one when it was shut down
		new SchedulerHandler().onSystemStart(new ServletContextEvent(context));
	}

	/** A job defined on its page (inactive) does not run; started through /ajax it runs and is active, stopped it is not. */
	@Test
	public void definedJobIsStartedAndStopped() throws Exception {
		String mark = unique("SCH2"), title = unique("定义任务");
		JobDetailItem item = statusJob(mark);
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		new FormPage(admin, "/pages/platform/scheduler/jobForm.jsp").post(admin, "method", "save", "JOB_NAME", "", "GROUP_NAME", "",
				"JOB_REAL_NAME", title, "JOB_CLASS_NAME", item.getJobClassName(), "CRON", item.getCronExpression(), "JOB_TYPE", "SCRIPT",
				"JOB_SCRIPT", item.getJobScript());
		item.setName((String) row("SELECT JOB_NAME FROM T_QUARTZ_JOB_RECORD WHERE JOB_REAL_NAME = ?", title).get("JOB_NAME"));
		try {
			Thread.sleep(1500);
			assertEquals(0, runs(mark));
			assertEquals("success", ajax(SVC, "startJob", "jobName", item.getName(), "groupName", item.getGroup()));
			assertTrue(runsAbove(mark, 0));
			assertEquals("1", SchedulerHandler.getSchedulerManager().getJobStatus(item.getName(), item.getGroup()));
			assertTrue(ajax(SVC, "queryJobActionList", "JOB_NAME", item.getName(), "GROUP_NAME", item.getGroup()).contains("\"ACTION_TYPE\":\"B\""));
			ajax(SVC, "stopJob", "jobName", item.getName(), "groupName", item.getGroup());
			assertTrue(ajax(SVC, "startJob", "jobName", item.getName() + "X", "groupName", item.getGroup()).startsWith("e"));
		} finally {
			ajax(SVC, "ajaxDelete", "jobName", item.getName(), "groupName", item.getGroup());
			exec("DELETE FROM T_QUARTZ_JOB_RUN_DTST WHERE RWBH = ?", mark);
		}
	}

	/** A started job whose time expression is changed on its page is rescheduled with the new one. */
	@Test
	public void editedJobIsRescheduled() throws Exception {
		String title = unique("修改任务");
		JobDetailItem item = SchedulerFactory.getSchedulerJob("com.fenrito.platform.scheduler.CtmScriptJob", title, "0 0 2 1 1 ?");
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		new FormPage(admin, "/pages/platform/scheduler/jobForm.jsp").post(admin, "method", "save", "JOB_NAME", "", "GROUP_NAME", "",
				"JOB_REAL_NAME", title, "JOB_CLASS_NAME", item.getJobClassName(), "CRON", item.getCronExpression(), "JOB_TYPE", "SCRIPT");
		item.setName((String) row("SELECT JOB_NAME FROM T_QUARTZ_JOB_RECORD WHERE JOB_REAL_NAME = ?", title).get("JOB_NAME"));
		try {
			assertEquals("success", ajax(SVC, "startJob", "jobName", item.getName(), "groupName", item.getGroup()));
			new FormPage(admin, "/pages/platform/scheduler/jobForm.jsp").post(admin, "method", "save", "JOB_NAME", item.getName(),
					"GROUP_NAME", item.getGroup(), "JOB_REAL_NAME", title, "JOB_CLASS_NAME", item.getJobClassName(), "CRON", "0 0 3 1 1 ?",
					"JOB_TYPE", "SCRIPT");
			assertEquals("0 0 3 1 1 ?", row("SELECT CRON_EXPRESSION FROM T_QUARTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = ?", item.getName() + "TRIGGER")
					.get("CRON_EXPRESSION"));
		} finally {
			ajax(SVC, "ajaxDelete", "jobName", item.getName(), "groupName", item.getGroup());
		}
	}

	/** A job whose time expression is changed on its page to one that is not a cron expression keeps the one it had. */
	@Test
	public void invalidTimeExpressionIsRefused() throws Exception {
		String title = unique("错误表达式");
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		String[] job = { "method", "save", "JOB_NAME", "", "GROUP_NAME", "", "JOB_REAL_NAME", title, "JOB_CLASS_NAME",
				"com.fenrito.platform.scheduler.CtmScriptJob", "CRON", "0 0 2 1 1 ?", "JOB_TYPE", "SCRIPT" };
		new FormPage(admin, "/pages/platform/scheduler/jobForm.jsp").post(admin, job);
		job[3] = (String) row("SELECT JOB_NAME FROM T_QUARTZ_JOB_RECORD WHERE JOB_REAL_NAME = ?", title).get("JOB_NAME");
		job[5] = "FENRITO_GROUP";
		job[11] = "every night";
		try {
			new FormPage(admin, "/pages/platform/scheduler/jobForm.jsp").post(admin, job);
			assertEquals("0 0 2 1 1 ?", row("SELECT CRON FROM T_QUARTZ_JOB_RECORD WHERE JOB_NAME = ?", job[3]).get("CRON"));
		} finally {
			ajax(SVC, "ajaxDelete", "jobName", job[3], "groupName", "FENRITO_GROUP");
		}
	}

	/** A job registered from code runs; each run's status row is listed under its run-detail id. */
	@Test
	public void jobFromCodeKeepsRunStatus() throws Exception {
		String mark = unique("SCH3");
		JobDetailItem item = statusJob(mark);
		SchedulerFactory.schedulerJob(item);
		try {
			assertTrue(runsAbove(mark, 0));
			String detailId = row("SELECT DETAILID FROM T_QUARTZ_JOB_RUN_DTST WHERE RWBH = ? LIMIT 1", mark).get("DETAILID").toString();
			String listed = ajax(SVC, "queryJobRunDtstList", "DETAILID", detailId);
			assertTrue(listed, listed.contains("\"total\":1") && listed.contains(mark));
			// the run's own row (IS_SUCCEED) is written when the run has ended, after the status rows of the script
			String withRun = ajax(SVC, "queryJobRunDtst2List", "JOB_NAME", item.getName(), "GROUP_NAME", item.getGroup());
			for (int i = 0; i < 30 && !withRun.contains(mark); i++) {
				Thread.sleep(500);
				withRun = ajax(SVC, "queryJobRunDtst2List", "JOB_NAME", item.getName(), "GROUP_NAME", item.getGroup());
			}
			assertTrue(withRun, withRun.contains(mark) && withRun.contains("\"IS_SUCCEED\":\"1\""));
		} finally {
			ajax(SVC, "ajaxDelete", "jobName", item.getName(), "groupName", item.getGroup());
			exec("DELETE FROM T_QUARTZ_JOB_RUN_DTST WHERE RWBH = ?", mark);
		}
		JobDetailItem incomplete = new JobDetailItem();
		try {
			SchedulerFactory.schedulerJob(incomplete);
			assertTrue("a job without name, class and trigger is refused", false);
		} catch (com.fenrito.platform.util.exception.PlatformException expected) {
		}
	}
}
