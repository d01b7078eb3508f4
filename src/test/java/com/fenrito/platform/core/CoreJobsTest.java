package com.fenrito.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.filter.SecurityFilter;
import com.fenrito.platform.soa.rpc.ICache;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 006 jobs through the program's root Spring context on MariaDB and Redis.
 */
public class CoreJobsTest extends AppContextTestSupport {

	@Resource(name = "CacheBean")
	private ICache cache;
	@Resource(name = "jedisPool")
	private JedisPool jedisPool;
	@Resource(name = "DatabaseConfig")
	private DatabaseConfig db;

	/** The upgrader ran the platform scripts and recorded their versions. */
	@Test
	public void upgraderRecordsAppliedVersions() throws Exception {
		try (Connection conn = DriverManager.getConnection(db.getUrl(), db.getUsername(), db.getPassword());
				ResultSet rs = conn.createStatement().executeQuery(
						"SELECT JBZXJG FROM T_PLATFORM_XTBB WHERE XTLX = 'platform' AND BBH = 1")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	/** Values go to Redis under the system prefix, once; timed values stay readable; field deletes happen. */
	@Test
	public void cacheKeepsValuesInRedis() {
		cache.saveCache("TEST_CACHE", "k1", "v1");
		cache.saveCache("TEST_CACHE", "k2", "v2", 60);
		assertEquals("v1", cache.getCache("TEST_CACHE", "k1"));
		assertEquals("v2", cache.getCache("TEST_CACHE", "k2"));
		try (Jedis jedis = jedisPool.getResource()) {
			assertTrue(jedis.exists("fenrito/TEST_CACHE"));
			assertTrue(jedis.ttl("fenrito/TEST_CACHE") > 0);
		}
		cache.deleteCache("TEST_CACHE", Arrays.asList("k1"));
		assertNull(cache.getCache("TEST_CACHE", "k1"));
		cache.deleteCache("TEST_CACHE");
		assertTrue(cache.isNotExists("TEST_CACHE"));
	}

	/** A list and a number saved in the cache are read back as a list and a number. */
	@Test
	public void cacheGivesBackListsAndNumbers() {
		cache.saveCache("TEST_CACHE", "list", Arrays.asList("a", "b"));
		cache.saveCache("TEST_CACHE", "number", 5);
		List<String> list = cache.getCache("TEST_CACHE", "list");
		Integer number = cache.getCache("TEST_CACHE", "number");
		cache.deleteCache("TEST_CACHE");
		assertEquals(Arrays.asList("a", "b"), list);
		assertEquals(Integer.valueOf(5), number);
	}

	/** Only GET and POST pass, and a password may not travel in a GET. */
	@Test
	public void securityFilterRefusesUnsafeRequests() throws Exception {
		SecurityFilter filter = new SecurityFilter();
		assertEquals(404, filter(filter, "PUT", null).getStatus());
		assertEquals(404, filter(filter, "GET", "secret").getStatus());
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(new MockHttpServletRequest("POST", "/x"), new MockHttpServletResponse(), chain);
		assertTrue(chain.getRequest() != null);
	}

	private MockHttpServletResponse filter(SecurityFilter filter, String method, String password) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(method, "/x");
		if (password != null) {
			req.setParameter("YHPD", password);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(req, res, chain);
		assertNull(chain.getRequest());
		return res;
	}
}
