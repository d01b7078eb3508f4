/*
 * Runs the report-template, version, dataset and processor endpoints through the test support's
 * helpers, then checks their JSON answers, downloads, forwarded pages and database rows. Most
 * tests create their own template through uploadTemplate or an upload, and names are made unique,
 * so the queries filtered by name or id match only rows created by that test.
 */
package com.fenrito.platform.wordreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 016 jobs through the WordReportDispatcherServlet of web.xml on MariaDB.
 */
public class WordReportJobsTest extends WordReportTestSupport {

	/** A .docx template is uploaded as version V1.0, listed, downloaded, given a script, and deleted. */
	@Test
	public void templatesAreUploadedListedDownloadedAndDeleted() throws Exception {
		// The unique name makes the MBMC filter of query4page match this upload alone, hence total
		// 1.
		String name = MARK + "-" + unique();
		byte[] file = docx(false);
		// The returned ID is used as MBXH for scripts and as the ids parameter of the delete.
		String id = json(upload("reporttempleteservice/savebaseinfo", "report.docx", file, "MBMC", name, "MBFL", MARK)).getString("ID");
		JSONObject page = json("reporttempleteservice/query4page", "MBMC", name, "page", "1", "rows", "10");
		assertEquals(1, page.getInt("total"));
		// BBINFO is the current version of the row; its MBWJ is the key the download needs.
		JSONObject version = page.getJSONArray("rows").getJSONObject(0).getJSONObject("BBINFO");
		assertEquals("V1.0", version.getString("BBH"));
		MockHttpServletResponse download = call("reporttempleteservice/downloadreporttemplete", "mbwj", version.getString("MBWJ"));
		// The download must return the uploaded bytes unchanged, with the original file name in
		// the header.
		assertArrayEquals(file, download.getContentAsByteArray());
		assertEquals("attachment;filename=\"report.docx\"", download.getHeader("Content-disposition"));

		String scriptXh = json("reporttempleteservice/savescript", "MBXH", id, "JBNR", "'kept'").getString("XH");
		JSONObject script = json("reporttempleteservice/queryscript", "MBXH", id).getJSONArray("data").getJSONObject(0);
		assertEquals(scriptXh, script.getString("XH"));
		assertEquals("'kept'", script.getString("JBNR"));
		assertEquals("ok", json("reporttempleteservice/reload").getString("data"));
		assertPage("/pages/wordreport/templete/reporttempletemanager.jsp", call("reporttempleteservice/tomanagerservice"));

		// The count comes back as the string "1". The next two checks show that the template and
		// its script are both gone.
		assertEquals("1", json("reporttempleteservice/deletereporttemplete", "ids", id).getString("count"));
		assertFalse(json("reporttempleteservice/queryall").getJSONArray("data").toString().contains(id));
		assertTrue(json("reporttempleteservice/queryscript", "MBXH", id).getJSONArray("data").isEmpty());
	}

	/** A second version is uploaded, made current, downloaded and deleted. */
	@Test
	public void versionsAreAddedMadeCurrentAndDeleted() throws Exception {
		// The template starts with one version, so after saveversion the list holds two.
		String id = uploadTemplate(false);
		byte[] file = docx(true);
		String xh = json(upload("versionservice/saveversion", "v2.docx", file, "MBXH", id, "BBH", "V2.0")).getString("XH");
		JSONArray versions = json("versionservice/query4page", "MBXH", id).getJSONArray("rows");
		assertEquals(2, versions.size());
		String mbwj = null;
		// The new version is found by its XH, since the order of the rows is not assumed.
		for (int i = 0; i < versions.size(); i++) {
			if (xh.equals(versions.getJSONObject(i).getString("XH"))) {
				mbwj = versions.getJSONObject(i).getString("MBWJ");
			}
		}
		assertEquals("success", json("versionservice/setversion", "mbxh", id, "xh", xh).getString("result"));
		// DQBB of the template row holds the XH of the current version.
		assertEquals(xh, jdbc.queryForObject("SELECT DQBB FROM T_PLATFORM_BGDC_MB WHERE ID = ?", String.class, id));
		MockHttpServletResponse download = call("versionservice/downloadreporttemplete", "mbwj", mbwj);
		assertArrayEquals(file, download.getContentAsByteArray());
		assertEquals("attachment;filename=\"v2.docx\"", download.getHeader("Content-disposition"));
		assertPage("/pages/wordreport/templete/versionmanage.jsp", call("versionservice/tomanagerservice", "mbxh", id));
		// lastRequest is the request of the last call, carrying the attribute its handler set for
		// the page.
		assertEquals(id, lastRequest.getAttribute("mbxh"));

		assertEquals("success", json("versionservice/deleteversion", "xhs", xh).getString("result"));
		// Only the first version is left.
		assertEquals(1, json("versionservice/query4page", "MBXH", id).getInt("total"));
	}

