package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowDispatchingInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.event.GlobalListenerManager;
import com.fenrito.platform.workflow.event.WorkflowTransitionListener;

/**
 * Jobs of the 001 engine that hand a step on in other ways than a plain send: turn-deal, countersign and
 * its feedback, joint process and its feedback, the console's take-back, dispatch and
 * start-time change and a step's SQL script run on sending on; the rows are read after each.
 */
public class WorkflowDrivingJobsTest extends WorkflowEngineTestSupport {

	private String sendOn(String workflowId, String toDef, String masterUser) throws Exception {
		JSONObject sent = ajax("transition", "currentStepId", step(workflowId, "HJJC_01", "admin"), "opinion", "ok",
				"nextStep", "[{\"stepId\":\"" + toDef + "\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"" + masterUser + "\"}]");
		assertEquals(sent.toString(), "true", sent.getString("result"));
		return step(workflowId, toDef, masterUser);
	}

	/** The first step handed over to wfleader; the open step is now his, admin holds none. */
	@Test
	public void wf05_turnDeal() throws Exception {
		String workflowId = start("HJJC");
		JSONObject turned = ajax("turnDeal", "currentStepId", step(workflowId, "HJJC_01", "admin"), "userId", "wfleader", "opinion", "yours");
		assertEquals(turned.toString(), "true", turned.getString("result"));
		step(workflowId, "HJJC_01", "wfleader");
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND CLR = 'admin'", workflowId));
	}

	/** A countersign to admin and wfleader records its info and opinions; admin's feedback closes his step. */
	@Test
	public void wf06_countersignAndFeedback() throws Exception {
		String flow = copyOfHjjc("HQ", "SFHQBZ");
		String workflowId = start(flow);
		String first = step(workflowId, "_01", "admin");
		JSONObject signed = ajax("countersign", "currentStepId", first, "nextStepDefId", flow + "_02", "processor", "admin,wfleader",
				"type", "PARALLEL", "opinion", "please sign");
		assertEquals(signed.toString(), "true", signed.getString("result"));
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_HQXX WHERE BZBH = ?", first));
		assertEquals(2, count("SELECT COUNT(*) FROM T_WORKFLOW_HQYJ WHERE FQHQBZBH = ?", first));
		String mine = step(workflowId, "_02", "admin");
		JSONObject back = ajax("feedback", "currentStepId", mine, "opinion", "agreed");
		assertEquals(back.toString(), "true", back.getString("result"));
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_LSBZ WHERE BZBH = ?", mine));
		step(workflowId, "_02", "wfleader");
	}

	/** A joint process with wfleader as master and admin as co-handler; admin's feedback closes his step. */
	@Test
	public void wf07_jointProcessAndFeedback() throws Exception {
		String flow = copyOfHjjc("HB", "SFHBBZ");
		String workflowId = start(flow);
		JSONObject joint = ajax("jointProcess", "currentStepId", step(workflowId, "_01", "admin"), "nextStepDefId", flow + "_02",
				"masterUser", "wfleader", "helperUser", "admin", "opinion", "together");
		assertEquals(joint.toString(), "true", joint.getString("result"));
		step(workflowId, "_02", "wfleader");
		String helper = step(workflowId, "_02", "admin");
		JSONObject back = ajax("jointProcessFeedback", "currentStepId", helper, "opinion", "done my part", "masterUser", "wfleader");
		assertEquals(back.toString(), "true", back.getString("result"));
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", helper));
	}

	private static WorkflowCommand command(String workflowId, WorkflowCommandType type) {
		WorkflowCommand command = new WorkflowCommand();
		command.setCommandType(type);
		command.setWorkflowId(workflowId);
		command.setWorkflowDefineId("HJJC");
		return command;
	}

	/** A sent step taken back by its sender; the start time of the open step changed. */
	@Test
	public void wf09_revokeAndStartTime() throws Exception {
		String workflowId = start("HJJC");
		String first = step(workflowId, "HJJC_01", "admin");
		String review = sendOn(workflowId, "HJJC_02", "wfleader");
		WorkflowCommand revoke = command(workflowId, WorkflowCommandType.REVOKE);
		revoke.setStepId(first);
		revoke.setStepDefineId("HJJC_01");
		revoke.setProcesser("admin");
		revoke.setProcessType(ProcessType.SINGLE_MASTER);
		WorkflowConsole.getInstance().revoke(revoke);
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", review));
		String again = step(workflowId, "HJJC_01", "admin");
		jdbc.update("UPDATE T_WORKFLOW_DQBZ SET SCYDSJ = NULL WHERE BZBH = ?", again);
		WorkflowConsole.getInstance().modifyWorkflowStepFrtime(null, again);
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE BZBH = ? AND SCYDSJ IS NOT NULL", again));
	}

