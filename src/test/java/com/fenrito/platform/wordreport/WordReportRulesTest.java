package com.fenrito.platform.wordreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import net.sf.json.JSONObject;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

import com.fenrito.platform.wordreport.mapping.cache.MappingCache;

/**
 * Rules and refusals the 016 jobs rest on: data checks, the template script cache, dataset renames, unique
 * identifiers, and requests outside the routes or the template store.
 */
public class WordReportRulesTest extends WordReportTestSupport {

	/** checkReportData: no dataset at all is reported for each content table; a column the dataset lacks is named. */
	@Test
	public void checkReportDataReportsMissingData() throws Exception {
		String id = uploadTemplate(true);
		JSONObject empty = json("reporttempleteservice/checkReportData", "MBBH", id, "PARAMS", "{}");
		assertEquals("fail", empty.getString("result"));
		assertEquals("[\"模板所获取到的数据为空\",\"模板所获取到的数据为空\"]", empty.getJSONArray("errorMsg").toString());

		addDataset(id, "sales", "sql", "SELECT REGION FROM T_TEST_WR_SALES");
		addDataset(id, "chart", "constant", CHART_DATA);
		JSONObject noColumn = json("reporttempleteservice/checkReportData", "MBBH", id, "PARAMS", "{}");
		assertEquals("[\"配置信息中数据集列[amount]未在数据集[sales]中定义(处理器:cellConfig)\"]", noColumn.getJSONArray("errorMsg").toString());
	}

	/** A saved script is cached at once and runs on the filled report; saving it again replaces it. */
	@Test
	public void savedScriptRunsOnTheExportedReport() throws Exception {
		String id = uploadTemplate(false);
		String xh = json("reporttempleteservice/savescript", "MBXH", id, "JBNR", appendParagraph("first")).getString("XH");
		assertTrue(exportText(id).contains("by script first"));
		json("reporttempleteservice/savescript", "JBXH", xh, "MBXH", id, "JBNR", appendParagraph("second"));
		String text = exportText(id);
		assertTrue(text, text.contains("by script second") && !text.contains("by script first"));
	}

	private static String appendParagraph(String word) {
		return "doc.createParagraph().createRun().setText('by script " + word + "')";
	}

	private String exportText(String id) throws Exception {
		return text(call("reporttempleteservice/testExport", "MBBH", id).getContentAsByteArray());
	}

	/** Saving a template's dataset as another dataset (XH) in place of the old one (OLDBS) repoints the mapping row. */
	@Test
	public void datasetRenameReachesTheMappingTable() throws Exception {
		String id = uploadTemplate(false);
		addDataset(id, "old", "constant", "[{\"v\":\"0\"}]");
		String oldXh = dataset(id, "old").getString("XH");
		String bs = MARK + unique();
		JSONObject shared = addPublicDataset(bs);
		String newXh = shared.getString("XH");

		assertEquals("success", json("datasetservice/savedata4reportTemplete", "MBID", id, "XH", newXh, "OLDBS", oldXh,
				"DTFUBS", shared.getString("DTFUBS"), "BS", bs, "SJLX", "constant", "SJZY", "[{\"v\":\"1\"}]", "FL", MARK).getString("result"));
		assertEquals(Collections.singletonList(newXh),
				jdbc.queryForList("SELECT SJJXH FROM T_PLATFORM_BGDC_MBYSJJGX WHERE MBBH = ?", String.class, id));
		assertEquals(Collections.singletonList(newXh), new MappingCache().getCache(id).getSjjxhList());
	}

	/** A dataset identifier is unique within a template and among public datasets; a version number within a template. */
	@Test
	public void duplicateIdentifiersAreRefused() throws Exception {
		String id = uploadTemplate(false);
		addDataset(id, "sales", "sql", SALES_SQL);
		assertEquals("数据集标识已在模板中使用，请重新输入！", saveDataset(id, "sales", "constant", "[]").getString("msg"));
		String bs = MARK + unique();
		addPublicDataset(bs);
		assertEquals("数据集标识已被使用，请重新输入！", json("datasetservice/savedata4public", "XH", "", "BS", bs, "SJLX", "constant",
				"SJZY", "[]", "FL", MARK).getString("msg"));
		JSONObject version = json(upload("versionservice/saveversion", null, null, "MBXH", id, "BBH", "V1.0"));
		assertEquals("fail", version.getString("result"));
		assertEquals("版本号已重复，无法保存", version.getString("msg"));
	}

	/** Unknown services and routes, files outside the template store, other than .docx uploads and untargeted tries are refused. */
	@Test
	public void requestsOutsideRoutesOrStoreAreRefused() throws Exception {
		assertEquals("不存在此服务", json("nosuchservice/x").getString("errorMsg"));
		for (String service : new String[] { "reporttempleteservice", "versionservice", "datasetservice", "processorservice" }) {
			assertPage("/404.jsp", call(service + "/nosuch"));
		}
		assertTrue(new File("pom.xml").isFile());
		assertEquals(0, call("reporttempleteservice/downloadreporttemplete", "mbwj", "../../pom.xml").getContentAsByteArray().length);
		assertEquals(0, call("versionservice/downloadreporttemplete", "mbwj", "../../pom.xml").getContentAsByteArray().length);
		JSONObject notStored = json(upload("reporttempleteservice/savebaseinfo", "notes.txt", "x".getBytes(), "MBMC", MARK, "MBFL", MARK));
		assertFalse(notStored.containsKey("uploadresult"));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_BGDC_MBBB WHERE MBXH = ?",
				Integer.class, notStored.getString("ID")));
		assertEquals("fail", json("datasetservice/gettestdata").getString("result"));
	}

	/** A table whose content type has no processor is skipped, as checkReportData skips it, and the report is still exported. */
	@Test
	public void tableOfUnknownContentTypeIsLeftInTheExport() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("Report body");
			doc.createTable(1, 1).getRow(0).getCell(0).setText("{\"cttype\":\"notes\",\"ds\":\"sales\",\"config\":{}}");
			doc.write(file);
		}
		String id = json(upload("reporttempleteservice/savebaseinfo", "notes.docx", file.toByteArray(), "MBMC", MARK + "-" + unique(),
				"MBFL", MARK)).getString("ID");
		assertTrue(exportText(id).contains("Report body"));
	}

	/** A public dataset named twice in one request is mapped to the template once. */
	@Test
	public void publicDatasetNamedTwiceIsMappedOnce() throws Exception {
		String id = uploadTemplate(false);
		String xh = addPublicDataset(MARK + unique()).getString("XH");
		assertEquals("success", json("datasetservice/addmapping4public", "MBID", id, "SJJXHS", xh + "," + xh).getString("result"));
		assertEquals(Collections.singletonList(xh),
				jdbc.queryForList("SELECT SJJXH FROM T_PLATFORM_BGDC_MBYSJJGX WHERE MBBH = ?", String.class, id));
	}
}
