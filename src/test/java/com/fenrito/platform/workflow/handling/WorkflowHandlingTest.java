package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/**
 * 003 jobs through /platform/workflowactioncontroller on the seeded sample flow HJJC (拟稿 HJJC_01 → 审核 HJJC_02 → 办结
 * HJJC_03): started from the example, sent on, sent back and taken back, finished,
 * copied and handed over, its pages opened, its open task found for a processor change
 * and the instance deleted by the admin screen.
 */
public class WorkflowHandlingTest extends AdminMvcTestSupport {

	private String workflowId;

	/** The example page starts HJJC for a new monitoring task; the first step waits for the starter. */
	private String start() throws Exception {
		page("/example/workflow/hjjccontroller/startpage/HJJC", "/example/workflow/hjjc/start");
		Map<String, Object> r = post("/example/workflow/hjjccontroller/startworkflow", map("LCBH", "HJJC", "SJCDWMC", "wf-" + unique()));
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
		workflowId = (String) r.get("workflowId");
		assertNotNull(workflowId);
		return current();
	}

	private String current() {
		List<String> steps = WorkflowFactory.getCurrentStepId(workflowId);
		assertEquals(String.valueOf(steps), 1, steps.size());
		return steps.get(0);
	}

	private String stepDef(String stepId) {
		return WorkflowFactory.getWorkflowStepInfo(stepId).getStepDefId();
	}

	private Map<String, Object> sendOn(String stepId, String nextStep) throws Exception {
		return post("/platform/workflowactioncontroller/transition", map("currentStepId", stepId, "opinion", "ok", "nextStep", nextStep));
	}

	@After
	public void deleteInstance() throws Exception {
		if (workflowId != null) {
			// The admin screen deletes the running (or finished) instance
			page("/platform/workflow/deleteflow/deleteflowcontroller/deleteflowmain", "platform/workflow/deleteflow/deleteflowmain");
			assertSuccess(post("/platform/workflow/deleteflow/deleteflowcontroller/deleteflowinstance",
					map("delEntity", Arrays.asList(map("workflowId", workflowId, "workflowDefId", "HJJC")))));
			assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH=?", Integer.class, workflowId));
		}
	}

	/** Sent on to 审核, sent back to 拟稿, sent on again and finished. */
	@Test
	public void sendOnBackAndFinish() throws Exception {
		String first = start();
		assertEquals("HJJC_01", stepDef(first));
		page("/platform/workflowpagecontroller/transitionpage/" + first + "/0/0/0", "/platform/oldworkflow/transition");

		assertEquals("true", sendOn(first, "[{\"stepId\":\"HJJC_02\",\"masterUser\":\"admin\"}]").get("result"));
		String second = current();
		assertEquals("HJJC_02", stepDef(second));

		Map<String, Object> back = post("/platform/workflowactioncontroller/sendback",
				map("currentStepId", second, "sendbackStepId", first, "sendbackUserId", "admin", "opinion", "redo"));
		assertEquals(String.valueOf(back), "true", String.valueOf(back.get("result")));
		assertEquals("HJJC_01", stepDef(current()));

		assertEquals("true", sendOn(current(), "[{\"stepId\":\"HJJC_02\",\"masterUser\":\"admin\"}]").get("result"));
		Map<String, Object> end = post("/platform/workflowactioncontroller/finish", map("currentStepId", current(), "opinion", "done"));
		assertEquals(String.valueOf(end), "true", String.valueOf(end.get("result")));
		List<String> open = WorkflowFactory.getCurrentStepId(workflowId);
		assertTrue(String.valueOf(open), open == null || open.isEmpty());
	}

