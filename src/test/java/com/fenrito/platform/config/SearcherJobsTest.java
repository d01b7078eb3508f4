package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.searcher.IndexManager;
import com.fenrito.platform.searcher.SearchManager;
import com.fenrito.platform.searcher.loader.AbstractDataLoader;
import com.fenrito.platform.searcher.loader.DataInstance;
import com.fenrito.platform.searcher.search.QueryResult;

/** 001 jobs J001-SRC-01, 02: the Lucene 2.4 index built from a data loader, updated, searched paged and highlighted. */
public class SearcherJobsTest extends ConfigAjaxTestSupport {

	/** A data loader over rows kept in memory (key → content), as a module registers under platform.search.dataLoader. */
	static class RowsLoader extends AbstractDataLoader {
		final Map<String, String> rows = new LinkedHashMap<String, String>();

		RowsLoader(String type) {
			super(type);
		}

		public int load(IndexWriter writer) {
			try {
				for (String key : rows.keySet()) {
					writer.addDocument(fillDocument(load(key)));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return rows.size();
		}

		public DataInstance load(String key) {
			DataInstance d = new DataInstance();
			d.setUuid(getDataType() + key); d.setKey(key); d.setDataType(getDataType()); d.setCatalog(getCatalog());
			d.setTitle("标题" + key); d.setContent(rows.get(key));
			return d;
		}

		public void getHistorySearch(QueryResult result, String keyword) {
		}

		public Query generateMultiFeildQuey(Query q, String keyword) {
			try {
				return new QueryParser("content", IndexManager.getAnalyzer()).parse(keyword);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private RowsLoader loader;

	@Before
	public void buildIndex() throws Exception {
		loader = new RowsLoader(unique("src").toLowerCase());
		loader.rows.put("1", "quartz scheduler report 环保");
		loader.rows.put("2", "lucene index report");
		loader.rows.put("3", "another report on water");
		IndexManager.setIndexDirectory(Files.createTempDirectory("cfg-index").toString());
		IndexManager.registerDataLoader(loader.getDataType(), loader);
		assertEquals(3, IndexManager.index(true, loader));
	}

	/** J001-SRC-01: a changed row is updated in the index, a deleted one leaves it. */
	@Test
	public void indexIsBuiltUpdatedAndDeleted() throws Exception {
		SearchManager search = SearchManager.getInstance();
		assertEquals("1", search.findByKey(loader.getDataType(), "1").get("key"));
		loader.rows.put("2", "lucene index changed");
		assertEquals(1, IndexManager.update(loader.getDataType(), "2"));
		assertEquals(1, search.search(loader.getDataType(), "content", "changed", 0, 10).getResultCount());
		assertNull(search.search(loader.getDataType(), "content", "report", 0, 10).getQueryResult().stream()
				.filter(d -> "2".equals(d.getKey())).findAny().orElse(null));
		assertEquals(1, IndexManager.deleteDocument(loader.getDataType(), "1"));
		assertNull(search.findByKey(loader.getDataType(), "1"));
		assertEquals(0, IndexManager.update("NO" + loader.getDataType(), "1"));
	}

	/** J001-SRC-02: a search gives the total hits, one page of them, the word highlighted; an unknown type finds nothing. */
	@Test
	public void searchIsPagedAndHighlighted() throws Exception {
		QueryResult result = SearchManager.getInstance().search(loader.getDataType(), null, "report", 0, 2);
		assertEquals(3, result.getResultCount());
		assertEquals(2, result.getQueryResult().size());
		String content = result.getQueryResult().get(0).getContent();
		assertTrue(content, content.contains("highlightContent") && content.contains("report"));
		Document chinese = SearchManager.getInstance().findByKey(loader.getDataType(), "1");
		assertEquals(1, SearchManager.getInstance().search(loader.getDataType(), "content", "环保", 0, 10).getResultCount());
		assertTrue(chinese.get("content").contains("环保"));
		assertNull(SearchManager.getInstance().search("NO" + loader.getDataType(), null, "report", 0, 2));
	}
}
