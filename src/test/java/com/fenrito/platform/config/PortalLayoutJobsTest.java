/*
 * Drives the portal's Struts actions for template and user layouts, link lookup and RSS windows.
 * Before each test, an embedded HTTP server on a free port serves a fixed RSS feed. The test then
 * inserts a link type, a template bound to it, and three links: an RSS link pointing at that
 * server, an AJAX page, and an RSS link with no address outside the type. After each test, the
 * server is stopped and those rows are deleted, layout rows first. Each action call posts with a
 * new session and returns the reply body as text.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.sun.net.httpserver.HttpServer;

/** 001 jobs: portal layouts, links and windows through the Struts portal actions. */
public class PortalLayoutJobsTest extends ConfigAjaxTestSupport {

	/**
	 * One item; linksAndWindows looks for its title and link in the window data.
	 */
	private static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>t</title><link>http://localhost/</link>"
			+ "<description>d</description><item><title>环保快讯</title><link>http://localhost/a</link><description>内容</description></item></channel></rss>";

	private HttpServer rssHost;
	/**
	 * Keys made unique in each test, so runs do not clash with existing rows.
	 */
	private String ssxt, type, mbbh, rss, page, empty;

	/**
	 * Every call gets a new MockHttpSession, so no state carries over between calls.
	 */
	private String portal(String action, String... kv) throws Exception {
		MockHttpServletRequest request = post("/platform/system/portal/" + action + ".do", new MockHttpSession(), kv);
		return struts(request).getContentAsString();
	}

