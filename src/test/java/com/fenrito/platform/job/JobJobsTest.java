/*
 * Tests the job controller and job services against the Quartz scheduler and the job tables,
 * reading the results back through JDBC. Each test names its jobs with MARK plus a unique suffix
 * so that removeTestJobs can find them afterwards, unschedule them and delete their rows and logs.
 * The job, runs and awaitRuns helpers read a job row and poll its RUN_TIMES counter, because runs
 * happen on scheduler threads while the test thread waits. One test walks a single job from add
 * through start, stop, edit, test-run and delete, while others cover scheduling at init, refused
 * crons and classes, and paging after a refused dated search.
 */
package com.fenrito.platform.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.system.job.exception.JobException;
import com.fenrito.platform.system.job.jobs.PlatformMoitorJob;
import com.fenrito.platform.system.job.service.IJobManageLogService;
import com.fenrito.platform.system.job.service.impl.JobServiceImpl;

/**
 * 013 jobs through the MVC context as admin, on the Quartz scheduler of the root context. Jobs are named
 * {@link #MARK}...; after each test they leave the scheduler and their rows and logs are removed.
 */
public class JobJobsTest extends AdminMvcTestSupport {

	/**
	 * Every JobKey built in these tests uses GROUP, so cleanup and the checkExists calls look in
	 * the same scheduler group.
	 */
	private static final String JOBS = "/platform/system/jobcontroller", MARK = "jobtest-", GROUP = "FENRITO_GROUP";
	/**
	 * EVERY_SECOND fires once a second, so a started job runs well within the six seconds that
	 * awaitRuns allows.
	 */
	private static final String MONITOR = PlatformMoitorJob.class.getName(), EVERY_SECOND = "0/1 * * * * ?";

	@Resource
	private Scheduler scheduler;
	@Resource
	private JobServiceImpl jobService;
	/**
	 * The bean is picked by name rather than by the interface type.
	 */
	@Resource(name = "JobManageLogServiceImpl")
	private IJobManageLogService jobManageLogService;

