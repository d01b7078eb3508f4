package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.workflow.engine.jobs.WorkflowEngineTestSupport;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * Countersign, joint handling, copy to a reader and reading on the phone, through POST /invoke, on copies of
 * the sample flow HJJC whose 审核 step is a countersign (SFHQBZ) or joint-process (SFHBBZ) step, started at 拟稿 by the
 * example controller.
 */
public class MobileFlowCooperationTest extends MobileTestSupport {

	private static final List<String> FLOWS = new ArrayList<String>();

	@Before
	public void startWebXml() throws Exception {
		WebXml.start();
	}

	@AfterClass
	public static void removeFlows() {
		if (jdbc == null) {
			return;
		}
		String started = "SELECT BWBH FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC = 't005coop'";
		for (String table : new String[] { "T_WORKFLOW_DQBZ", "T_WORKFLOW_LSBZ" }) {
			jdbc.update("DELETE FROM " + table + " WHERE LCSLBH IN (" + started + ")");
		}
		jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH IN (" + started + ")");
		jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC = 't005coop'");
		for (String flow : FLOWS) {
			jdbc.update("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH LIKE ?", flow + "%");
			for (String table : new String[] { "T_WORKFLOW_LCBZDY", "T_WORKFLOW_QDQX", "T_WORKFLOW_YWLCDY" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCBH = ?", flow);
			}
		}
		FLOWS.clear();
	}

	/** A copy of HJJC whose 审核 step has {@code flag} = '1'; its id. */
	private static String copyOfHjjc(String flag) {
		String flow = "M" + Long.toString(System.nanoTime(), 36);
		FLOWS.add(flow);
		WorkflowEngineTestSupport.copyHjjc(jdbc, flow, flag);
		JDBCUsersCache.getInstance().loadUserWorkflow();
		return flow;
	}

	/** Admin's 拟稿 step of a new flow of {@code flow} started by the example controller. */
	private static String started(String flow) throws Exception {
		Map<?, ?> r = post("/example/workflow/hjjccontroller/startworkflow", map("LCBH", flow, "SJCDWMC", "t005coop"));
		return step((String) r.get("workflowId"), "%_01", "admin");
	}

	private static String step(String flowId, String stepDef, String user) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND BZDYBH LIKE ? AND CLR = ?", String.class, flowId, stepDef, user);
	}

	private static String flowOf(String stepId) {
		return jdbc.queryForObject("SELECT LCSLBH FROM V_WORKFLOW_BZXX WHERE BZBH = ?", String.class, stepId);
	}

	private static int open(String stepId) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", Integer.class, stepId);
	}

	/**
	 * A countersign goes to admin and wfleader, wfleader adds guest, admin feeds back; a joint handling is fed back by the
	 * helper; a step is copied to a reader who reads it.
	 */
	@Test
	public void countersignJointHandlingCopyAndRead() throws Exception {
		String hq = copyOfHjjc("SFHQBZ"), first = started(hq);
		ok("WORKFLOW_COUNTERSIGN_ACTION", "stepId", first, "selectSteps", hq + "_02", "selectUsers", "admin#wfleader", "type", "PARALLEL", "opinion", "t005 sign");
		String mine = step(flowOf(first), "%_02", "admin");
		ok("WORKFLOW_ENDORSE_ACTION", "stepId", step(flowOf(first), "%_02", "wfleader"), "selectUsers", "guest", "opinion", "t005 add");
		step(flowOf(first), "%_02", "guest");
		ok("WORKFLOW_FEEDBACK_ACTION", "stepId", mine, "opinion", "t005 agreed");
		assertEquals(0, open(mine));

		String hb = copyOfHjjc("SFHBBZ");
		first = started(hb);
		ok("WORKFLOW_JOINT_PROCESS_ACTION", "stepId", first, "selectSteps", hb + "_02", "selectUsers", "wfleader", "selectHelpers", "admin", "opinion", "t005 together");
		String helper = step(flowOf(first), "%_02", "admin");
		ok("WORKFLOW_JOINT_PROCESS_FEEDBACK_ACTION", "stepId", helper, "opinion", "t005 my part", "feedbackUserId", "wfleader");
		assertEquals(0, open(helper));

		first = started("HJJC");
		ok("WORKFLOW_COPYREADAR_ACTION", "stepId", first, "copyReaderUsers", "admin", "opinion", "t005 read");
		String reader = jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND BZBH <> ?", String.class, flowOf(first), first);
		ok("WORKFLOW_READER_ACTION", "stepId", reader, "opinion", "t005 have read");
		assertEquals(0, open(reader));
		assertEquals(1, open(first));
	}
}
