package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.engine.jobs.WorkflowEngineTestSupport;

/**
 * 003 countersign and joint handling through /platform/workflowactioncontroller on copies of the
 * sample flow HJJC whose 审核 step is a countersign (SFHQBZ) or joint-handling (SFHBBZ) step.
 */
public class WorkflowCountersignTest extends AdminMvcTestSupport {

	private static final String C = "/platform/workflowactioncontroller/";
	private String flow, workflowId;

	/** The instance goes by the admin screen, then the countersign/joint rows of its steps and the copied definition. */
	@After
	public void deleteFlow() throws Exception {
		ActionHelperAuditor.getInstance().setAuditorInfo(null);
		if (flow != null) {
			List<String> steps = jdbc.queryForList("SELECT BZBH FROM T_WORKFLOW_LSBZ WHERE LCSLBH=? UNION SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH=?",
					String.class, workflowId, workflowId);
			post("/platform/workflow/deleteflow/deleteflowcontroller/deleteflowinstance", map("delEntity", Arrays.asList(map("workflowId", workflowId, "workflowDefId", flow))));
			for (String table : new String[] { "T_WORKFLOW_HQXX", "T_WORKFLOW_HQXX_LSJL", "T_WORKFLOW_HQYJ", "T_WORKFLOW_HBXX", "T_WORKFLOW_HBYJ" }) {
				for (String step : steps) {
					jdbc.update("DELETE FROM " + table + " WHERE BZBH=?", step);
				}
			}
			jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE BWBH=?", workflowId);
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCFQJL WHERE LCSLBH=?", workflowId);
			jdbc.update("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH LIKE ?", flow + "%");
			// not by the designer's delete: the copied steps share the seed's processor definitions (HJJC_CLR_0x)
			for (String table : new String[] { "T_WORKFLOW_LCBZDY", "T_WORKFLOW_QDQX", "T_WORKFLOW_YWLCDY" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCBH=?", flow);
			}
			assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH=?", Integer.class, workflowId));
		}
	}

	/**
	 * A request of the user: before it, web.xml's workflowFilter logs the session's user on to the engine (once) and its
	 * actionHelperFilter hands the engine that user, as for every request of the running program.
	 */
	private Map<String, Object> act(String action, Object... body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		WebXml.filter("workflowFilter").doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		ActionHelperAuditor.getInstance().setAuditorInfo((ActionHelper) session.getAttribute("helper"));
		return post(C + action, map(body));
	}

	/** Starts a copy of HJJC whose 审核 has {@code flag} = '1'; the open step of 拟稿. */
	private String start(String flag) throws Exception {
		flow = "WF" + unique();
		WorkflowEngineTestSupport.copyHjjc(jdbc, flow, flag);
		post("/platform/workflow/definition/workflowdefinecontroller/reload", map("LCBH", Arrays.asList(flow)));
		Map<String, Object> r = post("/example/workflow/hjjccontroller/startworkflow", map("LCBH", flow, "SJCDWMC", "wf-" + unique()));
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
		workflowId = (String) r.get("workflowId");
		return WorkflowFactory.getCurrentStepId(workflowId).get(0);
	}

	/** The open steps: step definition, processor and state. */
	private List<Map<String, Object>> open() {
		return jdbc.queryForList("SELECT BZBH, BZDYBH, CLR, DQZT FROM T_WORKFLOW_DQBZ WHERE LCSLBH=? ORDER BY BZBH", workflowId);
	}

	private static void assertOk(Map<String, Object> r) {
		assertEquals(String.valueOf(r), "true", String.valueOf(r.get("result")));
	}

	/** 拟稿 starts a countersign on 审核, the countersigner hands it on (endorse), the last one gives feedback. */
	@Test
	public void countersign() throws Exception {
		String first = start("SFHQBZ");
		assertOk(act("countersign", "currentStepId", first, "nextStepDefId", flow + "_02", "processor", "admin", "opinion", "please sign"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_HQXX WHERE BZBH=?", Integer.class, first));
		String signing = only(flow + "_02", "Underway");
		assertOk(act("endorse", "currentStepId", signing, "masterUser", "admin", "opinion", "signed, yours"));
		String endorsed = only(flow + "_02", "Underway");
		assertTrue(!endorsed.equals(signing));
		assertOk(act("feedback", "currentStepId", endorsed, "opinion", "signed"));
		assertTrue(!only(flow + "_02", "Underway").equals(endorsed));
	}

	/** 拟稿 starts a joint handling on 审核, its handler passes it on to a helper, who answers back. */
	@Test
	public void jointHandling() throws Exception {
		String first = start("SFHBBZ");
		assertOk(act("jointprocess", "currentStepId", first, "nextStepDefId", flow + "_02", "masterUser", "admin", "opinion", "together"));
		String joint = only(flow + "_02", "Underway");
		assertOk(act("jointprocesstransition", "currentStepId", joint, "masterUser", "admin", "opinion", "on"));
		List<Map<String, Object>> open = open();
		assertEquals(String.valueOf(open), Arrays.asList((Object) "Underway", "WaitFeedback"), column(open, "DQZT"));
		String helper = (String) open.get(1).get("BZBH");
		assertOk(act("jointprocessfeedback", "currentStepId", helper, "masterUser", "admin", "opinion", "done"));
		assertEquals(joint, only(flow + "_02", "AllFeedback"));
	}

	/** Joint handling toward the end step is refused. */
	@Test
	public void jointHandlingToEndIsRefused() throws Exception {
		String first = start("SFHBBZ");
		String message = refusal(new ThrowingCall() {
			public void run() throws Exception {
				act("jointprocess", "currentStepId", first, "nextStepDefId", flow + "_03", "masterUser", "admin", "opinion", "x");
			}
		});
		assertEquals("会办不能流转到结束结点!", message);
		assertEquals(first, only(flow + "_01", "Underway"));
	}

	/** The one open step, which is at step definition {@code stepDef} in state {@code state}. */
	private String only(String stepDef, String state) {
		List<Map<String, Object>> open = open();
		assertEquals(String.valueOf(open), 1, open.size());
		assertEquals(String.valueOf(open), stepDef, open.get(0).get("BZDYBH"));
		assertEquals(String.valueOf(open), state, open.get(0).get("DQZT"));
		return (String) open.get(0).get("BZBH");
	}
}
