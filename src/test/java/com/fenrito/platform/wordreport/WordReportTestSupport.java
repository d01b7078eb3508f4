/*
 * Gives the word report tests one shared fixture and a set of request helpers. The first @Before
 * of each test class opens a JdbcTemplate on the injected data source, removes rows left by
 * earlier runs, and seeds a three-row sales table. The dispatcher servlet is built from web.xml
 * only once, because nothing resets it. Tests reach it through call or upload, which build POST
 * requests under /wordreport, and json parses the response body. The static jdbc, context and
 * dispatcher are shared by all subclasses, and cleanUp nulls jdbc so the next class seeds again.
 */
package com.fenrito.platform.wordreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.AfterClass;
import org.junit.Before;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.wordreport.common.service.impl.InnerBaseInfoImpl;

/**
 * Fixture of the 016 tests: the root Spring context, the WordReportDispatcherServlet of web.xml started with its
 * init-params on a servlet context over src/main/webapp, request helpers, a .docx template built with POI, a small
 * sales table, and clean-up of what the tests leave (templates with MBFL and datasets with FL = {@link #MARK}).
 */
public abstract class WordReportTestSupport extends AppContextTestSupport {

	/**
	 * Every helper that creates data puts this value in MBFL or FL, because clean finds what to
	 * delete only by it.
	 */
	protected static final String MARK = "wrtest";
	/**
	 * When the placeholder resolves to null, IFNULL falls back to 0, so all three seeded rows
	 * qualify, ordered 30, 12, 5.
	 */
	protected static final String SALES_SQL = "SELECT REGION, AMOUNT FROM T_TEST_WR_SALES WHERE AMOUNT > IFNULL(#minAmount#, 0) ORDER BY AMOUNT DESC";
	/**
	 * Its data paths use sales.region and sales.amount, so a sales dataset that selects only
	 * REGION makes checkReportData name the amount column.
	 */
	protected static final String CELL_CONFIG = "{\"cttype\":\"cellConfig\",\"ds\":\"sales\",\"config\":{"
			+ "\"region\":{\"data\":\"sales.region\",\"expand\":\"v\"},\"amount\":{\"data\":\"sales.amount\"}}}";
	/**
	 * Refers to the dataset named chart, which CHART_DATA fills as a constant dataset.
	 */
	protected static final String CHART_CONFIG = "{\"cttype\":\"echarts\",\"ds\":\"chart\",\"config\":{\"width\":\"320\",\"height\":\"200\",\"title\":\"销售图\"}}";
	protected static final String CHART_DATA = "[{\"option\":{\"series\":[{\"type\":\"bar\",\"data\":[30,12]}]}}]";

	private static final String WEBAPP = "src/main/webapp";
	/**
	 * assertPage resolves forwarded URLs to files through this context, which is rooted at the web
	 * app folder.
	 */
	protected static MockServletContext context;
	/**
	 * Built once, because cleanUp never resets it, so it serves every test class that runs in the
	 * same JVM.
	 */
	private static HttpServlet dispatcher;
	protected static JdbcTemplate jdbc;
	/**
	 * Set only after service returns, so a request that throws is not recorded.
	 */
	protected MockHttpServletRequest lastRequest;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	@Before
	public void start() throws Exception {
		// jdbc is null both before the first test and after cleanUp, so seeding happens once per
		// test class; clean runs first to remove what an interrupted run left.
		if (jdbc == null) {
			jdbc = new JdbcTemplate(dataSource);
			clean();
			jdbc.execute("CREATE TABLE IF NOT EXISTS T_TEST_WR_SALES (REGION VARCHAR(20), AMOUNT INT)");
			// CREATE TABLE IF NOT EXISTS can keep an old table with rows, so it is emptied before
			// the three inserts.
			jdbc.update("DELETE FROM T_TEST_WR_SALES");
			jdbc.update("INSERT INTO T_TEST_WR_SALES VALUES ('north', 30), ('south', 5), ('east', 12)");
		}
		if (dispatcher == null) {
			context = new MockServletContext(WEBAPP, new FileSystemResourceLoader());
			dispatcher = startDispatcher();
		}
	}

	@AfterClass
	public static void cleanUp() {
		// The guard covers a class whose @Before never ran.
		if (jdbc != null) {
			clean();
			jdbc.execute("DROP TABLE IF EXISTS T_TEST_WR_SALES");
			// Nulling jdbc makes the next class's @Before seed the table again.
			jdbc = null;
		}
	}