	@Before
	public void links() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the feed address is
		// built.
		rssHost = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		rssHost.createContext("/rss.xml", x -> {
			byte[] body = RSS.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the String length, since each Chinese
			// character here takes three bytes.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		rssHost.start();
		// Falls back to "jgjc" when system.id is not set.
		ssxt = com.fenrito.platform.util.resources.Configuration.getProperty("system.id", "jgjc");
		type = unique("LX");
		mbbh = unique("MB");
		rss = unique("RSS");
		page = unique("URL");
		empty = unique("NIL");
		String rssUrl = "http://localhost:" + rssHost.getAddress().getPort() + "/rss.xml";
		exec("INSERT INTO T_PORTAL_LJLXB(BH,LXMC,SSXT) VALUES(?,'新闻',?)", type, ssxt);
		exec("INSERT INTO T_PORTAL_CKMB(MBBH,MBMC,MBLB,SSLX,SFYX,SSXT) VALUES(?,'测试模板',2,'A','1',?)", mbbh, ssxt);
		exec("INSERT INTO T_PORTAL_MBYLXGXB(GXBH,MBBH,LXBH) VALUES(?,?,?)", mbbh, mbbh, type);
		// The third link has a NULL address and SSFL 'OTHER' instead of the test type, so a type
		// lookup should not find it.
		exec("INSERT INTO T_PORTAL_LJJBXX(LJBH,LJMC,LJDZ,LJLX,SSLX,SFYX,SSFL,SSXT) VALUES(?,'新闻订阅',?,'RSS','A','1',?,?),(?,'公告',"
				+ "'/a.jsp','AJAX','A','1',?,?),(?,'无地址',NULL,'RSS','A','1','OTHER',?)", rss, rssUrl, type, ssxt, page, type, ssxt, empty, ssxt);
	}

	@After
	public void removeLinks() {
		rssHost.stop(0);
		// Layout rows point at the links, so they are deleted before the links.
		exec("DELETE FROM T_PORTAL_PZJBXX WHERE LJBH IN (?, ?)", rss, page);
		exec("DELETE FROM T_PORTAL_LJJBXX WHERE LJBH IN (?, ?, ?)", rss, page, empty);
		exec("DELETE FROM T_PORTAL_MBYLXGXB WHERE MBBH = ?", mbbh);
		exec("DELETE FROM T_PORTAL_CKMB WHERE MBBH = ?", mbbh);
		exec("DELETE FROM T_PORTAL_LJLXB WHERE BH = ?", type);
	}

	/** A template layout is saved and loaded; a user's own layout is saved, its RSS address changed and loaded. */
	@Test
	public void layoutsPerTemplateAndUser() throws Exception {
		// One window: the RSS link in column 1 with order 2.
		String[] window = { "ckbhs", rss, "ckmcs", "新闻订阅", "ckhs", "1", "ckpxhs", "2" };
		String[] layout = { "method", "ajaxCreateTemplate", "ssxt", ssxt, "ssmb", mbbh, "columCount", "2", "columWidth", "50%,50%" };
		// Layout and window pairs are joined into one name/value list.
		assertEquals("{result:true}", portal("maintPortalConfig", concat(layout, window)));
		String loaded = portal("maintPortalConfig", "method", "ajaxLoaderTemplateLayout", "ssxt", ssxt, "ssbh", mbbh);
		assertTrue(loaded, loaded.contains("\"ljbh\":\"" + rss + "\"") && loaded.contains("\"lkxx\":\"50%,50%\"") && loaded.contains("\"mblb\":2"));

		String[] user = { "method", "ajaxCreateUserTemplate", "ssxt", ssxt, "ssmb", mbbh };
		assertEquals("{result:true}", portal("maintPortalConfig", concat(user, window)));
		assertEquals("{result:true}", portal("maintPortalConfig", "method", "ajaxUpdateRss", "ljbh", rss, "ssmb", mbbh, "rssUrl", "http://localhost/my.xml"));
		// The page link is AJAX, not RSS, so changing its feed address is refused.
		assertTrue(portal("maintPortalConfig", "method", "ajaxUpdateRss", "ljbh", page, "ssmb", mbbh, "rssUrl", "x").startsWith("{result:false"));
		String mine = portal("maintPortalConfig", "method", "ajaxLoaderUserLayout", "ssbm", mbbh, "userId", "admin");
		assertTrue(mine, mine.contains("result:true") && mine.contains("\"ljdz\":\"http://localhost/my.xml\"") && mine.contains("mbbh:'" + mbbh + "'"));
	}

	/** The links of a template's types not yet placed are found; an RSS window's items are read from its host; a link without address is refused. */
	@Test
	public void linksAndWindows() throws Exception {
		String found = portal("maintPortalUrl", "method", "ajaxFindUrls", "ssxt", ssxt, "mbbh", mbbh, "ljbhs", rss);
		// The RSS link is passed in ljbhs as already placed, so only the page link should come
		// back.
		assertTrue(found, found.contains(page) && !found.contains(rss) && !found.contains(empty));
		String items = portal("maintPortalUrl", "method", "ajaxGetPortalData", "ckbh", rss);
		assertTrue(items, items.contains("环保快讯") && items.contains("http://localhost/a"));
		String refused = portal("maintPortalUrl", "method", "ajaxGetPortalData", "ckbh", empty);
		assertTrue(refused, refused.startsWith("{result:false"));
		assertFalse(refused.contains("环保快讯"));
	}

	/** A template whose name holds an apostrophe is loaded into a reply that keeps the name as one quoted string. */
	@Test
	public void templateNameWithApostropheStaysOneString() throws Exception {
		// The apostrophe must be escaped in the single-quoted reply.
		exec("UPDATE T_PORTAL_CKMB SET MBMC = ? WHERE MBBH = ?", "Tom's 模板", mbbh);
		String[] window = { "ckbhs", rss, "ckmcs", "新闻订阅", "ckhs", "1", "ckpxhs", "2" };
		String[] layout = { "method", "ajaxCreateTemplate", "ssxt", ssxt, "ssmb", mbbh, "columCount", "2", "columWidth", "50%,50%" };
		assertEquals("{result:true}", portal("maintPortalConfig", concat(layout, window)));
		String mine = portal("maintPortalConfig", "method", "ajaxLoaderUserLayout", "ssbm", mbbh, "userId", "admin");
		// Expects the apostrophe escaped with a backslash, so the string ends just before
		// ",mbms:".
		assertTrue(mine, mine.contains("result:true") && mine.contains("mbmc:'Tom\\'s 模板',mbms:"));
	}

	/**
	 * Returns a new array: a's elements followed by b's.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
