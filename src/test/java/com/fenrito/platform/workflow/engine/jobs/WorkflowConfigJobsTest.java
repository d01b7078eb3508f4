package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcdydz;
import com.fenrito.platform.workflow.config.bean.TWorkflowTzcl;
import com.fenrito.platform.workflow.config.impl.SQLWorkflowConfigProcesser;
import com.fenrito.platform.workflow.config.service.TWorkflowLcdydzService;
import com.fenrito.platform.workflow.config.service.TWorkflowTzclService;
import com.fenrito.platform.workflow.config.service.WorkflowConfigCheck;
import com.fenrito.platform.workflow.definition.WorkflowParameterType;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/**
 * Jobs of the 001 workflow configuration through its Struts actions (/workflow/maintTWorkflow*.do, as the admin) and
 * services: a definition gets steps, a relation and a step action, processors and starters,
 * SQL-script parameters, a user group with a member, a variable on the 003 screen,
 * and the seeded HJJC is checked and exported. All rows of the new definition are removed.
 */
public class WorkflowConfigJobsTest extends WorkflowEngineTestSupport {

	private final String flow = "CF" + Long.toString(System.nanoTime(), 36);

	private MockHttpServletResponse struts(String action, String... params) throws Exception {
		return WebXml.struts(admin, "/workflow/" + action + ".do", params);
	}

	private String body(String action, String... params) throws Exception {
		return struts(action, params).getContentAsString().trim();
	}

	@After
	public void removeDefinition() {
		jdbc.update("DELETE FROM T_WORKFLOW_BZDYDZ WHERE BZBH LIKE ?", flow + "%");
		jdbc.update("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH LIKE ?", flow + "%");
		jdbc.update("DELETE FROM T_WORKFLOW_LCBZCLRY WHERE DYBH = ?", flow);
		jdbc.update("DELETE FROM T_WORKFLOW_CLRDY WHERE DYBH = ?", flow);
		jdbc.update("DELETE FROM T_WORKFLOW_QDQX WHERE LCBH = ?", flow);
		for (String notice : new String[] { "CSTZFS", "XRWTZFS", "THTZFS", "TQTXFS", "CHTZFS", "JSTZFS" }) {
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH IN (SELECT " + notice + " FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?)", flow);
		}
		for (String notice : new String[] { "TQTXFS", "CSTXFS" }) {
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH IN (SELECT " + notice + " FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?)", flow);
		}
		jdbc.update("DELETE FROM T_WORKFLOW_CLRDY WHERE DYBH IN (SELECT CLRDYBH FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?)", flow);
		jdbc.update("DELETE FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?", flow);
		jdbc.update("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?", flow);
	}

	/** A definition inserted through the edit action, which redirects to its index view; that view opens; its advance and timeout notices are set. */
	@Test
	public void wf16_definition() throws Exception {
		MockHttpServletResponse inserted = insert("maintTWorkflowYwlcdy", "bean.lcbh", flow, "bean.lcmc", "t " + flow,
				"bean.ssxt", "fenrito", "bean.sfyx", "1");
		assertTrue(String.valueOf(inserted.getRedirectedUrl()), String.valueOf(inserted.getRedirectedUrl()).endsWith("bean.lcbh=" + flow));
		assertEquals("t " + flow, jdbc.queryForObject("SELECT LCMC FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?", String.class, flow));
		MockHttpServletResponse index = struts("maintTWorkflowYwlcdy", "method", "selected", "topage", "index", "bean.lcbh", flow);
		assertEquals("/pages/platform/workflow/config/tWorkflowYwlcdyIndex.jsp", index.getForwardedUrl());
		String notify = body("maintTWorkflowTzcl", "method", "ajaxConfigNotify", "lcbh", flow, "bean.sftz", "1", "bean.sfdxtz", "1",
				"entity.sftz", "1", "entity.sfyjtz", "1");
		assertTrue(notify, notify.startsWith("{result:true"));
		assertEquals("1", jdbc.queryForObject("SELECT SFDXTZ FROM T_WORKFLOW_TZCL WHERE DYBH = "
				+ "(SELECT TQTXFS FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?)", String.class, flow));
	}

