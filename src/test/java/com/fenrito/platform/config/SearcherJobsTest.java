package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.ServletContextEvent;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.searcher.IndexManager;
import com.fenrito.platform.searcher.SearchManager;
import com.fenrito.platform.searcher.search.QueryResult;
import com.fenrito.platform.util.listener.SeachSystemResourceLoader;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 001 jobs: the Lucene 2.4 index of the document centre, built at start by SeachSystemResourceLoader with the
 * data loader of fenrito-config.xml, kept up to date and searched as pages/platform/search/search.jsp does.
 */
public class SearcherJobsTest extends ConfigAjaxTestSupport {

	private static String type;

	/** The start-up loader as SystemListener runs it, over a web root of its own (the index in its WEB-INF/config/index-dir). */
	@Before
	public void startSearch() throws Exception {
		if (type == null) {
			String web = "file:" + Files.createTempDirectory("src-web");
			new SeachSystemResourceLoader().onSystemStart(new ServletContextEvent(new MockServletContext(web, new FileSystemResourceLoader())));
			type = Configuration.getPropertyList("platform.search.searchType", "", ",").get(0);
		}
	}

	/** A text file stored in the document centre (root folder); its id. */
	private static String store(String name, String text) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, name);
		try (OutputStream os = item.getOutputStream()) {
			os.write(text.getBytes("UTF-8"));
		}
		return DocumentFactory.getInstance().uploadFile(Collections.singletonList(item), null, null, "ROOT").get(0).getId();
	}

	/** A stored document is indexed with its text by the configured loader; deleted from the index it is no longer found. */
	@Test
	public void documentsAreIndexed() throws Exception {
		String word = unique("idx").toLowerCase(), id = store("索引.txt", "quartz " + word);
		try {
			assertEquals(1, IndexManager.update(type, id));
			QueryResult found = SearchManager.getInstance().search(type, "content", word);
			assertEquals(1, found.getResultCount());
			assertEquals(id, found.getQueryResult().get(0).getKey());
			assertEquals(1, IndexManager.deleteDocument(type, id));
			assertEquals(0, SearchManager.getInstance().search(type, "content", word).getResultCount());
		} finally {
			exec("DELETE FROM T_XTGL_WDZX_WJ WHERE XH = ?", id);
		}
	}

	/** A search over title and text finds the document with the word highlighted and keeps the search in the user's history. */
	@Test
	public void searchIsHighlightedAndKept() throws Exception {
		String word = unique("hit").toLowerCase(), id = store("报告.txt", "环保 report " + word);
		try {
			IndexManager.update(type, id);
			QueryResult result = SearchManager.getInstance().search(type, null, word);
			assertEquals(1, result.getResultCount());
			String content = result.getQueryResult().get(0).getContent();
			assertTrue(content, content.contains("<font class=\"highlightContent\">" + word + "</font>"));
			assertEquals("1", row("SELECT MZJLS FROM T_SJZX_SSLSJL WHERE GJZ = ? AND SSR = 'admin' AND SSFL = ?", word, type).get("MZJLS").toString());
			assertTrue(result.getLsjl().stream().anyMatch(h -> word.equals(h.getGjz())));
		} finally {
			exec("DELETE FROM T_SJZX_SSLSJL WHERE GJZ = ?", word);
			exec("DELETE FROM T_XTGL_WDZX_WJ WHERE XH = ?", id);
		}
	}
}
