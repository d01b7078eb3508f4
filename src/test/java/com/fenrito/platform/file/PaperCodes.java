package com.fenrito.platform.file;

import java.util.Map;

import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The common-code set FILE_PAPER (kinds of paper document) that paper documents take their code from. When the
 * database lacks it, the test adds it (01 原件, 02 复印件) and removes it afterwards; either way the code cache is
 * reloaded through the cache administration URL, as an administrator does after editing codes.
 */
final class PaperCodes {

	private static final String MARK = "papertest";

	private PaperCodes() {
	}

	/** The code a default paper document takes: the first of the set. */
	static String first() {
		return AdminMvcTestSupport.jdbc.queryForObject(
				"SELECT DM FROM T_PLATFORM_GGDMZ WHERE DMJBH = 'FILE_PAPER' AND SFYX = '1' ORDER BY PXH, DM LIMIT 1", String.class);
	}

	/** Makes FILE_PAPER available; true when the test added it. */
	static boolean ensure() throws Exception {
		boolean add = AdminMvcTestSupport.jdbc.queryForObject(
				"SELECT COUNT(*) FROM T_PLATFORM_GGDMZ WHERE DMJBH = 'FILE_PAPER' AND SFYX = '1'", Integer.class) == 0;
		if (add) {
			AdminMvcTestSupport.jdbc.update("INSERT INTO T_PLATFORM_GGDMJ (XH, DMJBH, DMJMC, SFYX, BZ) VALUES (?, 'FILE_PAPER', '纸质文档', '1', ?)",
					MARK + "-type", MARK);
			AdminMvcTestSupport.jdbc.update("INSERT INTO T_PLATFORM_GGDMZ (XH, DMJBH, DM, DMMC, PXH, SFYX, BZ) VALUES "
					+ "(?, 'FILE_PAPER', '01', '原件', 1, '1', ?), (?, 'FILE_PAPER', '02', '复印件', 2, '1', ?)",
					MARK + "-01", MARK, MARK + "-02", MARK);
		}
		reloadCache();
		return add;
	}

	static void remove(boolean added) throws Exception {
		if (added) {
			AdminMvcTestSupport.jdbc.update("DELETE FROM T_PLATFORM_GGDMZ WHERE BZ = ?", MARK);
			AdminMvcTestSupport.jdbc.update("DELETE FROM T_PLATFORM_GGDMJ WHERE BZ = ?", MARK);
			reloadCache();
		}
	}

	private static void reloadCache() throws Exception {
		Map<?, ?> answer = AdminMvcTestSupport.JSON.readValue(AdminMvcTestSupport.perform(
				MockMvcRequestBuilders.post("/platform/cache/cachecontroller/reload/commonCode")).getResponse().getContentAsString(), Map.class);
		AdminMvcTestSupport.assertSuccess(answer);
	}
}
