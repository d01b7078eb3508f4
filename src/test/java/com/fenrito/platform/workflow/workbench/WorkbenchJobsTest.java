package com.fenrito.platform.workflow.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.maintain.demo.DemoTestSupport;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/**
 * 017 jobs (to-do tasks with counts, finished and processed tasks, a task opened with its buttons and
 * next users, the flows admin may start) through WorkbenchController, on a demo flow DEMO started for a t011 demo
 * user and sent to admin (leader of department 1001), on MariaDB.
 */
public class WorkbenchJobsTest extends DemoTestSupport {

	static final String WB = "/platform/workflow/workbench/workbenchcontroller/";

	/** A demo flow sent to admin; [flow id, admin's step id]. */
	private String[] flowAtAdmin(MockHttpSession admin) throws Exception {
		String flow = startDemoFlow(admin, addDemoUser(admin, demoAccount()));
		return new String[] { flow, adminStep(flow) };
	}

	private static boolean has(Object rows, String key, Object value) {
		return ((List<?>) rows).stream().anyMatch(row -> value.equals(((Map<?, ?>) row).get(key)));
	}

	/** The to-do task shows under its flow with counts; opening it marks it read. */
	@Test
	public void toDoTasksAreShownWithCounts() throws Exception {
		MockHttpSession admin = admin();
		String[] flow = flowAtAdmin(admin);
		assertView("platform/workflow/workbench/underwaymain", page(admin, WB + "underwaymain"));
		assertView("platform/workflow/workbench/underwaymainv4", page(admin, WB + "underwaymainv4"));
		assertView("platform/workflow/workbench/underwaylist", page(admin, WB + "underwaylist"));
		Map<String, Object> counts = call(admin, WB + "queryWorkflowCount", "LCLXBH", "DEMO");
		assertTrue(counts.toString(), ((Number) ((Map<?, ?>) counts.get("YJSJ")).get("ZS")).intValue() >= 1);
		assertTrue(counts.toString(), has(counts.get("LCLXSJ"), "LCLXBH", "DEMO"));
		Map<String, Object> underway = call(admin, WB + "queryUnderwayWorkflow", "type", "more", "LCLXBH", "DEMO");
		Map<?, ?> demo = (Map<?, ?>) underway.get("DEMO###示例用户审批###workflow");
		assertTrue(underway.toString(), demo != null && has(demo.get("rows"), "BZBH", flow[1]));
		assertTrue(has(list(admin, WB + "querybtunderwayworkflowtypes"), "LCLXBH", "DEMO"));
		assertEquals(false, call(admin, WB + "judgefreeflow", "BZBH", flow[1]).get("result"));
		assertEquals("1", jdbc.queryForObject("SELECT SFYD FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", String.class, flow[1]));
	}

	/** The step admin sent is among his processed tasks and counts; the finished list answers. */
	@Test
	public void finishedAndProcessedTasksAreListedWithCounts() throws Exception {
		MockHttpSession admin = admin();
		String[] flow = flowAtAdmin(admin);
		assertView("platform/workflow/workbench/workflowshistory", page(admin, WB + "workflowshistory/DEMO/workflow"));
		Map<String, Object> processed = call(admin, WB + "queryprocessedworkflow", "pageNum", 1, "pageSize", 100, "LCLXBH", "DEMO");
		assertTrue(processed.toString(), has(processed.get("list"), "LCSLBH", flow[0]));
		assertTrue(has(list(admin, WB + "queryProcessedWorkflowCount"), "LCLXBH", "DEMO"));
		assertTrue(call(admin, WB + "queryfinishedworkflow", "pageNum", 1, "pageSize", 10).containsKey("list"));
		list(admin, WB + "queryFinishedWorkflowCount");
	}