	/** The servlet web.xml declares as WordReportDispatcherServlet, initialised with the init-params given there. */
	private static HttpServlet startDispatcher() throws Exception {
		NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(WEBAPP, "WEB-INF/web.xml")).getElementsByTagName("servlet");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element def = (Element) servlets.item(i);
			// text returns the trimmed content of the first matching child, so whitespace around
			// names in web.xml does not matter.
			if ("WordReportDispatcherServlet".equals(text(def, "servlet-name"))) {
				MockServletConfig config = new MockServletConfig(context, "WordReportDispatcherServlet");
				NodeList params = def.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					config.addInitParameter(text((Element) params.item(j), "param-name"), text((Element) params.item(j), "param-value"));
				}
				// The class named in servlet-class is created through its no-argument constructor
				// and initialised with the collected init-params.
				HttpServlet servlet = (HttpServlet) Class.forName(text(def, "servlet-class")).getDeclaredConstructor().newInstance();
				servlet.init(config);
				return servlet;
			}
		}
		throw new AssertionError("web.xml declares no WordReportDispatcherServlet");
	}

	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** Removes the marked templates (with their versions, scripts, mappings, export records, files) and datasets. */
	private static void clean() {
		// The IDs are read before the rows are deleted, because stored template files are matched
		// by an ID prefix at the end.
		List<String> ids = jdbc.queryForList("SELECT ID FROM T_PLATFORM_BGDC_MB WHERE MBFL = ?", String.class, MARK);
		String templates = " IN (SELECT ID FROM T_PLATFORM_BGDC_MB WHERE MBFL = ?)";
		// Mapping rows go first, whether they are reached through a marked template or a marked
		// dataset, while both parent tables still answer the subqueries.
		jdbc.update("DELETE FROM T_PLATFORM_BGDC_MBYSJJGX WHERE MBBH" + templates
				+ " OR SJJXH IN (SELECT XH FROM T_PLATFORM_SJJ WHERE FL = ?)", MARK, MARK);
		for (String table : new String[] { "T_PLATFORM_BGDC_MBBB", "T_PLATFORM_BGDC_MBSCRIPT", "T_PLATFORM_BGDC_POIDCJL" }) {
			jdbc.update("DELETE FROM " + table + " WHERE MBXH" + templates, MARK);
		}
		// These rows are found through the DTFUBS of marked datasets, so this must run before
		// T_PLATFORM_SJJ is emptied.
		jdbc.update("DELETE FROM T_PLATFORM_DTCXFW_SJX WHERE XH IN (SELECT DTFUBS FROM T_PLATFORM_SJJ WHERE FL = ?)", MARK);
		jdbc.update("DELETE FROM T_PLATFORM_SJJ WHERE FL = ?", MARK);
		// Templates go last, because the subqueries above select from this table.
		jdbc.update("DELETE FROM T_PLATFORM_BGDC_MB WHERE MBFL = ?", MARK);
		File[] files = new File(new InnerBaseInfoImpl().getFileStoragePath()).listFiles();
		// listFiles returns null when the storage folder is missing, and the null check skips the
		// loop in that case.
		for (int i = 0; files != null && i < files.length; i++) {
			for (String id : ids) {
				if (files[i].getName().startsWith(id)) {
					files[i].delete();
				}
			}
		}
	}

	/** POST /wordreport/{route} with name/value pairs. */
	protected MockHttpServletResponse call(String route, String... params) throws Exception {
		MockHttpServletRequest request = request(route);
		// Parameters come as name, value pairs: call("r", "MBBH", "7") adds MBBH=7, and an odd
		// count fails on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return send(request);
	}

	protected JSONObject json(String route, String... params) throws Exception {
		return json(call(route, params));
	}

	protected static JSONObject json(MockHttpServletResponse response) throws Exception {
		return JSONObject.fromObject(response.getContentAsString());
	}

	/** multipart/form-data POST as a browser form sends it: fields, then the file part when a file is given. */
	protected MockHttpServletResponse upload(String route, String fileName, byte[] file, String... fields) throws Exception {
		// A random boundary makes a clash with the field or file content unlikely.
		String boundary = "----wordreport" + unique();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		if (file != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(file);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter carries a trailing "--", which ends the multipart body.
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		MockHttpServletRequest request = request(route);
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.toByteArray());
		return send(request);
	}

	private MockHttpServletRequest request(String route) {
		// MockHttpServletRequest does not split the URI by itself, so servletPath and pathInfo are
		// set to match /wordreport plus /route.
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/wordreport/" + route);
		request.setServletPath("/wordreport");
		request.setPathInfo("/" + route);
		return request;
	}

	private MockHttpServletResponse send(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatcher.service(request, response);
		lastRequest = request;
		return response;
	}

	/** The request was forwarded to a page ending in {@code page} that exists in the web root. */
	protected static void assertPage(String page, MockHttpServletResponse response) {
		// getForwardedUrl is null when the request was not forwarded, which fails the assertion
		// with null as its message.
		String url = response.getForwardedUrl();
		assertTrue(url, url != null && url.endsWith(page) && new File(context.getRealPath(url)).isFile());
	}

	/**
	 * A template with the field {info.title}; with tables also a cellConfig table (header, {region}/{amount}, config
	 * row) and an echarts placeholder table.
	 */
	protected static byte[] docx(boolean tables) throws Exception {
		try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.createParagraph().createRun().setText("Title: {info.title}");
			if (tables) {
				XWPFTable table = doc.createTable(3, 2);
				// Row two holds the placeholders the cell table fills, and row three holds the
				// config JSON in its first cell.
				String[][] cells = { { "Region", "Amount" }, { "{region}", "{amount}" }, { CELL_CONFIG, "" } };
				for (int r = 0; r < 3; r++) {
					for (int c = 0; c < 2; c++) {
						table.getRow(r).getCell(c).setText(cells[r][c]);
					}
				}
				// The empty paragraph keeps the chart table from directly following the cell
				// table.
				doc.createParagraph();
				doc.createTable(1, 1).getRow(0).getCell(0).setText(CHART_CONFIG);
			}
			doc.write(out);
			return out.toByteArray();
		}
	}

	protected static String text(byte[] docx) throws Exception {
		try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx)))) {
			return extractor.getText();
		}
	}

	protected static String unique() {
		// Gives 16 hex characters of a random UUID, long enough to keep names from separate runs
		// apart.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	/** Uploads a marked template and returns its ID. */
	protected String uploadTemplate(boolean tables) throws Exception {
		JSONObject saved = json(upload("reporttempleteservice/savebaseinfo", "report.docx", docx(tables),
				"MBMC", MARK + "-" + unique(), "MBFL", MARK));
		// Asserting the upload result here spares callers a check and fails at once if the store
		// refused the file.
		assertEquals("success", saved.getString("uploadresult"));
		return saved.getString("ID");
	}

	/** Adds a marked dataset to a template as the template page's form posts it (XH empty). */
	protected JSONObject saveDataset(String templateId, String bs, String type, String resource) throws Exception {
		// An empty XH makes the request save a new dataset rather than update one.
		return json("datasetservice/savedata4reportTemplete", "MBID", templateId, "XH", "", "BS", bs, "SJLX", type,
				"SJZY", resource, "FL", MARK);
	}

	protected void addDataset(String templateId, String bs, String type, String resource) throws Exception {
		assertEquals("success", saveDataset(templateId, bs, type, resource).getString("result"));
	}

	/** The template's dataset with identifier {@code bs}, as datasetservice/querybymbbh lists it. */
	protected JSONObject dataset(String templateId, String bs) throws Exception {
		JSONArray rows = json("datasetservice/querybymbbh", "MBBH", templateId).getJSONArray("data");
		// Rows are scanned in order, and the first whose BS equals the identifier is returned.
		for (int i = 0; i < rows.size(); i++) {
			if (bs.equals(rows.getJSONObject(i).getString("BS"))) {
				return rows.getJSONObject(i);
			}
		}
		fail("template " + templateId + " has no dataset " + bs + ": " + rows);
		// fail always throws, and the return only satisfies the compiler.
		return null;
	}

	/** Adds a marked public dataset and returns it as datasetservice/querypublic4page lists it. */
	protected JSONObject addPublicDataset(String bs) throws Exception {
		assertEquals("success", json("datasetservice/savedata4public", "XH", "", "BS", bs, "SJLX", "constant",
				"SJZY", "[{\"v\":\"1\"}]", "FL", MARK).getString("result"));
		// The first row is taken, because callers pass an identifier made unique with unique(), so
		// the search should match only the dataset just saved.
		return json("datasetservice/querypublic4page", "condition", bs).getJSONArray("rows").getJSONObject(0);
	}
}
