package com.fenrito.platform.workflow.engine.jobs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.rms.PlatformTestSupport;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/**
 * Fixture of the 001 engine job tests on the seeded flow HJJC (拟稿 HJJC_01 → 审核 HJJC_02, ended by finish; HJJC_03 has
 * no children and is the end node): the admin logged in, flows started through the example controller and driven by
 * /ajax calls; copies of HJJC whose 审核 step is a countersign or joint-process step; everything removed afterwards.
 */
public abstract class WorkflowEngineTestSupport extends PlatformTestSupport {

	protected static final String SERVICE = "com.fenrito.platform.workflow.service.WorkflowService";
	protected static final String BUSINESS_MARK = "wf001eng";
	protected static final List<String> STARTED = new ArrayList<String>();
	private static final List<String> FLOWS = new ArrayList<String>();
	protected MockHttpSession admin;

	@Before
	public void logIn() throws Exception {
		WebXml.start();
		admin = admin();
	}

	@AfterClass
	public static void removeFlows() {
		if (jdbc == null) {
			return;
		}
		for (String id : STARTED) {
			for (String table : new String[] { "HQXX", "HQXX_LSJL", "HQYJ", "HQYJZB", "HBXX", "HBYJ", "LCLSBZGX", "DQBZGX", "LSBZYDQGX",
					"MESSAGE", "ZYLC_QSJL" }) {
				jdbc.update("DELETE FROM T_WORKFLOW_" + table + " WHERE BZBH IN (SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ?"
						+ " UNION SELECT BZBH FROM T_WORKFLOW_LSBZ WHERE LCSLBH = ?)", id, id);
			}
			for (String table : new String[] { "T_WORKFLOW_DQBZ", "T_WORKFLOW_LSBZ" }) {
				jdbc.update("DELETE FROM " + table + " WHERE LCSLBH = ?", id);
			}
			jdbc.update("DELETE FROM T_WORKFLOW_BZFJ WHERE LCSLBH = ?", id);
			jdbc.update("DELETE FROM T_WORKFLOW_GZLCSL WHERE BH = ?", id);
		}
		for (String flow : FLOWS) {
			jdbc.update("DELETE FROM T_WORKFLOW_BZYFBZGX WHERE BZBH LIKE ?", flow + "%");
			jdbc.update("DELETE FROM T_WORKFLOW_LCBZDY WHERE LCBH = ?", flow);
			jdbc.update("DELETE FROM T_WORKFLOW_QDQX WHERE LCBH = ?", flow);
			jdbc.update("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ?", flow);
		}
		jdbc.update("DELETE FROM T_HJJC_WTJCGZDJ WHERE SJCDWMC = ?", BUSINESS_MARK);
	}

	private Object[] before;

	/**
	 * As at program start: SystemListener keeps the application, and the document root system.wdlj (SYS_PARAM_CONFIG names
	 * none here) is a folder under target/; the attachment handler the adapter caches (built by whichever flow started first
	 * in this JVM, maybe before both) is built anew. The folder step files go to: cfg workflow.upload.fj.path under the root.
	 */
	protected File documentRoot() throws Exception {
		Field application = SystemListener.class.getDeclaredField("SYS_APPLICATION");
		application.setAccessible(true);
		before = new Object[] { application.get(null), SystemParamConfigCache.getSystemParamer("system.wdlj") };
		if (before[0] == null) {
			application.set(null, WebXml.context);
		}
		File root = new File("target/wdlj").getAbsoluteFile();
		SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.wdlj", root.getPath()));
		Field cached = WorkflowHandlerAdapter.class.getDeclaredField("workflowAttachmentHanler");
		cached.setAccessible(true);
		cached.set(null, null);
		return new File(root, Configuration.getProperty("workflow.upload.fj.path", "workflow"));
	}

	@After
	public void restoreDocumentRoot() throws Exception {
		if (before != null) {
			Field application = SystemListener.class.getDeclaredField("SYS_APPLICATION");
			application.setAccessible(true);
			application.set(null, before[0]);
			SystemParamConfigCache.getInstance().delSystemParamConfig("system.wdlj");
			if (before[1] != null) {
				SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.wdlj", (String) before[1]));
			}
		}
	}

