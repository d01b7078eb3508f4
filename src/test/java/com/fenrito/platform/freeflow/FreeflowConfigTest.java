/*
 * Checks the free-flow configuration endpoints on a definition created before each test and
 * deleted after it. define saves a definition with an empty LCBH and keeps the number the answer
 * returns; undefine deletes it and confirms no definition row remains. A test that deletes the
 * definition itself sets lcbh to null so undefine skips the delete. keepStepDefinitions walks six
 * kinds of step definition through add, query, update and delete endpoints whose names are built
 * from the kind.
 */
package com.fenrito.platform.freeflow;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * 002 free-flow configuration through /platform/freeflow/freeflowconfigcontroller on a definition made for each test:
 * definitions and starters, processors, opinion types, signatures, actions, attachments and form variables,
 * business-field mapping.
 */
public class FreeflowConfigTest extends AdminMvcTestSupport {

	/**
	 * Ends with a slash; endpoint names are appended directly.
	 */
	private static final String C = "/platform/freeflow/freeflowconfigcontroller/";
	/**
	 * Number of the definition under test; null once a test has deleted it.
	 */
	private String lcbh;

	/**
	 * The answer must hold Boolean TRUE under result; the whole answer becomes the failure
	 * message.
	 */
	private static void assertOk(Map<String, Object> r) {
		assertEquals(String.valueOf(r), Boolean.TRUE, r.get("result"));
	}

	@Before
	public void define() throws Exception {
		// An empty LCBH asks for a new definition; its generated number comes back in the answer.
		Map<String, Object> saved = post(C + "savefreeflow", map("LCBH", "", "LCMC", "ff-" + unique(), "XTBH", "fenrito", "SFYX", "1",
				"LCSXL", "com.fenrito.example.freeflow.base.TestFreeflow", "YWZB", "T_HJJC_WTJCGZDJ", "PXH", 99));
		assertOk(saved);
		lcbh = (String) saved.get("LCBH");
	}

	@After
	public void undefine() throws Exception {
		if (lcbh != null) {
			// a delete that removes the definition reports success (it once reported failure)
			assertOk(post(C + "deletefreeflow", map("LCBH", lcbh)));
		}
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_ZYLC_LCDY WHERE LCBH=?", Integer.class, lcbh));
	}

	/** The definition is listed, checked, given a starting role, reloaded; deleting it takes the starters too. */
	@Test
	public void keepDefinitionAndStarters() throws Exception {
		page(C + "freeflowlcdylist", "/platform/freeflow/config/freeflowlcdylist");
		page(C + "tofreeflowdefine/" + lcbh, "/platform/freeflow/config/freeflowlcdy");
		String name = (String) ((Map<?, ?>) post(C + "queryfreeflowbylcbh", map("LCBH", lcbh))).get("LCMC");
		// The name carries a unique suffix, so the query by name should find exactly this
		// definition.
		assertEquals(Arrays.asList((Object) lcbh), column(rows(post(C + "queryfreeflows", map("LCMC", name))), "LCBH"));
		assertOk(post(C + "checkywsxl", map("ywsxl", "com.fenrito.example.freeflow.base.TestFreeflow")));
		assertOk(post(C + "checkywzb", map("ywzb", "T_HJJC_WTJCGZDJ")));

		assertOk(post(C + "addqdrdy", map("LCBH", lcbh, "JSBHS", "JS_DEMO")));
		assertEquals(Arrays.asList((Object) "JS_DEMO"), column(rows(post(C + "queryfreeflowqdr", map("LCBH", lcbh))), "JSBH"));
		assertOk(post(C + "reloadfreeflow", map("LCBH", lcbh)));
		assertOk(post(C + "deletefreeflow", map("LCBH", lcbh)));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_WORKFLOW_ZYLC_QDRDY WHERE LCBH=?", Integer.class, lcbh));
		// Deleting again finds nothing and reports FALSE.
		assertEquals(Boolean.FALSE, ((Map<?, ?>) post(C + "deletefreeflow", map("LCBH", lcbh))).get("result"));
		// Already deleted, so undefine must not delete it again.
		lcbh = null;
	}