	/** A version added to a template not in the template cache (a row saved since the cache was loaded) is saved and made current. */
	@Test
	public void versionOfATemplateOutsideTheCacheIsAdded() throws Exception {
		String id = MARK + unique();
		// The row is inserted directly with jdbc, so the template cache loaded earlier does not
		// hold it.
		jdbc.update("INSERT INTO T_PLATFORM_BGDC_MB (ID, MBMC, MBFL) VALUES (?, ?, ?)", id, id, MARK);
		JSONObject saved = json(upload("versionservice/saveversion", "v1.docx", docx(false), "MBXH", id, "BBH", "V1.0"));
		assertEquals("success", saved.getString("result"));
		assertEquals(saved.getString("XH"), jdbc.queryForObject("SELECT DQBB FROM T_PLATFORM_BGDC_MB WHERE ID = ?", String.class, id));
	}

	/** A SQL dataset over MariaDB rows is added to a template, tried with a parameter, and deleted. */
	@Test
	public void templateDatasetsAreDefinedTriedAndDeleted() throws Exception {
		String id = uploadTemplate(false);
		addDataset(id, "sales", "sql", SALES_SQL);
		JSONObject dataset = dataset(id, "sales");
		// A template's own dataset answers CCLX "0"; a public one answers "1", as checked below.
		assertEquals("0", dataset.getString("CCLX"));
		String dtfubs = dataset.getString("DTFUBS");

		json("reporttempleteservice/reload");
		// With minAmount 10 the dataset must give exactly two rows, north then east.
		JSONObject tried = json("datasetservice/gettestdata", "DTFUBS", dtfubs, "minAmount", "10");
		assertEquals("success", tried.getString("result"));
		JSONArray rows = tried.getJSONObject("data").getJSONArray("sales");
		assertEquals(2, rows.size());
		assertEquals("north", rows.getJSONObject(0).getString("region"));
		assertEquals("east", rows.getJSONObject(1).getString("region"));
		// querydata is paged by the dataset's DTFUBS as XH; two rows per page gives a full first
		// page.
		JSONArray firstPage = json("datasetservice/querydata", "XH", dtfubs, "page", "1", "rows", "2").getJSONArray("rows");
		assertEquals(2, firstPage.size());

		// The delete is given the dataset's XH, BS, DTFUBS and CCLX; the checks after it show that
		// the mapping and the T_PLATFORM_DTCXFW_SJX row are both removed.
		assertEquals("success", json("datasetservice/deletedata4reportTemplete", "MBBH", id, "XH", dataset.getString("XH"),
				"BS", "sales", "DTFUBS", dtfubs, "CCLX", "0").getString("result"));
		assertTrue(json("datasetservice/querybymbbh", "MBBH", id).getJSONArray("data").isEmpty());
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DTCXFW_SJX WHERE XH = ?", Integer.class, dtfubs));
	}

