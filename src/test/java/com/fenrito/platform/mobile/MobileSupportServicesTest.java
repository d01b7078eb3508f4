package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** 005 signatures and demo records on the phone, through POST /invoke as admin's device. */
public class MobileSupportServicesTest extends MobileTestSupport {

	/** Admin's signature is offered, put on a step of a document, listed for the document and found as e-seal. */
	@Test
	public void signatures() throws Exception {
		String xh = "t005" + unique(), document = "t005" + unique();
		jdbc.update("INSERT INTO T_SIGNATURE(XH,QZMC,QXYH,QZLX,SFYX,CJSJ) VALUES(?,?,'admin','QZ','1',NOW())", xh, xh);
		try {
			assertTrue(String.valueOf(ok("ADD_SINGLE_SIGN", "bzbh", "s1").get("data_json")).contains("SIGNATUREID=" + xh));
			ok("SAVE_SINGLE_SIGN", "documentId", document, "bzbh", "s1");
			assertEquals(xh, jdbc.queryForObject("SELECT SIGNATUREID FROM HTMLSIGNATURE WHERE DOCUMENTID = ?", String.class, document));
			assertTrue(String.valueOf(ok("lOAD_SINGLE_SIGN", "documentId", document).get("data_array")).contains(xh));
			assertTrue(String.valueOf(ok("APP_DZQZ_QUERY").get("data_json")).contains("KEYSN=" + xh));
		} finally {
			jdbc.update("DELETE FROM HTMLSIGNATURE WHERE DOCUMENTID = ?", document);
			jdbc.update("DELETE FROM T_SIGNATURE WHERE XH = ?", xh);
		}
	}

	/** A demo record with a project is saved, listed, read, its project deleted and then the record. */
	@Test
	public void demoRecords() throws Exception {
		String name = "t005" + unique();
		try {
			ok("DEMO_SAVE", "XM", name, "AGE", "30", "SFYX", "1",
					"projectsStr", JSON.writeValueAsString(Arrays.asList(map("XH", "", "KMMC", "t005 course", "XF", 2, "JXKSSJ", "2026-01-01", "JXJSSJ", "2026-02-01"))));
			String xh = jdbc.queryForObject("SELECT XH FROM T_DEMO WHERE XM = ?", String.class, name);
			String project = jdbc.queryForObject("SELECT XH FROM T_DEMO_MOBILE_SUN WHERE XTXH = ?", String.class, xh);
			assertTrue(String.valueOf(ok("SEARCH_DEMO_LIST", "mainField", "XM", "subField", "AGE", "searchStr", name).get("data_array")).contains(xh));
			Map<String, Object> detail = ok("SEARCH_DEMO_DETAIL", "XH", xh);
			assertTrue(String.valueOf(detail), String.valueOf(detail).contains(name) && String.valueOf(detail).contains("t005 course"));
			ok("DEMO_PROJECT_DELETE", "XH", project);
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_DEMO_MOBILE_SUN WHERE XTXH = ?", Integer.class, xh));
			ok("DEMO_DELETE", "XH", xh);
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_DEMO WHERE XH = ?", Integer.class, xh));
		} finally {
			jdbc.update("DELETE FROM T_DEMO_MOBILE_SUN WHERE XTXH IN (SELECT XH FROM T_DEMO WHERE XM = ?)", name);
			jdbc.update("DELETE FROM T_DEMO WHERE XM = ?", name);
		}
	}

	/** A demo record whose age is not a whole number is answered with status -1 and not saved. */
	@Test
	public void demoRecordWithDecimalAgeIsRefused() throws Exception {
		String name = "t005" + unique();
		try {
			Map<String, Object> answer = invoke("DEMO_SAVE", "XM", name, "AGE", "30.5", "SFYX", "1");
			assertEquals(String.valueOf(answer), "-1", answer.get("status_code"));
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_DEMO WHERE XM = ?", Integer.class, name));
		} finally {
			jdbc.update("DELETE FROM T_DEMO WHERE XM = ?", name);
		}
	}
}
