package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.servlet.ServletContextEvent;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fenrito.platform.activemq.MessageJobsTest;
import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.timer.HolidayFromSource;
import com.fenrito.platform.util.timer.SysHolidayCache;
import com.fenrito.platform.workflow.definition.DefaultWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.event.WorkflowSchedulerHandler;
import com.fenrito.platform.workflow.event.WorkflowTimeOutNotifyJob;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * Jobs of the 001 engine around a flow rather than on it: notices to processors, the Quartz reminder job,
 * the step info put into a form request, the default business class and the 004
 * users, session and holidays the engine takes over.
 */
public class WorkflowEventsJobsTest extends WorkflowEngineTestSupport {

	private static String current(String workflowId) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", String.class, workflowId);
	}

	/**
	 * A copy of HJJC whose 审核 step asks on its notice screen (003 editworkflownoticeconfig.jsp: a notice
	 * setting saved, the step's new-task notice pointed at it) for mail, SMS and MQ; sending on to a user with a mail
	 * address and a mobile records the message, puts the SMS in the outbox, the mail in the user's mailbox (GreenMail) and
	 * the MQ message (queue WORKFLOW, broker as its loader starts it) in the user's messages.
	 */
	@Test
	public void wf23_noticesOfAStep() throws Exception {
		MessageJobsTest.broker();
		String flow = copyOfHjjc("NT", "SFYX"), user = flow.toLowerCase(), mobile = "135" + (System.nanoTime() % 100000000L);
		jdbc.update("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, BMBH, ORGID, SFYX, SFZG, CWCS, PXH, YHSJ, WWYX) "
				+ "VALUES (?, ?, ?, '1001', '1001', '1', '1', 0, 99, ?, ?)", user, user, user, mobile, user + "@localhost");
		Map<String, Object> notice = write(admin, "/platform/workflow/workflowConfigController/saveEntity", "dynaform",
				map("table", "T_WORKFLOW_TZCL", "primaryColumn", "DYBH", "info",
						map("SFYJTZ", "1", "SFDXTZ", "1", "SFMQTZ", "1", "TZNR", "new task of " + flow)));
		String setting = (String) ((Map<?, ?>) notice.get("data")).get("DYBH"), content = "new task of " + flow + "[流转处理意见:ok]";
		try {
			write(admin, "/platform/workflow/workflowbzcontroller/dynaupdate", "dynaform", map("table", "T_WORKFLOW_LCBZDY",
					"primaryColumn", "BZBH", "value", flow + "_02", "primaryValue", flow + "_02", "info",
					map("XRWSFTZ", "1", "XRWTZFS", setting)));
			String workflowId = start(flow);
			JSONObject sent = ajax("transition", "currentStepId", step(workflowId, "_01", "admin"), "opinion", "ok",
					"nextStep", "[{\"stepId\":\"" + flow + "_02\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"" + user + "\"}]");
			assertEquals(sent.toString(), "true", sent.getString("result"));
			eventually(() -> count("SELECT COUNT(*) FROM T_WORKFLOW_MESSAGE WHERE BZBH = ? AND XXNR = ? AND YJTZJG = '2' AND DXTZJG = '2' "
					+ "AND MQTZJG = '2'", step(workflowId, "_02", user), content), 1);
			assertEquals(1, count("SELECT COUNT(*) FROM T_SHORTMESSAGE_TEMP WHERE DESTADDR = ? AND CONTENT = ?", mobile, content));
			eventually(() -> count("SELECT COUNT(*) FROM T_ADMIN_MSG_USER_GXB WHERE YHXH = ? AND XXXH IN "
					+ "(SELECT XH FROM T_ADMIN_MSG_CONTENT WHERE XXLB = 'WORKFLOW' AND XXNR = ?)", user, content), 1);
			Store store = Session.getInstance(new Properties()).getStore("pop3");
			store.connect("localhost", 3110, user + "@localhost", user + "@localhost");
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			assertEquals(content.substring(0, 30), inbox.getMessages()[0].getSubject());
			store.close();
		} finally {
			jdbc.update("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE XXXH IN (SELECT XH FROM T_ADMIN_MSG_CONTENT WHERE XXNR = ?)", content);
			jdbc.update("DELETE FROM T_ADMIN_MSG_CONTENT WHERE XXNR = ?", content);
			jdbc.update("DELETE FROM T_SHORTMESSAGE_TEMP WHERE DESTADDR = ?", mobile);
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = ?", setting);
			jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
		}
	}

	/**
	 * A copy of HJJC given, on its notice screen (saveNoticeSetEntitys), an overdue notice one hour
	 * after its deadline gets, when started with the scheduler running as its loader starts it, its reminder job in Quartz
	 * firing then; the job as the scheduler stored it, run, records the notice for the open step.
	 */
	@Test
	public void wf24_reminderJob() throws Exception {
		String flow = copyOfHjjc("TX", "SFYX");
		Map<String, Object> saved = write(admin, "/platform/workflow/workflowConfigController/saveNoticeSetEntitys", "definition",
				map("LCBH", flow, "SFCSTX", "1"), "afterInfo", map("TZSJ", 1, "TZSJDW", "Hour", "TZRLX", "CURRENT_USERS",
						"TZNR", "overdue " + flow, "SFDXTZ", "1"));
		assertEquals(String.valueOf(saved), "更新成功", saved.get("resp_msg"));
		new SchedulerHandler().onSystemStart(new ServletContextEvent(WebXml.context));
		String workflowId = start(flow);
		try {
			JobDetailItem job = SchedulerHandler.getSchedulerManager().getJobRecord("WORKFLOW_TIMEOUT" + workflowId, "WORKFLOW_GROUP");
			long deadline = jdbc.queryForObject("SELECT RWQX FROM T_WORKFLOW_GZLCSL WHERE BH = ?", Date.class, workflowId).getTime();
			long fires = jdbc.queryForObject("SELECT NEXT_FIRE_TIME FROM T_QUARTZ_TRIGGERS WHERE JOB_NAME = ?", Long.class, job.getName());
			assertEquals((double) (deadline + 3600000L), (double) fires, 1000d); // as floats these times would round to about 131 s
			new WorkflowTimeOutNotifyJob().run(null, job);
			assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_MESSAGE WHERE BZBH = ? AND XXNR = ? AND DXTZJG = '2'",
					current(workflowId), "overdue " + flow));
		} finally {
			new WorkflowSchedulerHandler().removeWorflowNodtifyJob(workflowId);
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = (SELECT CSTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?)", flow);
		}
	}

	/** A repeating notice added for a flow is scheduled in Quartz until it is removed by the flow's id. */
	@Test
	public void wf24_repeatingNoticeRemoved() throws Exception {
		new SchedulerHandler().onSystemStart(new ServletContextEvent(WebXml.context));
		new WorkflowSchedulerHandler();
		String workflowId = "UD" + System.nanoTime(), trigger = "SELECT COUNT(*) FROM T_QUARTZ_TRIGGERS WHERE JOB_NAME = ?";
		WorkflowMessage message = new WorkflowMessage();
		message.setMessageContent("repeat " + workflowId);
		WorkflowSchedulerHandler.addWorkflowJob(workflowId, "HOUR", 3, message);
		assertEquals(1, count(trigger, "WORKFLOW_USER_DEFINITION" + workflowId));
		WorkflowSchedulerHandler.removeWorkflowJob(workflowId);
		assertEquals(0, count(trigger, "WORKFLOW_USER_DEFINITION" + workflowId));
	}

	/** The open step's info, business and flow ids and actions are put into the request of its form page. */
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

	/** The step infos of two flows open at one step keep each its own flow id (W_BH) in the address of the step's action. */
	@Test
	public void wf25_actionAddressOfEachStepInfo() throws Exception {
		String flow = copyOfHjjc("AU", "SFYX");
		jdbc.update("INSERT INTO T_WORKFLOW_LCDYDZ (DZBH, LCBH, DZMC, DZLJ, SFYX) VALUES (?, ?, 'open', 'open.jsp?id=W_BH', '1')", flow, flow);
		jdbc.update("INSERT INTO T_WORKFLOW_BZDYDZ (GXBH, BZBH, DZBH) VALUES (?, ?, ?)", flow, flow + "_01", flow);
		try {
			String first = start(flow);
			WorkflowStepInfo info = WorkflowFactory.getWorkflowStepInfo(current(first));
			WorkflowFactory.getWorkflowStepInfo(current(start(flow)));
			assertEquals("open.jsp?id=" + first, info.getActions().get(0).getActionUrl());
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ?", flow);
			jdbc.update("DELETE FROM T_WORKFLOW_LCDYDZ WHERE DZBH = ?", flow);
		}
	}

	/** A text naming both the processor (S_CLR) and the processor's name (S_CLRMC) of the open step gets both. */
	@Test
	public void wf25_stepVariablesSharingAPrefix() throws Exception {
		String workflowId = start("HJJC");
		WorkflowStepInfo info = WorkflowFactory.getWorkflowStepInfo(current(workflowId));
		WorkflowEnvironment environment = new WorkflowEnvironment(info.getWorkflow(), info.getWorkflow().getBusiness(), info.getStep());
		assertEquals("admin 系统管理员", environment.parse("S_CLR S_CLRMC"));
	}

	/** A definition naming the default business class starts it and sends it straight on to 审核. */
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
	 * The Spring login is carried to the 001 side by the workflow filter; a user added in 004 reaches the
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