	/** A task opens with its step info, buttons, next users, content page and detail URL. */
	@Test
	public void aTaskOpensWithButtonsAndNextUsers() throws Exception {
		MockHttpSession admin = admin();
		String[] flow = flowAtAdmin(admin);
		assertView("platform/workflow/workbench/workflowInfo", page(admin, WB + "workflowinfo/" + flow[1]));
		Map<String, Object> info = info(admin, flow[1], "");
		assertTrue(info.toString(), has(info.get("buttons1"), "btnType", "home"));
		assertTrue(info.toString(), !((List<?>) info.get("buttons2")).isEmpty() || !((List<?>) info.get("stepBtns")).isEmpty());
		assertTrue(info.toString(), has(info.get("userList"), "userId", "admin"));
		Map<String, Object> step = call(admin, WB + "findworkflowstepinfo", "stepId", flow[1]);
		assertEquals(step.toString(), flow[1], ((Map<?, ?>) step.get("stepInfo")).get("stepId"));
		Map<String, Object> content = call(admin, WB + "findcontentpage", "stepId", flow[1], "LCLXBH", "DEMO");
		assertTrue(content.toString(), String.valueOf(content.get("contentPage")).contains("/democontroller/workflow"));
		Map<String, Object> detail = call(admin, WB + "getdetailurl", "LCSLBH", flow[0], "BZBH", flow[1], "flowType", "workflow");
		assertTrue(detail.toString(), detail.toString().contains("/platform/maintain/demo/democontroller/workflow/DEMO/" + flow[0] + "/DEMO_02/" + flow[1]));
	}

	/** Admin sees the demo flow among those he may start, his start record (kept by the engine) and start types. */
	@Test
	public void startableFlowsAndStartRecordsAreListed() throws Exception {
		MockHttpSession admin = admin();
		String[] flow = flowAtAdmin(admin);
		jdbc.execute((ConnectionCallback<Void>) conn -> {
			WorkflowFactory.getWorkflowManager().saveStartRecord(conn, flow[0], "demo", "admin", "DEMO", flow[0]);
			return null;
		});
		Map<String, Object> start = call(admin, WB + "userstartworkflow");
		assertTrue(start.toString(), has(start.get("startWorkflow"), "LCBH", "DEMO"));
		assertTrue(start.containsKey("entrustments"));
		Map<String, Object> records = call(admin, WB + "userstartrecord", "LCLXBH", "DEMO", "pageNum", 1, "pageSize", 100);
		assertTrue(records.toString(), has(records.get("list"), "LCSLBH", flow[0]));
		assertTrue(has(list(admin, WB + "userstarttype"), "LCLXBH", "DEMO"));
	}

	/** Read-only mode (view=true) and the leader display hide the handling buttons and step transitions, keep the rest. */
	@Test
	public void readOnlyModeHidesHandlingButtons() throws Exception {
		MockHttpSession admin = admin();
		String step = flowAtAdmin(admin)[1];
		Map<String, Object> handling = info(admin, step);
		assertFalse(handling.toString(), handlingButtons(handling).isEmpty());
		for (String[] mode : new String[][] { { "view", "true" }, { "SHOW", "leader" } }) {
			Map<String, Object> info = info(admin, step, mode[0], mode[1]);
			assertTrue(info.toString(), handlingButtons(info).isEmpty());
			assertTrue(info.toString(), has(info.get("buttons1"), "btnType", "historyList"));
		}
	}

	/** The handling buttons offered: those of groups two and three that act on the task, and the step transitions. */
	private static List<Object> handlingButtons(Map<String, Object> info) {
		List<Object> buttons = new java.util.ArrayList<Object>();
		for (String group : new String[] { "buttons2", "buttons3" }) {
			((List<?>) info.get(group)).stream().filter(b -> !"copyReader".equals(((Map<?, ?>) b).get("btnType"))).forEach(buttons::add);
		}
		if (info.get("stepBtns") != null) {
			buttons.addAll((List<?>) info.get("stepBtns"));
		}
		return buttons;
	}

	private Map<String, Object> info(MockHttpSession admin, String step, String... mode) throws Exception {
		Object[] pairs = { "stepId", step, "types1", "home, historyList, imageView, attachmentInfo",
				"types2", "sendBack, transition, autoTransition, helper, reader, copyReader, turnDeal", "types3", "singleFinish, finish",
				"SHOW", "", "view", "", mode.length > 1 ? mode[0] : "x", mode.length > 1 ? mode[1] : "" };
		return call(admin, WB + "findworkflowinfo", pairs);
	}
}