	/**
	 * An insert through the edit form of /workflow/{@code action}.do: the form is opened first (init) for the transaction
	 * token the insert must carry.
	 */
	@SuppressWarnings("unchecked")
	protected MockHttpServletResponse insert(String action, String... params) throws Exception {
		WebXml.struts(admin, "/workflow/" + action + ".do", "method", "init");
		List<String> tokens = (List<String>) admin.getAttribute("TRANSACTION_TOKEN_LIST");
		List<String> all = new ArrayList<String>(Arrays.asList(params));
		all.addAll(Arrays.asList("method", "insert", "org.apache.struts.taglib.html.TOKEN", tokens.get(tokens.size() - 1)));
		return WebXml.struts(admin, "/workflow/" + action + ".do", all.toArray(new String[all.size()]));
	}

	/** A flow of definition {@code flow} started for a new business row; its id. */
	@SuppressWarnings("unchecked")
	protected String start(String flow) throws Exception {
		Map<String, Object> started = write(admin, "/example/workflow/hjjccontroller/startworkflow", "LCBH", flow,
				"SJCDWMC", BUSINESS_MARK, "JCXM", "pH", "LXR", "tester");
		assertEquals(started.toString(), Boolean.TRUE, started.get("result"));
		String workflowId = (String) started.get("workflowId");
		STARTED.add(workflowId);
		return workflowId;
	}

	/** The current step of the flow at step definition {@code stepDef} held by {@code user}. */
	protected static String step(String workflowId, String stepDef, String user) {
		return jdbc.queryForObject("SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH = ? AND BZDYBH LIKE ? AND CLR = ?",
				String.class, workflowId, "%" + stepDef, user);
	}

	protected static int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	protected JSONObject ajax(String method, String... params) throws Exception {
		return JSONObject.fromObject(ajaxBody(method, params));
	}

	protected String ajaxBody(String method, String... params) throws Exception {
		return WebXml.ajax(admin, SERVICE, method, params).getContentAsString().trim();
	}

	/**
	 * A copy of HJJC named {@code prefix} + a unique suffix whose 审核 step has {@code flagColumn} = '1' (SFHQBZ:
	 * countersign step, SFHBBZ: joint-process step); its id.
	 */
	protected static String copyOfHjjc(String prefix, String flagColumn) {
		String flow = prefix + Long.toString(System.nanoTime(), 36);
		FLOWS.add(flow);
		copyHjjc(jdbc, flow, flagColumn);
		JDBCUsersCache.getInstance().loadUserWorkflow();
		return flow;
	}

	/**
	 * Copies HJJC's definition, steps, step relations and start rights under {@code flow} ('HJJC' in their keys replaced
	 * by {@code flow}), its 审核 step with {@code flagColumn} = '1'. The caller reloads the flow and removes the rows.
	 */
	public static void copyHjjc(JdbcTemplate jdbc, String flow, String flagColumn) {
		copy(jdbc, "T_WORKFLOW_YWLCDY", "LCBH = 'HJJC'", "LCBH = ?", flow);
		copy(jdbc, "T_WORKFLOW_LCBZDY", "LCBH = 'HJJC'", "LCBH = ?, BZBH = REPLACE(BZBH, 'HJJC', ?)", flow, flow);
		copy(jdbc, "T_WORKFLOW_BZYFBZGX", "BH LIKE 'HJJC_GX_%'",
				"BH = REPLACE(BH, 'HJJC', ?), BZBH = REPLACE(BZBH, 'HJJC', ?), FBZBH = REPLACE(FBZBH, 'HJJC', ?)", flow, flow, flow);
		copy(jdbc, "T_WORKFLOW_QDQX", "LCBH = 'HJJC'", "LCBH = ?, BH = REPLACE(BH, 'HJJC', ?)", flow, flow);
		jdbc.update("UPDATE T_WORKFLOW_LCBZDY SET " + flagColumn + " = '1' WHERE BZBH = ?", flow + "_02");
	}

	/** Copies the rows of {@code table} matching {@code where} with the columns changed by {@code set}, on one connection. */
	private static void copy(JdbcTemplate jdbc, final String table, final String where, final String set, final Object... args) {
		jdbc.execute(new ConnectionCallback<Void>() {
			public Void doInConnection(java.sql.Connection c) throws java.sql.SQLException {
				c.createStatement().execute("CREATE TEMPORARY TABLE TMP_WF_COPY AS SELECT * FROM " + table + " WHERE " + where);
				try {
					PreparedStatement update = c.prepareStatement("UPDATE TMP_WF_COPY SET " + set);
					for (int i = 0; i < args.length; i++) {
						update.setObject(i + 1, args[i]);
					}
					update.executeUpdate();
					c.createStatement().execute("INSERT INTO " + table + " SELECT * FROM TMP_WF_COPY");
				} finally {
					c.createStatement().execute("DROP TEMPORARY TABLE TMP_WF_COPY");
				}
				return null;
			}
		});
	}
}
