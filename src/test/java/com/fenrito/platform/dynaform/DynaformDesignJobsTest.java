/*
 * Tests form design, Word print templates, extended fields and the page generator end to end
 * against the database, with MySQL named through INFORMATION_SCHEMA and DATABASE(). Each test
 * creates its own scratch table and inserts definition rows under keys from unique(). It then
 * drives JSP tags, Struts posts or service classes, and checks database rows or the response
 * bytes. Four of the six tests delete their definition rows in a finally block. The scratch tables
 * are created with IF NOT EXISTS, persist between tests and are dropped once by dropTables. Posts
 * share a MockHttpSession, so the transaction token one post puts there can be sent with the next.
 */
package com.fenrito.platform.dynaform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.struts.Globals;
import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.devtools.GeneratorCodeManager;
import com.fenrito.platform.devtools.GeneratorHandler;
import com.fenrito.platform.devtools.bean.ModelTable;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.dynaform.form.FormTable;
import com.fenrito.platform.dynaform.service.PrintService;
import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.extend.domain.ExtendedFieldTag;
import com.fenrito.platform.extend.manager.IExtendManager;
import com.fenrito.platform.extend.service.ExtendProcesser;
import com.fenrito.platform.print.service.PrintUtil;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.jobs.FormPage;
import com.fenrito.platform.util.jobs.UtilLayerJobsTest;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.struts.FormConfigTag;
import com.fenrito.platform.util.struts.KeyGenerateTag;

/** 001 jobs: form design, Word print templates, extended fields, code generator. */
public class DynaformDesignJobsTest extends ConfigAjaxTestSupport {

	/**
	 * Request parameter under which Struts looks for the transaction token; posts send the value
	 * the session holds under Globals.TRANSACTION_TOKEN_KEY, so a save counts as a fresh
	 * submission.
	 */
	private static final String TOKEN = "org.apache.struts.taglib.html.TOKEN";

	@AfterClass
	public static void dropTables() {
		// The tests create these tables only if missing and never drop them, so they go here; IF
		// EXISTS keeps this from failing when a test stopped before creating its table.
		for (String t : new String[] { "T_TDYF_P", "T_TDEV_G", "T_TDEV_Q", "T_TDYF_R" }) {
			exec("DROP TABLE IF EXISTS " + t);
		}
	}

