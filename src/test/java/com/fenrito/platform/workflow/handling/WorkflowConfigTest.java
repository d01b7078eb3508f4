/*
 * Exercises the configuration screens of a definition drawn by design() in the parent fixture.
 * Each test posts to the configuration, step and listener controllers, then checks the stored rows
 * by JDBC or through the controllers' own list queries. The flow id lcbh links every call. Rows
 * the fixture's @After does not clean up are deleted in finally blocks or at the end of each test.
 */
package com.fenrito.platform.workflow.handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 003 configuration of a drawn definition: start rights, notices and flow variables, a step's processors and
 * processor groups, flow listeners.
 */
public class WorkflowConfigTest extends WorkflowDesignSupport {

	/**
	 * Besides its own queries, this controller takes generic dynaform saves and deletes, where the
	 * body names the table, its key column and the row values.
	 */
	private static final String CFG = "/platform/workflow/workflowConfigController/";
	private static final String B = "/platform/workflow/workflowbzcontroller/";
	private static final String L = "/platform/workflow/listener/listenercontroller/";

	/** Steps and flow actions are listed, start rights by role kept and deleted, an advance notice saved for the flow. */
	@Test
	public void configureStartAndNotices() throws Exception {
		// The configuration page is opened and its view name given before any definition exists.
		page(CFG + "workflowparamter", "/platform/workflow/definition/workflowParamter");
		design();
		// The two steps are the 起草 and 审核 drawn by design().
		assertEquals(2, ((List<?>) post(CFG + "querysteplist", map("LCBH", lcbh))).size());
		post(CFG + "saveEntity", map("dynaform", map("table", "T_WORKFLOW_LCDYDZ", "primaryColumn", "DZBH", "info", map("LCBH", lcbh, "DZMC", "盖章", "SFYX", "1"))));
		assertEquals(Arrays.asList((Object) "盖章"), column((List<?>) post(CFG + "queryLCTYDZList", map("LCBH", lcbh)), "DZMC"));
		// the plain forms of the configuration page are answered in JSON
		assertEquals("[]", perform(MockMvcRequestBuilders.post(CFG + "queryScriptList").param("jbbh", unique())).getResponse().getContentAsString());

		// Both roles go in one string, joined by '#'.
		assertEquals("success", ((Map<?, ?>) post(CFG + "saveOrgEntitys", map("lcbh", lcbh, "orgjs", "LEADER_ORG_H#LEADER_DEPT_ALL"))).get("result"));
		Map<String, Object> start = post(CFG + "queryStartUserList", map("LCBH", lcbh));
		// They come back as two rows in an order other than the one sent, so this assertion relies
		// on the server's ordering.
		assertEquals(Arrays.asList((Object) "LEADER_DEPT_ALL", "LEADER_ORG_H"), column((List<?>) start.get("orgUserList"), "BMJS"));
		// One call removes every start right of the flow, which the row count then confirms.
		assertEquals("success", ((Map<?, ?>) post(CFG + "deleteQdrdys", map("LCBH", lcbh))).get("result"));
		assertEquals(0, count("T_WORKFLOW_QDRDY", "LCBH", lcbh));

		// The definition part switches the advance notice on, and beforeInfo describes the notice
		// itself.
		Map<String, Object> saved = post(CFG + "saveNoticeSetEntitys", map("definition", map("LCBH", lcbh, "SFTQTX", "1"),
				"beforeInfo", map("TZSJ", 1, "TZSJDW", "WorkingDay", "TZRLX", "CURRENT_USERS", "TZNR", "请尽快办理", "SFMQTZ", "1")));
		assertEquals(String.valueOf(saved), "更新成功", saved.get("resp_msg"));
		// The definition's TQTXFS column holds the key (DYBH) of the notice row in
		// T_WORKFLOW_TZCL, so the notice text is reached through it.
		String notice = jdbc.queryForObject("SELECT TQTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH=?", String.class, lcbh);
		assertEquals("请尽快办理", jdbc.queryForObject("SELECT TZNR FROM T_WORKFLOW_TZCL WHERE DYBH=?", String.class, notice));
		// The notice row is removed here so the test leaves none behind.
		jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH=?", notice);
	}

