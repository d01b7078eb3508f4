package com.fenrito.platform.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/**
 * 002 jobs on the seeded free flow ZYLC_HJJC (role JS_DEMO: admin, wfleader): the demo starts it for a monitoring task,
 * its pages open, it is signed and a processor found by name, sent on, sent
 * back, copied and finished, and the instance is deleted.
 */
public class FreeflowHandlingTest extends AdminMvcTestSupport {

	private static final String C = "/platform/freeflow/freeflowcontroller/";
	private String freeflowId;

	private String start() throws Exception {
		page("/example/freeflow/hjjccontroller/startpage/ZYLC_HJJC", "/example/freeflow/hjjc/start");
		Map<String, Object> r = post("/example/freeflow/hjjccontroller/startfreeflow", map("LCBH", "ZYLC_HJJC", "SJCDWMC", "ff-" + unique()));
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
		freeflowId = (String) r.get("freeflowId");
		assertNotNull(freeflowId);
		return current();
	}

	private String current() {
		List<String> steps = WorkflowFactory.getCurrentStepId(freeflowId);
		assertEquals(String.valueOf(steps), 1, steps.size());
		return steps.get(0);
	}

	private static void assertOk(Map<String, Object> r) {
		assertEquals(String.valueOf(r), "true", String.valueOf(r.get("result")));
	}

	@After
	public void deleteInstance() throws Exception {
		if (freeflowId != null) {
			assertOk(post(C + "deletefreeflowlcsl", map("BHS", freeflowId, "isDelBusiness", "1")));
			assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH=?", Integer.class, freeflowId));
		}
	}

	/**
	 * Signed, a processor found by name, sent on to admin, sent back, sent on again, copied to wfleader
	 * and finished.
	 */
	@Test
	public void sendOnBackCopyAndFinish() throws Exception {
		String first = start();
		page(C + "transitionpage/" + first + "/0", "/platform/freeflow/transition");
		assertOk(post(C + "stepsign", map("stepId", first, "freeflowId", freeflowId, "freeflowDefId", "ZYLC_HJJC")));
		Map<String, Object> found = post(C + "autocomplete", map("LCLXBH", "ZYLC_HJJC", "currentStr", "admin", "KEY", "", "selectbhs", "", "q", "机构"));
		assertTrue(found.toString(), found.toString().contains("id=wfleader"));

		assertOk(post(C + "transition", map("stepIds", first, "freeflowId", freeflowId, "opinion", "ok", "nextProcessors", "admin")));
		String second = current();
		assertTrue(!second.equals(first));

		page(C + "sendbackpage/" + second, "/platform/freeflow/sendback");
		Map<String, Object> back = post(C + "sendback", map("stepId", second, "nextProcessors", "admin"));
		assertOk(back);

		String third = current();
		Map<String, Object> copy = post(C + "copyreader", map("stepId", third, "nextProcessors", "wfleader"));
		assertOk(copy);

		page(C + "finishpage/" + third, "/platform/freeflow/finish");
		Map<String, Object> end = post(C + "finish", map("stepId", third, "opinion", "done"));
		assertOk(end);
		// the flow is finished; only the reader's copy stays open
		assertEquals("Finished", jdbc.queryForObject("SELECT YWZT FROM T_WORKFLOW_GZLCSL WHERE BH=?", String.class, freeflowId));
	}

	/** A transition posted without the free-flow id (it is optional) is done and reported as done. */
	@Test
	public void transitionWithoutFreeflowIdIsDone() throws Exception {
		String first = start();
		assertOk(post(C + "transition", map("stepIds", first, "opinion", "ok", "nextProcessors", "admin")));
		assertTrue(!first.equals(current()));
	}

	/** A transition with no processor chosen is refused; the step stays. */
	@Test
	public void transitionWithoutProcessorIsRefused() throws Exception {
		final String first = start();
		String message = refusal(new ThrowingCall() {
			public void run() throws Exception {
				post(C + "transition", map("stepIds", first, "freeflowId", freeflowId, "opinion", "ok", "nextProcessors", ""));
			}
		});
		assertEquals("没有获取到下一步处理人!", message);
		assertEquals(first, current());
	}
}