	/** Two open steps sent on in one call each give the next step's handler a to-do message. */
	@Test
	public void batchSendOnNotifiesEachNextStep() throws Exception {
		String first = start(), firstFlow = workflowId;
		String second = start();
		try {
			assertEquals("true", sendOn(first + "," + second, "[{\"stepId\":\"HJJC_02\",\"masterUser\":\"admin\"}]").get("result"));
			for (String flow : Arrays.asList(firstFlow, workflowId)) {
				String next = WorkflowFactory.getCurrentStepId(flow).get(0);
				assertEquals(next, 1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_XX WHERE XXLX = 'platform_flow_fix' AND LJ LIKE ?",
						Integer.class, "%&bzbh=" + next));
			}
		} finally {
			for (String flow : Arrays.asList(firstFlow, workflowId)) {
				for (String step : WorkflowFactory.getCurrentStepId(flow)) {
					jdbc.update("DELETE FROM T_PLATFORM_XXJS WHERE XXXH IN (SELECT XH FROM T_PLATFORM_XX WHERE LJ LIKE ?)", "%&bzbh=" + step);
					jdbc.update("DELETE FROM T_PLATFORM_XX WHERE LJ LIKE ?", "%&bzbh=" + step);
				}
			}
			assertSuccess(post("/platform/workflow/deleteflow/deleteflowcontroller/deleteflowinstance",
					map("delEntity", Arrays.asList(map("workflowId", firstFlow, "workflowDefId", "HJJC")))));
		}
	}

	/** A step sent on is taken back by its sender while the next one is untouched. */
	@Test
	public void takeBack() throws Exception {
		String first = start();
		assertEquals("true", sendOn(first, "[{\"stepId\":\"HJJC_02\",\"masterUser\":\"admin\"}]").get("result"));
		Map<String, Object> can = post("/platform/workflowactioncontroller/canrevoke",
				map("LCSLBH", workflowId, "BZBH", first, "LCBH", "HJJC", "BZDYBH", "HJJC_01"));
		assertEquals(String.valueOf(can), "yes", can.get("result"));
		Map<String, Object> r = post("/platform/workflowactioncontroller/revoke", map("LCSLBH", workflowId, "BZBH", first, "LCBH", "HJJC",
				"BZDYBH", "HJJC_01", "processer", "admin", "processType", "SINGLE_MASTER"));
		assertEquals(String.valueOf(r), "true", String.valueOf(r.get("result")));
		assertEquals("HJJC_01", stepDef(current()));
	}

	/** The step is copied to a reader (a second open step, for wfleader). */
	@Test
	public void copyToReader() throws Exception {
		String first = start();
		Map<String, Object> copy = post("/platform/workflowactioncontroller/copyreader",
				map("currentStepId", first, "copyReaderUserId", "wfleader", "opinion", "read"));
		assertEquals(String.valueOf(copy), "true", String.valueOf(copy.get("result")));
		List<String> open = WorkflowFactory.getCurrentStepId(workflowId);
		assertEquals(String.valueOf(open), 2, open.size());
		open.remove(first);
		assertEquals("wfleader", WorkflowFactory.getWorkflowStepInfo(open.get(0)).getProcesser());
	}

	/** The task is handed over to wfleader, who then holds it. */
	@Test
	public void handOver() throws Exception {
		String first = start();
		Map<String, Object> r = post("/platform/workflowactioncontroller/turndeal", map("currentStepId", first, "userId", "wfleader", "opinion", "yours"));
		assertEquals(String.valueOf(r), "true", String.valueOf(r.get("result")));
		assertEquals("wfleader", WorkflowFactory.getWorkflowStepInfo(current()).getProcesser());
	}

	/** The open task of the new instance is found by flow type to change its processor. */
	@Test
	public void findOpenTaskByFlowType() throws Exception {
		String first = start();
		page("/platform/workflow/processorchanging/changingcontroller/changingmanager", "platform/workflow/processorchanging/changingmanager");
		Object tasks = post("/platform/workflow/processorchanging/changingcontroller/queryTaskList",
				map("LCLXBH", "HJJC", "LCSLBH", workflowId, "pageNum", 1, "pageSize", 10));
		assertEquals(Arrays.asList((Object) first), column(rows(tasks), "BZBH"));
	}

	/** Sending on without a processor chosen is refused and the step stays where it was. */
	@Test
	public void sendOnWithoutProcessorIsRefused() throws Exception {
		String first = start();
		Map<String, Object> r = sendOn(first, "[{\"stepId\":\"HJJC_02\"}]");
		assertEquals(String.valueOf(r), "false", r.get("result"));
		assertEquals("没有指定办理人!", r.get("message"));
		assertEquals(first, current());
	}
}
