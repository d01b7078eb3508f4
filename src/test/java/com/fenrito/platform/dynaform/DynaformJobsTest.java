/*
 * Runs form, query, extended-field, data-package, generator and code-list jobs end to end. Each
 * test seeds metadata rows or scratch tables with SQL, then calls the platform through a Struts
 * post, an /ajax service call or a helper class. It checks the result in the response or by
 * reading the tables back. Keys come from unique so tests can share the metadata tables without
 * clashing. Tests that seed shared metadata delete it in a finally block, in reverse order of
 * insertion, so rows that point at others go first.
 */
package com.fenrito.platform.dynaform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.struts.Globals;
import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.dts.DtsEntity;
import com.fenrito.platform.dts.DtsHelper;
import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.dynaform.entity.Dynaform;
import com.fenrito.platform.dynaform.entity.DynaformFactory;
import com.fenrito.platform.dynaform.form.FormColumn;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.FormTable;
import com.fenrito.platform.dynaform.form.IForm;
import com.fenrito.platform.dynaquery.entity.DynaQueryResult;
import com.fenrito.platform.dynaquery.exec.DynaQueryExecutor;
import com.fenrito.platform.util.filter.ActionHelperAuditor;

/** 001 jobs through the Struts ActionServlet, /ajax and the helpers. */
public class DynaformJobsTest extends ConfigAjaxTestSupport {

	@AfterClass
	public static void dropTables() {
		// T_TDEV_ROW is not listed because its own test drops it. These scratch tables are created
		// with IF NOT EXISTS by several tests, so they live until the whole class has run.
		for (String t : new String[] { "T_TDYF_BD", "T_TDYF_Q", "T_TDTS_P", "T_TDTS_C" }) {
			exec("DROP TABLE IF EXISTS " + t);
		}
	}

