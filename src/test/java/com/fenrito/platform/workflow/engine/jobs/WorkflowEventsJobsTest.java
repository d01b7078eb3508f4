package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fenrito.platform.activemq.MessageJobsTest;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.SchedulerUtils;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.timer.HolidayFromSource;
import com.fenrito.platform.util.timer.SysHolidayCache;
import com.fenrito.platform.workflow.definition.DefaultWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;
import com.fenrito.platform.workflow.event.WorkflowSchedulerHandler;
import com.fenrito.platform.workflow.event.WorkflowTimeOutNotifyJob;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * Jobs of the 001 engine around a flow rather than on it: notices to processors (J001-WF-23), the Quartz reminder job
 * (J001-WF-24), the step info put into a form request (J001-WF-25), the default business class (J001-WF-26) and the 004
 * users, session and holidays the engine takes over (J001-WF-27).
 */
public class WorkflowEventsJobsTest extends WorkflowEngineTestSupport {

	private static String current(String workflowId) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", String.class, workflowId);
	}

	/** J001-WF-23: a short message to the processors of the open step is sent and recorded in T_WORKFLOW_MESSAGE. */
	@Test
	public void wf23_notifyProcessors() throws Exception {
		String workflowId = start("HJJC");
		WorkflowMessage message = new WorkflowMessage();
		message.setShortMessage(true);
		message.setMailMessage(false);
		message.setMqMessage(false);
		message.setMessageContent("notice " + workflowId);
		new WorkflowHandlerAdapter().getWorkflowMessageNotify().notifyWorkflow(workflowId, message, null);
		Map<String, Object> sent = jdbc.queryForMap("SELECT DXTZJG, YJTZJG, FSR FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", current(workflowId));
		assertEquals(sent.toString(), "2", sent.get("DXTZJG"));
		assertEquals("1", sent.get("YJTZJG"));
		jdbc.update("DELETE FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", current(workflowId));
	}

	/** J001-WF-23: the notice over the ActiveMQ queue WORKFLOW (broker as its loader starts it) reaches admin's messages. */
	@Test
	public void wf23_notifyProcessorsByMq() throws Exception {
		MessageJobsTest.broker();
		final String workflowId = start("HJJC"), content = "mq notice " + workflowId;
		WorkflowMessage message = new WorkflowMessage();
		message.setShortMessage(false);
		message.setMailMessage(false);
		message.setMqMessage(true);
		message.setMessageContent(content);
		new WorkflowHandlerAdapter().getWorkflowMessageNotify().notifyWorkflow(workflowId, message, null);
		String mine = "SELECT COUNT(*) FROM T_ADMIN_MSG_USER_GXB WHERE YHXH = 'admin' AND XXXH IN "
				+ "(SELECT XH FROM T_ADMIN_MSG_CONTENT WHERE XXLB = 'WORKFLOW' AND XXNR = ?)";
		try {
			assertEquals("2", jdbc.queryForObject("SELECT MQTZJG FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", String.class, current(workflowId)));
			eventually(() -> count(mine, content), 1);
		} finally {
			jdbc.update("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE XXXH IN (SELECT XH FROM T_ADMIN_MSG_CONTENT WHERE XXNR = ?)", content);
			jdbc.update("DELETE FROM T_ADMIN_MSG_CONTENT WHERE XXNR = ?", content);
			jdbc.update("DELETE FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", current(workflowId));
		}
	}

	/**
	 * J001-WF-24: with the scheduler started as its loader does (and left running, as in the started program), a flow
	 * whose definition asks for timeout notices (by SMS) gets its reminder job in Quartz when started; the job, run for a
	 * user-defined reminder, records the message.
	 */
	@Test
	public void wf24_reminderJob() throws Exception {
		String flow = copyOfHjjc("TX", "SFYX");
		jdbc.update("INSERT INTO T_WORKFLOW_TZCL (DYBH, SFDXTZ, SFMQTZ, SFYJTZ, TZNR) VALUES (?, '1', '0', '0', 'overdue')", flow);
		jdbc.update("UPDATE T_WORKFLOW_YWLCDY SET SFCSTX = '1', CSTXFS = ? WHERE LCBH = ?", flow, flow);
		new SchedulerHandler().onSystemStart(new ServletContextEvent(WebXml.context));
		String workflowId = start(flow);
		try {
			assertNotNull(SchedulerHandler.getSchedulerManager().getJobRecord("WORKFLOW_TIMEOUT" + workflowId, "WORKFLOW_GROUP"));
			JobDetailItem item = new JobDetailItem();
			item.setJobName("reminder " + workflowId);
			SchedulerUtils.setJobDetailParams(item, new String[] { "workflowID", "type", "ISWORKFLOWJOB", "IS_MAIL", "IS_SHORTMESSAGE_TYPE",
					"IS_MESSAGE_TYPE", "MESSAGE_CONTENT", "ACCEPT_USERS" }, new String[] { workflowId, "USER_DEFINITION", "true", "false", "true",
					"false", "remind " + workflowId, "admin" });
			new WorkflowTimeOutNotifyJob().run(null, item);
			assertEquals("remind " + workflowId, jdbc.queryForObject("SELECT XXNR FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", String.class,
					current(workflowId)));
		} finally {
			new WorkflowSchedulerHandler().removeWorflowNodtifyJob(workflowId);
			jdbc.update("DELETE FROM T_WORKFLOW_MESSAGE WHERE BZBH = ?", current(workflowId));
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = ?", flow);
		}
	}

	/** J001-WF-25: the open step's info, business and flow ids and actions are put into the request of its form page. */
	@Test
	public void wf25_stepInfoIntoRequest() throws Exception {
		String workflowId = start("HJJC");
		String step = current(workflowId);
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context);
		WorkflowFactory.setIntoRequest(request, WorkflowFactory.getWorkflowStepInfo(step));
		assertEquals(workflowId, request.getAttribute("workflowId"));
		assertEquals(jdbc.queryForObject("SELECT YWXTBH FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, workflowId),
				request.getAttribute("businessId"));
		assertEquals("HJJC_01", WorkflowFactory.getWorkflowStepInfo(step).getStepDefId());
		assertEquals(Boolean.FALSE, request.getAttribute("isOnlyShow"));
		assertNotNull(request.getAttribute("USER_CACHE"));
		request.setParameter("SHOW", "leader");
		WorkflowFactory.setIntoRequest(request, WorkflowFactory.getWorkflowStepInfo(step));
		assertEquals(Boolean.TRUE, request.getAttribute("isOnlyShow"));
	}

	/** J001-WF-26: a definition naming the default business class starts it and sends it straight on to 审核. */
	@Test
	public void wf26_defaultBusinessClass() throws Exception {
		String flow = copyOfHjjc("DF", "SFYX");
		jdbc.update("UPDATE T_WORKFLOW_YWLCDY SET LCSXL = ? WHERE LCBH = ?", DefaultWorkflow.class.getName(), flow);
		IWorkflow workflow = WorkflowFactory.createNewWorkflow(flow);
		assertTrue(workflow instanceof DefaultWorkflow);
		WorkflowBusiness business = new WorkflowBusiness();
		business.setBusinessId("B" + flow);
		business.setDwmc(BUSINESS_MARK);
		workflow.init(business);
		Connection connection = new JdbcDAO().getConnection();
		try {
			connection.setAutoCommit(false);
			workflow.startAndSend(connection, "admin", flow + "_02", "admin");
			connection.commit();
		} finally {
			connection.close();
		}
		String workflowId = workflow.getWorkflowInfo().getWorkflowId();
		STARTED.add(workflowId);
		assertEquals("B" + flow, jdbc.queryForObject("SELECT YWXTBH FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, workflowId));
		assertEquals(flow + "_02", jdbc.queryForObject("SELECT BZDYBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", String.class, workflowId));
	}

	/**
	 * J001-WF-27: the Spring login is carried to the 001 side by the workflow filter; a user added in 004 reaches the
	 * engine's user cache, and a holiday added in 004 its holiday cache (and leaves it when deleted).
	 */
	@Test
	public void wf27_usersSessionAndHolidays() throws Exception {
		WebXml.ajax(admin, SERVICE, "queryWorkflowStartType");
		assertNotNull(admin.getAttribute("helper"));
		final String user = addUser(admin, unique(), "wf user");
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return JDBCUsersCache.getInstance().getUser(user) != null;
			}
		}, true);
		Map<String, Object> added = write(admin, "/platform/system/holidaycontroller/addholiday", "JJRMC", "t004wf", "KSSJ", "2043-03-03",
				"JSSJ", "2043-03-03", "JJRLX", "1");
		assertEquals(added.toString(), "操作成功", added.get("success"));
		final Map<String, String> holidays = SysHolidayCache.getInstance(HolidayFromSource.db).getHolidays();
		try {
			eventually(new Callable<Boolean>() {
				public Boolean call() {
					return holidays.containsKey("20430303");
				}
			}, true);
		} finally {
			write(admin, "/platform/system/holidaycontroller/deleteholiday", "XHList", Arrays.asList(added.get("XH")));
		}
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return holidays.containsKey("20430303");
			}
		}, false);
	}
}
