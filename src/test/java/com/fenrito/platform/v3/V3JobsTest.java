package com.fenrito.platform.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.annotation.Resource;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.v3.taskmessage.TaskMsgFactory;
import com.fenrito.platform.v3.taskmessage.TaskMsgUtils;
import com.fenrito.platform.v3.taskmessage.bean.TaskMessage;
import com.fenrito.platform.v3.util.bgls.TComnBglsService;

/** The v3-only parts of 015: login listener, task messages (sending, /ajax reading and configuring), staged changes. */
public class V3JobsTest extends ConfigAjaxTestSupport {

	private static final String SERVICE = "com.fenrito.platform.v3.taskmessage.TaskMsgService";
	private JdbcTemplate jdbc;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void jdbc() {
		jdbc = new JdbcTemplate(dataSource);
	}

	/** A Spring login publishes a login notice; LoginListenerImpl authenticates the user on the 001 side into the session. */
	@Test
	public void j01_loginNoticeLoadsHelper() throws Exception {
		MockHttpSession session = new MockHttpSession(mvcContext.getServletContext());
		MockMvcBuilders.webAppContextSetup(mvcContext).build().perform(MockMvcRequestBuilders
				.post("/platform/login/logincontroller/login").session(session).param("XTZH", "admin").param("YHMM", "Admin@123"));
		for (int i = 0; i < 100 && session.getAttribute("helper") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("admin", ((ActionHelper) session.getAttribute("helper")).getId());
	}

	/**
	 * A task message goes to a user (a default type configuration is saved on first use); one asking for
	 * SMS is put in the outbox for the user's mobile and marked sent; a message without receivers is refused.
	 */
	@Test
	public void j02_sendTaskMessageWithSms() throws Exception {
		String biz = unique("V3BIZ"), user = unique("v3u"), text = unique("v3msg");
		jdbc.update("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, YHSJ, SFYX) VALUES (?, ?, 'v3', '13700000009', 1)", user, user);
		TaskMessage sms = new TaskMessage();
		sms.setBusinessId(biz);
		sms.setMessage(text + "sms");
		sms.setSendShortMessage(true);
		assertTrue(TaskMsgUtils.sendMessage(null, sms, user));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_XTGL_TASKMSG_CONFIG WHERE YWXH = ?", Integer.class, biz));
		assertTrue(TaskMsgUtils.sendMessage(null, biz, text, user));
		assertFalse(TaskMsgUtils.sendMessage(null, biz, text));

		TaskMsgFactory.getInstance().sendShortMessage();
		assertEquals("13700000009", jdbc.queryForObject("SELECT DESTADDR FROM T_SHORTMESSAGE_TEMP WHERE CONTENT = ?", String.class, text + "sms"));
		assertEquals("0,1", jdbc.queryForObject("SELECT GROUP_CONCAT(Z.SFYFDX ORDER BY M.TSXX) FROM T_XTGL_TASKMSG_XXYH Z "
				+ "JOIN T_XTGL_TASKMSG_XXB M ON M.XH = Z.XXBXH WHERE Z.YHID = ?", String.class, user));
		clean(biz, user);
		jdbc.update("DELETE FROM T_SHORTMESSAGE_TEMP WHERE CONTENT = ?", text + "sms");
	}

	/** My messages through /ajax: listed, opened (count), confirmed (leaves the shown list); the type is configured. */
	@Test
	public void j03_readAndConfirmMessagesOverAjax() throws Exception {
		String biz = unique("V3BIZ"), text = unique("v3msg");
		assertTrue(TaskMsgUtils.sendMessage(null, biz, text, "admin"));
		JSONObject list = JSONObject.fromObject(ajax(SERVICE, "queryUserAllMsg", "yhid", "admin", "tsxx", text));
		assertEquals(1, list.getInt("total"));
		String xh = list.getJSONArray("rows").getJSONObject(0).getString("XXYHXH");

		assertEquals("success", ajax(SERVICE, "lookMsg", "xh", xh, "qrfs", "2"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT CKCS FROM T_XTGL_TASKMSG_XXYH WHERE XH = ? AND SFCK = '1'", Integer.class, xh));
		assertTrue(ajax(SERVICE, "queryShowUserMsg", "YHID", "admin").contains(text));
		assertEquals("success", ajax(SERVICE, "confirmMsg", "xh", xh));
		assertFalse(ajax(SERVICE, "queryShowUserMsg", "YHID", "admin").contains(text));

		assertEquals(1, JSONObject.fromObject(ajax(SERVICE, "queryConfing", "searchInfo", biz)).getInt("total"));
		assertEquals("{\"result\":true}", ajax(SERVICE, "refreshConfigCache"));
		clean(biz, "admin");
	}

	/** The message types are written out as INSERT statements over /ajax again and again; each call gives its connection back. */
	@Test
	public void j03_configSqlGivesBackItsConnection() throws Exception {
		for (int i = 0; i < 20; i++) {
			assertEquals("", ajax(SERVICE, "importSql"));
		}
	}

	private void clean(String biz, String user) {
		jdbc.update("DELETE FROM T_XTGL_TASKMSG_XXYH WHERE XXBXH IN (SELECT XH FROM T_XTGL_TASKMSG_XXB WHERE YWXH = ?)", biz);
		jdbc.update("DELETE FROM T_XTGL_TASKMSG_XXB WHERE YWXH = ?", biz);
		jdbc.update("DELETE FROM T_XTGL_TASKMSG_CONFIG WHERE YWXH = ?", biz);
		if (!"admin".equals(user)) {
			jdbc.update("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
		}
	}

	/**
	 * A row added on the mobile generated page with the change log and BGZT=ZB is only staged in T_COMN_BGLS
	 * under its batch; the page then applies the batch to the real table.
	 */
	@Test
	public void j04_stagedChangeAppliedToTable() throws Exception {
		String id = unique("V3WRY"), batch = unique("V3PC");
		String answer = struts(post("/platform/mobile/devtools/generator.do", new MockHttpSession(context), "method", "ajaxInsert",
				"bean.databaseTableName", "T_WRY_JBXX", "bean.databaseTablePk", "WRYBH", "bean.WRYBH", id, "bean.WRYMC", "staged",
				"bean.changeLog", "true", "bean.PCBH", batch, "bean.BGZT", "ZB")).getContentAsString();
		assertEquals("{result:true,bh:'" + id + "'}", answer);
		assertEquals("WRYMC:>staged", jdbc.queryForObject("SELECT GROUP_CONCAT(ZD, ':', IFNULL(BGQ, ''), '>', BGH) FROM T_COMN_BGLS "
				+ "WHERE PCBH = ?", String.class, batch));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYBH = ?", Integer.class, id));

		TComnBglsService.updateChangeDataToReal(batch, null);
		assertEquals("staged", jdbc.queryForObject("SELECT WRYMC FROM T_WRY_JBXX WHERE WRYBH = ?", String.class, id));
		jdbc.update("DELETE FROM T_COMN_BGLS WHERE PCBH = ?", batch);
		jdbc.update("DELETE FROM T_WRY_JBXX WHERE WRYBH = ?", id);
	}

	/** A batch that staged the same field of two rows at the same time writes each row its own value. */
	@Test
	public void j04_twoRowsOfOneBatchAppliedEach() throws Exception {
		String one = unique("V3WRY"), two = unique("V3WRY"), batch = unique("V3PC");
		for (String id : new String[] { one, two }) {
			jdbc.update("INSERT INTO T_COMN_BGLS (XH, BM, ZJ, ZJZ, ZD, BGH, BGSJ, PCBH, SJZT) "
					+ "VALUES (?, 'T_WRY_JBXX', 'WRYBH', ?, 'WRYMC', ?, '2024-01-02 03:04:05', ?, 'UPDATE')", unique("V3XH"), id, "name" + id, batch);
		}
		try {
			TComnBglsService.updateChangeDataToReal(batch, null);
			assertEquals("name" + one, jdbc.queryForObject("SELECT WRYMC FROM T_WRY_JBXX WHERE WRYBH = ?", String.class, one));
			assertEquals("name" + two, jdbc.queryForObject("SELECT WRYMC FROM T_WRY_JBXX WHERE WRYBH = ?", String.class, two));
		} finally {
			jdbc.update("DELETE FROM T_COMN_BGLS WHERE PCBH = ?", batch);
			jdbc.update("DELETE FROM T_WRY_JBXX WHERE WRYBH IN (?, ?)", one, two);
		}
	}

	/** A change of a row on the mobile generated page with the change log and BGZT=ZB is staged in T_COMN_BGLS and answered as saved. */
	@Test
	public void j04_stagedUpdateIsSaved() throws Exception {
		String id = unique("V3WRY"), batch = unique("V3PC");
		jdbc.update("INSERT INTO T_WRY_JBXX(WRYBH,WRYMC) VALUES(?,'before')", id);
		try {
			String answer = struts(post("/platform/mobile/devtools/generator.do", new MockHttpSession(context), "method", "ajaxUpdate",
					"bean.databaseTableName", "T_WRY_JBXX", "bean.databaseTablePk", "WRYBH", "bean.WRYBH", id, "bean.WRYMC", "staged",
					"bean.changeLog", "true", "bean.PCBH", batch, "bean.BGZT", "ZB")).getContentAsString();
			assertEquals("{result:true}", answer);
			assertEquals("WRYMC:before>staged", jdbc.queryForObject("SELECT GROUP_CONCAT(ZD, ':', IFNULL(BGQ, ''), '>', BGH) FROM T_COMN_BGLS "
					+ "WHERE PCBH = ?", String.class, batch));
			assertEquals("before", jdbc.queryForObject("SELECT WRYMC FROM T_WRY_JBXX WHERE WRYBH = ?", String.class, id));
		} finally {
			jdbc.update("DELETE FROM T_COMN_BGLS WHERE PCBH = ?", batch);
			jdbc.update("DELETE FROM T_WRY_JBXX WHERE WRYBH = ?", id);
		}
	}
}
