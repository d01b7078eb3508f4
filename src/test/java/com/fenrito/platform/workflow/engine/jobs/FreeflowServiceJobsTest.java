package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.platform.util.jobs.WebXml;

/**
 * Jobs of the 001 free-flow engine on the seeded free flow ZYLC_HJJC (role JS_DEMO: admin, wfleader; opinion type BLYJ),
 * through /ajax FreeflowService and FreeflowConfigService calls as the admin: send on, back, copy and finish,
 * sign, file upload, deadlines (the role is named "JS_" + its id: JS_JS_DEMO), step list, user look-up and delete,
 * configuration look-ups and starters and the opinion tag.
 */
public class FreeflowServiceJobsTest extends WorkflowEngineTestSupport {

	private static final String FREEFLOW = "com.fenrito.platform.freeflow.service.FreeflowService";
	private static final String CONFIG = "com.fenrito.platform.freeflow.service.config.FreeflowConfigService";

	private String call(String service, String method, String... params) throws Exception {
		return WebXml.ajax(admin, service, method, params).getContentAsString().trim();
	}

	private void assertOk(String body) {
		assertEquals(body, "true", JSONObject.fromObject(body).getString("result"));
	}

	@SuppressWarnings("unchecked")
	private String startFreeflow() throws Exception {
		Map<String, Object> started = write(admin, "/example/freeflow/hjjccontroller/startfreeflow", "LCBH", "ZYLC_HJJC",
				"SJCDWMC", BUSINESS_MARK, "JCXM", "pH", "LXR", "tester");
		assertEquals(started.toString(), Boolean.TRUE, started.get("result"));
		STARTED.add((String) started.get("freeflowId"));
		return (String) started.get("freeflowId");
	}

	private static List<String> open(String freeflowId, String user) {
		return jdbc.queryForList("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND CLR = ?", String.class, freeflowId, user);
	}