	/** The first step gets a processor definition with chosen users and a processor group with a default user. */
	@Test
	public void configureStepProcessors() throws Exception {
		String step = design().get("起草");
		page(B + "toaddjob?gridName=clrjob&bzbh=" + step, "platform/workflow/definition/workflowbzclrjob");
		page(B + "todzmanager?lcbh=" + lcbh + "&bzbh=" + step, "platform/workflow/definition/workflowbzdzmanager");
		// addclr creates the processor definition and links it to the step.
		Map<String, Object> added = post(B + "addclr", map("BZBH", step, "dynaform", map("table", "T_WORKFLOW_CLRDY",
				"info", map("CSMC", "起草人", "CLLX", "SINGLE_MASTER", "CLRXZFS", "Select"))));
		String dybh = (String) added.get("DYBH");
		// The new DYBH appears on the step row, which shows the link.
		assertEquals(dybh, jdbc.queryForObject("SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE BZBH=?", String.class, step));
		try {
			// The chosen users are sent as a list.
			assertSuccess(post(B + "updateclr", map("CLRS", Arrays.asList("admin", "wfleader"), "dynaform", map("table", "T_WORKFLOW_CLRDY",
					"primaryColumn", "DYBH", "value", dybh, "primaryValue", dybh, "info", map("CSMC", "起草人", "CLRXZFS", "Select")))));
			List<Map<String, Object>> clr = post(B + "getclrlist", map("BZBH", step));
			// They are read back as one comma-joined string.
			assertEquals("admin,wfleader", clr.get(0).get("CLRS"));
			// This endpoint reports success as status "200" rather than as a result flag.
			assertEquals("200", ((Map<?, ?>) post(B + "saveclryhzinfo", map("DYBH", dybh, "YHZBH", "WFG_DEMO", "MRCLR", "admin", "PXH", 1))).get("status"));
			assertEquals(Arrays.asList((Object) "admin"), column((List<?>) post(B + "getclryhz", map("DYBH", dybh)), "MRCLR"));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_LCBZCLR WHERE DYBH=?", dybh);
		}
	}

	/** A listener is registered, found, given to the flow and shown on its pages, then removed. */
	@Test
	public void manageListeners() throws Exception {
		page(L + "listenermain", "platform/workflow/listener/listenermain");
		design();
		String name = "wfl-" + unique();
		// autoDateColumn has the server fill CJSJ, so the row is sent without it.
		Map<String, Object> saved = post(CFG + "saveEntity", map("dynaform", map("table", "T_WORKFLOW_LCJTCX", "primaryColumn", "JTCXBH",
				"info", map("JTCXMC", name, "SXL", "com.fenrito.platform.workflow.event.WorkflowTransitionListener"), "autoDateColumn", Arrays.asList("CJSJ"))));
		// The saved row, with its generated key JTCXBH, is nested under "data" in the answer.
		String listener = (String) ((Map<?, ?>) saved.get("data")).get("JTCXBH");
		try {
			// The unique name makes exactly one listener match the paged query.
			assertEquals(Arrays.asList((Object) listener), column(rows(post(CFG + "queryYwlcjtcxList", map("JTCXMC", name, "pageNum", 1, "pageSize", 10))), "JTCXBH"));
			// The listener is given to the flow by a link row whose LCXH is the flow id.
			post(CFG + "saveEntity", map("dynaform", map("table", "T_WORKFLOW_YWLCJTCXDY", "primaryColumn", "BH", "info", map("LCXH", lcbh, "JTCXBH", listener, "PXH", 0))));
			page(L + "workflowlist/" + listener, "platform/workflow/listener/workflowlist");
			assertEquals(lcbh, page(L + "listenerSelect/" + lcbh, "platform/workflow/listener/listenerselect").get("lcbh"));
			// The generic list joins link rows (alias JT) to definitions (alias LCDY) and keeps
			// those of this listener, so only the flow linked above is expected.
			Object flows = post("/platform/common/dynamicFormController/getlist", map("dynaform", map(
					"clazz", "com.fenrito.platform.workflow.listener.dynaform.ListenerQueryCondition",
					"query", Arrays.asList(map("tables", map("T_WORKFLOW_YWLCJTCXDY", "JT", "T_WORKFLOW_YWLCDY", "LCDY"), "columns", Arrays.asList("JT.LCXH", "LCDY.LCMC"),
							"conditions", Arrays.asList(map("logic", "AND", "column", "JT.JTCXBH", "operate", "=", "value", listener)))))));
			assertEquals(Arrays.asList((Object) lcbh), column(rows(flows), "LCXH"));
		} finally {
			post(CFG + "deleteEntiy", map("dynaform", map("table", "T_WORKFLOW_LCJTCX", "primaryColumn", "JTCXBH", "value", listener)));
		}
		// The count runs after the finally block, so it shows the listener row is gone.
		assertEquals(0, count("T_WORKFLOW_LCJTCX", "JTCXBH", listener));
	}
}
