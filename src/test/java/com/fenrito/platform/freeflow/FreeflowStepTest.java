package com.fenrito.platform.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/** 002 handling page model and attachment upload on a ZYLC_HJJC instance started by the demo. */
public class FreeflowStepTest extends AdminMvcTestSupport {

	private static final String C = "/platform/freeflow/freeflowcontroller/";
	private String freeflowId;

	private String start() throws Exception {
		Map<String, Object> r = post("/example/freeflow/hjjccontroller/startfreeflow", map("LCBH", "ZYLC_HJJC", "SJCDWMC", "ff-" + unique()));
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
		freeflowId = (String) r.get("freeflowId");
		return WorkflowFactory.getCurrentStepId(freeflowId).get(0);
	}

	@After
	public void deleteInstance() throws Exception {
		if (freeflowId != null) {
			post(C + "deletefreeflowlcsl", map("BHS", freeflowId, "isDelBusiness", "1"));
		}
	}

	/** The handling page model of the open step: its id, the send-on button and the role's users to send to. */
	@Test
	@SuppressWarnings("unchecked")
	public void stepButtonsAndNextUsers() throws Exception {
		String step = start();
		Map<String, Object> r = post(C + "getfreeflowinfo", map("BZBH", step));
		assertEquals(step, ((Map<String, Object>) r.get("step")).get("stepId"));
		assertEquals(freeflowId, ((Map<String, Object>) r.get("freeflow")).get("freeflowId"));
		assertEquals("transition", ((List<Map<String, Object>>) r.get("circulationButtons")).get(0).get("type"));
		assertEquals(column((List<?>) r.get("stepUsers"), "userId").toString(), "[admin, wfleader]");
	}

	/** A file uploaded to the open step (multipart, as the browser sends it) is stored and recorded for the step. */
	@Test
	public void uploadAttachment() throws Exception {
		String step = start();
		String name = "note-" + unique() + ".txt";
		String answer = perform(fileUpload(C + "uploadattachments").file(new MockMultipartFile("file", name, "text/plain", "minutes".getBytes("UTF-8")))
				.contentType("multipart/form-data; boundary=" + unique()).param("BZBH", step).param("attachmentDefId", "")
				.param("token", (String) session.getAttribute("SESSION_TOKEN"))).getResponse().getContentAsString();
		Map<?, ?> saved = JSON.readValue(answer, Map.class);
		assertEquals(answer, name, saved.get("attachmentName"));
		File file = new File((String) saved.get("attachmentPath"), name);
		try {
			assertEquals("minutes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			assertEquals(step, jdbc.queryForObject("SELECT BZSLBH FROM T_WORKFLOW_BZFJ WHERE BH=?", String.class, saved.get("bh")));
		} finally {
			deleteFileAndEmptyDirs(file.getPath(), 1);
		}
		assertTrue(!file.exists());
	}
}
