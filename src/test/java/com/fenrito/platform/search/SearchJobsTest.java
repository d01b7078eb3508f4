package com.fenrito.platform.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.file.AdminMvcTestSupport;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.search.function.model.ExcuteSearchVO;
import com.fenrito.platform.search.function.professer.ExcuteSearch;
import com.fenrito.platform.search.function.services.ISearchEngineService;
import com.fenrito.platform.search.tpowersearcherconfig.service.ITPowerSearcherConfigService;

/**
 * 012 jobs on the engine the root context names (searchService / engineService = Elasticsearch, the stand-in on
 * localhost:9200), through the MVC context as admin. Business rows live in T_SRCHTEST_NOTICE (rows of one test
 * share a batch); every test uses its own index type and a keyword no other document holds. Index configurations,
 * their indices, rows and attachments are removed after each test.
 */
public class SearchJobsTest extends AdminMvcTestSupport {

	private static final String SEARCH = "/platform/search/searchcontroller", CONFIGS = "/platform/search/tpowersearcherconfigcontroller";
	private static final String MARK = "sttest";

	@Resource(name = "engineService")
	private ISearchEngineService engine;
	@Resource
	private ITPowerSearcherConfigService configService;
	@Resource
	private ExcuteSearch excuteSearch;
	@Resource(name = "FileServiceBean")
	private IFileService fileService;

	private String batch, type, keyword;
	private final List<String> attachments = new ArrayList<String>();

	@Before
	public void businessRows() {
		batch = unique();
		type = MARK + batch;
		keyword = "kw" + unique();
		jdbc.execute("CREATE TABLE IF NOT EXISTS T_SRCHTEST_NOTICE (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), "
				+ "CONTENT VARCHAR(2000), BATCH VARCHAR(32), CJSJ DATETIME)");
		jdbc.update("INSERT INTO T_SRCHTEST_NOTICE (ID, TITLE, CONTENT, BATCH, CJSJ) VALUES (?, ?, ?, ?, NOW()), (?, ?, ?, ?, NOW()), (?, ?, ?, ?, NOW())",
				batch + "1", "年度计划 " + keyword, "全年安排", batch,
				batch + "2", "会议通知", "请带上 " + keyword + " 材料", batch,
				batch + "3", "值班表", "节假日值班", batch);
	}

	@After
	public void removeIndexAndRows() throws Exception {
		for (Map<String, Object> c : configService.queryTPowerSearcherConfigs(1, 0, map("SYLX", type)).getList()) {
			configService.deleteTPowerSearcherConfig(map("models", Arrays.asList(c)));
		}
		engine.deleteAll(type);
		for (String id : attachments) {
			engine.modifyDocument(id, "fjxx", "delete");
			String path = (String) fileService.getFileInfo(id).get("MLSY");
			fileService.deleteFileById(id);
			deleteFileAndEmptyDirs(path, 2);
		}
		jdbc.update("DELETE FROM T_SRCHTEST_NOTICE WHERE BATCH = ?", batch);
	}

	@AfterClass
	public static void dropBusinessTable() {
		jdbc.execute("DROP TABLE IF EXISTS T_SRCHTEST_NOTICE");
	}

	private String sql() {
		return "SELECT ID, TITLE, CONTENT AS SUMMARY, CONCAT('/notice/', ID) AS LINKURL, '' AS DATARANGE, CJSJ AS CREATEDATE "
				+ "FROM T_SRCHTEST_NOTICE WHERE BATCH = '" + batch + "'";
	}

	private void configure() {
		configService.saveTPowerSearcherConfig(map("SYLX", type, "SYHM", type, "MKLX", "tongzhi", "SFFJ", "0", "SJLY", "SYSQL", "SYSQL", sql()));
	}