	/** Sent on to admin with an opinion, sent back, copied to wfleader and finished; the instance is Finished. */
	@Test
	public void ff02_sendOnBackCopyFinish() throws Exception {
		String freeflowId = startFreeflow();
		String first = open(freeflowId, "admin").get(0);
		assertOk(call(FREEFLOW, "transition", "stepIds", first, "freeflowId", freeflowId, "opinionType", "BLYJ", "opinion", "ok",
				"nextProcessors", "admin"));
		assertEquals("BLYJ#####ok", jdbc.queryForObject("SELECT CLRYJ FROM T_WORKFLOW_LSBZ WHERE BZBH = ?", String.class, first));
		String second = open(freeflowId, "admin").get(0);
		assertOk(call(FREEFLOW, "sendback", "stepId", second, "nextProcessors", "admin"));
		String third = open(freeflowId, "admin").get(0);
		assertTrue(!third.equals(second));
		assertOk(call(FREEFLOW, "copyReader", "stepId", third, "nextProcessors", "wfleader"));
		assertEquals(1, open(freeflowId, "wfleader").size());
		assertOk(call(FREEFLOW, "finish", "stepId", third, "opinion", "done"));
		assertEquals("Finished", jdbc.queryForObject("SELECT YWZT FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, freeflowId));
	}

	/** The step is signed, a deadline computed, the steps and a processor found, and the instance deleted. */
	@Test
	public void ff03_signDeadlineLookUpAndDelete() throws Exception {
		String freeflowId = startFreeflow();
		String first = open(freeflowId, "admin").get(0);
		assertEquals("{\"result\":\"false\"}", call(FREEFLOW, "isSign", "freeflowId", freeflowId, "stepId", first));
		call(FREEFLOW, "stepSign", "freeflowId", freeflowId, "stepId", first);
		assertOk(call(FREEFLOW, "isSign", "freeflowId", freeflowId, "stepId", first));
		assertOk(call(FREEFLOW, "calulateStepTimeLimit", "freeflowDefId", "ZYLC_HJJC", "nextProcessors", "JS_JS_DEMO"));
		assertTrue(call(FREEFLOW, "queryFinishedSteps", "freeflowId", freeflowId).contains(first));
		JSONArray users = JSONArray.fromObject(call(FREEFLOW, "autoComplete", "q", "系统", "KEY", "", "LCLXBH", "ZYLC_HJJC", "selectbhs", ""));
		assertTrue(users.toString(), users.toString().contains("\"id\":\"admin\""));
		assertEquals("{'result':true}", call(FREEFLOW, "deleteFreeflowLcsl", "BHS", freeflowId));
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_GZLCSL WHERE BH = ?", freeflowId));
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?", freeflowId));
	}

	/** The first user look-up, with nobody selected yet, sends no selectbhs and still finds the processor. */
	@Test
	public void ff03_lookUpWithNothingSelected() throws Exception {
		JSONArray users = JSONArray.fromObject(call(FREEFLOW, "autoComplete", "q", "系统", "KEY", "", "LCLXBH", "ZYLC_HJJC"));
		assertTrue(users.toString(), users.toString().contains("\"id\":\"admin\""));
	}

	/** A file posted to the open step is stored under the document root (system.wdlj) with its T_WORKFLOW_BZFJ row. */
	@Test
	public void ff03_uploadAttachment() throws Exception {
		File folder = documentRoot();
		String freeflowId = startFreeflow();
		String first = open(freeflowId, "admin").get(0);
		String body = WebXml.upload(admin, FREEFLOW, "uploadAttachments", "memo.txt", freeflowId.getBytes("UTF-8"), "BZBH", first)
				.getContentAsString();
		Map<String, Object> row = jdbc.queryForMap("SELECT BH, BZSLBH, FJLJ FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ?", freeflowId);
		File stored = new File(folder, (String) row.get("FJLJ"));
		try {
			assertTrue(body, body.contains((String) row.get("BH")));
			assertEquals(first, row.get("BZSLBH"));
			assertEquals(freeflowId, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		} finally {
			stored.delete();
		}
	}

	/** The free flows and roles are listed; starters saved for a definition, listed, and cleared again. */
	@Test
	public void ff04_configuration() throws Exception {
		assertTrue(call(CONFIG, "queryFreeflows", "LCMC", "").contains("\"ZYLC_HJJC\""));
		assertTrue(call(CONFIG, "queryFreeflowRoles", "JSMC", "示例").contains("\"JS_DEMO\""));
		assertTrue(call(CONFIG, "queryOpinionTypeList", "LCBH", "ZYLC_HJJC").contains("BLYJ"));
		String flow = "FF" + Long.toString(System.nanoTime(), 36);
		try {
			assertEquals("{'result':true}", call(CONFIG, "saveLcdyQdrinfo", "LCBH", flow, "ROLEARRAY", "[{\"JSBH\":\"JS_DEMO\"}]"));
			assertEquals("JS_DEMO", jdbc.queryForObject("SELECT JSBH FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ?", String.class, flow));
			assertEquals("{'result':true}", call(CONFIG, "saveLcdyQdrinfo", "LCBH", flow, "ROLEARRAY", ""));
			assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ?", flow));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH = ?", flow);
		}
	}

	/**
	 * The example free flow's content page, as its handler renders it for the open step, shows with the
	 * opinion tag the BLYJ opinion given on sending on, with the processor's name, and the opinion input.
	 */
	@Test
	public void ff05_opinionTag() throws Exception {
		String freeflowId = startFreeflow();
		String opinion = "agreed " + freeflowId;
		assertOk(call(FREEFLOW, "transition", "stepIds", open(freeflowId, "admin").get(0), "freeflowId", freeflowId, "opinionType", "BLYJ",
				"opinion", opinion, "nextProcessors", "admin"));
		MvcResult content = result(get("/example/freeflow/hjjccontroller/contentpage/ZYLC_HJJC/" + freeflowId + "/x/"
				+ open(freeflowId, "admin").get(0) + "/" + BUSINESS_MARK).session(admin));
		String html = WebXml.forwarded(content.getRequest(), content.getResponse());
		assertTrue(html, html.contains(opinion + " 系统管理员") && html.contains("<textarea id=\"BLYJ\""));
	}
}
