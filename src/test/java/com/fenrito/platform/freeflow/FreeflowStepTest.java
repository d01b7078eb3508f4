/*
 * Starts instances of the seeded ZYLC_HJJC flow through the demo controller and keeps the instance
 * id so the after-hook deletes the instance with its business data. The tests read the handling
 * page model of the open step and upload attachments, then compare the answers with the files on
 * disk and the rows written. The last test makes its own definition with a field mapping and an
 * action, starts an instance, clears the mapping and reloads before opening the handling page, and
 * cleans up after itself in finally.
 */
package com.fenrito.platform.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
	/**
	 * Set by start; the after-hook deletes the instance only when it is not null.
	 */
	private String freeflowId;

	private String start() throws Exception {
		Map<String, Object> r = post("/example/freeflow/hjjccontroller/startfreeflow", map("LCBH", "ZYLC_HJJC", "SJCDWMC", "ff-" + unique()));
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
		freeflowId = (String) r.get("freeflowId");
		// The first current step is the open step a new instance stands on.
		return WorkflowFactory.getCurrentStepId(freeflowId).get(0);
	}

	@After
	public void deleteInstance() throws Exception {
		if (freeflowId != null) {
			// isDelBusiness 1 asks for the business data to be deleted with the instance.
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
		// The users offered for sending on are those of the step's role, admin and wfleader in
		// this order.
		assertEquals(column((List<?>) r.get("stepUsers"), "userId").toString(), "[admin, wfleader]");
	}

	/** A file uploaded to the open step (multipart, as the browser sends it) is stored and recorded for the step. */
	@Test
	public void uploadAttachment() throws Exception {
		String step = start();
		String name = "note-" + unique() + ".txt";
		// The request carries the token kept in the session under SESSION_TOKEN, and the step
		// number in BZBH.
		String answer = perform(fileUpload(C + "uploadattachments").file(new MockMultipartFile("file", name, "text/plain", "minutes".getBytes("UTF-8")))
				.contentType("multipart/form-data; boundary=" + unique()).param("BZBH", step).param("attachmentDefId", "")
				.param("token", (String) session.getAttribute("SESSION_TOKEN"))).getResponse().getContentAsString();
		Map<?, ?> saved = JSON.readValue(answer, Map.class);
		assertEquals(answer, name, saved.get("attachmentName"));
		// attachmentPath is the directory; the file keeps the uploaded name inside it.
		File file = new File((String) saved.get("attachmentPath"), name);
		try {
			assertEquals("minutes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			// The record's BZSLBH ties the attachment to the step it was uploaded to.
			assertEquals(step, jdbc.queryForObject("SELECT BZSLBH FROM T_WORKFLOW_BZFJ WHERE BH=?", String.class, saved.get("bh")));
		} finally {
			deleteFileAndEmptyDirs(file.getPath(), 2);
		}
		assertTrue(!file.exists());
	}

	/** Two files of the same name uploaded to the open step are both kept (the second once overwrote the first). */
	@Test
	public void uploadSameNameTwiceKeepsBoth() throws Exception {
		String step = start();
		String name = "note-" + unique() + ".txt";
		List<File> files = new ArrayList<File>();
		try {
			for (String text : new String[] { "first", "second" }) {
				String answer = perform(fileUpload(C + "uploadattachments").file(new MockMultipartFile("file", name, "text/plain", text.getBytes("UTF-8")))
						.contentType("multipart/form-data; boundary=" + unique()).param("BZBH", step).param("attachmentDefId", "")
						.param("token", (String) session.getAttribute("SESSION_TOKEN"))).getResponse().getContentAsString();
				// Each upload answers its own directory, so the two files of the same name are
				// found apart.
				files.add(new File((String) JSON.readValue(answer, Map.class).get("attachmentPath"), name));
			}
			assertEquals("first", new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8"));
			assertEquals("second", new String(Files.readAllBytes(files.get(1).toPath()), "UTF-8"));
		} finally {
			for (File file : files) {
				deleteFileAndEmptyDirs(file.getPath(), 2);
			}
		}
	}

	/**
	 * The handling page of a flow whose definition no longer maps business fields (so the flow has no business) fills
	 * W_YWXTBH in an action's address with empty text (it once failed with a NullPointerException).
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void actionAddressOfFlowWithoutBusiness() throws Exception {
		String config = "/platform/freeflow/freeflowconfigcontroller/";
		// A separate definition, so changing its field mapping does not touch the seeded flow.
		String lcbh = (String) ((Map<?, ?>) post(config + "savefreeflow", map("LCBH", "", "LCMC", "ff-" + unique(), "XTBH", "fenrito", "SFYX", "1",
				"LCQX", 10, "QXDW", "WorkingDay", "LCSXL", "com.fenrito.example.freeflow.base.TestFreeflow", "YWZB", "T_HJJC_WTJCGZDJ", "PXH", 99))).get("LCBH");
		try {
			post(config + "savefreeflowywzdxx", map("LCBH", lcbh, "ZDXXARR", Arrays.asList(map("LCZD", "businessId", "YWZD", "RWBH"),
					map("LCZD", "workflowId", "YWZD", "BWBH"), map("LCZD", "dwmc", "YWZD", "SJCDWMC"))));
			// W_YWXTBH in the action address is a placeholder filled when the handling page is
			// built.
			post(config + "addfreeflowdzxx", map("LCBH", lcbh, "SFTY", "1", "SFYX", "1", "DZMC", "go", "DZLJ", "go?ywxt=W_YWXTBH"));
			post(config + "reloadfreeflow", map("LCBH", lcbh));
			Map<String, Object> started = post("/example/freeflow/hjjccontroller/startfreeflow", map("LCBH", lcbh, "SJCDWMC", "ff-" + unique()));
			freeflowId = (String) started.get("freeflowId");
			// Saving without ZDXXARR clears the mapping, so the started flow is left without
			// business fields.
			post(config + "savefreeflowywzdxx", map("LCBH", lcbh));
			post(config + "reloadfreeflow", map("LCBH", lcbh));
			Map<String, Object> r = post(C + "getfreeflowinfo", map("BZBH", ((List<?>) started.get("currentStepIds")).get(0)));
			String url = (String) ((List<Map<String, Object>>) r.get("actionDefs")).get(0).get("url");
			// The placeholder was filled with empty text, and the page appended the action id.
			assertTrue(url, url.contains("/go?ywxt=&actionId="));
		} finally {
			// Cleanup runs here rather than in the after-hook because the business row and the
			// definition must go too; freeflowId is then cleared so the hook does nothing.
			deleteInstance();
			jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE BWBH = ?", freeflowId);
			freeflowId = null;
			post(config + "deletefreeflow", map("LCBH", lcbh));
		}
	}
}