	/** An attachment of a business record whose text holds {@code text}; indexed as the module fjxx. */
	private String attachment(String text) throws Exception {
		Map<String, Object> info = fileService.addFile(text.getBytes("UTF-8"),
				map("LXDM", "RYJL", "ZLXDM", "da", "YWSJID", MARK + batch, "WJMC", "minutes.txt", "SFYX", 1));
		attachments.add((String) info.get("WJID"));
		engine.modifyDocument((String) info.get("WJID"), "fjxx", "update");
		return (String) info.get("WJID");
	}

	private Map<String, Object> query(Object... extra) throws Exception {
		Map<String, Object> q = map("wd", keyword, "pageIndex", "1", "pageSize", "10");
		q.putAll(map(extra));
		return post(SEARCH + "/query", q);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> titles(Map<String, Object> page) {
		List<Object> titles = new ArrayList<Object>();
		for (Map<String, Object> doc : (List<Map<String, Object>>) page.get("datas")) {
			titles.add(((String) doc.get("title")).replaceAll("<[^>]+>", ""));
		}
		titles.sort(null);
		return titles;
	}

	/** A keyword finds business rows and attachment text, with counts per module; module and field narrow it. */
	@Test
	public void keywordSearchCountsPerModule() throws Exception {
		configure();
		engine.reBuildIndex(type, null);
		attachment("会议纪要：" + keyword + " 已落实");
		page(SEARCH + "/list", "/platform/search/function/searchlist");
		Map<String, Object> all = query();
		assertEquals(3, all.get("totalRecord"));
		assertEquals(Arrays.asList("minutes.txt", "会议通知", "年度计划 " + keyword), titles(all));
		assertEquals(map("tongzhi", 2, "fjxx", 1, "ALL_CNT", 3), all.get("typeCount"));
		Map<String, Object> module = query("mklx", "tongzhi");
		assertEquals(2, module.get("totalRecord"));
		assertEquals(1, ((Map<?, ?>) module.get("typeCount")).get("fjxx"));
		assertEquals(Arrays.asList("年度计划 " + keyword), titles(query("conditionType", "title")));
	}

	/** A keyword no document holds finds nothing (it does not match every document). */
	@Test
	public void unknownKeywordFindsNothing() throws Exception {
		configure();
		engine.reBuildIndex(type, null);
		keyword = "kw" + unique();
		Map<String, Object> none = query();
		assertEquals(0, none.get("totalRecord"));
		assertTrue(((List<?>) none.get("datas")).isEmpty());
	}

	/** Rows are indexed, a changed row is re-indexed through ExcuteSearch, a deleted one leaves the index. */
	@Test
	public void documentsAreRebuiltUpdatedAndDeleted() throws Exception {
		configure();
		engine.reBuildIndex(type, null);
		assertEquals(2, query().get("totalRecord"));
		String renamed = "kw" + unique();
		jdbc.update("UPDATE T_SRCHTEST_NOTICE SET TITLE = ? WHERE ID = ?", "值班表 " + renamed, batch + "3");
		ExcuteSearchVO vo = new ExcuteSearchVO();
		vo.setId(batch + "3");
		vo.setIndexType(type);
		vo.setOptionType("update");
		excuteSearch.excute(vo);
		keyword = renamed;
		for (int i = 0; i < 50 && !Integer.valueOf(1).equals(query().get("totalRecord")); i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("值班表 " + renamed), titles(query()));
		engine.modifyDocument(batch + "3", type, "delete");
		assertEquals(0, query().get("totalRecord"));
	}

	/** The text of an attachment is indexed (found by a word only its content holds) and removed with it. */
	@Test
	public void attachmentTextIsIndexed() throws Exception {
		String id = attachment("第三季度报告 " + keyword);
		Map<String, Object> found = query("mklx", "fjxx");
		assertEquals(Arrays.asList("minutes.txt"), titles(found));
		engine.modifyDocument(id, "fjxx", "delete");
		assertEquals(0, query().get("totalRecord"));
	}

	/** With attachments on, re-indexing a configuration whose rows have no attachment still indexes them (without summary). */
	@Test
	public void rowsWithoutAttachmentAreIndexed() throws Exception {
		configService.saveTPowerSearcherConfig(map("SYLX", type, "SYHM", type, "MKLX", "tongzhi", "SFFJ", "1", "SJLY", "SYSQL", "SYSQL", sql()));
		page(CONFIGS + "/list", "/platform/search/tpowersearcherconfig/tpowersearcherconfiglist");
		assertSuccess(post(CONFIGS + "/reloadindex", map("models", Arrays.asList(map("SYLX", type, "SYHM", type)))));
		assertEquals(Arrays.asList("年度计划 " + keyword), titles(query()));
	}

	/** An index configuration is checked, saved, changed on its edit page after the page's get, listed, re-indexed and
	 * deleted from the list page after its search, with its documents. */
	@Test
	public void indexConfigurationsAreMaintained() throws Exception {
		page(CONFIGS + "/list", "/platform/search/tpowersearcherconfig/tpowersearcherconfiglist");
		assertEquals(type, page(CONFIGS + "/edit?XH=" + type, "/platform/search/tpowersearcherconfig/tpowersearcherconfigedit").get("XH"));
		assertSuccess(post(CONFIGS + "/validationsysql", map("SYSQL", sql())));
		Map<String, Object> saved = post(CONFIGS + "/savetpowersearcherconfig",
				map("SYLX", type, "SYHM", type, "MKLX", "tongzhi", "SFFJ", "0", "SJLY", "SYSQL", "SYSQL", sql()));
		assertSuccess(saved);
		String xh = (String) ((Map<?, ?>) saved.get("model")).get("XH"), edit = CONFIGS + "/edit?XH=" + xh;
		page(edit, "/platform/search/tpowersearcherconfig/tpowersearcherconfigedit");
		assertEquals(sql(), ((Map<?, ?>) post(CONFIGS + "/gettpowersearcherconfig", map("XH", xh))).get("SYSQL"));
		assertSuccess(post(CONFIGS + "/savetpowersearcherconfig",
				map("XH", xh, "SYLX", type, "SYHM", type, "MKLX", "tongzhi", "SFFJ", "0", "SJLY", "SYSQL", "SYSQL", sql(), "BZ", "改", "token", pageToken(edit))));
		List<?> listed = (List<?>) ((Map<?, ?>) post(CONFIGS + "/querytpowersearcherconfigs", map("SYLX", type))).get("list");
		assertEquals(Arrays.asList("改"), column(listed, "BZ"));

		Map<String, Object> reloaded = post(CONFIGS + "/reloadindex", map("models", Arrays.asList(map("SYLX", type, "SYHM", type))));
		assertSuccess(reloaded);
		assertEquals(2, query().get("totalRecord"));
		assertSuccess(post(CONFIGS + "/deletetpowersearcherconfig", map("models", Arrays.asList(map("XH", xh, "SYLX", type, "SYHM", type)), "token", pageToken(CONFIGS + "/list"))));
		assertNull(post(CONFIGS + "/gettpowersearcherconfig", map("XH", xh)));
		assertEquals(0, query().get("totalRecord"));
	}

	/** The configuration check names the first missing column and refuses SQL that does not run; a stale token saves nothing. */
	@Test
	public void badIndexSqlAndStaleTokensAreRefused() throws Exception {
		Map<String, Object> missing = post(CONFIGS + "/validationsysql", map("SYSQL", sql().replace("AS LINKURL", "AS LINK")));
		assertFailed(missing);
		assertEquals("索引sql中没有字段LINKURL", missing.get("msg"));
		assertEquals("无效索引SQL语句", ((Map<?, ?>) post(CONFIGS + "/validationsysql", map("SYSQL", "SELECT ID FROM T_NO_SUCH_TABLE"))).get("msg"));
		assertFailed(post(CONFIGS + "/savetpowersearcherconfig", map("SYLX", type, "SYHM", type, "SYSQL", sql(), "token", "stale")));
		assertFalse(configService.queryTPowerSearcherConfigs(1, 0, map("SYLX", type)).getList().size() > 0);
	}
}
