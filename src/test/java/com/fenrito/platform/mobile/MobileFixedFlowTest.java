package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.util.jobs.WebXml;

/**
 * 005 fixed-flow handling on the phone, through POST /invoke, on the sample flow HJJC (拟稿 HJJC_01 → 审核 HJJC_02, ended
 * by finish from 审核), started by SAVE_START_FLOW for a new row of T_HJJC_WTJCGZDJ.
 */
public class MobileFixedFlowTest extends MobileTestSupport {

	/** The loaders web.xml starts (workflow definitions and their handler settings among them). */
	@Before
	public void startWebXml() throws Exception {
		WebXml.start();
	}

	@AfterClass
	public static void removeFlows() {
		if (jdbc != null) {
			for (String table : new String[] { "T_WORKFLOW_DQBZ", "T_WORKFLOW_LSBZ" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCSLBH IN (SELECT BWBH FROM T_HJJC_WTJCGZDJ WHERE BZ = 't005flow')");
			}
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH IN (SELECT BWBH FROM T_HJJC_WTJCGZDJ WHERE BZ = 't005flow')");
			jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE BZ = 't005flow'");
		}
	}

	/** A new HJJC flow started from the phone; its id. */
	private static String start() throws Exception {
		String name = "t005" + unique();
		Map<String, Object> started = ok("SAVE_START_FLOW", "table", "T_HJJC_WTJCGZDJ", "primaryKey", "RWBH", "flowType", "HJJC", "sfzylc", "0",
				"bean", JSON.writeValueAsString(map("SJCDWMC", name, "BZ", "t005flow")), "businessInfo", JSON.writeValueAsString(map("dwmc", name)));
		String flowId = (String) ((Map<?, ?>) started.get("data_json")).get("BWBH");
		assertTrue(String.valueOf(started), flowId != null);
		return flowId;
	}

	/** The open step of the flow at step definition {@code stepDef} held by {@code user}. */
	private static String step(String flowId, String stepDef, String user) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND BZDYBH = ? AND CLR = ?", String.class, flowId, stepDef, user);
	}

	private static void sendOn(String stepId) throws Exception {
		ok("WORKFLOW_TRANSITION_ACTION", "stepId", stepId, "opinion", "t005 on", "selectSteps", "HJJC_02", "selectUsers", "admin");
	}

	/** A step's buttons and info, its steps to send back to and the candidate handlers are loaded. */
	@Test
	public void stepInfoAndCandidates() throws Exception {
		String flowId = start();
		String second = step(flowId, "HJJC_02", "admin");
		String businessId = jdbc.queryForObject("SELECT RWBH FROM T_HJJC_WTJCGZDJ WHERE BWBH = ?", String.class, flowId);
		String info = String.valueOf(ok("LOAD_FLOW_INFO", "businessId", businessId, "stepId", second).get("data_json"));
		assertTrue(info, info.contains("LCSLBH=" + flowId) && info.contains("canFinish=true"));
		Map<String, Object> before = ok("LOAD_WORKFLOW_PROCESS_BEFORE_INFO", "stepId", second, "opType", "SENDBACK");
		assertTrue(String.valueOf(before), String.valueOf(before.get("data_json")).contains("HJJC_01"));
		Map<String, Object> users = ok("QUEYR_USERS", "stepId", second, "stepDefId", "HJJC_01");
		assertTrue(String.valueOf(users), String.valueOf(users).contains("admin"));
	}

	/** An opinion type set for the steps HJJC_01 and HJJC_021 is not offered at 审核 (HJJC_02). */
	@Test
	public void opinionTypeOfOtherStepsIsNotOffered() throws Exception {
		String second = step(start(), "HJJC_02", "admin"), name = "t005" + unique();
		jdbc.update("INSERT INTO T_WORKFLOW_LCYJLXDY (BH, LCLXBH, YJLXDM, YJLXMC, BZBHS, SFYX) VALUES (?, 'HJJC', 'T5', ?, 'HJJC_01,HJJC_021', '1')",
				name, name);
		try {
			Map<String, Object> before = ok("LOAD_WORKFLOW_PROCESS_BEFORE_INFO", "stepId", second, "opType", "FINISH");
			assertFalse(String.valueOf(before), String.valueOf(before).contains(name));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_LCYJLXDY WHERE BH = ?", name);
		}
	}

