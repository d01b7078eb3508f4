package com.fenrito.platform.maintain.demo;

import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.fenrito.platform.common.filter.SecurityFilter;
import com.fenrito.platform.common.filter.WorkflowFilter;
import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.util.filter.ActionHelperFilter;

/**
 * Fixture of the 011/017 tests: {@link PlatformTestSupport}'s login and JSON calls, with MockMvc behind the filters
 * of web.xml that the workflow engine needs (ActionHelperFilter, WorkflowFilter: the engine's ActionHelper of the
 * logged-in user); demo users carry the prefix t011 and are removed afterwards with the flows started for them.
 */
public abstract class DemoTestSupport extends PlatformTestSupport {

	protected static final String DEMO = "/platform/maintain/demo/democontroller/";

	@Before
	public void startMvcWithFilters() {
		mvc = MockMvcBuilders.webAppContextSetup(mvcContext).addFilters(new CharacterEncodingFilter("UTF-8", true), new SecurityFilter(),
				new ActionHelperFilter(), new WorkflowFilter()).build();
	}

	protected static String demoAccount() {
		return "t011" + Long.toString(System.nanoTime(), 36);
	}

	/** Removes the t011 demo users and the flows started for them (runs before PlatformTestSupport's clean-up). */
	@AfterClass
	public static void removeDemoRows() {
		if (jdbc == null) {
			return;
		}
		// as the engine deletes a flow instance (JDBCWorkflowManager), for every flow started for a t011 demo user
		for (String flow : jdbc.queryForList("SELECT BWBH FROM T_PLATFORM_DEMO WHERE XTZH LIKE 't011%' AND BWBH IS NOT NULL", String.class)) {
			String steps = "(SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH = ?)";
			for (String table : new String[] { "T_WORKFLOW_DZWCQK", "T_WORKFLOW_LCLSBZGX", "T_WORKFLOW_DQBZGX", "T_WORKFLOW_LSBZYDQGX",
					"T_WORKFLOW_ZBJDGX", "T_WORKFLOW_LSBZ", "T_WORKFLOW_DQBZ" }) {
				jdbc.update("DELETE FROM " + table + " WHERE BZBH IN " + steps, flow);
			}
			for (String table : new String[] { "T_WORKFLOW_LCBLB", "T_WORKFLOW_BZFJ", "T_WORKFLOW_GZLCFQJL", "T_WORKFLOW_FWXX", "T_WORKFLOW_QSJL" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCSLBH = ?", flow);
			}
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ?", flow);
		}
		jdbc.update("DELETE FROM T_PLATFORM_DEMO WHERE XTZH LIKE 't011%'");
	}

	/** Adds a demo user of department 1001 (roles WORKER#DEPT_LEADER) through the controller; its YHID. */
	protected String addDemoUser(MockHttpSession admin, String account) throws Exception {
		Map<String, Object> added = write(admin, DEMO + "adduser", "XTZH", account, "YHMC", account, "YHMM", "Demo@123", "XB", "0",
				"BMBH", "1001", "SFLD", "WORKER#DEPT_LEADER", "SQKSSJ", "2024-01-01", "SQJZSJ", "2030-12-31");
		assertNotNull(added.toString(), added.get("success"));
		return jdbc.queryForObject("SELECT YHID FROM T_PLATFORM_DEMO WHERE XTZH = ?", String.class, account);
	}

	/** Starts the demo flow DEMO for a demo user through the controller (sent to admin, leader of 1001); the flow id. */
	protected String startDemoFlow(MockHttpSession admin, String yhid) throws Exception {
		Map<String, Object> started = write(admin, DEMO + "startworkflow", "YHID", yhid, "LCBH", "DEMO", "BMBH", "1001", "YHMC", "started");
		String flow = (String) started.get("workflowId");
		assertNotNull(started.toString(), flow);
		return flow;
	}

	/** The id of admin's current step in a flow. */
	protected static String adminStep(String flow) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND CLR = 'admin'", String.class, flow);
	}
}
