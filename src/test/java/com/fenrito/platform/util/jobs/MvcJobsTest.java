/*
 * Exercises the data side of the platform against the test database: thread-bound transactions,
 * the named-query tag, the sub-list grid, named SQL and the demo services reached through
 * WebXml.ajax, and the generator's metadata handler. Each test starts from the @Before hook, which
 * builds a JdbcTemplate over the injected data source and starts WebXml. Inserted rows are checked
 * or cleaned through that template. A logged-in guest session comes from UtilLayerJobsTest.login,
 * and the @AfterClass hook deletes demo rows and codes whose names start with t001util.
 */
package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.fenrito.platform.util.jobs.UtilLayerJobsTest.login;
import static com.fenrito.platform.util.jobs.UtilLayerJobsTest.unique;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.config.xtpz.bean.TComnGgdmj;
import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.PagedHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.taglib.NamedQueryTag;

/**
 * 001 jobs on the data side: thread-bound transactions, named queries on pages, the sub-list grid, named
 * SQL of AJAX services, the demo services, and the database metadata the generator reads.
 */
public class MvcJobsTest extends AppContextTestSupport {

	private static final String DEMO = "com.fenrito.platform.mvc.demo.";
	private static JdbcTemplate jdbc;

	@Resource(name = "jdbc/default")
	private DataSource dataSource;

	/**
	 * Runs before every test: WebXml.start() must have run before any test uses WebXml.context,
	 * WebXml.ajax or a login.
	 */
	@Before
	public void start() throws Exception {
		jdbc = new JdbcTemplate(dataSource);
		WebXml.start();
	}

	@AfterClass
	public static void removeRows() {
		// Deletes only demo rows and JKLX codes whose names start with t001util, and leaves every
		// other row in place.
		if (jdbc != null) {
			jdbc.update("DELETE FROM T_WRY_JBXX WHERE WRYMC LIKE 't001util%'");
			jdbc.update("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = 'JKLX' AND DM LIKE 't001util%'");
		}
	}

