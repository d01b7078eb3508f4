/*
 * Runs the demo leave and incoming-document flows through their mobile controllers, behind a
 * MockMvc rebuilt for each test with the filters that web.xml configures. Before each test the
 * shared mvc is swapped for the filtered one, and it is put back afterwards, so other tests of the
 * support class keep the plain instance. Rows whose BZ starts with "t005" mark what the tests
 * made. After the class, their workflow steps, flow instances and demo rows are deleted in that
 * order.
 */
package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.fenrito.platform.common.filter.SecurityFilter;
import com.fenrito.platform.common.filter.WorkflowFilter;
import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.util.filter.ActionHelperFilter;
import com.fenrito.platform.util.jobs.WebXml;

/** The demo leave (QJSQ) and incoming-document (SWDJ) flows of /platform/mobile/flow/{qj,sw}, as admin. */
public class MobileDemoFlowsTest extends AdminMvcTestSupport {

	private static final String QJ = "/platform/mobile/flow/qj/", SW = "/platform/mobile/flow/sw/";

	/**
	 * Holds the inherited mvc while the filtered one is in use.
	 */
	private MockMvc plain;

	/** Behind the filters of web.xml that give the engine and the services the logged-in user, as in the started program. */
	@Before
	public void startWebXmlAndFilters() throws Exception {
		WebXml.start();
		plain = mvc;
		// CharacterEncodingFilter with true forces UTF-8 on both request and response; the
		// security, action-helper and workflow filters follow in the order given.
		mvc = MockMvcBuilders.webAppContextSetup(mvcContext).addFilters(new CharacterEncodingFilter("UTF-8", true), new SecurityFilter(),
				new ActionHelperFilter(), new WorkflowFilter()).build();
	}

	@After
	public void plainMvc() {
		mvc = plain;
	}

	@AfterClass
	public static void removeFlows() {
		// jdbc may be null if the class never set up, and cleanup is then skipped.
		if (jdbc != null) {
			// The subquery collects the BWBH of each demo row the tests made. Step rows go before
			// the flow instances they refer to, and the demo rows go last because the subquery
			// reads them.
			String flows = "SELECT BWBH FROM T_DEMO_QJLC WHERE BZ LIKE 't005%' UNION SELECT BWBH FROM T_DEMO_SWGL WHERE BZ LIKE 't005%'";
			for (String table : new String[] { "T_WORKFLOW_DQBZ", "T_WORKFLOW_LSBZ" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCSLBH IN (" + flows + ")");
			}
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH IN (" + flows + ")");
			jdbc.update("DELETE FROM T_DEMO_QJLC WHERE BZ LIKE 't005%'");
			jdbc.update("DELETE FROM T_DEMO_SWGL WHERE BZ LIKE 't005%'");
		}
	}

	/**
	 * The leave flow is started, its pages open, the record is read, changed (the flow's name follows), shown in detail and
	 * listed; so is an incoming document, its flow due at its 办结期限.
	 */
	@Test
	public void leaveAndIncomingDocumentFlows() throws Exception {
		String name = "t005" + unique();
		page(QJ + "startpage/QJSQ", "platform/mobile/flow/qj/start");
		Map<?, ?> started = post(QJ + "startqjflow", map("LCBH", "QJSQ", "QJR", name, "TZLXDM", "1", "QJSJKS", "2026-12-01", "QJSJJS", "2026-12-02",
				"TZCXJB", name, "BZ", "t005"));
		assertEquals(String.valueOf(started), Boolean.TRUE, started.get("result"));
		// The first current step id of the new flow is used to look up its step definition for the
		// content page URL.
		String flowId = (String) started.get("workflowId"), step = (String) ((List<?>) started.get("currentStepIds")).get(0);
		String xh = jdbc.queryForObject("SELECT XH FROM T_DEMO_QJLC WHERE QJR = ?", String.class, name);
		page(QJ + "updatepage/" + xh, "platform/mobile/flow/qj/update");
		String stepDef = jdbc.queryForObject("SELECT BZDYBH FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", String.class, step);
		page(QJ + "contentpage/QJSQ/" + flowId + "/" + stepDef + "/" + step + "/" + xh, "platform/mobile/flow/qj/content");
		assertEquals(name, ((Map<?, ?>) post(QJ + "getcontent", map("lcslbh", flowId))).get("QJR"));
		// saveqj gets the table name and the row as a JSON string, and status_code "0" means it
		// was saved.
		assertEquals("0", ((Map<?, ?>) post(QJ + "saveqj", map("tableName", "T_DEMO_QJLC", "bean", JSON.writeValueAsString(map("XH", xh, "QJR", name + "b",
				"BZ", "t005 changed"))))).get("status_code"));
		assertEquals("t005 changed", jdbc.queryForObject("SELECT BZ FROM T_DEMO_QJLC WHERE XH = ?", String.class, xh));
		// The flow instance's B_DWMC follows the changed QJR, shown by comparing it with name plus
		// "b".
		assertEquals("[" + name + "b]的请假申请", jdbc.queryForObject("SELECT B_DWMC FROM T_WORKFLOW_GZLCSL WHERE BH = ?", String.class, flowId));
		// The cast to Object selects String.valueOf(Object), so the answer's string form can be
		// searched for the name.
		assertTrue(String.valueOf((Object) post(QJ + "mobile/qjsqDetail", map("xh", xh))).contains(name));
		String list = String.valueOf((Object) post(QJ + "mobile/qjsqQueryList", map("searchKey", name)));
		assertTrue(list, list.contains(xh));

		String sw = "t005" + unique();
		page(SW + "startpage/SWDJ", "platform/mobile/flow/sw/start");
		Map<?, ?> received = post(SW + "startswflow", map("LCBH", "SWDJ", "XH", sw, "LWBT", sw, "LWDW", "t005", "SWRQ", "2026-12-01", "BJQX", "2026-12-31 18:00", "BZ", "t005"));
		assertEquals(String.valueOf(received), Boolean.TRUE, received.get("result"));
		// The query reads the flow's deadline RWQX to the minute together with its B_DWMC.
		// values() of the single row prints both as a list.
		String swFlow = "SELECT DATE_FORMAT(RWQX, '%Y-%m-%d %H:%i'), B_DWMC FROM T_WORKFLOW_GZLCSL WHERE BH = '" + received.get("workflowId") + "'";
		assertEquals("[2026-12-31 18:00, " + sw + "]", jdbc.queryForList(swFlow).get(0).values().toString());
		// Saving only a new LWBT changes B_DWMC and keeps the deadline; the next save with BJQX
		// moves RWQX to the new deadline.
		post(SW + "savesw", map("tableName", "T_DEMO_SWGL", "bean", JSON.writeValueAsString(map("XH", sw, "LWBT", sw + "b"))));
		assertEquals("[2026-12-31 18:00, " + sw + "b]", jdbc.queryForList(swFlow).get(0).values().toString());
		post(SW + "savesw", map("tableName", "T_DEMO_SWGL", "bean", JSON.writeValueAsString(map("XH", sw, "LWBT", sw + "b", "BJQX", "2027-01-05 09:00"))));
		assertEquals("[2027-01-05 09:00, " + sw + "b]", jdbc.queryForList(swFlow).get(0).values().toString());
		assertTrue(String.valueOf((Object) post(SW + "mobile/swDetail", map("xh", sw))).contains(sw));
		list = String.valueOf((Object) post(SW + "mobile/sqQueryList", map("searchKey", sw)));
		assertTrue(list, list.contains(sw));
	}
}
