package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * Jobs of the 001 engine around a running flow, through /ajax WorkflowService and DelegateService calls as the admin:
 * the task lists and counts, step attachment definitions and files, the actions a step must finish
 * and delegating a task.
 */
public class WorkflowRecordJobsTest extends WorkflowEngineTestSupport {

	private static final String DELEGATE = "com.fenrito.platform.workflow.service.DelegateService";

	/** The new flow is in my start records, startable types, open tasks, counts and (once sent on) finished steps. */
	@Test
	public void wf11_myWorkflowLists() throws Exception {
		String workflowId = start("HJJC");
		assertTrue(ajaxBody("queryWorkflowStartType").contains("\"HJJC\""));
		String task = jdbc.queryForObject("SELECT RWBH FROM T_WORKFLOW_GZLCFQJL WHERE LCSLBH = ?", String.class, workflowId);
		String records = ajaxBody("queryWorkflowStartRecord", "LCLXBH", "HJJC", "condition", task, "rows", "10", "page", "1");
		assertEquals(records, 1, JSONObject.fromObject(records).getJSONArray("rows").size());
		assertTrue(records, records.contains(workflowId));
		String underway = ajaxBody("queryUnderwayWorkflow", "type", "more", "RWXX", workflowId, "rows", "10", "page", "1");
		assertEquals(underway, 1, JSONObject.fromObject(underway).getJSONArray("rows").size());
		assertTrue(ajax("queryWorkflowCount", "LCLXBH", "HJJC").has("YJSJ"));
		JSONObject sent = ajax("transition", "currentStepId", step(workflowId, "HJJC_01", "admin"), "opinion", "ok",
				"nextStep", "[{\"stepId\":\"HJJC_02\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"admin\"}]");
		assertEquals(sent.toString(), "true", sent.getString("result"));
		String finished = ajaxBody("queryFinishedSteps", "RWBH", workflowId);
		assertTrue(finished, finished.contains("\"HJJC_01\"") && !finished.contains("\"HJJC_02\""));
		assertTrue(ajaxBody("queryFinishedWorkflowCount").contains("\"HJJC\""));
	}

	/** An open task whose step has no deadline is still listed among my open tasks. */
	@Test
	public void wf11_openTaskWithoutDeadline() throws Exception {
		String workflowId = start("HJJC");
		jdbc.update("UPDATE T_WORKFLOW_DQBZ SET QX = NULL WHERE LCSLBH = ?", workflowId);
		String underway = ajaxBody("queryUnderwayWorkflow", "type", "more", "RWXX", workflowId, "rows", "10", "page", "1");
		assertEquals(underway, 1, JSONObject.fromObject(underway).getJSONArray("rows").size());
	}

	/** An attachment definition saved for a step (T_WORKFLOW_BZFJDY), then deleted. */
	@Test
	public void wf12_stepAttachmentDefinition() throws Exception {
		JSONObject saved = ajax("saveStepAttachment", "LCBH", "HJJC", "LCFJBH", BUSINESS_MARK, "BZDYBH", "HJJC_01", "SFBXSC", "0", "SFKYCK", "1");
		assertEquals(saved.toString(), "true", saved.getString("result"));
		String id = saved.getString("BZFJBH");
		assertEquals(BUSINESS_MARK, jdbc.queryForObject("SELECT LCFJDYBH FROM T_WORKFLOW_BZFJDY WHERE BH = ?", String.class, id));
		assertEquals("true", ajax("delStepAttachment", "BH", id).getString("result"));
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_BZFJDY WHERE BH = ?", id));
	}

