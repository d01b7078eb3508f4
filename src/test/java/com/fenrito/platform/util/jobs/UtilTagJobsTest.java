/*
 * Renders tags from the util tag library on mock page contexts and checks the HTML, request or
 * session attributes, database rows or forwards they leave. Each test makes a page, passes a tag
 * name and attribute name/value pairs to TldTag.of (with a parent where tags nest), runs it with
 * TldTag.run and reads the written output with TldTag.output. Before each test admin's permissions
 * are set as the auditor's user, so tags that read the current user see admin; the skin test
 * clears that and restores it midway. The workflow test starts a real flow over the base class's
 * MVC endpoints and deletes it in a finally block.
 */
package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

/** Tags of fenrito-util.tld on a page, run through their TLD entries on a page context. */
public class UtilTagJobsTest extends AdminMvcTestSupport {

	private static final String TLD = "fenrito-util.tld";

	@Before
	public void admin() {
		// Loads admin's permissions and sets them as the auditor's current user; the skin test
		// also calls this directly to restore admin after clearing it.
		ActionHelper helper = new ActionHelper();
		helper.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
	}

	private static MockPageContext page(MockServletContext context, MockHttpServletRequest request) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// UTF-8 keeps the Chinese labels the tests look for intact in the captured output.
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(context, request, response);
	}

	private static MockPageContext page() {
		// A new context and page per call, so output from one tag run never mixes with another
		// test's.
		MockServletContext context = new MockServletContext(WEBAPP, new FileSystemResourceLoader());
		return page(context, new MockHttpServletRequest(context, "GET", "/pages/test.jsp"));
	}

	/** A select from the XB code table with the value chosen, the regions under Guangdong, a date field, a user's name. */
	@Test
	public void utl25_selectsLabelsAndDates() throws Exception {
		MockPageContext page = page();
		TldTag.run(TldTag.of(page, null, TLD, "bselect", "id", "xb", "name", "XB", "dmjbh", "XB", "value", "2"));
		TldTag.run(TldTag.of(page, null, TLD, "division", "id", "xzq", "name", "XZQ", "parentCode", "440000"));
		TldTag.run(TldTag.of(page, null, TLD, "basicDate", "id", "rq", "name", "RQ", "value", "2021-01-08"));
		TldTag.run(TldTag.of(page, null, TLD, "getName", "type", "user", "id", "admin"));
		String html = TldTag.output(page);
		assertTrue(html, html.contains("<option value=\"1\">男</option>"));
		assertTrue(html, html.contains("<option value=\"2\" selected=\"selected\">女</option>"));
		// [^>]* lets the option carry extra attributes; (?s) lets .* cross the line breaks in the
		// output.
		assertTrue(html, html.matches("(?s).*<option value=\"440300\"[^>]*>深圳市</option>.*"));
		assertTrue(html, html.matches("(?s).*<input[^>]*name=\"RQ\"[^>]*value=\"2021-01-08\".*"));
		// getName runs last, so its output is the tail of the page and must equal admin's YHMC.
		assertTrue(html, html.trim().endsWith(String.valueOf(jdbc.queryForObject("SELECT YHMC FROM T_ADMIN_RMS_YH WHERE YHID = 'admin'", String.class))));
	}

	/** The regions under Guangdong sorted by an orderBy that names its own direction. */
	@Test
	public void utl25_divisionOrderByWithDirection() throws Exception {
		MockPageContext page = page();
		TldTag.run(TldTag.of(page, null, TLD, "division", "id", "xzq", "name", "XZQ", "parentCode", "440000", "orderBy", "PXM DESC"));
		String html = TldTag.output(page);
		// Only presence is checked: the tag must build a working query when orderBy already ends
		// in a direction, but the order itself is not asserted.
		assertTrue(html, html.matches("(?s).*<option value=\"440300\"[^>]*>深圳市</option>.*"));
	}

	/** A query whose date field (queryType GE or GT) is admin's creation day lists admin on or from that day, not after it. */
	@Test
	public void utl25_queryByDateField() throws Exception {
		// admin's creation date as yyyy-MM-dd, the form the DATE queryField is given.
		String day = jdbc.queryForObject("SELECT DATE_FORMAT(CJSJ, '%Y-%m-%d') FROM T_ADMIN_RMS_YH WHERE YHID = 'admin'", String.class);
		for (String op : new String[] { "GE", "GT" }) {
			MockPageContext page = page();
			// The queryField's name "day" is the request attribute it reads its value from.
			page.getRequest().setAttribute("day", day);
			// Only the queryField's condition can fill #WHERESTRING#, so the row counts below
			// prove it was applied; paged false puts the full list in "rows".
			Tag query = TldTag.of(page, null, TLD, "query", "sql", "SELECT YHID FROM T_ADMIN_RMS_YH WHERE YHID = 'admin' #WHERESTRING#", "var", "rows", "paged", "false");
			((BodyTag) query).setBodyContent(new BodyContentImpl(page.getOut()));
			TldTag.run(query, TldTag.of(page, query, TLD, "queryField", "name", "day", "field", "CJSJ", "fieldType", "DATE", "queryType", op));
			// CJSJ falls on that day, so GE matches it (1 row) while GT, asking for a later day,
			// matches nothing (0 rows).
			assertEquals(op, "GE".equals(op) ? 1 : 0, ((List<?>) page.getRequest().getAttribute("rows")).size());
		}
	}

	/** A multiple select whose value lists the chosen XB codes with a dot as separator. */
	@Test
	public void utl25_multiSelectWithDotSeparator() throws Exception {
		MockPageContext page = page();
		// With "." as separator, "1.2" must split into codes 1 and 2, each checked.
		TldTag.run(TldTag.of(page, null, TLD, "multiSelect", "id", "xb", "name", "XB", "dmjbh", "XB", "separator", ".", "value", "1.2"));
		String html = TldTag.output(page);
		assertTrue(html, html.matches("(?s).*value=\"1\"[^>]*checked=\"checked\".*"));
		assertTrue(html, html.matches("(?s).*value=\"2\"[^>]*checked=\"checked\".*"));
	}

	/** On the first step of a started HJJC flow, its send-on and history buttons are shown from the request's stepInfo. */
	@Test
	public void utl26_workflowButtonsOnForm() throws Exception {
		// This two-string page call belongs to the base class, not to the private helpers here.
		page("/example/workflow/hjjccontroller/startpage/HJJC", "/example/workflow/hjjc/start");
		Map<String, Object> r = post("/example/workflow/hjjccontroller/startworkflow", map("LCBH", "HJJC", "SJCDWMC", "tag-" + unique()));
		String workflowId = (String) r.get("workflowId");
		try {
			List<String> steps = WorkflowFactory.getCurrentStepId(workflowId);
			MockPageContext page = page();
			// The workflow tag and its buttons read the first current step's info from the
			// request.
			WorkflowFactory.setIntoRequest((MockHttpServletRequest) page.getRequest(), WorkflowFactory.getWorkflowStepInfo(steps.get(0)));
			Tag workflow = TldTag.of(page, null, TLD, "workflow");
			TldTag.run(workflow, TldTag.of(page, workflow, TLD, "workflowButton", "type", "transition", "id", "send", "cssClass", "btn",
					"style", ""),
					TldTag.of(page, workflow, TLD, "workflowButton", "type", "historyList", "id", "history", "cssClass", "btn",
							"style", ""));
			String html = TldTag.output(page);
			// The transition button must carry the step id taken from the started flow.
			assertTrue(html, html.contains("id=\"send\"") && html.contains("processWorkflowAction('transition','" + steps.get(0) + "'"));
			assertTrue(html, html.contains("id=\"history\"") && html.contains(">流程列表</a>"));
		} finally {
			// Runs in finally so the started flow is removed even when an assertion fails.
			assertSuccess(post("/platform/workflow/deleteflow/deleteflowcontroller/deleteflowinstance",
					map("delEntity", java.util.Arrays.asList(map("workflowId", workflowId, "workflowDefId", "HJJC")))));
		}
	}

	/**
	 * The page includes a stylesheet of the default skin and the Lodop print plug-in, and logs a message to
	 * T_PD_XTRZXX; a list page asked to export (EXPORT_FLAG=true) hands its fields to the Excel export page.
	 */
	@Test
	public void utl27_skinPrintLogAndExport() throws Exception {
		// A temp web root holding skins/default/main.css, so the stylesheet the tag links to
		// exists under the context.
		File webapp = Files.createTempDirectory("v3skin").toFile();
		new File(webapp, "skins/default").mkdirs();
		Files.write(new File(webapp, "skins/default/main.css").toPath(), "body{}".getBytes());
		MockServletContext context = new MockServletContext("file:" + webapp.getPath(), new FileSystemResourceLoader());
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/pages/list.jsp");
		request.setContextPath("/app");
		MockPageContext page = page(context, request);
		ActionHelperAuditor.getInstance().setAuditorInfo(null); // no user: the default skin
		TldTag.run(TldTag.of(page, null, TLD, "cssInclude", "path", "main.css"));
		// admin is restored before the print and log tags run.
		admin();
		TldTag.run(TldTag.of(page, null, TLD, "lodopPrinter", "function", "printList"));
		String message = "v3log" + unique();
		TldTag.run(TldTag.of(page, null, TLD, "logger", "level", "ERROR", "message", message, "mk", "v3", "commit", "true"));
		// commit true makes the log row visible to this separate query at once.
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PD_XTRZXX WHERE RZXX = ? AND MK = 'v3'", Integer.class, message));
		jdbc.update("DELETE FROM T_PD_XTRZXX WHERE RZXX = ?", message);
		// All three tags wrote to the same page, so one read collects their output.
		String html = TldTag.output(page);
		assertTrue(html, html.contains("<link href=\"/app/skins/default/main.css"));
		assertTrue(html, html.contains("/app/pages/platform/plug-in/lodop/LodopFuncs.js"));
		assertTrue(html, html.contains("printer.functionId = \"printList\""));

		MockPageContext list = page();
		((MockHttpServletRequest) list.getRequest()).addParameter("EXPORT_FLAG", "true");
		Tag export = TldTag.of(list, null, TLD, "export", "sheetName", "list");
		TldTag.run(export, TldTag.of(list, export, TLD, "exportField", "property", "WRYMC", "title", "名称"));
		// With EXPORT_FLAG set the export tag forwards instead of rendering.
		assertEquals("/pages/soaoffice/printExcel.jsp", ((MockHttpServletResponse) list.getResponse()).getForwardedUrl());
		// The request attribute fieldsvar names the session key holding the fields; one
		// exportField gives a list of one.
		assertEquals(1, ((List<?>) list.getSession().getAttribute((String) list.getRequest().getAttribute("fieldsvar"))).size());
	}
}