	/** Two steps inserted, related as parent and child, read back; an action bound to the first and unbound. */
	@Test
	public void wf17_stepsRelationsAndActions() throws Exception {
		for (String step : new String[] { "_01", "_02" }) {
			String added = body("maintTWorkflowLcbzdy", "method", "ajaxInsertLcBzdy", "bean.bzbh", flow + step, "bean.lcbh", flow,
					"bean.bzmc", "step" + step, "bean.bzqx", "2", "bean.qxdw", "Day");
			assertTrue(added, added.contains(flow + step));
		}
		String relation = body("maintTWorkflowBzyfbzgx", "method", "ajaxAddGx", "bzbh", flow + "_01", "glbzbh", flow + "_02", "isson", "true");
		assertTrue(relation, relation.startsWith("{result:true"));
		assertEquals(flow + "_01", jdbc.queryForObject("SELECT FBZBH FROM T_WORKFLOW_BZYFBZGX WHERE BZBH = ?", String.class, flow + "_02"));
		assertTrue(body("maintTWorkflowLcbzdy", "method", "ajaxGetWorkStepByBzbh", "bzbh", flow + "_01").startsWith("{bzqx:'2 自然日'"));
		String action = body("maintTWorkflowBzdydz", "method", "ajaxAddAction", "bzbh", flow + "_01", "dzbh", "DZ" + flow);
		String id = JSONObject.fromObject(action).getString("bh");
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ? AND SFBXCL = '1'", id));
		body("maintTWorkflowBzdydz", "method", "ajaxDelAction", "bh", id);
		assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ?", id));
	}

	/** A processor definition given the demo user group, and the group allowed to start the flow. */
	@Test
	public void wf18_processorsAndStarters() throws Exception {
		insert("maintTWorkflowClrdy", "bean.dybh", flow, "bean.csmc", "processors " + flow);
		assertEquals(1, count("SELECT COUNT(*) FROM T_WORKFLOW_CLRDY WHERE DYBH = ?", flow));
		String clr = body("maintTWorkflowLcbzclry", "method", "ajaxAddClr", "dybh", flow, "yhzbh", "WFG_DEMO", "yhbh", "admin");
		assertTrue(clr, clr.startsWith("{result:true"));
		assertEquals("WFG_DEMO", jdbc.queryForObject("SELECT YHZBH FROM T_WORKFLOW_LCBZCLRY WHERE DYBH = ?", String.class, flow));
		assertTrue(body("maintTWorkflowLcbzclry", "method", "ajaxGetUserByGroupBH", "zbh", "WFG_DEMO").contains("wfleader"));
		body("maintTWorkflowQdqx", "method", "ajaxAdd", "lcbh", flow, "yhzbh", "WFG_DEMO", "pxh", "1");
		assertEquals("WFG_DEMO", jdbc.queryForObject("SELECT YHZBH FROM T_WORKFLOW_QDQX WHERE LCBH = ?", String.class, flow));
	}

	/** The parameters of a step's SQL script are split out of its text. */
	@Test
	public void wf19_sqlScriptParameters() throws Exception {
		assertEquals("['ZT ','BJR','BH ']", body("maintTWorkflowSqlScript", "method", "ajaxSplitSqlContext",
				"sql", "UPDATE T_X SET ZT = ?, BJR=? WHERE BH = ?"));
	}

