/*
 * Manages attachment categories (T_PLATFORM_WJ_LX, keyed by LXDM) and their sub-categories
 * (T_PLATFORM_WJ_ZLX, keyed by ZLXDM with LXDM as parent) through page GETs and JSON posts as
 * admin. A save sends OLD_LXDM or OLD_ZLXDM: empty to add a record, or its current code to edit or
 * re-code it. A delete sends the token of the list page it comes from, read from the cookie that
 * page's GET set, so that page is opened first.
 */
package com.fenrito.platform.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * 010 attachment categories and sub-categories through the MVC context as admin. Codes start with {@link #MARK}
 * and are removed after each test.
 */
public class FileCategoryJobsTest extends AdminMvcTestSupport {

	private static final String MARK = "fctest";
	private static final String BIG = "/platform/file/bigclassifycontroller", SMALL = "/platform/file/smallclassifycontroller";

	@After
	public void removeTestCategories() {
		// Sub-categories go first and are matched by their own code or their parent's, so rows
		// under a test category are removed too.
		jdbc.update("DELETE FROM T_PLATFORM_WJ_ZLX WHERE ZLXDM LIKE ? OR LXDM LIKE ?", MARK + "%", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_WJ_LX WHERE LXDM LIKE ?", MARK + "%");
	}

	/** A category is added, listed, shown, re-coded and deleted (from the list page after a search) together with its sub-categories. */
	@Test
	public void categoriesAreManaged() throws Exception {
		// The re-coded value keeps the MARK prefix, so the after-test cleanup still finds it.
		String code = MARK + unique(), recoded = code + "b";
		page(BIG + "/list", "/platform/file/bigclassifyList");
		page(BIG + "/addpage", "/platform/file/bigclassifyEdit");
		assertSuccess(post(BIG + "/savebigclassify", map("LXDM", code, "OLD_LXDM", "", "LXMC", "合同", "PXH", 3)));
		assertEquals(1, rows(post(BIG + "/querybigclassifys", map("LXDM", code))).size());
		assertEquals("合同", page(BIG + "/editpage/" + code, "/platform/file/bigclassifyEdit").get("LXMC"));
		assertEquals(code, page(BIG + "/totemplatefilelist?LXDM=" + code + "&YWSJID=r1", "/platform/file/templatelist").get("LXDM"));

		assertSuccess(post(BIG + "/savebigclassify", map("LXDM", recoded, "OLD_LXDM", code, "LXMC", "合同文本")));
		// After re-coding, the old code no longer exists, and its empty answer is read as null.
		assertNull(post(BIG + "/getbigclassify", map("LXDM", code)));
		assertEquals("合同文本", ((Map<?, ?>) post(BIG + "/getbigclassify", map("LXDM", recoded))).get("LXMC"));

		assertSuccess(post(SMALL + "/savesmallclassify", map("LXDM", recoded, "ZLXDM", recoded + "s", "OLD_ZLXDM", "", "ZLXMC", "正本")));
		assertEquals(1, rows(post(BIG + "/querybigclassifys", map("LXDM", recoded))).size());
		assertSuccess(post(BIG + "/deletebigclassify", map("models", Arrays.asList(map("LXDM", recoded)), "token", pageToken(BIG + "/list"))));
		assertNull(post(BIG + "/getbigclassify", map("LXDM", recoded)));
		// Deleting the category also removed the sub-category saved under it.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_WJ_ZLX WHERE LXDM = ?", Integer.class, recoded).intValue());
	}

	/** A sub-category keeps its allowed types, size (capped at the upload limit, 100 MB) and count; re-coding keeps one row;
	 * the list page deletes after a search. */
	@Test
	public void subCategoriesAreManaged() throws Exception {
		String big = MARK + unique(), code = big + "s", recoded = big + "t";
		post(BIG + "/savebigclassify", map("LXDM", big, "OLD_LXDM", "", "LXMC", "证照"));
		// The add page offers 100 as the size limit. The 500 posted next is expected to be stored
		// as 100.
		assertEquals(100L, ((Number) page(SMALL + "/addpage/" + big, "/platform/file/smallclassifyEdit").get("fileSizeMax")).longValue());
		assertSuccess(post(SMALL + "/savesmallclassify", map("LXDM", big, "ZLXDM", code, "OLD_ZLXDM", "", "ZLXMC", "扫描件",
				"FJLX", ".pdf;.jpg", "FJDX", "500", "WJSL", 3, "SFBXSC", "1")));
		Map<String, Object> saved = post(SMALL + "/getsmallclassify", map("ZLXDM", code));
		assertEquals(".pdf;.jpg", saved.get("FJLX"));
		assertEquals(100, ((Number) saved.get("FJDX")).intValue());
		assertEquals(3, ((Number) saved.get("WJSL")).intValue());
		assertEquals("扫描件", page(SMALL + "/editpage?LXDM=" + big + "&ZLXDM=" + code, "/platform/file/smallclassifyEdit").get("ZLXMC"));

		assertSuccess(post(SMALL + "/savesmallclassify", map("LXDM", big, "ZLXDM", recoded, "OLD_ZLXDM", code, "ZLXMC", "扫描件2")));
		String list = SMALL + "/list?LXDM=" + big;
		// Opening the list page sets the token cookie that the delete below sends.
		page(list, "/platform/file/smallclassifyList");
		List<Map<String, Object>> rows = rows(post(SMALL + "/querysmallclassifys", map("LXDM", big)));
		// Re-coding moved the one row, so only the new code is listed.
		assertEquals(Arrays.asList(recoded), column(rows, "ZLXDM"));
		assertSuccess(post(SMALL + "/deletesmallclassify", map("models", Arrays.asList(map("ZLXDM", recoded)), "token", pageToken(list))));
		assertNull(post(SMALL + "/getsmallclassify", map("ZLXDM", recoded)));
	}

	/** A code already in use is refused for a new (sub-)category and on the edit page, whose next save then goes through; a post
	 * with a stale token changes nothing. */
	@Test
	public void takenCodesAndStaleTokensAreRefused() throws Exception {
		String big = MARK + unique(), code = big + "s";
		post(BIG + "/savebigclassify", map("LXDM", big, "OLD_LXDM", "", "LXMC", "甲"));
		assertEquals("附件类型代码重复", ((Map<?, ?>) post(BIG + "/savebigclassify", map("LXDM", big, "OLD_LXDM", "", "LXMC", "乙"))).get("resp_msg"));
		String edit = BIG + "/editpage/" + big;
		page(edit, "/platform/file/bigclassifyEdit");
		// The test expects RYJL to be a code already in use, so the edit is refused. The same page
		// token then saves the unchanged code.
		assertEquals("附件类型代码重复", ((Map<?, ?>) post(BIG + "/savebigclassify", map("LXDM", "RYJL", "OLD_LXDM", big, "LXMC", "乙", "token", pageToken(edit)))).get("resp_msg"));
		assertSuccess(post(BIG + "/savebigclassify", map("LXDM", big, "OLD_LXDM", big, "LXMC", "丙", "token", pageToken(edit))));
		post(SMALL + "/savesmallclassify", map("LXDM", big, "ZLXDM", code, "OLD_ZLXDM", "", "ZLXMC", "甲"));
		// A sub-category code is refused as taken even under another category.
		assertEquals("子类型代码重复", ((Map<?, ?>) post(SMALL + "/savesmallclassify", map("LXDM", "RYJL", "ZLXDM", code, "OLD_ZLXDM", "", "ZLXMC", "乙"))).get("resp_msg"));
		// The test expects da to be a sub-category code already in use.
		assertEquals("子类型代码重复", ((Map<?, ?>) post(SMALL + "/savesmallclassify", map("LXDM", big, "ZLXDM", "da", "OLD_ZLXDM", code))).get("resp_msg"));
		// A delete with a token that matches no page fails, and the name read next shows nothing
		// changed.
		assertFailed(post(SMALL + "/deletesmallclassify", map("models", Arrays.asList(map("ZLXDM", code)), "token", "stale")));
		assertEquals("甲", ((Map<?, ?>) post(SMALL + "/getsmallclassify", map("ZLXDM", code))).get("ZLXMC"));
		assertEquals("丙", ((Map<?, ?>) post(BIG + "/getbigclassify", map("LXDM", big))).get("LXMC"));
	}
}
