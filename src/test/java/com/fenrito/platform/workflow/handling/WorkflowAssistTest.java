package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** 003 opinion phrases and user names; the generic start of any workflow for a business row. */
public class WorkflowAssistTest extends WorkflowDesignSupport {

	private static final String A = "/platform/workflowassistcontroller/";
	private static final String G = "/platform/workflow/usergroup/usergroupcontroller/";

	/** An opinion phrase is added, listed, changed and deleted; a user id is shown with its name. */
	@Test
	public void keepOpinionPhrases() throws Exception {
		String set = "WFYJ" + unique();
		Map<String, Object> added = post(A + "operateshortcuts", map("method", "add", "DMJBH", set, "DMNR", "同意", "PXM", "1"));
		assertEquals(String.valueOf(added), Boolean.TRUE, added.get("result"));
		String dm = (String) added.get("codeId");
		List<Map<String, Object>> phrases = post(A + "loadshortcuts", map("dmjbh", set));
		assertEquals(Arrays.asList((Object) "同意"), column(phrases, "DMNR"));
		assertEquals(Boolean.TRUE, ((Map<?, ?>) post(A + "operateshortcuts", map("method", "update", "DMJBH", set, "DM", dm, "DMNR", "不同意", "PXM", "2"))).get("result"));
		assertEquals("不同意", ((List<Map<String, Object>>) post(A + "loadshortcuts", map("dmjbh", set))).get(0).get("DMNR"));
		assertEquals(Boolean.TRUE, ((Map<?, ?>) post(A + "operateshortcuts", map("method", "delete", "DMJBH", set, "DM", dm))).get("result"));
		assertEquals(0, ((List<?>) post(A + "loadshortcuts", map("dmjbh", set))).size());

		assertEquals("系统管理员[admin]", ((Map<?, ?>) post(A + "getusernamestr", map("YHID", "admin"))).get("MC"));
	}

	/** A phrase whose order is not a number is refused and not stored. */
	@Test
	public void phraseWithBadOrderIsRefused() throws Exception {
		String set = "WFYJ" + unique();
		assertEquals(Boolean.FALSE, ((Map<?, ?>) post(A + "operateshortcuts", map("method", "add", "DMJBH", set, "DMNR", "x", "PXM", "a1"))).get("result"));
		assertEquals(0, count("T_COMN_GGDMZ", "DMJBH", set));
	}

	/**
	 * A definition with the business class DefaultWorkflow, which the user group of the system user (the
	 * generic start runs as SYSTEM) may start, is started by the generic start for a business row; the row gets the id.
	 */
	@Test
	public void startAnyWorkflow() throws Exception {
		design();
		Map<String, Object> group = post(G + "addusergroup", map("YHZMC", "wfg-" + unique(), "YHZMS", "generic start", "SFYX", "1"));
		String bh = (String) group.get("BH"), row = "biz-" + unique();
		jdbc.update("INSERT INTO T_HJJC_WTJCGZDJ (RWBH, SJCDWMC) VALUES (?, 'generic')", row);
		try {
			post(G + "savegroupusers", map("BH", bh, "addUsers", Arrays.asList(map("YHBH", "SYSTEM", "PXH", 1))));
			post("/platform/workflow/workflowConfigController/saveEntity", map("dynaform", map("table", "T_WORKFLOW_QDQX", "primaryColumn", "BH",
					"info", map("LCBH", lcbh, "YHZBH", bh, "PXH", 1))));
			post(D + "reload", map("LCBH", Arrays.asList(lcbh)));
			Map<String, Object> r = post("/platform/workflow/definition/defaultworkflowcontroller/startworkflow", map("LCBH", lcbh, "YWBH", row,
					"DWMC", "generic", "tableName", "T_HJJC_WTJCGZDJ", "businessColumn", "RWBH", "workflowColumn", "BWBH"));
			assertEquals(String.valueOf(r), "success", r.get("resp_msg"));
			Map<String, Object> started = jdbc.queryForMap("SELECT BH, SLR FROM T_WORKFLOW_GZLCSL WHERE LCLXBH=?", lcbh);
			assertEquals("SYSTEM", started.get("SLR"));
			assertEquals(started.get("BH"), jdbc.queryForObject("SELECT BWBH FROM T_HJJC_WTJCGZDJ WHERE RWBH=?", String.class, row));
		} finally {
			post(G + "deleteusergroup", map("ids", Arrays.asList(bh)));
			jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE RWBH=?", row);
		}
	}

	/** A flow the system user may not start is refused. */
	@Test
	public void startOfFlowNotAllowedIsRefused() throws Exception {
		assertEquals("fail", ((Map<?, ?>) post("/platform/workflow/definition/defaultworkflowcontroller/startworkflow", map("LCBH", "HJJC"))).get("resp_msg"));
	}
}