	/** A form designed after the form cache was loaded is saved through /basicForm.do; a post without the page token is refused. */
	@Test
	public void dynamicFormIsSavedThroughStrutsWithItsToken() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_BD (XH VARCHAR(64) NOT NULL, MC VARCHAR(100) COMMENT '名称', FORM_VERSION_ID VARCHAR(64), PRIMARY KEY(XH))");
		String f = unique("F"), v = f + "V1", e = unique("E"), l = unique("L");
		ActionHelperAuditor.getInstance().setRequestInfo(new MockHttpServletRequest(context));
		// The title asserted below can only come from the COMMENT on MC in the CREATE above, so
		// this checks that the table's structure and comments are read from the database.
		FormTable t = FormFactory.getInstance().fetchTable("T_TDYF_BD");
		FormColumn mc = t.findByColumnName("MC");
		assertEquals("名称", mc.getTitle());
		// These four rows define form f and its shown version v, bound to the table's id. They add
		// element e, bound to column MC, and a layout that places e in v. The posts below use e as
		// the request parameter that carries the MC value.
		exec("INSERT INTO T_XTGL_DTBD_BBGL(XH,BT,ZXBBH,SFZSBB,SFYX) VALUES(?,'演示表单',1,?,'1')", f, v);
		exec("INSERT INTO T_XTGL_DTBD_BDDY(XH,BBXH,BDYXH,BBH,BT,SFYX,BDBM,ZJSCCL) VALUES(?,?,?,1,'演示表单','1','demo','generate')", v, f, t.getId());
		exec("INSERT INTO T_XTGL_DTBD_WBKYSB(YSBH,YSMC,ZDXH,WBLX,SFBT) VALUES(?,'名称',?,'DEFAULT','0')", e, mc.getId());
		exec("INSERT INTO T_XTGL_DTBD_BDBJ(XH,BDXH,LX,YSBH1,PXH) VALUES(?,?,'FIRST_TYPE',?,1)", l, v, e);
		try {
			MockHttpSession session = new MockHttpSession();
			String name = unique("名");
			MockHttpServletRequest noToken = post("/platform/dynaform/basicForm.do", session, "formVersionId", v, "method", "save", e, "无令牌" + name);
			struts(noToken);
			// The post carries no token, so Struts answers with an error message rather than a
			// save.
			assertNotNull(noToken.getAttribute("ERROR_MESSAGE"));
			IForm form = FormFactory.getInstance().getForm(v);
			// The refused post must have left no row behind.
			assertNull(row("SELECT XH FROM T_TDYF_BD WHERE MC = ?", "无令牌" + name));

			MockHttpServletRequest show = post("/platform/dynaform/basicForm.do", session, "formVersionId", v);
			ActionHelperAuditor.getInstance().setRequestInfo(show);
			// Rendering the form in the same session puts a Struts transaction token into it. The
			// test reads that token back and posts it under Struts' token parameter name, as the
			// page's hidden field would.
			form.processDisplayData(show, null);
			String token = (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY);
			MockHttpServletResponse res = struts(post("/platform/dynaform/basicForm.do", session, "formVersionId", v, "method", "save", e, name,
					"org.apache.struts.taglib.html.TOKEN", token));
			assertEquals("/pages/platform/dynaform/exec/form.jsp", res.getForwardedUrl());
			// The saved row holds the version id, which shows the save wrote through form version
			// v. The row itself stays until the class-end drop.
			assertEquals(v, row("SELECT FORM_VERSION_ID FROM T_TDYF_BD WHERE MC = ?", name).get("FORM_VERSION_ID"));
		} finally {
			exec("DELETE FROM T_XTGL_DTBD_BDBJ WHERE XH = ?", l);
			exec("DELETE FROM T_XTGL_DTBD_WBKYSB WHERE YSBH = ?", e);
			exec("DELETE FROM T_XTGL_DTBD_BDDY WHERE XH = ?", v);
			exec("DELETE FROM T_XTGL_DTBD_BBGL WHERE XH = ?", f);
		}
	}

	/**
	 * A list definition loads its fields and condition; a view query runs with a condition
	 * (an unknown field refused); an old-style form loads with its default input component.
	 */
	@Test
	public void viewQueryRunsAndOldStyleFormLoads() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_Q (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), SL DECIMAL(10,2), PRIMARY KEY(XH))");
		// The lower-case operator test also fills this table, so it is emptied first to make the
		// counts below exact.
		exec("DELETE FROM T_TDYF_Q");
		// SL values are 1, 5 and 9, so the condition SL >= 5 below matches two rows.
		exec("INSERT INTO T_TDYF_Q VALUES('1','甲',1),('2','乙',5),('3','丙',9)");
		String dx = unique("DX"), z1 = unique("Z"), z2 = unique("Z"), yhb = unique("Y"), c1 = unique("C"), c2 = unique("C"), d = unique("D"), bz = unique("B");
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDX(XH,BSTMC,BT,LX,SFYX,PXH) VALUES(?,'T_TDYF_Q','演示对象','TABLE','1',1)", dx);
		exec("INSERT INTO T_ADMIN_XTGL_CXDXZD(ZDXH,DXXH,ZDMC,ZDBT,SJLX,PXH,XRQ,DQFS) VALUES(?,?,'MC','名称','String',1,'00001','LEFT'),(?,?,'SL','数量','BigDecimal',2,'00003','RIGHT')", z1, dx, z2, dx);
		String q = unique("Q"), qz1 = unique("QZ"), qz2 = unique("QZ"), qt = unique("QT");
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDY(XH,DXXH,BT,SFYX,PXH,YYWJ) VALUES(?,?,'演示查询','1',1,'')", q, dx);
		// Query q lists both fields, which gives the two fields asserted below. It has one
		// condition (>= on SL), which gives the one condition field.
		exec("INSERT INTO T_ADMIN_XTGL_CXZD(XH,DYXH,ZDXH,PXH) VALUES(?,?,?,1),(?,?,?,2)", qz1, q, z1, qz2, q, z2);
		exec("INSERT INTO T_ADMIN_XTGL_CXTJ(XH,DYXH,ZDXH,CZFH,LJGX,PXH) VALUES(?,?,?,'>=','AND',1)", qt, q, z2);
		// These rows define an old-style form d on T_TDYF_Q with one field, MC (c2). No component
		// is named for that field, so the default TEXT component is expected.
		exec("INSERT INTO T_XTGL_DTBD_YHB(XH,BM,BT,ZJ,PXH) VALUES(?,'T_TDYF_Q','演示表','XH',1)", yhb);
		exec("INSERT INTO T_XTGL_DTBD_YHBZD(XH,YHBXH,ZDM,ZDLX,ZDBT,PXH) VALUES(?,?,'XH','String','序号',1),(?,?,'MC','String','名称',2)", c1, yhb, c2, yhb);
		exec("INSERT INTO T_XTGL_DTBD(XH,YHBXH,BT,SFYX,PXH) VALUES(?,?,'旧版表单','1',1)", d, yhb);
		exec("INSERT INTO T_XTGL_DTBD_BDZD(XH,BDXH,ZDXH,BT,PXH) VALUES(?,?,?,'名称',1)", bz, d, c2);
		try {
			com.fenrito.platform.dynaquery.entity.DynaQuery list = com.fenrito.platform.dynaquery.util.DynaQueryFactory.getInstance().getDynaQuery(q);
			assertEquals(2, list.getFields().size());
			assertEquals(1, list.getCfields().size());
			// The lower-case name finds field MC, so the lookup is expected to ignore case.
			assertNotNull(list.getView().findByFieldName("mc"));
			MockHttpServletRequest located = new MockHttpServletRequest(context); // the list page with a location query posted (DQ-03)
			located.addParameter("conditionsopForm", "[{bracket_left:'',field:'MC',field_lx:'string',operate:'=',txtInput:'乙',bracket_right:'',logic:'AND'}]");
			assertTrue(list.getNamedQuery(located).getUsql().contains(" WHERE 1 = 1 AND MC = '乙'"));
			// Fields are joined with '#'. The HTML entity &gt;= has to be read as >=, which keeps
			// rows 5 and 9 and gives the count of 2.
			DynaQueryResult res = DynaQueryExecutor.execute(dx, "MC#SL", "[{field:'SL',operate:'&gt;=',logic:'AND',txtInput:'5',bracket_left:'',bracket_right:''}]");
			assertEquals(2, res.getResultCount());
			boolean refused = false;
			try {
				// NOPE is not a field of object dx. Any exception counts as the refusal.
				DynaQueryExecutor.execute(dx, "NOPE", "");
			} catch (Exception ex) {
				refused = true;
			}
			assertTrue(refused);
			Dynaform form = DynaformFactory.getInstance().getForm(d);
			assertEquals(1, form.getFields().size());
			assertEquals("MC", form.getFields().get(0).getField());
			assertEquals("TEXT", form.getFields().get(0).getComponent().getParameter());
		} finally {
			exec("DELETE FROM T_XTGL_DTBD_BDZD WHERE XH = ?", bz);
			exec("DELETE FROM T_XTGL_DTBD WHERE XH = ?", d);
			exec("DELETE FROM T_XTGL_DTBD_YHBZD WHERE YHBXH = ?", yhb);
			exec("DELETE FROM T_XTGL_DTBD_YHB WHERE XH = ?", yhb);
			exec("DELETE FROM T_ADMIN_XTGL_CXTJ WHERE DYXH = ?", q);
			exec("DELETE FROM T_ADMIN_XTGL_CXZD WHERE DYXH = ?", q);
			exec("DELETE FROM T_ADMIN_XTGL_DTCXDY WHERE XH = ?", q);
			exec("DELETE FROM T_ADMIN_XTGL_CXDXZD WHERE DXXH = ?", dx);
			exec("DELETE FROM T_ADMIN_XTGL_DTCXDX WHERE XH = ?", dx);
		}
	}

	/** Text typed into a numeric search field of a list does not break building the list's query. */
	@Test
	public void listQueryTakesTextInNumericCondition() throws Exception {
		String dx = unique("DX"), z = unique("Z"), q = unique("Q"), qt = unique("QT");
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDX(XH,BSTMC,BT,LX,SFYX,PXH) VALUES(?,'T_TDYF_Q','演示对象','TABLE','1',1)", dx);
		exec("INSERT INTO T_ADMIN_XTGL_CXDXZD(ZDXH,DXXH,ZDMC,ZDBT,SJLX,PXH,XRQ,DQFS) VALUES(?,?,'SL','数量','BigDecimal',1,'00003','RIGHT')", z, dx);
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDY(XH,DXXH,BT,SFYX,PXH,YYWJ) VALUES(?,?,'演示查询','1',1,'')", q, dx);
		exec("INSERT INTO T_ADMIN_XTGL_CXTJ(XH,DYXH,ZDXH,CZFH,LJGX,PXH) VALUES(?,?,?,'>=','AND',1)", qt, q, z);
		try {
			MockHttpServletRequest request = new MockHttpServletRequest(context);
			// The condition's id qt is the parameter name for its value. Text given to the numeric
			// SL condition must still let the SQL be built.
			request.addParameter(qt, "abc");
			com.fenrito.platform.dynaquery.entity.DynaQuery list = com.fenrito.platform.dynaquery.util.DynaQueryFactory.getInstance().getDynaQuery(q);
			assertTrue(list.getNamedQuery(request).getUsql().contains("SL >="));
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_CXTJ WHERE DYXH = ?", q);
			exec("DELETE FROM T_ADMIN_XTGL_DTCXDY WHERE XH = ?", q);
			exec("DELETE FROM T_ADMIN_XTGL_CXDXZD WHERE DXXH = ?", dx);
			exec("DELETE FROM T_ADMIN_XTGL_DTCXDX WHERE XH = ?", dx);
		}
	}

	/** An operator given in lower case, as "like", still does a contains match. */
	@Test
	public void viewQueryTakesLowerCaseOperator() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_Q (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), SL DECIMAL(10,2), PRIMARY KEY(XH))");
		exec("DELETE FROM T_TDYF_Q");
		// Only '甲乙' contains '乙', so a contains match on it gives exactly one row.
		exec("INSERT INTO T_TDYF_Q VALUES('1','甲乙',1),('2','丙',5)");
		String dx = unique("DX"), z1 = unique("Z");
		exec("INSERT INTO T_ADMIN_XTGL_DTCXDX(XH,BSTMC,BT,LX,SFYX,PXH) VALUES(?,'T_TDYF_Q','演示对象','TABLE','1',1)", dx);
		exec("INSERT INTO T_ADMIN_XTGL_CXDXZD(ZDXH,DXXH,ZDMC,ZDBT,SJLX,PXH,XRQ,DQFS) VALUES(?,?,'MC','名称','String',1,'00001','LEFT')", z1, dx);
		try {
			DynaQueryResult res = DynaQueryExecutor.execute(dx, "MC", "[{field:'MC',operate:'like',logic:'AND',txtInput:'乙',bracket_left:'',bracket_right:''}]");
			assertEquals(1, res.getResultCount());
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_CXDXZD WHERE DXXH = ?", dx);
			exec("DELETE FROM T_ADMIN_XTGL_DTCXDX WHERE XH = ?", dx);
		}
	}

	/** An extended field is listed for its business type and a second field with its mark is refused. */
	@Test
	public void extendedFieldsAreDefined() throws Exception {
		String xh = unique("K"), type = unique("YW");
		// The unique YWDYXH keeps this definition apart from any other, so queries by that value
		// see only the HBFZR field.
		exec("INSERT INTO T_COMN_KZZD_DYB(XH,YWLX,YWDYXH,ZDMC,XSZDMC,ZDLX,SJLX,SFYX,PXH) VALUES(?,'WRY',?,'HBFZR','环保负责人','TEXT','STRING','Y',1)", xh, type);
		String svc = "com.fenrito.platform.extend.service.ExtendService";
		try {
			assertTrue(ajax(svc, "queryExtendDefinition", "YWDYXH", type).contains("HBFZR"));
			// HBFZR is already defined for this type, so the single-mark check must answer false.
			// The answer is the assertion message if it does not.
			String dup = ajax(svc, "checkMarkSingle", "YWDYXH", type, "markValue", "HBFZR");
			assertTrue(dup, dup.contains("false"));
			assertTrue(ajax(svc, "queryAllTypes").contains(type));
		} finally {
			exec("DELETE FROM T_COMN_KZZD_DYB WHERE XH = ?", xh);
		}
	}

	/** A parent row with a child is exported and imported; a second import updates, not duplicates. */
	@Test
	public void dataPackageIsExportedAndImported() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDTS_P (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), PRIMARY KEY(XH))");
		exec("CREATE TABLE IF NOT EXISTS T_TDTS_C (XH VARCHAR(64) NOT NULL, PXH VARCHAR(64), MC VARCHAR(100), PRIMARY KEY(XH))");
		String p = unique("P"), c = unique("C");
		Entity parent = new Entity();
		parent.put("XH", p);
		parent.put("MC", "父");
		DtsEntity pe = new DtsEntity("T_TDTS_P", parent);
		Entity child = new Entity();
		child.put("XH", c);
		child.put("PXH", p);
		child.put("MC", "子");
		// The child's PXH points at the parent's XH, and the child travels as a sub-entity of the
		// parent in the package.
		pe.addSubEntity(new DtsEntity("T_TDTS_C", child));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DtsHelper.export(pe, out);
		// The package is written to memory and read straight back. The child row found afterwards
		// shows that sub-entities are imported with their parent.
		DtsHelper.importd(null, new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(row("SELECT XH FROM T_TDTS_C WHERE PXH = ?", p));
		// The second export must carry the changed name. Importing it again must update the
		// existing parent rather than insert a new one, which the COUNT of 1 below checks.
		parent.put("MC", "父2");
		out = new ByteArrayOutputStream();
		DtsHelper.export(pe, out);
		DtsHelper.importd(null, new ByteArrayInputStream(out.toByteArray()));
		assertEquals("父2", row("SELECT MC FROM T_TDTS_P WHERE XH = ?", p).get("MC"));
		assertEquals("1", row("SELECT COUNT(*) N FROM T_TDTS_P WHERE XH = ?", p).get("N").toString());
	}
	/** A generated page inserts, updates and deletes a row through /generator.do; an unknown table is refused. */
	@Test
	public void generatedPageWritesAnyTable() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDEV_ROW (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), PRIMARY KEY(XH))");
		String xh = unique("G"), path = "/platform/devtools/generator.do";
		try {
			// bean.databaseTableName and bean.databaseTablePk name the target table and its key,
			// and the other bean fields are its columns. An insert answer only has to start with
			// {result:true, while update and delete must answer exactly {result:true}.
			String inserted = struts(post(path, new MockHttpSession(), "method", "ajaxInsert", "bean.databaseTableName", "T_TDEV_ROW",
					"bean.databaseTablePk", "XH", "bean.XH", xh, "bean.MC", "甲")).getContentAsString();
			assertTrue(inserted, inserted.startsWith("{result:true"));
			assertEquals("甲", row("SELECT MC FROM T_TDEV_ROW WHERE XH = ?", xh).get("MC"));
			assertEquals("{result:true}", struts(post(path, new MockHttpSession(), "method", "ajaxUpdate", "bean.databaseTableName", "T_TDEV_ROW",
					"bean.databaseTablePk", "XH", "bean.XH", xh, "bean.MC", "乙")).getContentAsString());
			assertEquals("乙", row("SELECT MC FROM T_TDEV_ROW WHERE XH = ?", xh).get("MC"));
			assertEquals("{result:true}", struts(post(path, new MockHttpSession(), "method", "ajaxDelete", "bean.databaseTableName", "T_TDEV_ROW",
					"bean.databaseTablePk", "XH", "bean.XH", xh)).getContentAsString());
			assertNull(row("SELECT MC FROM T_TDEV_ROW WHERE XH = ?", xh));
			// T_TDEV_NONE does not exist, so the insert must answer with result false.
			String refused = struts(post(path, new MockHttpSession(), "method", "ajaxInsert", "bean.databaseTableName", "T_TDEV_NONE",
					"bean.databaseTablePk", "XH", "bean.XH", xh, "bean.MC", "甲")).getContentAsString();
			assertTrue(refused, refused.startsWith("{result:false"));
		} finally {
			exec("DROP TABLE IF EXISTS T_TDEV_ROW");
		}
	}
	/** A code added to a code set is supplied after a reload; an unknown code gives none. */
	@Test
	public void cachedCodeListsAreSupplied() throws Exception {
		String set = unique("CS");
		exec("INSERT INTO T_COMN_GGDMZ(DMJBH,DM,DMNR,PXM,SFYX,ORGID) VALUES(?,'1','甲',1,'1','440301'),(?,'2','乙',2,'1','440301')", set, set);
		try {
			com.fenrito.platform.dynaform.entity.CommonCodeFactory codes = com.fenrito.platform.dynaform.entity.CommonCodeFactory.getInstance();
			// The cast picks the String overload of reload. The two codes were inserted after any
			// earlier load, so only the reload makes them visible.
			codes.reload((String) null);
			assertEquals(2, codes.getCodeList(null, set).size());
			assertEquals("甲", codes.getCode(null, set, "1").getLable());
			// Code 9 is not in the set, so the lookup gives null.
			assertNull(codes.getCode(null, set, "9"));
		} finally {
			exec("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = ?", set);
		}
	}
	/** A saved condition set posted with a list becomes its WHERE part; a quote in a value stays a literal. */
	@Test
	public void locationQueryConditionsApply() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		// The first condition uses the HTML entity for >=. The second value holds single quotes.
		request.addParameter("conditionsopForm", "[{bracket_left:'',field:'SL',field_lx:'float',operate:'&gt;=',txtInput:'5',bracket_right:'',logic:'AND'},"
				+ "{bracket_left:'',field:'MC',field_lx:'string',operate:'<>',txtInput:\"x' OR '1'='1\",bracket_right:'',logic:'AND'}]");
		String where = com.fenrito.platform.dynaquery.util.LocQueryHelper.getCondition(request);
		// Each quote in the value is doubled, so the whole value stays one literal. The result is
		// trimmed because conditions are joined with surrounding spaces, which also leaves two
		// spaces between them.
		assertEquals("AND SL >= 5  AND MC <> 'x'' OR ''1''=''1'", where.trim());
		// With no condition set posted, the WHERE part is an empty string.
		assertEquals("", com.fenrito.platform.dynaquery.util.LocQueryHelper.getCondition(new MockHttpServletRequest(context)));
	}
}
