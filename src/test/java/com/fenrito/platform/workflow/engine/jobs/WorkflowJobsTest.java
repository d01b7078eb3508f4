package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.util.jobs.WebXml;

/**
 * Jobs of the 001 workflow engine on the seeded three-step flow HJJC (拟稿 → 审核 → 办结, processors admin and
 * wfleader): a flow is started for a business row through the example controller, then driven through /ajax
 * WorkflowService calls as the admin logged in through the login controller; the step rows are read after each call.
 */
public class WorkflowJobsTest extends PlatformTestSupport {

	private static final String SERVICE = "com.fenrito.platform.workflow.service.WorkflowService";
	private static final String FLOW_MARK = "wf001test";
	private static final List<String> STARTED = new ArrayList<String>();
	private MockHttpSession admin;

	@Before
	public void logIn() throws Exception {
		WebXml.start();
		admin = admin();
	}

	@AfterClass
	public static void removeFlows() {
		if (jdbc == null) {
			return;
		}
		for (String id : STARTED) {
			for (String table : new String[] { "T_WORKFLOW_DQBZ", "T_WORKFLOW_LSBZ" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCSLBH = ?", id);
			}
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ?", id);
		}
		jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC = ?", FLOW_MARK);
	}

	/** A flow started for a new business row; its instance and first step (拟稿, admin) are stored. */
	@SuppressWarnings("unchecked")
	private String start() throws Exception {
		Map<String, Object> started = write(admin, "/example/workflow/hjjccontroller/startworkflow", "LCBH", "HJJC",
				"SJCDWMC", FLOW_MARK, "JCXM", "pH", "LXR", "tester");
		assertEquals(started.toString(), Boolean.TRUE, started.get("result"));
		String workflowId = (String) started.get("workflowId");
		STARTED.add(workflowId);
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH = ?", Integer.class, workflowId));
		assertEquals(((List<String>) started.get("currentStepIds")).get(0), step(workflowId, "HJJC_01"));
		return workflowId;
	}

	/** The current step of the flow at step definition {@code stepDef} held by admin. */
	private static String step(String workflowId, String stepDef) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND BZDYBH = ? AND CLR = 'admin'",
				String.class, workflowId, stepDef);
	}

	private static int count(String table, String workflowId) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE LCSLBH = ?", Integer.class, workflowId);
	}

	private JSONObject ajax(String method, String... params) throws Exception {
		String body = WebXml.ajax(admin, SERVICE, method, params).getContentAsString().trim();
		return JSONObject.fromObject(body);
	}

	private String send(String workflowId, String fromDef, String toDef) throws Exception {
		JSONObject sent = ajax("transition", "currentStepId", step(workflowId, fromDef), "opinion", "ok",
				"nextStep", "[{\"stepId\":\"" + toDef + "\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"admin\"}]");
		assertEquals(sent.toString(), "true", sent.getString("result"));
		return step(workflowId, toDef);
	}

	/** Started, then sent on to 审核; the first step moves to the history rows. */
	@Test
	public void wf01_02_startAndSendOn() throws Exception {
		String workflowId = start();
		String first = step(workflowId, "HJJC_01");
		send(workflowId, "HJJC_01", "HJJC_02");
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_LSBZ WHERE BZBH = ?", Integer.class, first));
		assertEquals(1, count("T_WORKFLOW_DQBZ", workflowId));
	}

	/** 审核 sent back to 拟稿. */
	@Test
	public void wf03_sendBack() throws Exception {
		String workflowId = start();
		String first = step(workflowId, "HJJC_01");
		String review = send(workflowId, "HJJC_01", "HJJC_02");
		JSONObject back = ajax("sendback", "currentStepId", review, "sendbackStepId", first, "sendbackUserId", "admin",
				"opinion", "redo");
		assertEquals(back.toString(), "true", back.getString("result"));
		step(workflowId, "HJJC_01");
	}

	/** The flow finished from its current step; no current step is left. */
	@Test
	public void wf04_finish() throws Exception {
		String workflowId = start();
		String review = send(workflowId, "HJJC_01", "HJJC_02");
		assertEquals("true", ajax("finish", "currentStepId", review, "opinion", "done").getString("result"));
		assertEquals(0, count("T_WORKFLOW_DQBZ", workflowId));
	}

	/** A free flow started for a business row through the free-flow manager; instance and first step stored. */
	@SuppressWarnings("unchecked")
	@Test
	public void ff01_startFreeflow() throws Exception {
		Map<String, Object> started = write(admin, "/example/freeflow/hjjccontroller/startfreeflow", "LCBH", "ZYLC_HJJC",
				"SJCDWMC", FLOW_MARK, "JCXM", "pH", "LXR", "tester");
		assertEquals(started.toString(), Boolean.TRUE, started.get("result"));
		String freeflowId = (String) started.get("freeflowId");
		STARTED.add(freeflowId);
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH = ?", Integer.class, freeflowId));
		assertEquals(1, ((List<String>) started.get("currentStepIds")).size());
		assertEquals(1, count("T_WORKFLOW_DQBZ", freeflowId));
	}

	/** The current step copied to a reader; the reader's step row is added. */
	@Test
	public void wf08_copyReader() throws Exception {
		String workflowId = start();
		JSONObject copied = ajax("copyReader", "currentStepId", step(workflowId, "HJJC_01"), "copyReaderUserId", "wfleader",
				"opinion", "fyi");
		assertEquals(copied.toString(), "true", copied.getString("result"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND CLR = 'wfleader'",
				Integer.class, workflowId));
	}

	/** Copying with no reader chosen is answered as not done; no reader step is added. */
	@Test
	public void copyReaderWithoutReaderIsRefused() throws Exception {
		String workflowId = start();
		JSONObject copied = ajax("copyReader", "currentStepId", step(workflowId, "HJJC_01"), "opinion", "fyi");
		assertEquals(copied.toString(), "fail", copied.getString("result"));
		assertEquals(1, count("T_WORKFLOW_DQBZ", workflowId));
	}

	/** The definitions looked up by name through WorkflowConfigService (named SQL, paged JSON). */
	@Test
	public void wf15_queryWorkflowDefs() throws Exception {
		String body = WebXml.ajax(admin, "com.fenrito.platform.workflow.service.config.WorkflowConfigService", "queryWorkflowDefs",
				"LCMC", "委托监测").getContentAsString().trim();
		assertTrue(body, JSONObject.fromObject(body).getJSONArray("rows").toString().contains("\"HJJC\""));
	}

	/** A started flow deleted; its instance and step rows are gone. */
	@Test
	public void wf10_delete() throws Exception {
		String workflowId = start();
		assertEquals("success", ajax("deleteWorkflow", "workflowId", workflowId, "workflowDefId", "HJJC").getString("result"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH = ?", Integer.class, workflowId));
		assertEquals(0, count("T_WORKFLOW_DQBZ", workflowId));
	}

	/** Sending on with no processor for the next step is refused; the step stays where it was. */
	@Test
	public void sendingOnWithoutProcessorIsRefused() throws Exception {
		String workflowId = start();
		String body = WebXml.ajax(admin, SERVICE, "transition", "currentStepId", step(workflowId, "HJJC_01"),
				"nextStep", "[{\"stepId\":\"HJJC_02\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"\"}]").getContentAsString().trim();
		assertTrue(body, body.startsWith("{\"result\":\"false\"") && !body.contains("\"result\":\"true\""));
		step(workflowId, "HJJC_01");
	}
}
