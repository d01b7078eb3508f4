/*
 * Tests form hook scripts, record history, the older table-based forms, form-started workflows and
 * editable grids by inserting their definition rows directly under keys from unique(). Tests do
 * not clean up themselves: they record definition rows in MADE, and dropTables deletes those and
 * drops the scratch tables after the class. Several tests share form(), which builds a released
 * form over T_TDYF_H and reloads the form cache so the inserted rows are seen. A display post and
 * the save after it share one MockHttpSession, so the token the display puts there can be sent
 * with the save.
 */
package com.fenrito.platform.dynaform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.Globals;
import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.dynamicform.workflow.DynamicFormWorkflow;
import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.dynaform.element.CheckboxElement;
import com.fenrito.platform.dynaform.element.ElementChild;
import com.fenrito.platform.dynaform.entity.DefaultDynaFormProcessor;
import com.fenrito.platform.dynaform.entity.DynaformFactory;
import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormData;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.FormTable;
import com.fenrito.platform.dynaform.form.IForm;
import com.fenrito.platform.dynatable.entity.DynaTable;
import com.fenrito.platform.dynatable.util.DynaTableFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

/** 001 jobs: form hook scripts, record history, old-style forms, form workflows, editable grids. */
public class DynaformHooksJobsTest extends ConfigAjaxTestSupport {

	/**
	 * Request parameter under which Struts looks for the transaction token sent with a save.
	 */
	private static final String TOKEN = "org.apache.struts.taglib.html.TOKEN";

	/** Definition rows to remove after the class: {table, key column, value}. */
	private static final List<String[]> MADE = new ArrayList<String[]>();

	@AfterClass
	public static void dropTables() {
		// Rows go in the order added, and each test lists dependents before what they point to,
		// e.g. layout BDBJ, then definition BDDY, then group BBGL.
		for (String[] m : MADE) {
			exec("DELETE FROM " + m[0] + " WHERE " + m[1] + " = ?", m[2]);
		}
		// Tables are dropped after the definition rows that refer to them are gone.
		for (String t : new String[] { "T_TDYF_H", "T_TDYF_O", "T_TDT_G" }) {
			exec("DROP TABLE IF EXISTS " + t);
		}
	}

	/** A released form over T_TDYF_H with one text element for MC; scripts: init, header and before-save. Returns {version, element, form}. */
	private static String[] form(String init, String header, String beforeSave) {
		// Several tests call form(), hence IF NOT EXISTS; FORM_VERSION_ID, XGR and XGSJ are the
		// columns the history test fills.
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_H (XH VARCHAR(64) NOT NULL, MC VARCHAR(100) COMMENT '名称', FORM_VERSION_ID VARCHAR(64), XGR VARCHAR(64), XGSJ DATETIME, PRIMARY KEY(XH))");
		ActionHelperAuditor.getInstance().setRequestInfo(new MockHttpServletRequest(context));
		FormTable t = FormFactory.getInstance().fetchTable("T_TDYF_H");
		FormColumn mc = t.findByColumnName("MC");
		// f keys the version group, v the definition (group key plus V1), e the element, and s
		// prefixes the three script keys with I, H and B.
		String f = unique("F"), v = f + "V1", e = unique("E"), s = unique("S");
		exec("INSERT INTO T_COMN_ZDYJBXX(JBBH,JBNR,SFYX) VALUES(?,?,'1'),(?,?,'1'),(?,?,'1')", s + "I", init, s + "H", header, s + "B", beforeSave);
		exec("INSERT INTO T_XTGL_DTBD_BBGL(XH,BT,ZXBBH,SFZSBB,SFYX) VALUES(?,'脚本表单',1,?,'1')", f, v);
		// CSHJB, KSJB and BCQZXJB point at the init, header and before-save script rows just
		// inserted.
		exec("INSERT INTO T_XTGL_DTBD_BDDY(XH,BBXH,BDYXH,BBH,BT,SFYX,ZJSCCL,CSHJB,KSJB,BCQZXJB) VALUES(?,?,?,1,'脚本表单','1','generate',?,?,?)",
				v, f, t.getId(), s + "I", s + "H", s + "B");
		// The element is bound to column MC through that column's id.
		exec("INSERT INTO T_XTGL_DTBD_WBKYSB(YSBH,YSMC,ZDXH,WBLX,SFBT) VALUES(?,'名称',?,'DEFAULT','0')", e, mc.getId());
		// The layout row places element e in form v at position 1.
		exec("INSERT INTO T_XTGL_DTBD_BDBJ(XH,BDXH,LX,YSBH1,PXH) VALUES(?,?,'FIRST_TYPE',?,1)", unique("L"), v, e);
		String[][] made = { { "T_XTGL_DTBD_BDBJ", "BDXH", v }, { "T_XTGL_DTBD_WBKYSB", "YSBH", e }, { "T_XTGL_DTBD_BDDY", "XH", v },
				{ "T_XTGL_DTBD_BBGL", "XH", f }, { "T_COMN_ZDYJBXX", "JBBH", s + "I" }, { "T_COMN_ZDYJBXX", "JBBH", s + "H" }, { "T_COMN_ZDYJBXX", "JBBH", s + "B" } };
		MADE.addAll(Arrays.asList(made));
		// Reload makes the cache pick up rows inserted after it was first loaded.
		FormFactory.getInstance().reload();
		// ids[1], the element key, is also the request parameter that carries MC in a save.
		return new String[] { v, e, f };
	}