	/** A public dataset is kept, attached to a template, counted, and deleted. */
	@Test
	public void publicDatasetsAreKeptAndAttached() throws Exception {
		String id = uploadTemplate(false);
		String bs = MARK + unique();
		JSONObject shared = addPublicDataset(bs);
		assertEquals("1", shared.getString("CCLX"));
		String xh = shared.getString("XH");

		assertEquals("success", json("datasetservice/addmapping4public", "MBID", id, "SJJXHS", xh).getString("result"));
		assertEquals(xh, dataset(id, bs).getString("XH"));
		// The used-times count is 1 after the one mapping made above.
		assertEquals(1, json("datasetservice/queryusedtimes", "BS", xh).getInt("msg"));
		assertPage("/pages/wordreport/dataset/publicdatasetselecter.jsp", call("datasetservice/openselecterpage", "mbid", id));
		assertEquals(id, lastRequest.getAttribute("mbid"));
		assertPage("/pages/wordreport/dataset/publicdatasetmanager.jsp", call("datasetservice/tomanagerservice"));

		assertEquals("success", json("datasetservice/delete4public", "xhs", xh, "dtfubss", shared.getString("DTFUBS")).getString("result"));
		// After the delete, the public list filtered by the unique BS is empty.
		assertEquals(0, json("datasetservice/querypublic4page", "condition", bs).getInt("total"));
	}

	/** The built-in processors are listed (all, or by a condition) and each opens its help page. */
	@Test
	public void processorsAreListedWithTheirHelpPages() throws Exception {
		JSONArray processors = json("processorservice/query4page").getJSONArray("data");
		Set<String> aliases = new HashSet<String>();
		for (int i = 0; i < processors.size(); i++) {
			String alias = processors.getJSONObject(i).getString("alias");
			aliases.add(alias);
			// Each processor's help page is opened at "processorservice" plus its explainUrl and
			// must forward to /alias.jsp.
			assertPage("/" + alias + ".jsp", call("processorservice" + processors.getJSONObject(i).getString("explainUrl")));
		}
		assertTrue(aliases.toString(), aliases.containsAll(Arrays.asList("cellConfig", "echarts", "defaultField")));
		// The condition "echarts" narrows the list to a single processor.
		assertEquals(1, json("processorservice/query4page", "condition", "echarts").getJSONArray("data").size());
		assertPage("/pages/wordreport/processor/processorlist.jsp", call("processorservice/toprocessorlist"));
		assertPage("/pages/wordreport/processor/echartsImg.jsp", call("processorservice/echartsImg"));
	}

	/**
	 * A template with a field, a table and a chart placeholder, given datasets over MariaDB rows, checks out
	 * and is exported as a Word report holding the field value, the table rows the parameter selects and one chart.
	 */
	@Test
	public void wordReportIsExportedFromTemplateAndDatasets() throws Exception {
		String id = uploadTemplate(true);
		addDataset(id, "sales", "sql", SALES_SQL);
		// This dataset sums AMOUNT with no WHERE, so its title counts every row, including those
		// minAmount leaves out.
		addDataset(id, "info", "sql", "SELECT CONCAT('total ', SUM(AMOUNT)) AS TITLE FROM T_TEST_WR_SALES");
		addDataset(id, "chart", "constant", CHART_DATA);
		String params = "{\"minAmount\":10}";
		assertEquals("success", json("reporttempleteservice/checkReportData", "MBBH", id, "PARAMS", params).getString("result"));

		MockHttpServletResponse export = call("reporttempleteservice/testExport", "MBBH", id, "PARAMS", params, "MBMC", "sales");
		assertEquals("attachment;filename=\"sales.docx\"", export.getHeader("Content-disposition"));
		String text = text(export.getContentAsByteArray());
		// The "total 47" title is larger than the 30 + 12 of the two selected table rows because
		// the sum has no filter; south rows must not appear in the table.
		assertTrue(text, text.contains("Title: total 47") && text.contains("north\t30") && text.contains("east\t12"));
		assertFalse(text, text.contains("south") || text.contains("{"));
		try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(export.getContentAsByteArray()))) {
			// The chart placeholder must come out as exactly one picture.
			assertEquals(1, doc.getAllPictures().size());
		}
		// The export leaves one record in T_PLATFORM_BGDC_POIDCJL for this template.
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_BGDC_POIDCJL WHERE MBXH = ?", Integer.class, id));
	}
}