	/**
	 * A file posted to the open step is stored under cfg workflow.upload.fj.path of the document root with its
	 * T_WORKFLOW_BZFJ row; delAttachment removes the row.
	 */
	@Test
	public void wf12_uploadAndDeleteStepFile() throws Exception {
		File folder = documentRoot();
		String workflowId = start("HJJC");
		String first = step(workflowId, "HJJC_01", "admin");
		String body = WebXml.upload(admin, SERVICE, "uploadAttachements", "note.txt", workflowId.getBytes("UTF-8"), "BZBH", first,
				"LCSLBH", workflowId).getContentAsString();
		Map<String, Object> row = jdbc.queryForMap("SELECT BH, BZSLBH, FJLJ FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ?", workflowId);
		File stored = new File(folder, (String) row.get("FJLJ"));
		try {
			assertTrue(body, body.contains((String) row.get("BH")));
			assertEquals(first, row.get("BZSLBH"));
			assertEquals(workflowId, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
			assertEquals("{\"result\":\"true\"}", ajaxBody("delAttachment", "BH", (String) row.get("BH")));
			assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ?", workflowId));
		} finally {
			stored.delete();
		}
	}

	/**
	 * An action defined for the first step of a flow copy (T_WORKFLOW_LCDYDZ, _BZDYDZ) is listed; once it
	 * must be done and the flow checks actions, the open step reports it unfinished and sending on is refused.
	 */
	@Test
	public void wf13_stepActions() throws Exception {
		String flow = copyOfHjjc("DZ", "SFYX");
		String name = "act" + flow;
		WebXml.ajax(admin, SERVICE, "saveWorkflowAction", "TYPE", "step", "LCBH", flow, "BZBH", flow + "_01", "DZMC", name, "DZLX", "URL");
		try {
			assertTrue(ajaxBody("queryWorkflowAction", "DZMC", name).contains(name));
			String link = jdbc.queryForObject("SELECT GXBH FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ?", String.class, flow + "_01");
			jdbc.update("UPDATE T_WORKFLOW_BZDYDZ SET SFBXCL = '1' WHERE GXBH = ?", link);
			jdbc.update("UPDATE T_WORKFLOW_YWLCDY SET SFYZDZWCQK = '1' WHERE LCBH = ?", flow);
			String workflowId = start(flow);
			String first = step(workflowId, "_01", "admin");
			JSONObject done = ajax("isActionsFinished", "BZBH", first, "BZDYBH", flow + "_01");
			assertEquals(done.toString(), Boolean.FALSE, done.get(link));
			assertTrue(ajaxBody("queryUnfinishedActionAndAttachment", "BZBH", first).contains(name));
			String refused = ajaxBody("transition", "currentStepId", first, "opinion", "ok",
					"nextStep", "[{\"stepId\":\"" + flow + "_02\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"admin\"}]");
			assertTrue(refused, !refused.contains("\"result\":\"true\""));
			step(workflowId, "_01", "admin");
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ?", flow + "_01");
			jdbc.update("DELETE FROM T_WORKFLOW_LCDYDZ WHERE LCBH = ?", flow);
		}
	}

	/**
	 * A (past, so inactive) delegation to wfleader is saved and listed; my open task is delegated to him and
	 * taken back, then the delegation is cancelled and deleted; admin's own row is restored.
	 */
	@Test
	public void wf14_delegateTask() throws Exception {
		Map<String, Object> before = jdbc.queryForMap("SELECT YHBJ, SQKSSJ, SQJZSJ, SFWTRW FROM T_ADMIN_RMS_YH WHERE YHID = 'admin'");
		String record = null;
		try {
			record = WebXml.ajax(admin, DELEGATE, "saveDelegate", "BWTR", "wfleader", "BWTRMC", "wfleader", "WTKSRQ", "2000-01-01",
					"WTJZRQ", "2000-01-02").getContentAsString().trim();
			assertTrue(WebXml.ajax(admin, DELEGATE, "queryDelegate", "WTR", "admin").getContentAsString().contains(record));
			String workflowId = start("HJJC");
			String first = step(workflowId, "HJJC_01", "admin");
			assertEquals("1", WebXml.ajax(admin, DELEGATE, "saveDelegateTask", "BWTRBH", "wfleader", "BWTRMC", "wfleader", "WTJLXH", record,
					"LCBH", workflowId, "LCBZBH", first).getContentAsString().trim());
			assertEquals(first, step(workflowId, "HJJC_01", "wfleader"));
			assertEquals(1, count("SELECT COUNT(*) FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = ?", first));
			assertEquals("1", WebXml.ajax(admin, DELEGATE, "cancelDelegateTask", "BZBH", first, "WTRBH", "admin").getContentAsString().trim());
			assertEquals(first, step(workflowId, "HJJC_01", "admin"));
			assertEquals("1", WebXml.ajax(admin, DELEGATE, "cancelDelegate", "JLXH", record).getContentAsString().trim());
			assertEquals("1", jdbc.queryForObject("SELECT WTSFJS FROM T_ADMIN_RMS_WTJLB WHERE XH = ?", String.class, record));
			assertEquals("1", WebXml.ajax(admin, DELEGATE, "deleteDelegate", "XH", record, "WTSFJS", "1").getContentAsString().trim());
			assertEquals(0, count("SELECT COUNT(*) FROM T_ADMIN_RMS_WTJLB WHERE XH = ?", record));
		} finally {
			jdbc.update("UPDATE T_ADMIN_RMS_YH SET YHBJ = ?, SQKSSJ = ?, SQJZSJ = ?, SFWTRW = ? WHERE YHID = 'admin'", before.get("YHBJ"),
					before.get("SQKSSJ"), before.get("SQJZSJ"), before.get("SFWTRW"));
			jdbc.update("DELETE FROM T_ADMIN_RMS_WTJLB WHERE XH = ?", record);
			JDBCUsersCache.getInstance().reload();
		}
	}
}
