/*
 * Checks that several system-administration endpoints refuse bad input without storing it, and
 * that some root-level URLs demand a session. Each test signs in through the inherited admin()
 * helper and sends writes through write(). It then uses the shared jdbc template to confirm that
 * nothing was written. Rows named with the t004 prefix belong to these tests and are deleted once,
 * after all of them have run.
 */
package com.fenrito.platform.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.rms.PlatformTestSupport;

/** Mistakes that the 004 system jobs refuse, leaving nothing behind. */
public class SystemRulesTest extends PlatformTestSupport {

	@AfterClass
	public static void removeRows() {
		// The guard skips cleanup when the inherited jdbc field was never set, so a failed setup
		// does not also raise a NullPointerException here.
		if (jdbc != null) {
			jdbc.update("DELETE FROM T_PLATFORM_XZQHDM WHERE XZQH LIKE 't004%'");
			jdbc.update("DELETE FROM T_PLATFORM_JJR WHERE JJRMC LIKE 't004%'");
		}
	}

	/** The controller's exception reaches the container (500); the write is not done. */
	private void refused(MockHttpSession admin, String url, Object... pairs) throws Exception {
		try {
			// Reaching fail means the write returned normally. fail throws AssertionError, which
			// is an Error rather than an Exception, so the catch below does not swallow it.
			Map<String, Object> answer = write(admin, url, pairs);
			fail(url + " accepted " + answer);
		} catch (Exception e) {
			// A refusal is recognised by the marker text in the exception message. The exception
			// itself is the assertion message, so any other failure shows what was thrown.
			assertTrue(String.valueOf(e), e.getMessage().contains("异常"));
		}
	}

	/** Entries without their key or with a bad date are refused. */
	@Test
	public void entriesWithoutTheirKeyAreRefused() throws Exception {
		MockHttpSession admin = admin();
		refused(admin, "/platform/system/commoncodecontroller/savecommoncodetype", "addDataList", Arrays.asList(map("DMJMC", "t004无编号")));
		refused(admin, "/platform/system/configcontroller/addConfig", "PZZ", "nokey", "MC", "t004无键");
		refused(admin, "/platfrom/common/component/hylx/hylxcontroller/addHylx", "HYLX", "t004无代码");
		refused(admin, "/platform/system/holidaycontroller/addholiday", "JJRMC", "t004坏日期", "KSSJ", "2041-13-01", "JSSJ", "2041-13-02", "JJRLX", "1");
		refused(admin, "/platform/system/grid/gridcontroller/updategrid", "LBPZ", "x");
		// This endpoint refuses differently: it returns normally and puts its failure text under
		// the fail key instead of throwing.
		assertEquals("操作失败", write(admin, "/platform/system/filenumbercontroller/addfilenumberrule", "QZGS", "X", "ZXZ", 1).get("fail"));
		// Counting by the t004 prefix proves that the holiday with month 13 left no row behind.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_JJR WHERE JJRMC LIKE 't004%'", Integer.class));
	}

	/** A region code that exists already is refused; the first region keeps its name. */
	@Test
	public void duplicateRegionCodeIsRefused() throws Exception {
		MockHttpSession admin = admin();
		String c = "/platform/system/administrativeregioncontroller/";
		// The first insert must succeed so that the second insert, with the same code 980900,
		// collides with a stored row.
		assertEquals("操作成功", write(admin, c + "addAdministDivision", "XZQHDM", "980900", "XZQH", "t004省", "XZJB", "1", "SFYX", "1").get("success"));
		refused(admin, c + "addAdministDivision", "XZQHDM", "980900", "XZQH", "t004重复");
		assertEquals("t004省", jdbc.queryForObject("SELECT XZQH FROM T_PLATFORM_XZQHDM WHERE XZQHDM = '980900'", String.class));
		// Removes the region by its code. The class cleanup also deletes by the t004 name in case
		// an assertion stops the test before this line.
		write(admin, c + "delAdministDivision", "XZQHDMList", Arrays.asList("980900"));
	}

	/** The dictionary URL outside /platform is guarded too: without a session it answers 401. */
	@Test
	public void rootUrlsNeedASession() throws Exception {
		// Each request carries no session. The URL is the assertion message, so a failure names
		// the path that did not answer 401.
		for (String url : new String[] { "/getDictByName", "/initTree", "/getdatamodellist" }) {
			assertEquals(url, 401, perform(post(url).contentType(MediaType.APPLICATION_JSON).content("{}")).getStatus());
		}
	}
}