	/** A flow just started from the phone is reported at its first step. */
	@Test
	public void newFlowIsAtItsFirstStep() throws Exception {
		String flowId = start();
		String businessId = jdbc.queryForObject("SELECT RWBH FROM T_HJJC_WTJCGZDJ WHERE BWBH = ?", String.class, flowId);
		String info = String.valueOf(ok("LOAD_FLOW_INFO", "businessId", businessId, "stepId", step(flowId, "HJJC_02", "admin")).get("data_json"));
		assertTrue(info, info.contains("isFirstStep=true"));
	}

	/**
	 * The started flow waits at 审核; it is sent back, sent on, taken back, sent on again and finished; another
	 * flow is handed over to wfleader.
	 */
	@Test
	public void sendBackOnRevokeFinishAndHandOver() throws Exception {
		String flowId = start();
		ok("WORKFLOW_SENDBACK_ACTION", "stepId", step(flowId, "HJJC_02", "admin"), "opinion", "t005 back");
		String first = step(flowId, "HJJC_01", "admin");
		sendOn(first);
		ok("WORKFLOW_REVOKE_ACTION", "stepId", first);
		sendOn(step(flowId, "HJJC_01", "admin"));
		ok("WORKFLOW_FINISH_ACTION", "stepId", step(flowId, "HJJC_02", "admin"), "opinion", "t005 done");
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", Integer.class, flowId));

		String other = start();
		ok("WORKFLOW_TURN_DEAL_ACTION", "stepId", step(other, "HJJC_02", "admin"), "opinion", "t005 yours", "selectUsers", "wfleader");
		step(other, "HJJC_02", "wfleader");
	}

	/** A step handed over to wfleader is not sent back by me; it stays with him. */
	@Test
	public void sendBackOfAnotherUsersStepIsRefused() throws Exception {
		String flowId = start();
		ok("WORKFLOW_TURN_DEAL_ACTION", "stepId", step(flowId, "HJJC_02", "admin"), "opinion", "t005 yours", "selectUsers", "wfleader");
		String his = step(flowId, "HJJC_02", "wfleader");
		Map<String, Object> answer = invoke("WORKFLOW_SENDBACK_ACTION", "stepId", his, "opinion", "t005 back");
		assertEquals(String.valueOf(answer), "-1", answer.get("status_code"));
		assertEquals(his, step(flowId, "HJJC_02", "wfleader"));
	}

	/** I follow a flow, keep a user group and a quick opinion. */
	@Test
	public void attentionGroupsAndQuickOpinions() throws Exception {
		String flowId = start(), group = "t005" + unique(), opinion = "t005" + unique();
		ok("UPDATE_ATTENTION", "workflowId", flowId, "sfgz", "true");
		assertTrue(jdbc.queryForObject("SELECT GZYH FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, flowId).contains("admin"));
		ok("USER_GROUP_MANAGE", "opType", "INSERT", "groupName", group, "userIds", "admin,wfleader");
		String xh = jdbc.queryForObject("SELECT XH FROM T_PLATFORM_ZDYYHZ WHERE YHZMC = ?", String.class, group);
		ok("USER_GROUP_MANAGE", "opType", "DELETE", "groupId", xh);
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_ZDYYHZ WHERE XH = ?", Integer.class, xh));
		try {
			ok("KJYJ_MANAGE", "opType", "INSERT", "flowDefId", "HJJC", "dmnr", opinion);
			String dm = jdbc.queryForObject("SELECT DM FROM T_WORKFLOW_KJJ WHERE DMNR = ? AND DMJBH = 'HJJC_admin'", String.class, opinion);
			ok("KJYJ_MANAGE", "opType", "DELETE", "flowDefId", "HJJC", "dm", dm);
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_KJJ WHERE DMNR = ?", Integer.class, opinion));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_KJJ WHERE DMNR = ?", opinion);
		}
	}
}