	/** A thread-bound transaction is rolled back or committed; the table metadata knows the key. */
	@Test
	public void utl16_threadBoundTransactionsAndMetadata() throws Exception {
		// Each loop pass opens the manager's transaction, inserts one row through its connection
		// and then ends it. The first name is rolled back and the second committed, so the counts
		// that follow are 0 and 1.
		TransactionManager tx = DaoFactory.getInstance().getTransactionManager();
		String rolledBack = unique(), committed = unique();
		for (String name : new String[] { rolledBack, committed }) {
			tx.open();
			QueryHelper insert = new QueryHelper("INSERT INTO T_WRY_JBXX (WRYBH, WRYMC) VALUES (?, ?)");
			insert.addParameter(Types.VARCHAR, name);
			insert.addParameter(Types.VARCHAR, name);
			DaoFactory.getInstance().getJdbcDAO().executeSQL(tx.getConnection(), insert);
			// Comparing by identity is enough here, because the loop walks the very String objects
			// held in rolledBack and committed.
			if (name == rolledBack) {
				tx.rollBack();
			} else {
				tx.commit();
			}
		}
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYMC = ?", Integer.class, rolledBack));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYMC = ?", Integer.class, committed));
		// Try-with-resources closes the borrowed connection once DataTable has read the table's
		// key columns.
		try (Connection connection = DaoFactory.getInstance().getJdbcDAO().getConnection()) {
			assertTrue(DataTable.findDataTable(connection, "T_WRY_JBXX").getKeyMaps().containsKey("WRYBH"));
		}
	}

	/** A named query with a bound parameter is paged by the tag: page 1 of 2 rows, 3 rows in all. */
	@Test
	public void utl17_namedQueryTagPagesResults() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context);
		// A page size of 2 against the three child rows of 440300 makes the tag return a first
		// page of 2 rows while counting 3 rows in all.
		request.addParameter(PagedHelper.P_PAGESIZE, "2");
		NamedQueryHelper query = new NamedQueryHelper("SELECT XZQHDM, XZQH FROM T_COMN_XZQHDM WHERE FDM = #FDM#");
		query.bindParameter("FDM", Types.VARCHAR, "440300");
		request.setAttribute("query", query);
		NamedQueryTag tag = new NamedQueryTag();
		tag.setPageContext(new MockPageContext(WebXml.context, request));
		tag.setKey("XZQHDM");
		tag.setOrderBy("XZQHDM");
		// The tag reads the "query" request attribute and publishes the page rows as "dataInfo"
		// and the paging state under P_PAGEINFO_VAR. The page is built by the end tag, so both
		// calls are needed, in this order.
		tag.doStartTag();
		tag.doEndTag();
		assertEquals(2, ((List<?>) request.getAttribute("dataInfo")).size());
		assertEquals(3, ((PagedHelper) request.getAttribute(PagedHelper.P_PAGEINFO_VAR)).getCount());
	}

	/** The tag's "count" variable holds all rows of a paged query, not the rows of the page. */
	@Test
	public void utl17_namedQueryTagCountsAllRows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context);
		request.addParameter(PagedHelper.P_PAGESIZE, "2");
		NamedQueryHelper query = new NamedQueryHelper("SELECT XZQHDM, XZQH FROM T_COMN_XZQHDM WHERE FDM = #FDM#");
		query.bindParameter("FDM", Types.VARCHAR, "440300");
		request.setAttribute("query", query);
		NamedQueryTag tag = new NamedQueryTag();
		tag.setPageContext(new MockPageContext(WebXml.context, request));
		tag.setKey("XZQHDM");
		tag.setOrderBy("XZQHDM");
		tag.doStartTag();
		tag.doEndTag();
		// With 3 matching rows and a page of 2, "count" holds 3 and not 2.
		assertEquals(3, request.getAttribute("count"));
	}

	/** A where text given to the tag in its body (#WHERESTRING#) filters a paged query's count and rows. */
	@Test
	public void utl17_namedQueryTagPagesFilteredRows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context);
		NamedQueryHelper query = new NamedQueryHelper("SELECT XZQHDM, XZQH FROM T_COMN_XZQHDM WHERE FDM = #FDM# #WHERESTRING#");
		query.bindParameter("FDM", Types.VARCHAR, "440300");
		request.setAttribute("query", query);
		NamedQueryTag tag = new NamedQueryTag();
		tag.setPageContext(new MockPageContext(WebXml.context, request));
		tag.setKey("XZQHDM");
		tag.doStartTag();
		// The where text is set between the start and end tag, which is where a JSP body would
		// supply it. It replaces #WHERESTRING#, so 440301 is dropped from the three rows and the
		// count is 2.
		tag.setSqlWhere("AND XZQHDM <> '440301'");
		tag.doEndTag();
		assertEquals(2, request.getAttribute("count"));
	}

	/** The rows of the grid wryGrid.jsp registers with its table-info tag are inserted, updated and deleted through /ajax. */
	@Test
	public void mvc02_sublistRowsAreInsertedUpdatedAndDeleted() throws Exception {
		MockHttpServletRequest render = new MockHttpServletRequest(WebXml.context);
		MockPageContext page = new MockPageContext(WebXml.context, render);
		// The tableInfo tag throws when no pk attribute is given, and the message it throws is
		// asserted.
		try {
			TldTag.of(page, null, "fenrito-mvc.tld", "tableInfo", "table", "T_WRY_JBXX").doStartTag();
			fail("a grid without its key column was registered");
		} catch (RuntimeException e) {
			assertEquals("没有指定主键字段!", e.getMessage());
		}
		TldTag.of(page, null, "fenrito-mvc.tld", "tableInfo", "table", "T_WRY_JBXX", "pk", "WRYBH").doStartTag();
		// With a key column, the tag stores its table description as the "tableInfo" request
		// attribute. That JSON text is spliced unquoted into each formItems payload below.
		String table = (String) render.getAttribute("tableInfo"), name = unique();
		MockHttpSession guest = login("guest", "guest");
		String inserted = WebXml.ajax(guest, "x", "ajaxInsert", "SUBLIST_SUBMIT", "true", "formItems",
				"{\"tableInfo\":" + table + ",\"data\":[{\"rowIndex\":\"0\",\"WRYBH\":\"\",\"WRYMC\":\"" + name + "\"}]}").getContentAsString();
		// The insert is sent with an empty WRYBH. The generated key comes back at data[0].bh.WRYBH
		// and is used by the update and the delete.
		String id = JSONObject.fromObject(inserted).getJSONArray("data").getJSONObject(0).getJSONObject("bh").getString("WRYBH");
		WebXml.ajax(guest, "x", "ajaxUpdate", "SUBLIST_SUBMIT", "true", "formItems",
				"{\"tableInfo\":" + table + ",\"data\":[{\"WRYBH\":\"" + id + "\",\"WRYMC\":\"" + name + "x\"}]}");
		assertEquals(name + "x", jdbc.queryForObject("SELECT WRYMC FROM T_WRY_JBXX WHERE WRYBH = ?", String.class, id));
		WebXml.ajax(guest, "x", "ajaxDelete", "SUBLIST_SUBMIT", "true", "formItems",
				"{\"tableInfo\":" + table + ",\"data\":[{\"WRYBH\":\"" + id + "\"}]}");
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYBH = ?", Integer.class, id));
	}

	/** Named SQL of a service is paged by the grid's page/rows and filtered by a request parameter. */
	@Test
	public void mvc03_namedSqlIsPagedAndFiltered() throws Exception {
		// Asks for page 2 with 2 rows per page, sorted by XZQHDM descending. The 3 child codes of
		// 440300 leave one row on page 2, the lowest code, 440301. The body is trimmed before it
		// is parsed.
		JSONObject page2 = JSONObject.fromObject(WebXml.ajax(login("guest", "guest"), DEMO + "AjaxService", "queryXzqh",
				"FDM", "440300", "rows", "2", "page", "2", "sort", "XZQHDM", "order", "desc").getContentAsString().trim());
		assertEquals(3, page2.getInt("total"));
		assertEquals(1, page2.getJSONArray("rows").size());
		assertEquals("440301", page2.getJSONArray("rows").getJSONObject(0).getString("XZQHDM"));
	}

	/** The demo lists systems and monitoring types and saves the sample form. */
	@Test
	public void mvc04_demoListsCodesAndSavesTheForm() throws Exception {
		MockHttpSession guest = login("guest", "guest");
		JSONObject systems = JSONObject.fromObject(WebXml.ajax(guest, DEMO + "AjaxService", "querySystem", "isAll", "0").getContentAsString().trim());
		// The service's total must equal the count of systems flagged SFYX = '1'.
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM T_ADMIN_RMS_XT WHERE SFYX = '1'", Integer.class).intValue(), systems.getInt("total"));
		String name = unique();
		// A fresh JKLX code makes the monitoring-type list show a value that only this run could
		// have added.
		jdbc.update("INSERT INTO T_COMN_GGDMZ (DMJBH, DM, DMNR, PXM, SFYX) VALUES ('JKLX', ?, '废水', 1, '1')", name);
		assertTrue(WebXml.ajax(guest, DEMO + "AjaxService", "queryJklx").getContentAsString().contains("\"DM\":\"" + name + "\""));
		WebXml.ajax(guest, DEMO + "SubmitFormService", "save", "WRYMC", name);
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WRY_JBXX WHERE WRYMC = ?", Integer.class, name));
	}

	/** The generator's handler for this database reads tables, keys and column comments, creates a table and adds a column; a bean names its table key. */
	@Test
	public void gen01_databaseMetadataIsRead() {
		ISystemDBHandler handler = SystemDbLoader.getDBHandler();
		assertEquals(3, (int) SystemDbLoader.getDbtype());
		assertTrue(handler.getAllTables().stream().anyMatch(t -> t.equalsIgnoreCase("T_WRY_JBXX")));
		assertTrue(handler.getPrimaryKey(null, "T_WRY_JBXX").contains("WRYBH"));
		assertTrue(handler.getTableComments("t_wry_jbxx").containsKey("WRYMC"));
		assertEquals("DMJBH", GeneratorBeanUtils.getKeyJavaBean(new TComnGgdmj()));
		assertFalse(handler.getTableComments("T_NO_SUCH_TABLE").containsKey("WRYMC"));
		// A leftover T_TGEN_C from an earlier interrupted run is dropped first, so createTable
		// starts from an empty slate.
		jdbc.execute("DROP TABLE IF EXISTS T_TGEN_C");
		handler.createTable("T_TGEN_C", "A", "B"); // DDL of the MySQL handler: a keyed table, then a column
		handler.addColumn("T_TGEN_C", "SL", java.sql.Types.INTEGER);
		// The column order A, B, SL shows that addColumn appends after the key columns that
		// createTable made.
		assertEquals(Arrays.asList("A", "B", "SL"), jdbc.queryForList("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'T_TGEN_C' ORDER BY ORDINAL_POSITION", String.class));
		assertEquals(Arrays.asList("A", "B"), handler.getPrimaryKey(null, "T_TGEN_C"));
		jdbc.execute("DROP TABLE T_TGEN_C");
	}

	/** A column with its own unique index is not taken into the table's key. */
	@Test
	public void gen01_indexedColumnIsNotAKey() {
		jdbc.execute("DROP TABLE IF EXISTS T_TGEN_K");
		// B has its own unique index, and getPrimaryKey must still report only A. The finally
		// block drops the table even when the assertion fails.
		jdbc.execute("CREATE TABLE T_TGEN_K (A VARCHAR(10) NOT NULL, B VARCHAR(10), PRIMARY KEY(A), UNIQUE KEY(B))");
		try {
			assertEquals(Arrays.asList("A"), SystemDbLoader.getDBHandler().getPrimaryKey(null, "T_TGEN_K"));
		} finally {
			jdbc.execute("DROP TABLE T_TGEN_K");
		}
	}
}