	/** A user group inserted, wfleader added to it and removed again. */
	@Test
	public void wf20_userGroupMembers() throws Exception {
		insert("maintTWorkflowYhz", "bean.yhzmc", flow, "bean.yhzms", "test");
		String group = jdbc.queryForObject("SELECT BH FROM T_WORKFLOW_YHZ WHERE YHZMC = ?", String.class, flow);
		try {
			String added = body("maintTWorkflowYhhyhz", "method", "ajaxAddUserToGroup", "yhzbh", group, "yhbh", "wfleader");
			String member = JSONObject.fromObject(added).getString("bh");
			assertEquals("wfleader", jdbc.queryForObject("SELECT YHBH FROM T_WORKFLOW_YHHYHZ WHERE BH = ?", String.class, member));
			body("maintTWorkflowYhhyhz", "method", "ajaxDelUserFromGroup", "bh", member);
			assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_YHHYHZ WHERE ZBH = ?", group));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_YHHYHZ WHERE ZBH = ?", group);
			jdbc.update("DELETE FROM T_WORKFLOW_YHZ WHERE BH = ?", group);
		}
	}

	/**
	 * A flow variable defined on the designer's variable screen (003 workflowParamter.jsp, which does the work of
	 * 001's TWorkflowLcbldyService) and a sub-flow saved on the step screen's 子流程 form (workflowconfig.jsp, its lists as
	 * first shown) reach the engine's definition of a copy of HJJC once it is reloaded.
	 */
	@Test
	public void wf21_flowVariable() throws Exception {
		String copy = copyOfHjjc("BL", "SFYX");
		Map<String, Object> subFlow = map("BZBH", copy + "_02", "ZLCBH", "HJJC", "SFYX", "1");
		String jsp = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/jsp/platform/workflow/definition/workflowconfig.jsp")), "UTF-8");
		String form = jsp.substring(jsp.indexOf("'T_WORKFLOW_BZZLCDY', info"), jsp.indexOf("步骤自定义信息"));
		for (Matcher select = Pattern.compile("<select name=\"(\\w+)\"><option>(\\w+)").matcher(form); select.find();) {
			subFlow.put(select.group(1), select.group(2));
		}
		try {
			write(admin, "/platform/workflow/workflowConfigController/saveEntity", "dynaform", map("table", "T_WORKFLOW_LCBLDY",
					"primaryColumn", "BLDYBH", "info", map("LCDYBH", copy, "BLM", "AMOUNT", "SJLX", "INT")));
			write(admin, "/platform/workflow/workflowbzcontroller/dynasave", "dynaform", map("table", "T_WORKFLOW_BZZLCDY", "info", subFlow));
			write(admin, "/platform/workflow/definition/workflowdefinecontroller/reload", "LCBH", Arrays.asList(copy));
			assertEquals(WorkflowParameterType.INT,
					WorkflowFactory.getWorkflowDefinition(copy).getParameters().get("AMOUNT").getParameterType());
			assertEquals("HJJC", WorkflowFactory.getWorkflowDefinition(copy).findStepDefinition(copy + "_02").getWorkflowReferenceDefinition()
					.getWorklfowDefinitionId());
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_LCBLDY WHERE LCDYBH = ?", copy);
			jdbc.update("DELETE FROM T_WORKFLOW_BZZLCDY WHERE BZBH = ?", copy + "_02");
		}
	}

	/**
	 * The check of the seeded HJJC finds its start and steps sound and reports only that its steps have no
	 * processors in the configuration's own table (the seed names them in T_WORKFLOW_LCBZCLR); HJJC is exported as SQL.
	 */
	@Test
	public void wf22_checkAndExport() throws Exception {
		List<String> errors = new WorkflowConfigCheck("HJJC").checkWorkflow();
		assertEquals(String.valueOf(errors), 1, errors.size());
		assertTrue(errors.get(0), errors.get(0).contains("[审核]未设置具体的处理人信息"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SQLWorkflowConfigProcesser().export(Arrays.asList("HJJC"), out);
		String script = out.toString("UTF-8");
		assertTrue(script, script.contains("T_WORKFLOW_YWLCDY") && script.contains("HJJC_02"));
	}

	/** A step opened on its edit form and saved with the countersign flag (SFHQBZ) set keeps the flag. */
	@Test
	@SuppressWarnings("unchecked")
	public void wf23_stepUpdateKeepsCountersignFlag() throws Exception {
		jdbc.update("INSERT INTO T_WORKFLOW_LCBZDY (BZBH, LCBH, BZMC, SFHQBZ) VALUES (?, ?, 'step', '0')", flow + "_01", flow);
		struts("maintTWorkflowLcbzdy", "method", "selected", "bean.bzbh", flow + "_01");
		List<String> tokens = (List<String>) admin.getAttribute("TRANSACTION_TOKEN_LIST");
		struts("maintTWorkflowLcbzdy", "method", "update", "bean.bzbh", flow + "_01", "bean.lcbh", flow, "bean.bzmc", "step",
				"bean.sfhqbz", "1", "org.apache.struts.taglib.html.TOKEN", tokens.get(tokens.size() - 1));
		assertEquals("1", jdbc.queryForObject("SELECT SFHQBZ FROM T_WORKFLOW_LCBZDY WHERE BZBH = ?", String.class, flow + "_01"));
	}

	/** A notice loaded and saved again keeps its recipient, recipient type, time and unit. */
	@Test
	public void wf24_noticeKeepsRecipient() throws Exception {
		String notice = flow + "_TZ";
		jdbc.update("INSERT INTO T_WORKFLOW_TZCL (DYBH, SFDXTZ, TZR, TZRLX, TZSJ, TZSJDW) VALUES (?, '1', 'admin', 'USER', 2, 'Day')", notice);
		try {
			TWorkflowTzcl bean = new TWorkflowTzcl();
			bean.setDybh(notice);
			TWorkflowTzclService service = new TWorkflowTzclService();
			service.update(service.selected(bean));
			assertEquals("admin USER 2 Day", jdbc.queryForObject("SELECT CONCAT_WS(' ', TZR, TZRLX, TZSJ, TZSJDW) FROM T_WORKFLOW_TZCL WHERE DYBH = ?",
					String.class, notice));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_TZCL WHERE DYBH = ?", notice);
		}
	}

	/** The check of a flow none of whose steps may finish it says so. */
	@Test
	public void wf25_checkFindsNoFinishingStep() throws Exception {
		jdbc.update("INSERT INTO T_WORKFLOW_LCBZDY (BZBH, LCBH, BZMC, SFKYJSLC) VALUES (?, ?, 'step', '0')", flow + "_01", flow);
		String processors = new WorkflowConfigCheck(flow).checkStepsProcessor();
		assertTrue(processors, processors.contains("该流程未设置可以结束的步骤"));
	}

	/** A flow action bound to a step whose step-action form relation has a detail row, deleted: the relation and detail go too. */
	@Test
	public void wf26_actionDeletedWithItsStepFormRelation() throws Exception {
		String dzbh = "DZ" + flow, relation = "GX" + flow;
		jdbc.update("INSERT INTO T_WORKFLOW_LCDYDZ (DZBH, LCBH, DZMC) VALUES (?, ?, 'stamp')", dzbh, flow);
		jdbc.update("INSERT INTO T_WORKFLOW_BZDYDZ (GXBH, BZBH, DZBH) VALUES (?, ?, ?)", flow + "_BD", flow + "_01", dzbh);
		jdbc.update("INSERT INTO T_WORKFLOW_LCBDGX (XH, LX, GLBH) VALUES (?, 'STEP_ACTION', ?)", relation, flow + "_BD");
		jdbc.update("INSERT INTO T_WORKFLOW_LCBDGXZB (XH, GXXH) VALUES (?, ?)", relation + "_ZB", relation);
		try {
			TWorkflowLcdydz action = new TWorkflowLcdydz();
			action.setDzbh(dzbh);
			new TWorkflowLcdydzService().operateDeleted(action);
			assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_LCBDGX WHERE XH = ?", relation)
					+ count("SELECT COUNT(*) FROM T_WORKFLOW_LCBDGXZB WHERE GXXH = ?", relation));
			assertEquals(0, count("SELECT COUNT(*) FROM T_WORKFLOW_LCDYDZ WHERE DZBH = ?", dzbh));
		} finally {
			jdbc.update("DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH = ?", relation);
			jdbc.update("DELETE FROM T_WORKFLOW_LCBDGX WHERE XH = ?", relation);
			jdbc.update("DELETE FROM T_WORKFLOW_LCDYDZ WHERE DZBH = ?", dzbh);
		}
	}
}