	/** Two flows waiting at their first step prepared as one batch: each transition keeps its own step, the first too. */
	@Test
	public void wf09_batchPreparationKeepsEachStep() throws Exception {
		Map<String, String> steps = new LinkedHashMap<String, String>();
		for (int i = 0; i < 2; i++) {
			String workflowId = start("HJJC");
			steps.put(step(workflowId, "HJJC_01", "admin"), workflowId);
		}
		WorkflowCommand batch = command(null, WorkflowCommandType.PREPARE_TRANSITION);
		batch.setStepDefineId("HJJC_01");
		batch.setProcesser("admin");
		batch.setProcessType(ProcessType.SINGLE_MASTER);
		batch.setAttributes(steps);
		List<String> prepared = new ArrayList<String>();
		ActionHelper before = ActionHelperAuditor.getInstance().getActionHelper();
		ActionHelperAuditor.getInstance().setAuditorInfo((ActionHelper) admin.getAttribute("helper")); // as the filter does for a request
		try {
			for (WorkflowTransition transition : WorkflowConsole.getInstance().prepareBatchTransition(batch)) {
				prepared.add(transition.getCurrent().getStepId());
			}
		} finally {
			ActionHelperAuditor.getInstance().setAuditorInfo(before);
		}
		assertEquals(new ArrayList<String>(steps.keySet()), prepared);
	}

	/** A finished flow dispatched to a receiver (instance and T_WORKFLOW_FWXX row), then the dispatch cancelled. */
	@Test
	public void wf09_dispatchAndCancel() throws Exception {
		String workflowId = start("HJJC");
		String review = sendOn(workflowId, "HJJC_02", "admin");
		assertEquals("true", ajax("finish", "currentStepId", review, "opinion", "done").getString("result"));
		WorkflowCommand dispatch = command(workflowId, WorkflowCommandType.DISPATCHING);
		WorkflowDispatchingInfo info = new WorkflowDispatchingInfo(workflowId);
		info.setDispatcher("admin");
		info.setDispatchTime(new Date());
		info.setReceiver("receiver " + BUSINESS_MARK);
		info.setReceiveTime(new Date());
		dispatch.setDispatchingInfo(info);
		assertTrue(WorkflowConsole.getInstance().dispatching(dispatch));
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_FWXX WHERE LCSLBH = ?", workflowId));
		assertEquals("admin", jdbc.queryForObject("SELECT FWR FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, workflowId));
		WorkflowCommand cancel = command(workflowId, WorkflowCommandType.CANCEL_DISPATCHING);
		cancel.setDispatchingInfo(info);
		assertTrue(WorkflowConsole.getInstance().cancelDispatching(cancel));
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_FWXX WHERE LCSLBH = ?", workflowId));
	}

	/**
	 * With the transition listener registered as its loader (WorkflowResourceLoader) does at start, the SQL
	 * script bound to the first step of a flow copy on the script screen (/workflow/maintTWorkflowSqlScript.do), quotes
	 * and {@code <>} as typed, runs when the step is sent on, bound to the flow's business id. The listener is removed afterwards, since this JVM runs no
	 * loaders.
	 */
	@Test
	public void wf19_transitionScriptRuns() throws Exception {
		WorkflowTransitionListener listener = new WorkflowTransitionListener();
		GlobalListenerManager.regWorkflowListener(listener);
		String flow = copyOfHjjc("SQ", "SFYX");
		insert("maintTWorkflowSqlScript", "bean.lcbh", flow, "bean.bzbh", flow + "_01", "bean.sqljb",
				"UPDATE T_HJJC_WTJCGZDJ SET LXR = 'scripted' WHERE RWBH = ? AND LXR <> 'x'", "bean.sqlvalues", "B_BUSINESSID", "bean.sslx", "TRANSITION");
		try {
			String workflowId = start(flow);
			String business = jdbc.queryForObject("SELECT YWXTBH FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, workflowId);
			JSONObject sent = ajax("transition", "currentStepId", step(workflowId, "_01", "admin"), "opinion", "ok",
					"nextStep", "[{\"stepId\":\"" + flow + "_02\",\"processType\":\"SINGLE_MASTER\",\"masterUser\":\"admin\"}]");
			assertEquals(sent.toString(), "true", sent.getString("result"));
			assertEquals("scripted", jdbc.queryForObject("SELECT LXR FROM T_HJJC_WTJCGZDJ WHERE RWBH = ?", String.class, business));
		} finally {
			GlobalListenerManager.removeWorkflowListener(listener);
			jdbc.update("DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE LCBH = ?", flow);
		}
	}

	/** A countersign to a step that is not a countersign step is refused; the step stays. */
	@Test
	public void countersignToAPlainStepIsRefused() throws Exception {
		String workflowId = start("HJJC");
		String body = ajaxBody("countersign", "currentStepId", step(workflowId, "HJJC_01", "admin"), "nextStepDefId", "HJJC_02",
				"processor", "admin,wfleader", "opinion", "please sign");
		assertTrue(body, body.contains("不是一个会签步骤"));
		step(workflowId, "HJJC_01", "admin");
	}
}
