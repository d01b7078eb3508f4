/*
 * Covers the designer's life cycle of a definition drawn by the parent fixture: rename, list and
 * read back, export then re-import, and the definition check. It also reads and edits step rows
 * through the generic dynaform endpoints. The last test calls the configuration service directly
 * under two mock requests. That test shows the flow prepared by initSteps is kept per request, so
 * a later checkStartInfo reports the flow of the request it runs in.
 */
package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;

/**
 * 003 definitions in the designer: drawn, listed, read, reloaded and deleted, exported and imported,
 * checked and their rows read, saved and deleted.
 */
public class WorkflowDesignTest extends WorkflowDesignSupport {

	private static final String CFG = "/platform/workflow/workflowConfigController/";

	/** The drawn definition is renamed, listed, read back with its link and positions, and reloaded. */
	@Test
	@SuppressWarnings("unchecked")
	public void designDefinition() throws Exception {
		// The list page is checked by its view name before a definition is drawn.
		page(D + "workflowdefineList", "platform/workflow/definition/workflowdefinelist");
		Map<String, String> steps = design();
		String name = "改名" + lcbh;
		// A save that carries LCBH changes the existing definition instead of creating one.
		assertEquals("保存成功", ((Map<?, ?>) post(D + "save", map("LCBH", lcbh, "LCMC", name))).get("resp_msg"));
		assertEquals(Arrays.asList((Object) lcbh), column(rows(post(D + "queryWorkflowDefineList", map("LCMC", name, "pageNum", 1, "pageSize", 10))), "LCBH"));
		Map<String, Object> drawing = post(D + "readWorkflow/" + lcbh, map());
		// The single relation is the link drawn by design(): FBZBH is the step it leaves (起草) and
		// BZBH the step it reaches (审核).
		Map<String, Object> link = ((List<Map<String, Object>>) drawing.get("relations")).get(0);
		assertEquals(steps.get("起草"), link.get("FBZBH"));
		assertEquals(steps.get("审核"), link.get("BZBH"));
		// There is one position per drawn step.
		assertEquals(2, ((List<?>) drawing.get("positions")).size());
		assertEquals("成功加载流程定义", ((Map<?, ?>) post(D + "reload", map("LCBH", Arrays.asList(lcbh)))).get("resp_msg"));
	}

	/** An exported definition, once deleted, comes back by importing the file. */
	@Test
	public void exportAndImport() throws Exception {
		design();
		byte[] file = perform(get(D + "exportDefinition/" + lcbh)).getResponse().getContentAsByteArray();
		assertTrue(file.length > 0);
		// After deletion, the import must restore the definition under the same LCBH, as checked
		// below. That lets the fixture's @After delete it again and still expect one deleted flow.
		post(D + "delete", map("LCBH", Arrays.asList(lcbh)));
		assertEquals(0, count("T_WORKFLOW_YWLCDY", "LCBH", lcbh));
		page(D + "toImport", "platform/workflow/definition/import");
		assertEquals("导入成功", upload(file).get("message"));
		assertEquals(1, count("T_WORKFLOW_YWLCDY", "LCBH", lcbh));
		assertEquals(2, count("T_WORKFLOW_LCBZDY", "LCBH", lcbh));
	}

	/** A file that is not an export is refused. */
	@Test
	public void importOfOtherFileIsRefused() throws Exception {
		assertEquals("导入失败", upload("not an export".getBytes("UTF-8")).get("message"));
	}

	private Map<String, Object> upload(byte[] file) throws Exception {
		// The multipart part is named "file", and the session's SESSION_TOKEN is sent with it as a
		// request parameter.
		String answer = perform(fileUpload(D + "importDefinition").file(new MockMultipartFile("file", "flow.rar", "application/octet-stream", file))
				.param("token", (String) session.getAttribute("SESSION_TOKEN"))).getResponse().getContentAsString();
		// The JSON answer is parsed, and only its message is kept.
		return map("message", JSON.readValue(answer, Map.class).get("message"));
	}

	/** The check names what the drawn definition lacks; a row of it is read, changed and deleted generically. */
	@Test
	public void checkAndKeepRows() throws Exception {
		Map<String, String> steps = design();
		Map<String, Object> drawing = post(D + "readWorkflow/" + lcbh, map());
		// The check is given the steps and relations just as readWorkflow returned them.
		List<String> errors = post(CFG + "checkWorkflow", map("LCBH", lcbh, "steps", drawing.get("steps"), "relations", drawing.get("relations")));
		assertTrue(String.valueOf(errors), errors.contains("尚未设置流程[" + lcbh + "]的启动信息,流程将无法启动;"));
		// The step message ends in a newline while the start message does not, so both strings
		// must match exactly.
		assertTrue(String.valueOf(errors), errors.contains("步骤[起草]未设置处理人信息;\n"));

		Map<String, Object> key = map("table", "T_WORKFLOW_LCBZDY", "primaryColumn", "BZBH", "value", steps.get("审核"));
		assertEquals("审核", ((Map<?, ?>) post(CFG + "readEntiy", map("dynaform", key))).get("BZMC"));
		// Because info carries the existing BZBH, the save updates the 审核 row. XGSJ is filled by
		// the server.
		Map<String, Object> saved = post(CFG + "saveEntity", map("dynaform", map("table", "T_WORKFLOW_LCBZDY", "primaryColumn", "BZBH",
				"info", map("BZBH", steps.get("审核"), "BZQX", 3, "QXDW", "WorkingDay"), "autoDateColumn", Arrays.asList("XGSJ"))));
		assertEquals(String.valueOf(saved), "success", saved.get("result"));
		assertEquals("WorkingDay", ((Map<?, ?>) post(CFG + "readEntiy", map("dynaform", key))).get("QXDW"));
		assertEquals("success", ((Map<?, ?>) post(CFG + "deleteEntiy", map("dynaform", key))).get("result"));
		// With 审核 deleted, only the 起草 row is left for the flow.
		assertEquals(1, count("T_WORKFLOW_LCBZDY", "LCBH", lcbh));
	}

	/** Two checks running at once, each in its own request, each check their own flow. */
	@Test
	public void twoChecksAtOnceKeepTheirFlows() throws Exception {
		IWorkflowConfigService service = mvcContext.getBean(IWorkflowConfigService.class);
		RequestAttributes first = new ServletRequestAttributes(new MockHttpServletRequest());
		RequestContextHolder.setRequestAttributes(first);
		// CHECK-A is prepared under the first request and CHECK-B under a second one. The first
		// request is then restored, so checkStartInfo must still report CHECK-A.
		service.initSteps("CHECK-A");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		service.initSteps("CHECK-B");
		RequestContextHolder.setRequestAttributes(first);
		try {
			assertEquals("尚未设置流程[CHECK-A]的启动信息,流程将无法启动;", service.checkStartInfo());
		} finally {
			// Resetting clears the mock request from this thread so later code does not see it.
			RequestContextHolder.resetRequestAttributes();
		}
	}
}
