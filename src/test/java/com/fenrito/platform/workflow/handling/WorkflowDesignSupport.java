package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;

import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * Fixture of the 003 definition tests: a definition drawn in the designer as the user draws it (header saved, steps
 * 起草 and 审核 added, linked and saved) and deleted through the designer afterwards.
 */
public abstract class WorkflowDesignSupport extends AdminMvcTestSupport {

	protected static final String D = "/platform/workflow/definition/workflowdefinecontroller/";
	protected String lcbh;

	/** Draws the definition; its step ids by name. */
	protected Map<String, String> design() throws Exception {
		String name = "wf-" + unique();
		Map<String, Object> saved = post(D + "save", map("LCMC", name, "YWLX", name, "PXH", 99,
				"LCSXL", "com.fenrito.platform.workflow.definition.utils.DefaultWorkflow"));
		lcbh = (String) saved.get("lcbh");
		assertNotNull(String.valueOf(saved), lcbh);
		for (String step : new String[] { "起草", "审核" }) {
			post(D + "insertLcbz", map("step", map("LCBH", lcbh, "BZMC", step, "PXH", 1),
					"position", map("LCDYBH", lcbh, "XZB", 100, "YZB", 100, "KD", 100, "GD", 40)));
		}
		Map<String, Object> drawing = post(D + "readWorkflow/" + lcbh, map());
		Map<String, String> steps = new LinkedHashMap<String, String>();
		for (Map<String, Object> step : rows(drawing, "steps")) {
			steps.put((String) step.get("BZMC"), (String) step.get("BZBH"));
		}
		assertEquals(String.valueOf(drawing), 2, steps.size());
		Map<String, Object> answer = post(D + "saveWorkflow", map("LCBH", lcbh, "lcbh", lcbh, "steps", rows(drawing, "steps"),
				"relations", Arrays.asList(map("FBZBH", steps.get("起草"), "BZBH", steps.get("审核"))), "positions", rows(drawing, "positions")));
		assertEquals(String.valueOf(answer), "success", answer.get("result"));
		return steps;
	}

	/** The rows of one part of a drawing without the columns the server fills in (as the designer page sends them). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> drawing, String part) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : (List<Map<String, Object>>) drawing.get(part)) {
			row.keySet().removeAll(Arrays.asList("CJSJ", "XGSJ", "CJR", "XGR"));
			rows.add(row);
		}
		return rows;
	}

	protected static int count(String table, String column, String value) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + "=?", Integer.class, value);
	}

	@After
	public void deleteDefinition() throws Exception {
		if (lcbh != null) {
			Map<String, Object> r = post(D + "delete", map("LCBH", Arrays.asList(lcbh)));
			assertEquals(String.valueOf(r), "共删除了1个流程!", r.get("resp_msg"));
			assertEquals(0, count("T_WORKFLOW_YWLCDY", "LCBH", lcbh) + count("T_WORKFLOW_LCBZDY", "LCBH", lcbh));
		}
	}
}