	/** The form renders its header script and the value its init script set; a save its before-save script vetoes is not written. */
	@Test
	public void formRendersAndRunsItsHookScripts() throws Exception {
		// The init script sets MC to 'init' + 2, giving the asserted value init2; the before-save
		// script throws when MC is 否.
		String[] ids = form("bean.put('MC', 'init' + (1 + 1))", "var dyf02 = 1;", "if (String(item.getEntity().get('MC')) == '否') throw '不可保存'");
		IForm form = FormFactory.getInstance().getForm(ids[0]);
		MockHttpSession session = new MockHttpSession();
		// The display post puts a transaction token into the session for the save below.
		MockHttpServletRequest show = post("/platform/dynaform/basicForm.do", session, "formVersionId", ids[0]);
		ActionHelperAuditor.getInstance().setRequestInfo(show);
		// The init script runs when display data is prepared, before render.
		FormData data = form.processDisplayData(show, null);
		String html = form.render(data, false, null);
		assertTrue(html, html.contains("<script type=\"text/javascript\">var dyf02 = 1;</script>"));
		assertTrue(html, html.contains("value='init2'"));
		String token = (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY);
		// The element key carries 否, so the before-save script throws; no row with that version
		// and value may exist afterwards.
		struts(post("/platform/dynaform/basicForm.do", session, "formVersionId", ids[0], "method", "save", ids[1], "否", TOKEN, token));
		assertNull(row("SELECT XH FROM T_TDYF_H WHERE FORM_VERSION_ID = ? AND MC = '否'", ids[0]));
	}

	/** A checkbox element checks the boxes of its stored codes only, not the box of a code that ends another (1 in 11). */
	@Test
	public void checkboxChecksOnlyItsStoredCodes() throws Exception {
		CheckboxElement element = new CheckboxElement();
		element.setId("CB");
		// "assign" means the child codes are given directly by setChildsList rather than loaded.
		element.setDataSource("assign");
		element.setRowNumber(0);
		// The stored value is split at commas: "11" yields the one code 11, so box 1 stays
		// unchecked, unlike a substring test that finds 1 in 11.
		element.setSeparator(",");
		List<ElementChild> codes = new ArrayList<ElementChild>();
		for (String code : new String[] { "1", "11" }) {
			ElementChild child = new ElementChild();
			child.setElementValue(code);
			child.setDisplayedValue("代码" + code);
			codes.add(child);
		}
		element.setChildsList(codes);
		FormColumn column = new FormColumn();
		column.setName("MC");
		element.setColumn(column);
		FormDataItem item = new FormDataItem();
		item.getEntity().put("MC", "11");
		String html = element.render(item, false, null);
		// The exact attribute text is matched so that the 1 box's own checked state is tested.
		assertTrue(html, html.contains("value='11' field=\"MC\" checked='checked'"));
		assertFalse(html, html.contains("value='1' field=\"MC\" checked='checked'"));
	}

	/** The change history of a record lists the form table's other rows, not the record itself. */
	@Test
	public void historyOfARecordIsListed() throws Exception {
		String[] ids = form("", "", "");
		String a = unique("A"), b = unique("B");
		// Two rows under the same form version, so the history of a includes b.
		exec("INSERT INTO T_TDYF_H(XH,MC,FORM_VERSION_ID,XGR,XGSJ) VALUES(?,'甲',?,'admin',NOW()),(?,'乙',?,'admin',NOW())", a, ids[0], b, ids[0]);
		// 1000 rows per page keeps both records on page 1.
		String list = ajax("com.fenrito.platform.dynaform.service.FormService", "queryHistoryList", "formVersionId", ids[0], "pkValue", a,
				"page", "1", "rows", "1000");
		assertTrue(list, list.contains(b));
		assertFalse(list, list.contains(a));
	}