	/** A copy of the Word template with bookmarks XM and DW_1 (before 姓名 XM and 单位 DW) at {@code target}. */
	private static File template(File target) throws Exception {
		// Creates the model or export folder on a fresh checkout; the result is ignored because
		// Files.copy throws anyway if the folder is still missing.
		target.getParentFile().mkdirs();
		// The document comes from the test classpath; a missing resource gives null, and
		// Files.copy then throws instead of copying.
		try (InputStream in = DynaformDesignJobsTest.class.getResourceAsStream("/print/bookmarks.doc")) {
			// REPLACE_EXISTING lets a rerun overwrite a copy left at the same path instead of
			// failing with FileAlreadyExistsException.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	/**
	 * A form designed through the form page gets its version row and hook script; a changed script text is
	 * stored on the next save; released as formRelease.jsp does, its business table gets the FORM_VERSION_ID column (MySQL handler).
	 */
	@Test
	public void formDesignKeepsVersionAndScripts() throws Exception {
		// Business table the designed form is bound to; its table id is passed below as BDYXH.
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_R (XH VARCHAR(64) NOT NULL, MC VARCHAR(100), PRIMARY KEY(XH))");
		// The auditor is given a request before the form layer is used, as every test does before
		// a form or processor call.
		ActionHelperAuditor.getInstance().setRequestInfo(new MockHttpServletRequest(context));
		String tableId = FormFactory.getInstance().fetchTable("T_TDYF_R").getId();
		String page = "/pages/platform/dynaform/config/formEdit.jsp", title = unique("设计表单");
		MockHttpServletRequest render = new MockHttpServletRequest(context, "GET", page);
		render.setServletPath(page);
		MockPageContext pageContext = new MockPageContext(context, render);
		// Runs the tags of formEdit.jsp by hand: the config tag names the definition table and
		// processor, and the nested key tag marks XH as generated, for the posts below that carry
		// the same pagePath.
		FormConfigTag config = new FormConfigTag();
		config.setPageContext(pageContext);
		config.setTable("T_XTGL_DTBD_BDDY");
		config.setProcesser("com.fenrito.platform.dynaform.service.FormProcesser");
		config.doStartTag();
		KeyGenerateTag key = new KeyGenerateTag();
		key.setPageContext(pageContext);
		// setParent attaches the key tag to its enclosing config tag, so it must run between the
		// config tag's start and end.
		key.setParent(config);
		key.setColumn("XH");
		key.setType("generate");
		key.doStartTag();
		key.doEndTag();
		config.doEndTag();
		MockHttpSession session = new MockHttpSession();
		String path = "/platform/demo/wryForm.do";
		// The first post has no method and only shows the page, which puts a transaction token
		// into the session for the save that follows.
		struts(post(path, session, "pagePath", page));
		// An empty XH makes a new definition row; JB_CSHJB carries the init script HTML-escaped,
		// and the check on JBNR shows it stored unescaped: &#39; becomes ' and &lt; becomes <.
		struts(post(path, session, "pagePath", page, "method", "save", "XH", "", "BT", title, "FTYPE", "1", "SFYX", "1", "BDYXH", tableId,
				"JB_CSHJB", "bean.put(&#39;MC&#39;, 1 &lt; 2)", TOKEN, (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY)));
		// The generated key is unknown to the test, so the row is found by its unique title.
		org.apache.commons.beanutils.DynaBean form = row("SELECT XH, BBXH, CSHJB FROM T_XTGL_DTBD_BDDY WHERE BT = ?", title);
		String xh = (String) form.get("XH"), bbxh = (String) form.get("BBXH"), script = (String) form.get("CSHJB");
		try {
			// The save also made a version-group row under BBGL with the same title, and a script
			// row whose key the definition keeps in CSHJB.
			assertEquals(title, row("SELECT BT FROM T_XTGL_DTBD_BBGL WHERE XH = ?", bbxh).get("BT"));
			assertEquals("bean.put('MC', 1 < 2)", row("SELECT JBNR FROM T_COMN_ZDYJBXX WHERE JBBH = ?", script).get("JBNR"));
			// Passing the existing XH, BBXH and CSHJB makes this save update the same three rows;
			// the token is read from the session again, since the previous save may have reset it.
			struts(post(path, session, "pagePath", page, "method", "save", "XH", xh, "BBXH", bbxh, "CSHJB", script, "BT", title, "FTYPE", "1",
					"SFYX", "1", "JB_CSHJB", "bean.put(&#39;MC&#39;, 2)", TOKEN, (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY)));
			assertEquals("bean.put('MC', 2)", row("SELECT JBNR FROM T_COMN_ZDYJBXX WHERE JBBH = ?", script).get("JBNR"));
			// Releasing the form returns 1 here, sets SFZSBB to 1 on the definition and adds the
			// FORM_VERSION_ID column to the business table.
			assertEquals(1, FormFactory.getInstance().getForm(xh, true).submitVersion());
			assertEquals("1", row("SELECT SFZSBB FROM T_XTGL_DTBD_BDDY WHERE XH = ?", xh).get("SFZSBB").toString());
			assertNotNull(row("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'T_TDYF_R' AND COLUMN_NAME = 'FORM_VERSION_ID'"));
		} finally {
			// Deleted from dependents up: element rows are found through the layout rows, so they
			// must go before BDBJ; the definition row goes last.
			exec("DELETE FROM T_XTGL_DTBD_YCYYSB WHERE YSBH IN (SELECT YSBH1 FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ?)", xh);
			exec("DELETE FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ?", xh);
			exec("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH = ?", script);
			exec("DELETE FROM T_XTGL_DTBD_BBGL WHERE XH = ?", bbxh);
			exec("DELETE FROM T_XTGL_DTBD_BDDY WHERE XH = ?", xh);
		}
	}

	/** The bookmarks of a form's Word template are bound to its columns (XM_1 to XM as well); deleting the template removes file and rows. */
	@Test
	public void printTemplateBookmarksAreBoundToColumns() throws Exception {
		// The COMMENT texts are the column titles that the bindings expect: "XM 姓名" and "DW 单位".
		exec("CREATE TABLE IF NOT EXISTS T_TDYF_P (XH VARCHAR(64) NOT NULL, XM VARCHAR(100) COMMENT '姓名', DW VARCHAR(100) COMMENT '单位', PRIMARY KEY(XH))");
		ActionHelperAuditor.getInstance().setRequestInfo(new MockHttpServletRequest(context));
		FormTable t = FormFactory.getInstance().fetchTable("T_TDYF_P");
		// f keys the version group, v the form definition (group key plus V1), and mb the
		// print-template row.
		String f = unique("F"), v = f + "V1", mb = unique("MB");
		exec("INSERT INTO T_XTGL_DTBD_BBGL(XH,BT,ZXBBH,SFZSBB,SFYX) VALUES(?,'打印表单',1,?,'1')", f, v);
		exec("INSERT INTO T_XTGL_DTBD_BDDY(XH,BBXH,BDYXH,BBH,BT,SFYX) VALUES(?,?,?,1,'打印表单','1')", v, f, t.getId());
		exec("INSERT INTO T_XTGL_DTBD_DYMBB(XH,MC,HZM) VALUES(?,'打印模板','.doc')", mb);
		try {
			PrintService service = new PrintService(); // as printTemplate.jsp: the form, designed after the cache was loaded, is found
			// getModelPath gives where the service looks for template mb, so the bookmark document
			// is copied there before setBookmark reads it.
			File file = template(new File(service.getModelPath(mb)));
			service.setBookmark(mb, v);
			assertEquals("XM 姓名", row("SELECT BZD FROM T_XTGL_DTBD_DYMBZB WHERE MBXH = ? AND SQMC = 'XM'", mb).get("BZD"));
			// Bookmark DW_1 is bound to column DW, so a name with an _1 suffix matches the column
			// without it.
			assertEquals("DW 单位", row("SELECT BZD FROM T_XTGL_DTBD_DYMBZB WHERE MBXH = ? AND SQMC = 'DW_1'", mb).get("BZD"));
			// delDymb must remove both the template file and its bookmark rows; the DYMBB row is
			// not checked and the finally block removes it.
			service.delDymb(mb);
			assertFalse(file.exists());
			assertNull(row("SELECT XH FROM T_XTGL_DTBD_DYMBZB WHERE MBXH = ?", mb));
		} finally {
			exec("DELETE FROM T_XTGL_DTBD_DYMBZB WHERE MBXH = ?", mb);
			exec("DELETE FROM T_XTGL_DTBD_DYMBB WHERE XH = ?", mb);
			exec("DELETE FROM T_XTGL_DTBD_BDDY WHERE XH = ?", v);
			exec("DELETE FROM T_XTGL_DTBD_BBGL WHERE XH = ?", f);
		}
	}

	/**
	 * A Word template put into the model folder (where print.jsp stores an upload) is registered with its bookmarks
	 * (a second time refused), then filled with data by the print tool and sent.
	 */
	@Test
	public void wordTemplateIsFilledAndExported() throws Exception {
		PrintUtil util = new PrintUtil(); // the web root beside target/classes, as under mvn jetty:run
		// out is where exportFile writes the filled copy; the finally block also deletes the .xml
		// file written beside it.
		String name = unique("mb") + ".doc", out = util.getExportDir() + util.getOutputPath() + name;
		File doc = template(new File(util.getModelDir() + name));
		com.fenrito.platform.print.service.PrintService service = new com.fenrito.platform.print.service.PrintService();
		// saveDymb returns the new template key; the second call on the same path returns null,
		// which is how a duplicate is refused.
		String mb = service.saveDymb(util.getModelDir() + name);
		try {
			assertTrue(service.isExistSq(mb, "XM") && service.isExistSq(mb, "DW_1"));
			assertNull(service.saveDymb(util.getModelDir() + name));
			MockHttpServletResponse response = new MockHttpServletResponse();
			// The XML names the template path and gives one value per registered bookmark.
			String xml = "<print template=\"" + util.getModelDir() + name + "\"><bookmark name=\"XM\">张三</bookmark><bookmark name=\"DW_1\">环保局</bookmark></print>";
			util.exportFile(response, xml, out, "doc", "true");
			assertEquals("application/msword", response.getContentType());
			// HWPFDocument parses the binary .doc format, so the response bytes must be a readable
			// Word file for this to pass.
			String text = new HWPFDocument(new ByteArrayInputStream(response.getContentAsByteArray())).getRange().text();
			assertTrue(text, text.contains("张三") && text.contains("环保局"));
		} finally {
			service.delSqb(mb);
			service.delMbb(mb);
			// File.delete only returns false for a missing file, so cleanup still runs when export
			// never wrote out.
			for (File f : new File[] { doc, new File(out), new File(out + ".xml") }) {
				f.delete();
			}
		}
	}

	/** After the definition is saved its field is shown with a business record; its value saved a second time is updated, not added; an unknown field is dropped. */
	@Test
	public void extendedFieldValuesAreShownAndSaved() throws Exception {
		String def = unique("K"), type = unique("YW"), biz = unique("B");
		// One text field HBFZR for business type WRY, grouped under definition key type; its key
		// def also names its input, as E_ plus def.
		exec("INSERT INTO T_COMN_KZZD_DYB(XH,YWLX,YWDYXH,ZDMC,XSZDMC,ZDLX,SJLX,SFYX,PXH) VALUES(?,'WRY',?,'HBFZR','环保负责人','TEXT','STRING','Y',1)", def, type);
		try {
			MockHttpServletRequest saved = new MockHttpServletRequest(context);
			saved.addParameter("YWDYXH", type);
			// Only the request with YWDYXH is given, with the other arguments null, as after a
			// definition save; the tag below must then show the inserted field.
			new ExtendProcesser().afterSave(null, null, saved, null);
			MockHttpServletResponse shown = new MockHttpServletResponse();
			// UTF-8 lets getContentAsString return the Chinese title intact.
			shown.setCharacterEncoding("UTF-8");
			MockPageContext page = new MockPageContext(context, new MockHttpServletRequest(context), shown);
			ExtendedFieldTag tag = new ExtendedFieldTag();
			tag.setPageContext(page);
			tag.setType("edit");
			tag.setBusinessType("WRY");
			tag.setDefineId(type);
			tag.setBusinessId(biz);
			tag.setColNum(4);
			tag.doStartTag();
			tag.doEndTag();
			// The page's writer buffers its output, so it is flushed before the response content
			// is read.
			page.getOut().flush();
			String html = shown.getContentAsString();
			assertTrue(html, html.contains("name='E_" + def + "'") && html.contains("环保负责人"));
			IExtendManager manager = ExtendFactory.getExtendManager();
			for (String value : new String[] { "张三", "李四" }) { // saved, then changed, as UserProcesser.afterUpdate does
				MockHttpServletRequest form = new MockHttpServletRequest(context);
				form.addParameter("E_" + def, value);
				form.addParameter("E_NOSUCH", "x");
				// Each pass parses the E_ parameters for record biz and stores them; the first
				// pass inserts and the second updates.
				manager.updateExtendResult(null, manager.parseExtendResultByRequest(null, form, biz));
			}
			assertEquals("李四", row("SELECT ZFCZ FROM T_COMN_KZZD_JGB WHERE YWSJXH = ? AND KZZDXH = ?", biz, def).get("ZFCZ"));
			// One row for the record: the second save replaced the first, and E_NOSUCH, which has
			// no definition, added none.
			assertEquals("1", row("SELECT COUNT(*) N FROM T_COMN_KZZD_JGB WHERE YWSJXH = ?", biz).get("N").toString());
		} finally {
			exec("DELETE FROM T_COMN_KZZD_JGB WHERE YWSJXH = ?", biz);
			exec("DELETE FROM T_COMN_KZZD_DYB WHERE XH = ?", def);
		}
	}

	/**
	 * From a table, generateCode.jsp's templates give an edit page (zip) that opens and saves a record through its
	 * form tags, and a list page on the program's data source whose edit action (GeneratorAction) deletes it; an unknown table is refused.
	 */
	@Test
	public void pagesAreGeneratedFromATable() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDEV_G (XH VARCHAR(64) NOT NULL, MC VARCHAR(100) COMMENT '名称', PRIMARY KEY(XH))");
		ModelTable model = GeneratorHandler.createTableModel("T_TDEV_G", null);
		// Template paths are relative to the working directory, so the test has to run from the
		// project root.
		model.getConfig().setJspModelPath("src/main/webapp/pages/platform/devtools/template/edit.tpl");
		model.getConfigQuery().setJspTemplatePath("src/main/webapp/pages/platform/devtools/template/list.tpl");
		model.getConfigQuery().setSqlQuery("SELECT * FROM T_TDEV_G");
		model.setLocal(false);
		for (int i = 0; i < model.getTableFields().size(); i++) { // as generateCode.jsp sets them: every column shown, in order
			model.getTableFields().get(i).setShow(true);
			model.getTableFields().get(i).setQpxh(i + 1);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The edit page comes back as a zip in the response; its first entry is named after the
		// configured JSP name.
		new GeneratorCodeManager().parseConfig(model, response);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(model.getConfig().getJspName() + ".jsp", zip.getNextEntry().getName());
		// On a ZipInputStream, readAllBytes stops at the end of the current entry, so only the
		// edit page is read.
		String edit = new String(zip.readAllBytes(), StandardCharsets.UTF_8), name = unique("名称");
		assertTrue(edit, edit.contains("<nbean:pagePath/>") && edit.contains("名称"));
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		// The generated text is rendered as a page and saved with an empty XH, so a key is
		// generated; the row is then found by its unique name.
		new FormPage(admin, "/pages/generated/TTdevGEdit.jsp", edit).save(admin, "XH", "", "MC", name);
		String xh = (String) row("SELECT XH FROM T_TDEV_G WHERE MC = ?", name).get("XH");
		response = new MockHttpServletResponse();
		new GeneratorCodeManager().parseSubClassConfig(model, response);
		zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		zip.getNextEntry();
		String list = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(list, list.contains("dataSource=\"" + JdbcDAO.getDefaultDataSource() + "\""));
		// Takes the action path after ${ctx}: for actionURL:'${ctx}/a/b.do' the group is /a/b.do.
		Matcher action = Pattern.compile("actionURL:'\\$\\{ctx\\}([^']*)'").matcher(list);
		assertTrue(list, action.find());
		// The delete names both the table and the key, and the row must then be gone.
		WebXml.struts(admin, action.group(1), "method", "ajaxDelete", "bean.databaseTableName", "T_TDEV_G", "bean.XH", xh);
		assertNull(row("SELECT XH FROM T_TDEV_G WHERE XH = ?", xh));
		boolean refused = false;
		try {
			// A table that does not exist makes createTableModel throw a RuntimeException.
			GeneratorHandler.createTableModel("T_TDEV_NONE", null);
		} catch (RuntimeException ex) {
			refused = true;
		}
		assertTrue(refused);
	}

	/** Two shown columns with the same page order number both get a field on the generated edit page, in column order. */
	@Test
	public void fieldsOfTheSameOrderAreAllGenerated() throws Exception {
		exec("CREATE TABLE IF NOT EXISTS T_TDEV_Q (XH VARCHAR(64) NOT NULL, MC VARCHAR(100) COMMENT '名称', DZ VARCHAR(100) COMMENT '地址', PRIMARY KEY(XH))");
		ModelTable model = GeneratorHandler.createTableModel("T_TDEV_Q", null);
		model.getConfig().setJspModelPath("src/main/webapp/pages/platform/devtools/template/edit.tpl");
		model.setLocal(false);
		for (int i = 0; i < model.getTableFields().size(); i++) {
			model.getTableFields().get(i).setShow(true);
			// Every column gets the same order number 1, which is the tie being tested.
			model.getTableFields().get(i).setQpxh(1);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GeneratorCodeManager().parseConfig(model, response);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		zip.getNextEntry();
		String edit = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
		// The labels use a full-width colon; indexOf returns -1 for a missing label, which the
		// first check rejects, and 名称 must come before 地址 as in the table.
		assertTrue(edit, edit.indexOf("名称：") >= 0 && edit.indexOf("名称：") < edit.indexOf("地址："));
	}
}