	/** A business class that is not a free flow is refused by the check. */
	@Test
	public void checkRefusesNonFreeflowClass() throws Exception {
		Map<String, Object> r = post(C + "checkywsxl", map("ywsxl", "java.util.ArrayList"));
		assertEquals(String.valueOf(r), "未继承或实现Freeflow", r.get("error"));
	}

	/** Each kind of step definition is added, found, changed and deleted. */
	@Test
	public void keepStepDefinitions() throws Exception {
		// Each row gives the endpoint suffix, the table, a column to change and its first value.
		Object[][] kinds = { { "freeflowclr", "T_WORKFLOW_ZYLC_CLRDY", "QXDW", "WorkingDay" }, { "freeflowyjlx", "T_WORKFLOW_ZYLC_YJLXDY", "YJLXMC", "意见" },
				{ "freeflowqzdy", "T_WORKFLOW_ZYLC_QZDY", "QZZD", "QZ" }, { "freeflowdzxx", "T_WORKFLOW_ZYLC_DZDY", "DZMC", "动作" },
				{ "freeflowfjxx", "T_WORKFLOW_ZYLC_FJDY", "FJMC", "附件" }, { "freeflowblxx", "T_WORKFLOW_ZYLC_LCBLDY", "BLM", "bl" } };
		for (Object[] k : kinds) {
			String kind = (String) k[0], table = (String) k[1], col = (String) k[2];
			assertOk(post(C + "add" + kind, map("LCBH", lcbh, "JSBH", "JS_DEMO", "SFYX", "1", col, k[3], "TJJBNR", "return true;")));
			List<Map<String, Object>> found = rows(post(C + "query" + kind, map("LCBH", lcbh)));
			assertEquals(kind, 1, found.size());
			Map<String, Object> row = found.get(0);
			String bh = (String) row.get("BH");
			// The update needs both BH and TJJBBH of the stored row; the value gets a 2 appended,
			// so WorkingDay becomes WorkingDay2.
			assertOk(post(C + "update" + kind, map("BH", bh, "TJJBBH", row.get("TJJBBH"), col, k[3] + "2")));
			assertEquals(kind, k[3] + "2", jdbc.queryForObject("SELECT " + col + " FROM " + table + " WHERE BH=?", String.class, bh));
			assertOk(post(C + "delete" + kind, map("BH", bh, "TJJBBH", String.valueOf(row.get("TJJBBH")))));
			// Counted by LCBH, so zero means no definition of this kind is left for the flow.
			assertEquals(kind, 0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE LCBH=?", Integer.class, lcbh));
		}
	}

	/** Business fields are mapped to flow fields (replacing the old set), listed with their comments and deleted. */
	@Test
	public void mapBusinessFields() throws Exception {
		// The definition is reloaded before its flow fields are listed.
		assertOk(post(C + "reloadfreeflow", map("LCBH", lcbh)));
		List<Map<String, Object>> flowFields = post(C + "queryfreeflowlczd", map());
		assertEquals("businessId", flowFields.get(0).get("LCZD"));
		// ZDXXARR is the full new set of field pairs; the old set is replaced, not added to.
		Map<String, Object> saved = post(C + "savefreeflowywzdxx", map("LCBH", lcbh,
				"ZDXXARR", Arrays.asList(map("LCZD", "businessId", "YWZD", "RWBH"), map("LCZD", "dwmc", "YWZD", "SJCDWMC"))));
		assertOk(saved);
		List<Map<String, Object>> all = post(C + "queryallfreeflowywzdxx", map("LCBH", lcbh));
		assertEquals(Arrays.asList((Object) "RWBH", "SJCDWMC"), column(all, "YWZD"));
		List<Map<String, Object>> page = rows(post(C + "queryfreeflowywzdxx", map("LCBH", lcbh)));
		assertOk(post(C + "deletefreeflowywzdxx", map("BH", page.get(0).get("BH"))));
		// Two pairs were saved and one deleted, so one remains.
		assertEquals(1, rows(post(C + "queryfreeflowywzdxx", map("LCBH", lcbh))).size());
	}
}