	@After
	public void removeTestJobs() throws Exception {
		// Rows are found by the MARK prefix on JOB_REAL_NAME, but the scheduler key and the run
		// log use the generated JOB_NAME, so the names are read here before the rows are deleted
		// last.
		for (String name : jdbc.queryForList("SELECT JOB_NAME FROM T_PLATFORM_JOB WHERE JOB_REAL_NAME LIKE ?", String.class, MARK + "%")) {
			scheduler.deleteJob(JobKey.jobKey(name, GROUP));
			jdbc.update("DELETE FROM T_PLATFORM_JOB_RUN_LOG WHERE JOB_NAME = ?", name);
		}
		// Manage-log rows are matched by prefix on ACTION_JOB_NAME and are not covered by the loop
		// above.
		jdbc.update("DELETE FROM T_PLATFORM_JOB_MANAGE_LOG WHERE ACTION_JOB_NAME LIKE ?", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_JOB WHERE JOB_REAL_NAME LIKE ?", MARK + "%");
	}

	private Map<String, Object> job(String name) {
		return jdbc.queryForMap("SELECT * FROM T_PLATFORM_JOB WHERE JOB_NAME = ?", name);
	}

	private int runs(String name) {
		// Casting through Number accepts whatever numeric type the driver returns for RUN_TIMES.
		return ((Number) job(name).get("RUN_TIMES")).intValue();
	}

	/**
	 * Polls up to 60 times at 100 ms, about 6 s, and stops early once the count reaches atLeast;
	 * the assert message shows the count that was reached.
	 */
	private void awaitRuns(String name, int atLeast) throws InterruptedException {
		for (int i = 0; i < 60 && runs(name) < atLeast; i++) {
			Thread.sleep(100);
		}
		assertTrue("runs of " + name + ": " + runs(name), runs(name) >= atLeast);
	}

	/** A job is added inactive, started (it runs on its cron), stopped, edited, test-run, read back and deleted. */
	@Test
	public void jobsAreAddedStartedStoppedEditedAndDeleted() throws Exception {
		String realName = MARK + unique();
		page(JOBS + "/tojobmanage", "platform/system/job/jobmanage");
		page(JOBS + "/toquarzcron", "platform/system/job/quarzcron");
		Map<String, Object> added = post(JOBS + "/addjob", map("JOB_REAL_NAME", realName, "JOB_CLASS_NAME", MONITOR, "CRON", EVERY_SECOND, "CREATE_USER", "admin"));
		assertSuccess(added);
		// The service generates JOB_NAME, which is separate from the real name the test chose.
		String name = (String) added.get("JOB_NAME");
		List<?> listed = (List<?>) ((Map<?, ?>) post(JOBS + "/queryjobbycondition", map("JOB_REAL_NAME", realName, "pageNum", 1, "pageSize", 10))).get("list");
		assertEquals(1, listed.size());
		// A newly added job is stored inactive ("0") and is not put on the scheduler until it is
		// started.
		assertEquals("0", ((Map<?, ?>) listed.get(0)).get("IS_ACTIVE"));
		assertFalse(scheduler.checkExists(JobKey.jobKey(name, GROUP)));

		Map<String, Object> key = map("JOB_NAME", name, "GROUP_NAME", GROUP, "JOB_REAL_NAME", realName, "JOB_CLASS_NAME", MONITOR, "ACTION_USER", "admin");
		Map<String, Object> start = new HashMap<String, Object>(key);
		start.put("CRON", EVERY_SECOND);
		// Start needs the cron as well as the key fields.
		assertSuccess(post(JOBS + "/startjob", start));
		assertEquals("1", job(name).get("IS_ACTIVE"));
		awaitRuns(name, 1);

		assertSuccess(post(JOBS + "/stopjob", new HashMap<String, Object>(key)));
		assertEquals("0", job(name).get("IS_ACTIVE"));
		// The wait lets a run that had already fired finish counting, so the baseline read on the
		// next line is stable.
		Thread.sleep(1100);
		int stoppedAt = runs(name);
		// The 1.5 s wait is longer than the one-second period, so an unchanged count shows that no
		// further run fired.
		Thread.sleep(1500);
		assertEquals(stoppedAt, runs(name));

		Map<String, Object> edit = new HashMap<String, Object>(key);
		// The edit keeps the job inactive and moves it to 03:00 daily.
		edit.putAll(map("CRON", "0 0 3 * * ?", "IS_ACTIVE", "0", "UPDATE_USER", "admin", "JOB_DESC", "nightly"));
		assertSuccess(post(JOBS + "/updatejob", edit));
		assertEquals("0 0 3 * * ?", job(name).get("CRON"));
		// testjob runs the class once directly, with no scheduler involved.
		assertEquals("方法成功执行一次", ((Map<?, ?>) post(JOBS + "/testjob", map("JOB_CLASS_NAME", MONITOR))).get("success"));

		List<Object> actions = new ArrayList<Object>();
		for (Object row : (List<?>) ((Map<?, ?>) post(JOBS + "/getjobmanagedetail", map("ACTION_JOB", name, "pageNum", 1, "pageSize", 20))).get("list")) {
			actions.add(((Map<?, ?>) row).get("ACTION_TYPE"));
		}
		// Each earlier step should have left a manage-log row; containsAll checks that the action
		// types are present, not their order or count.
		assertTrue(actions.toString(), actions.containsAll(Arrays.asList("I", "B", "S", "U")));

		// deletejob takes parallel lists matched by index; with one job in them, the returned
		// count is 1.
		Object deleted = post(JOBS + "/deletejob", map("XHList", Arrays.asList(name), "GroupList", Arrays.asList(GROUP),
				"RealNameList", Arrays.asList(realName), "ClassNameList", Arrays.asList(MONITOR)));
		assertEquals(1, deleted);
		assertFalse(scheduler.checkExists(JobKey.jobKey(name, GROUP)));
		assertTrue(jdbc.queryForList("SELECT JOB_NAME FROM T_PLATFORM_JOB WHERE JOB_NAME = ?", name).isEmpty());
	}

	/** The active jobs are scheduled at start; each run is counted, and a failed run is logged with its error. */
	@Test
	public void activeJobsAreScheduledAtStartAndFailedRunsLogged() throws Exception {
		String name = MARK + unique();
		// The row is inserted directly as active ('1') with FailingJob, so only initJob can
		// schedule it.
		jdbc.update("INSERT INTO T_PLATFORM_JOB (JOB_NAME, GROUP_NAME, JOB_REAL_NAME, JOB_CLASS_NAME, CRON, IS_ACTIVE, CREATE_DATE) "
				+ "VALUES (?, ?, ?, ?, ?, '1', NOW())", name, GROUP, name, FailingJob.class.getName(), EVERY_SECOND);
		jobService.initJob();
		assertTrue(scheduler.checkExists(JobKey.jobKey(name, GROUP)));
		awaitRuns(name, 1);
		Map<String, Object> detail = post(JOBS + "/getjobrundetail", map("JOB_NAME", name, "pageNum", 1, "pageSize", 10));
		Map<?, ?> run = (Map<?, ?>) ((List<?>) detail.get("list")).get(0);
		// Every run of FailingJob fails, so whichever run is listed first has IS_SUCCEED "0" and
		// the failure text in ERROR_LOG.
		assertEquals("0", run.get("IS_SUCCEED"));
		assertEquals(EVERY_SECOND, run.get("JOB_CRON"));
		assertTrue(String.valueOf(run.get("ERROR_LOG")).contains(FailingJob.FAILURE));
		// initJob is expected to leave exactly one manage-log row of type L for this job.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_JOB_MANAGE_LOG WHERE ACTION_JOB = ? AND ACTION_TYPE = 'L'",
				Integer.class, name).intValue());
	}

	/** An invalid cron is reported and refused at start (the job stays inactive and unscheduled); unknown classes are refused. */
	@Test
	public void invalidCronsAndUnknownClassesAreRefused() throws Exception {
		// 61 is out of range for the seconds field, so validation reports false.
		assertEquals(false, ((Map<?, ?>) post(JOBS + "/cronvalidate", map("CRON", "61 * * * * ?"))).get("result"));
		assertEquals(true, ((Map<?, ?>) post(JOBS + "/cronvalidate", map("CRON", EVERY_SECOND))).get("result"));
		String realName = MARK + unique();
		// The class cannot be loaded, so add is refused and stores no row, as the next line
		// checks.
		assertFailed(post(JOBS + "/addjob", map("JOB_REAL_NAME", realName, "JOB_CLASS_NAME", "com.fenrito.NoSuchJob", "CRON", EVERY_SECOND)));
		assertTrue(jdbc.queryForList("SELECT JOB_NAME FROM T_PLATFORM_JOB WHERE JOB_REAL_NAME = ?", realName).isEmpty());

		// The same real name can be reused because the refused add stored nothing.
		String name = (String) ((Map<?, ?>) post(JOBS + "/addjob", map("JOB_REAL_NAME", realName, "JOB_CLASS_NAME", MONITOR, "CRON", EVERY_SECOND))).get("JOB_NAME");
		assertFailed(post(JOBS + "/startjob", map("JOB_NAME", name, "GROUP_NAME", GROUP, "JOB_CLASS_NAME", MONITOR, "CRON", "61 * * * * ?", "ACTION_USER", "admin")));
		assertEquals("0", job(name).get("IS_ACTIVE"));
		assertFalse(scheduler.checkExists(JobKey.jobKey(name, GROUP)));
		// String is not a job class, so the test-run is refused.
		assertFailed(post(JOBS + "/testjob", map("JOB_CLASS_NAME", String.class.getName())));
	}

	/** A run-detail search with a malformed date is refused and leaves the next query of the thread unpaged. */
	@Test
	public void malformedRunDetailDatesLeaveTheNextQueryUnpaged() throws Exception {
		String realName = MARK + unique();
		// Two matching rows are inserted so that an unpaged query returns 2; a page size of 1 left
		// over on the thread would return 1.
		for (int i = 0; i < 2; i++) {
			jdbc.update("INSERT INTO T_PLATFORM_JOB (JOB_NAME, GROUP_NAME, JOB_REAL_NAME, JOB_CLASS_NAME, CRON, IS_ACTIVE, CREATE_DATE) "
					+ "VALUES (?, ?, ?, ?, ?, '0', NOW())", realName + i, GROUP, realName + i, MONITOR, EVERY_SECOND);
		}
		try {
			// A date written with slashes is refused; the call asks for page 1 with a page size of
			// 1.
			jobService.getJobRunDetail(map("BEGINDATE", "2024/01/01"), 1, 1);
			fail("a malformed date was taken");
		} catch (JobException e) {
			// refused as expected
		}
		// A result of 2 rows shows that the refused call's page size of 1 was not applied to this
		// query.
		assertEquals(2, jobService.getJobByKey(map("JOB_REAL_NAME", realName)).size());
	}

	/** A manage-log search with a malformed date is refused and leaves the next query of the thread unpaged. */
	@Test
	public void malformedManageLogDatesLeaveTheNextQueryUnpaged() throws Exception {
		String realName = MARK + unique();
		for (int i = 0; i < 2; i++) {
			jdbc.update("INSERT INTO T_PLATFORM_JOB (JOB_NAME, GROUP_NAME, JOB_REAL_NAME, JOB_CLASS_NAME, CRON, IS_ACTIVE, CREATE_DATE) "
					+ "VALUES (?, ?, ?, ?, ?, '0', NOW())", realName + i, GROUP, realName + i, MONITOR, EVERY_SECOND);
		}
		try {
			// Same check as the run-detail test, this time for the manage-log search and its
			// MBEGINDATE key.
			jobManageLogService.getJobManageLogList(map("MBEGINDATE", "2024/01/01"), 1, 1);
			fail("a malformed date was taken");
		} catch (JobException e) {
			// refused as expected
		}
		assertEquals(2, jobService.getJobByKey(map("JOB_REAL_NAME", realName)).size());
	}
}