	/** An old-style form inserts a row with a generated key by method=insert; the same page token again is refused. */
	@Test
	public void oldStyleFormInsertsByMethod() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_O (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), CJR VARCHAR(64), CJSJ DATETIME, XGR VARCHAR(64), XGSJ DATETIME, ORGID VARCHAR(64), PRIMARY KEY(XH))");
		String yhb = unique("Y"), c1 = unique("C"), c2 = unique("C"), d = unique("D"), z1 = unique("Z"), z2 = unique("Z");
		// The older form is defined by a table row, its two column rows c1 and c2, form d, and
		// field rows z1 and z2 pointing at c1 and c2.
		exec("INSERT INTO T_XTGL_DTBD_YHB(XH,BM,BT,ZJ,PXH) VALUES(?,'T_TDYF_O','旧表','XH',1)", yhb);
		exec("INSERT INTO T_XTGL_DTBD_YHBZD(XH,YHBXH,ZDM,ZDLX,ZDBT,PXH) VALUES(?,?,'XH','String','序号',1),(?,?,'MC','String','名称',2)", c1, yhb, c2, yhb);
		exec("INSERT INTO T_XTGL_DTBD(XH,YHBXH,BT,SFYX,PXH,ZJSCCL) VALUES(?,?,'旧版表单','1',1,'generate')", d, yhb);
		exec("INSERT INTO T_XTGL_DTBD_BDZD(XH,BDXH,ZDXH,BT,PXH) VALUES(?,?,?,'序号',1),(?,?,?,'名称',2)", z1, d, c1, z2, d, c2);
		MADE.addAll(Arrays.asList(new String[][] { { "T_XTGL_DTBD_BDZD", "BDXH", d }, { "T_XTGL_DTBD", "XH", d }, { "T_XTGL_DTBD_YHBZD", "YHBXH", yhb },
				{ "T_XTGL_DTBD_YHB", "XH", yhb } }));
		DefaultDynaFormProcessor processor = new DefaultDynaFormProcessor();
		MockHttpSession session = new MockHttpSession();
		// method=init is the display; it puts the transaction token into the session.
		MockHttpServletRequest init = post("/x", session, "method", "init");
		ActionHelperAuditor.getInstance().setRequestInfo(init);
		processor.centerProcessor(DynaformFactory.getInstance().getForm(d), init);
		String token = (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY), name = unique("名");
		// The field keys z1 and z2 are the parameter names; an empty XH lets the form generate a
		// key.
		MockHttpServletRequest insert = post("/x", session, "method", "insert", z1, "", z2, name, TOKEN, token);
		ActionHelperAuditor.getInstance().setRequestInfo(insert);
		// centerProcessor returns the saved record, whose MC is read back.
		assertEquals(name, processor.centerProcessor(DynaformFactory.getInstance().getForm(d), insert).get("MC"));
		// The token already used is sent again, so the insert is refused with ACTION_ERROR and
		// nothing is written.
		MockHttpServletRequest again = post("/x", session, "method", "insert", z1, "", z2, name + "2", TOKEN, token);
		ActionHelperAuditor.getInstance().setRequestInfo(again);
		processor.centerProcessor(DynaformFactory.getInstance().getForm(d), again);
		assertEquals("重复更新", again.getAttribute("ACTION_ERROR"));
		assertNull(row("SELECT XH FROM T_TDYF_O WHERE MC = ?", name + "2"));
	}

	/** A grid shows the row its condition's named parameter selects and adds a field from its view; without the parameter it is refused. */
	@Test
	public void editableGridShowsAndDesignsFields() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDT_G (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), PRIMARY KEY(XH))");
		// Earlier runs may leave rows behind, so the table is emptied before the two known rows go
		// in.
		exec("DELETE FROM T_TDT_G");
		exec("INSERT INTO T_TDT_G VALUES('1','甲'),('2','乙')");
		String dx = unique("DX"), z1 = unique("Z"), z2 = unique("Z"), g = unique("G");
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDX(XH,BSTMC,BT,LX,SFYX,PXH) VALUES(?,'T_TDT_G','表格对象','TABLE','1',1)", dx);
		exec("INSERT INTO T_ADMIN_XTGL_CXDXZD(ZDXH,DXXH,ZDMC,ZDBT,SJLX,PXH,XRQ,DQFS) VALUES(?,?,'XH','序号','String',1,'00001','LEFT'),(?,?,'MC','名称','String',2,'00001','LEFT')",
				z1, dx, z2, dx);
		// The grid's condition XH = #XH# takes its value from the request parameter XH; the grid
		// starts with only the MC field.
		exec("INSERT INTO T_ADMIN_XTGL_DTBGDY(XH,DXXH,BT,SFYX,PXH,CXTJ) VALUES(?,?,'演示表格','1',1,'XH = #XH#')", g, dx);
		exec("INSERT INTO T_ADMIN_XTGL_BGZD(XH,DYXH,ZDXH,XRQ,PXH) VALUES(?,?,?,'00001',1)", unique("B"), g, z2);
		MADE.addAll(Arrays.asList(new String[][] { { "T_ADMIN_XTGL_BGZD", "DYXH", g }, { "T_ADMIN_XTGL_DTBGDY", "XH", g }, { "T_ADMIN_XTGL_CXDXZD", "DXXH", dx },
				{ "T_ADMIN_XTGL_DTCXDX", "XH", dx } }));
		DynaTable grid = DynaTableFactory.getInstance().getDynaTable(g);
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		// With XH = 2 the condition selects the row 乙 only.
		request.addParameter("XH", "2");
		String html = grid.renderJspFields(request);
		assertTrue(html, html.contains("乙") && !html.contains("甲"));
		// Adding XH from the query object returns 1 and leaves two field rows for the grid.
		assertEquals(1, grid.doAddField(z1));
		assertEquals("2", row("SELECT COUNT(*) N FROM T_ADMIN_XTGL_BGZD WHERE DYXH = ?", g).get("N").toString());
		boolean refused = false;
		try {
			// Without the XH parameter the condition cannot be filled and rendering throws.
			grid.renderJspFields(new MockHttpServletRequest(context));
		} catch (RuntimeException ex) {
			refused = true;
		}
		assertTrue(refused);
	}

	/** Copies HJJC's {@code table} rows ({@code where}) under new keys ({@code set}) through one connection. */
	private static void copy(Connection c, String table, String where, String set) throws Exception {
		// MySQL temporary tables are visible only to the connection that made them, so all four
		// statements must share c.
		try (Statement st = c.createStatement()) {
			st.execute("CREATE TEMPORARY TABLE TMP_DYF AS SELECT * FROM " + table + " WHERE " + where);
			st.execute("UPDATE TMP_DYF SET " + set);
			// SELECT * matches because TMP_DYF was created from the same table, with the same
			// column order.
			st.execute("INSERT INTO " + table + " SELECT * FROM TMP_DYF");
			// The temporary table is dropped so the next copy can create it under the same name.
			st.execute("DROP TEMPORARY TABLE TMP_DYF");
		}
	}

	/**
	 * A form saved with "save and start workflow" starts a copy of the sample flow HJJC whose business class is
	 * DynamicFormWorkflow and whose content is the form; the loaded flow builds its business (unit name) from the form row
	 * through T_WORKFLOW_YWZDGX, and the task's form, opened from the task page's 任务详情, shows that row.
	 */
	@Test
	public void formStartsADynamicFormWorkflow() throws Exception {
		String[] ids = form("", "", "");
		String lc = unique("DF"), gx = unique("GX"), name = unique("单位");
		FormTable t = FormFactory.getInstance().fetchTable("T_TDYF_H");
		try (Connection c = new JdbcDAO().getConnection()) {
			// The copied flow stores its business in T_TDYF_H, uses FORM for its start and content
			// pages and names DynamicFormWorkflow as its class.
			copy(c, "T_WORKFLOW_YWLCDY", "LCBH = 'HJJC'", "LCBH = '" + lc + "', YWXXSTMC = 'T_TDYF_H', QDYMLX = 'FORM', YWNRYMLX = 'FORM', LCSXL = '"
					+ DynamicFormWorkflow.class.getName() + "'");
			// Step keys get the flow key as a prefix, e.g. HJJC_02 becomes lc + HJJC_02, so they
			// do not clash with the sample flow.
			copy(c, "T_WORKFLOW_LCBZDY", "LCBH = 'HJJC'", "BZBH = CONCAT('" + lc + "', BZBH), LCBH = '" + lc + "'");
			copy(c, "T_WORKFLOW_QDQX", "LCBH = 'HJJC'", "BH = CONCAT('" + lc + "', BH), LCBH = '" + lc + "'");
			// The sample's transitions are those with keys like HJJC_GX_, and all three keys get
			// the same prefix.
			copy(c, "T_WORKFLOW_BZYFBZGX", "BH LIKE 'HJJC_GX_%'", "BH = CONCAT('" + lc + "', BH), BZBH = CONCAT('" + lc + "', BZBH), FBZBH = CONCAT('" + lc + "', FBZBH)");
		}
		MADE.addAll(Arrays.asList(new String[][] { { "T_WORKFLOW_YWZDGX", "LCBH", lc }, { "T_WORKFLOW_LCBDGXZB", "GXXH", gx }, { "T_WORKFLOW_LCBDGX", "XH", gx },
				{ "T_WORKFLOW_BZYFBZGX", "BZBH", lc + "HJJC_02" }, { "T_WORKFLOW_BZYFBZGX", "BZBH", lc + "HJJC_03" }, { "T_WORKFLOW_LCBZDY", "LCBH", lc }, { "T_WORKFLOW_QDQX", "LCBH", lc },
				{ "T_WORKFLOW_YWLCDY", "LCBH", lc } }));
		// Binds the flow start of lc to form f, ids[2].
		exec("INSERT INTO T_WORKFLOW_LCBDGX(XH,LX,GLBH,BDXH) VALUES(?,'WORKFLOW_START',?,?)", gx, lc, ids[2]);
		// Maps form column XH to flow field businessId and MC to dwmc.
		exec("INSERT INTO T_WORKFLOW_LCBDGXZB(XH,GXXH,ZDXH,DYLCZD) VALUES(?,?,?,'businessId'),(?,?,?,'dwmc')", gx + "1", gx, t.findByColumnName("XH").getId(),
				gx + "2", gx, t.findByColumnName("MC").getId());
		// The expressions ${biz.XH} and ${biz.MC} fill businessId and dwmc from the saved form
		// row.
		exec("INSERT INTO T_WORKFLOW_YWZDGX(BH,LCBH,LCZD,YWBDS) VALUES(?,?,'businessId','${biz.XH}'),(?,?,'dwmc','${biz.MC}')", gx + "1", lc, gx + "2", lc);
		JDBCUsersCache.getInstance().loadUserWorkflow(); // the start rights, as the flow configuration reloads them
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest show = post("/platform/dynaform/basicForm.do", session, "formVersionId", ids[0]);
		ActionHelperAuditor.getInstance().setRequestInfo(show);
		// Preparing display data, as in the hook test, comes before the save that reads the token.
		FormFactory.getInstance().getForm(ids[0]).processDisplayData(show, null);
		// LCBH picks the flow to start; ids[1] carries the unit name into MC.
		MockHttpServletRequest start = post("/platform/dynaform/basicForm.do", session, "formVersionId", ids[0], "method", "saveAndStartWorkflow",
				"LCBH", lc, ids[1], name, TOKEN, (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		struts(start);
		// The save leaves the current step key in request attribute BZBH; its row in DQBZ gives
		// the flow instance key.
		String workflowId = (String) row("SELECT LCSLBH FROM T_WORKFLOW_DQBZ WHERE BZBH = ?", start.getAttribute("BZBH")).get("LCSLBH");
		MADE.addAll(Arrays.asList(new String[][] { { "T_WORKFLOW_DQBZ", "LCSLBH", workflowId }, { "T_WORKFLOW_GZLCSL", "BH", workflowId },
				{ "T_WORKFLOW_GZLCFQJL", "LCLXBH", lc } }));
		// The loaded flow must be built as the class named in LCSXL.
		IWorkflow workflow = WorkflowFactory.getWorkflowManager().loadWorkflow(null, workflowId);
		assertTrue(workflow instanceof DynamicFormWorkflow);
		assertEquals(name, ((WorkflowBusiness) workflow.getBusiness()).getDwmc());
		MockHttpSession admin = WebXml.login("admin", "Admin@123");
		String task = WebXml.page(admin, "/pages/platform/dynaform/exec/basicForm.jsp", "BZBH", (String) start.getAttribute("BZBH"), "formId", ids[2]);
		// Takes the argument of btnHome's reDirectUrl: for reDirectUrl('/a/b.do?x=1') the group is
		// /a/b.do?x=1.
		Matcher home = Pattern.compile("id=\"btnHome\".*reDirectUrl\\('([^']*)'\\)").matcher(task);
		assertTrue(task, home.find());
		String content = WebXml.page(admin, home.group(1));
		// escapeHtml turns the non-ASCII characters of the name into numeric entities, the form
		// expected in the page's value attribute.
		assertTrue(content, content.contains("value='" + StringEscapeUtils.escapeHtml(name) + "'"));
	}
}
