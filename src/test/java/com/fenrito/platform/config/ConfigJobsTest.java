/*
 * Exercises the configuration screens through the mock /ajax servlet, Struts actions and form
 * pages, checking results both in the JSON bodies and by direct SQL. Each test makes its keys with
 * unique() or seeds fixed rows, and deletes what it wrote in a finally block, so runs do not
 * depend on each other. Struts inserts first post "init" in the same session and then send back
 * the transaction token that init stored on the request. Form-page tests log in as admin and post
 * through FormPage, reading refusals from the forwarded URL or the page message of the last
 * request.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.struts.Globals;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.config.xtpz.bean.TAdminXtglSxhdy;
import com.fenrito.platform.config.xtpz.bean.TAdminXtglXtbh;
import com.fenrito.platform.config.xtpz.bean.TComnGgdmj;
import com.fenrito.platform.config.xtpz.bean.TComnGgdmz;
import com.fenrito.platform.config.xtpz.bean.TComnHylx;
import com.fenrito.platform.config.xtpz.bean.TPdSysFunctionQuery;
import com.fenrito.platform.config.xtpz.service.TAdminXtglSxhdyService;
import com.fenrito.platform.config.xtpz.service.TAdminXtglXtbhService;
import com.fenrito.platform.config.xtpz.service.TComnGgdmjService;
import com.fenrito.platform.config.xtpz.service.TComnGgdmzService;
import com.fenrito.platform.config.xtpz.service.TComnHylxService;
import com.fenrito.platform.config.xtpz.service.TPdSysFunctionQueryService;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.util.jobs.FormPage;
import com.fenrito.platform.util.jobs.TldTag;
import com.fenrito.platform.util.jobs.UtilLayerJobsTest;
import com.fenrito.platform.util.jobs.WebXml;
import com.fenrito.platform.util.listener.DefaultSystemResourceLoader;

/** 001 jobs through the /ajax servlet, the EDIT services and actions and the form pages on MariaDB. */
public class ConfigJobsTest extends ConfigAjaxTestSupport {

	/**
	 * The service class name sent as className with every code-set /ajax call below.
	 */
	private static final String CODES = "com.fenrito.platform.config.CommCodeService";

	/**
	 * A code set with two codes is listed, a taken code is refused, codes and set are deleted; the code saved
	 * on the code screen (maintTComnGgdmz.do) is in the cached code list of the select tags at once.
	 */
	@Test
	public void commonCodesAreListedCheckedAndDeleted() throws Exception {
		// A unique set number keeps the code-set counts below limited to this test's rows.
		String set = unique("TS");
		TComnGgdmj j = new TComnGgdmj();
		j.setDmjbh(set); j.setDmjmc("测试代码集"); j.setSxmk("CFG"); j.setOrgid("440301");
		new TComnGgdmjService().insert(j);
		TComnGgdmz z = new TComnGgdmz();
		z.setDmjbh(set); z.setDm("1"); z.setDmnr("值1"); z.setOrgid("440301"); z.setPxm(1); z.setSfyx("1");
		new TComnGgdmzService().insert(z);
		try {
			// Reloading first pins the cache at one code, so the next assertion proves the
			// screen's save updated the cached list without a reload.
			CommonCodeFactory.getInstance().reload("jdbc/default"); // the lists as shown before the screen's save
			assertEquals(1, CommonCodeFactory.getInstance().getCodeList(null, set).size());
			struts(post("/platform/config/xtpz/maintTComnGgdmz.do", new MockHttpSession(), "method", "myInsert", "bean.dmjbh", set, "bean.dm", "7",
					"bean.dmnr", "值7", "bean.orgid", "440301", "bean.pxm", "7", "bean.sfyx", "1"));
			// The screen-saved code is expected as the second entry, after code 1.
			assertEquals("值7", CommonCodeFactory.getInstance().getCodeList(null, set).get(1).getLable());
			String sets = ajax(CODES, "queryCommCodeColl", "searchDmjBhMc", set);
			assertTrue(sets, sets.contains("\"total\":1") && sets.contains(set));
			assertTrue(ajax(CODES, "queryCommCodesInColl", "dmjbh", set).contains("\"total\":2"));
			// A taken code gives a body with false; a free code gives an empty body.
			assertTrue(ajax(CODES, "isExistCommCode", "dmjbh", set, "dm", "1").contains("false"));
			assertEquals("", ajax(CODES, "isExistCommCode", "dmjbh", set, "dm", "99"));
			// With codes 1 and 7 present, the newest code reported is 7.
			assertTrue(ajax(CODES, "queryNewestCode", "dmjbh", set).contains("\"maxDmz\":\"7\""));
			// Several codes go in one comma-separated parameter, so both codes are removed by one
			// call.
			ajax(CODES, "deleteCommCode", "dmjbh", set, "dm", "1,7");
			assertTrue(ajax(CODES, "queryCommCodesInColl", "dmjbh", set).contains("\"total\":0"));
			ajax(CODES, "deleteCommCodeColl", "dmjBh", set);
			assertTrue(ajax(CODES, "queryCommCodeColl", "searchDmjBhMc", set).contains("\"total\":0"));
		} finally {
			// Codes are deleted before their set, whether the assertions passed or not.
			exec("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = ?", set);
			exec("DELETE FROM T_COMN_GGDMJ WHERE DMJBH = ?", set);
		}
	}

	/** A holiday posted as its edit page sends the date is found in its range only; rest times are saved and read back for a year. */
	@Test
	public void workingCalendarKeepsHolidaysAndRestTimes() throws Exception {
		// Clearing the date first lets a rerun insert the holiday again.
		exec("DELETE FROM T_PD_HOLIDAY WHERE RQ = '2091-10-01'");
		// System resources are loaded as at program start, with no servlet context.
		new DefaultSystemResourceLoader().onSystemStart(null);
		String edit = "/platform/config/xtpz/maintTPdHoliday.do";
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest init = post(edit, session, "method", "init");
		struts(init);
		// The insert carries the token the init request stored, in the same session, as the page
		// would post it.
		struts(post(edit, session, "method", "insert", "bean.rq", "2091-10-01", "bean.sfxx", "1", "bean.orgid", "440301",
				"org.apache.struts.taglib.html.TOKEN", (String) init.getAttribute(Globals.TRANSACTION_TOKEN_KEY)));
		try {
			String found = ajax("com.fenrito.platform.config.HolidayService", "queryHolidays", "KSSJ", "2091-09-01", "JSSJ", "2091-10-31");
			assertTrue(found, found.contains("2091-10-01"));
			// A range after the holiday lists nothing, so the lookup is bounded by its start and
			// end parameters.
			assertTrue(ajax("com.fenrito.platform.config.HolidayService", "queryHolidays", "KSSJ", "2091-11-01", "JSSJ", "2091-12-31").contains("\"total\":0"));
			String rest = "com.fenrito.platform.config.xtpz.service.RestTimeService";
			// The rest times are sent as one array whose DEFAULT entry holds the morning and
			// afternoon bounds.
			assertTrue(ajax(rest, "saveRestTime", "year", "2091", "restTime",
					"[{type:'DEFAULT',amBeginTime:'08:30',amEndTime:'12:00',pmBeginTime:'14:00',pmEndTime:'17:30'}]").contains("success"));
			String read = ajax(rest, "queryRestTime", "year", "2091");
			assertTrue(read, read.contains("08:30") && read.contains("17:30"));
		} finally {
			exec("DELETE FROM T_PD_HOLIDAY WHERE RQ = '2091-10-01'");
			// Rest times are removed by the year of their start date, covering every row saved for
			// that year.
			exec("DELETE FROM T_COMN_ZXSJ WHERE YEAR(KSRQ) = 2091");
		}
	}

	/** A serial-number rule shows its current number, and is deleted. */
	@Test
	public void serialNumberRulesAreListedAndDeleted() throws Exception {
		String sxbh = unique("SX");
		String name = "测试编号" + sxbh;
		TAdminXtglSxhdy s = new TAdminXtglSxhdy();
		// The rule bounds numbers between its smallest and largest value; its prefix format is
		// kept as given.
		s.setSxbh(sxbh); s.setBhmc(name); s.setQzgs("T#YEAR#"); s.setZxz(1); s.setZdz(9999); s.setOrgid("440301");
		new TAdminXtglSxhdyService().insert(s);
		TAdminXtglXtbh x = new TAdminXtglXtbh();
		// Current value 5 is what the listing must report as DQZ.
		x.setXh(unique("X")); x.setSxbh(sxbh); x.setDqz(5); x.setZxz(1); x.setZdz(9999); x.setOrgid("440301");
		new TAdminXtglXtbhService().insert(x);
		String svc = "com.fenrito.platform.config.SystemNumberService";
		try {
			String listed = ajax(svc, "querySystemNumberConfig", "BHMC", name);
			assertTrue(listed, listed.contains(sxbh) && listed.contains("\"DQZ\":5"));
			// Deleting by the rule number must also clear its listing, checked by the next query
			// returning zero rows.
			ajax(svc, "deleteSystemNumberConfig", "SXBH", sxbh);
			assertTrue(ajax(svc, "querySystemNumberConfig", "BHMC", name).contains("\"total\":0"));
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_XTXH WHERE SXBH = ?", sxbh);
			exec("DELETE FROM T_ADMIN_XTGL_SXHDY WHERE SXBH = ?", sxbh);
		}
	}

	/** A business setting saved from its page is read back (the hook reloads the settings, unescapes Y3); an unknown one gives the default. */
	@Test
	public void businessSettingsAreWrittenAndReadBack() throws Exception {
		String module = unique("M");
		BusinessConfigurationFactory factory = BusinessConfigurationFactory.getInstance();
		// The form pages are posted by a logged-in admin session.
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		// An empty XH makes the save an insert, for a module name unique to this run.
		new FormPage(admin, "/pages/platform/config/businessConfigForm.jsp").post(admin, "method", "save", "XH", "", "MKLX", module,
				"PZLX", "A", "Y1", "v1", "Y3", "a<b", "BZ", "备注");
		try {
			assertEquals("v1", factory.getConfig(module, "A", "Y1"));
			// The value comes back unescaped as "a<b".
			assertEquals("a<b", factory.getConfig(module, "A", "Y3"));
			// A setting type that was never saved returns the default passed as the last argument.
			assertEquals("dflt", factory.getConfig(module, "B", "Y1", "dflt"));
			String listed = ajax("com.fenrito.platform.config.businessconfig.service.BusinessConfigurationService", "queryConfiguration", "MKLX", module);
			assertTrue(listed, listed.contains("v1"));
		} finally {
			exec("DELETE FROM T_COMN_YWPZ WHERE MKLX = ?", module);
		}
	}

	/** A business setting saved while the same page is still being rendered for another request gets its generated key. */
	@Test
	public void businessSettingIsSavedWhileItsPageRenders() throws Exception {
		String module = unique("M"), page = "/pages/platform/config/businessConfigForm.jsp";
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		FormPage form = new FormPage(admin, page);
		// Starts a config tag for the same table on a separate page context, so a render is in
		// progress for another request when the form is posted.
		TldTag.of(new MockPageContext(context, new MockHttpServletRequest(context, "GET", page)), null, "fenrito-form.tld", "config",
				"table", "T_COMN_YWPZ", "processer", "com.fenrito.platform.config.businessconfig.service.BusinessConfigurationProcesser").doStartTag();
		// With XH empty the save must still generate a key; the row found by module shows the
		// insert went through.
		form.post(admin, "method", "save", "XH", "", "MKLX", module, "PZLX", "A", "Y1", "v1");
		try {
			assertEquals("v1", row("SELECT Y1 FROM T_COMN_YWPZ WHERE MKLX = ?", module).get("Y1"));
		} finally {
			exec("DELETE FROM T_COMN_YWPZ WHERE MKLX = ?", module);
		}
	}

	/** A version registered from its page (SQL unescaped) is listed after an earlier one, its number again is refused, an empty major number is refused with the processor's reason on the page; an unreleased version is reported. */
	@Test
	public void platformVersionsAreListed() throws Exception {
		String v1 = unique("V"), mark = unique("W"), page = "/pages/platform/config/platformVersionForm.jsp";
		// Seeds an earlier released version with major number 901 as the baseline for the listing.
		exec("INSERT INTO T_ADMIN_XTGL_PTBB(XH,ZBBH,CBBH,XDBBH,GXGN,GXSQL,SFFB) VALUES(?,901,2,3,'功能','select 1','1')", v1);
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		// Pairs of name and value; index 5 is the value of ZBBH, the major number.
		String[] version = { "method", "save", "XH", "", "ZBBH", "901", "CBBH", "3", "XDBBH", "0", "GXGN", "新功能", "GXSQL", "select '2'", "SFFB", "0", "BZ", mark };
		new FormPage(admin, page).post(admin, version);
		// Saving the same version number again is refused: the request is forwarded back to the
		// form page.
		assertEquals(page, new FormPage(admin, page).post(admin, version).getForwardedUrl());
		// Blanks the major number for the third post.
		version[5] = "";
		new FormPage(admin, page).post(admin, version);
		// The refusal reason is read from the page message of the request WebXml saw last.
		String message = (String) WebXml.lastRequest.getAttribute("PAGE_MESSAGE");
		assertTrue(message, message.contains("[save]方法时发生异常：执行获取单行数据语句出错"));
		// The new version has a generated key, so it is found by its unique remark.
		String v2 = (String) row("SELECT XH FROM T_ADMIN_XTGL_PTBB WHERE BZ = ?", mark).get("XH");
		String svc = "com.fenrito.platform.config.platformversion.PlatformVersionService";
		try {
			// Only one row has 901.3.0, so neither the repeated nor the blank post stored a second
			// one.
			assertEquals("1", row("SELECT COUNT(*) N FROM T_ADMIN_XTGL_PTBB WHERE ZBBH = 901 AND CBBH = 3 AND XDBBH = 0").get("N").toString());
			// The update SQL is stored unescaped, quotes included.
			assertEquals("select '2'", row("SELECT GXSQL FROM T_ADMIN_XTGL_PTBB WHERE XH = ?", v2).get("GXSQL"));
			// Versions after the seeded one list the new row but not the seeded one.
			String after = ajax(svc, "queryPlatformVersion", "beginZbbh", "901", "beginCbbh", "2", "beginXdbbh", "3");
			assertTrue(after, after.contains(v2) && !after.contains(v1));
			String top = ajax(svc, "queryTopPlatformVersion");
			assertTrue(top, top.contains("901.3.0"));
			// The new version was saved with SFFB 0, so an unreleased version exists.
			assertEquals("true", ajax(svc, "hasNoReleaseVersion"));
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_PTBB WHERE XH = ? OR BZ = ?", v1, mark);
		}
	}

	/** An industry type is kept and read back; a second one with the same code is refused. */
	@Test
	public void dictionariesAreMaintained() throws Exception {
		String code = unique("H");
		TComnHylx hy = new TComnHylx();
		hy.setHylxdm(code); hy.setHylx("农业"); hy.setPxm(3); hy.setOrgid("440301");
		TComnHylxService service = new TComnHylxService();
		service.insert(hy);
		try {
			TComnHylx q = new TComnHylx();
			q.setHylxdm(code);
			assertEquals("农业", ((TComnHylx) service.selected(q)).getHylx());
			// The flag records whether the second insert of the same code threw.
			boolean refused;
			try {
				service.insert(hy);
				refused = false;
			} catch (Exception e) {
				refused = true;
			}
			assertTrue(refused);
			// The count is checked as well, so a duplicate row is caught even if no exception was
			// thrown.
			assertFalse(row("SELECT COUNT(*) N FROM T_COMN_HYLX WHERE HYLXDM = ?", code).get("N").toString().equals("2"));
		} finally {
			exec("DELETE FROM T_COMN_HYLX WHERE HYLXDM = ?", code);
		}
	}
	/** A per-function query setting is kept; /maintTPdSysFunctionQuery.do?method=isExist finds it and no other. */
	@Test
	public void functionQuerySettingsAreChecked() throws Exception {
		String func = unique("F");
		TPdSysFunctionQuery fq = new TPdSysFunctionQuery();
		fq.setSfType("T"); fq.setSfFuncId(func); fq.setSfOrderNo(1);
		new TPdSysFunctionQueryService().insert(fq);
		String path = "/platform/config/xtpz/maintTPdSysFunctionQuery.do";
		try {
			// The action writes "1" in the body when a setting exists for the type and function,
			// and "0" for a function id that has none.
			assertEquals("1", struts(post(path, new MockHttpSession(), "method", "isExist", "type", "T", "funid", func)).getContentAsString());
			assertEquals("0", struts(post(path, new MockHttpSession(), "method", "isExist", "type", "T", "funid", func + "X")).getContentAsString());
		} finally {
			// Deletes by the key the bean holds after insert.
			exec("DELETE FROM T_PD_SYS_FUNCTION_QUERY WHERE XH = ?", fq.getXh());
		}
	}
	/** A software function gets its number from the seeded rule 系统功能编号; an exception text is found by its class, an unknown class gives none. */
	@Test
	public void exceptionTextsAreLookedUp() throws Exception {
		String bh = unique("EX"), ecbh = unique("EC"), name = unique("功能"), edit = "/platform/config/xtgl/maintTAdminSoftFunction.do";
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		MockHttpServletRequest init = post(edit, admin, "method", "init");
		struts(init);
		// The insert posts the token init stored, in the admin session, leaving the number field
		// to the numbering rule.
		struts(post(edit, admin, "method", "insert", "bean.gnmc", name, "bean.ssxt", "S1", "bean.ssmk", "M1",
				"org.apache.struts.taglib.html.TOKEN", (String) init.getAttribute(Globals.TRANSACTION_TOKEN_KEY)));
		try {
			// The generated number is expected to start with the seeded rule's GN prefix.
			assertTrue(row("SELECT BH FROM T_ADMIN_SOFT_FUNCTION WHERE GNMC = ?", name).get("BH").toString().startsWith("GN"));
		} finally {
			exec("DELETE FROM T_ADMIN_SOFT_FUNCTION WHERE GNMC = ?", name);
		}
		// Seeds an exception text under unique numbers so the lookup below finds only this row.
		exec("INSERT INTO T_ADMIN_EXCEPTIONS(BH,ECBH,ECMC,XXMS,CLFS) VALUES(?,?,'演示异常','描述','请联系管理员')", bh, ecbh);
		try {
			com.fenrito.platform.config.xtgl.service.TAdminExceptionsService service = new com.fenrito.platform.config.xtgl.service.TAdminExceptionsService();
			com.fenrito.platform.config.xtgl.bean.TAdminExceptions found = service.getTAdminExceptionByECBH(ecbh);
			assertEquals("演示异常", found.getEcmc());
			assertEquals("请联系管理员", found.getClfs());
			// An unknown class number returns null rather than throwing.
			assertEquals(null, service.getTAdminExceptionByECBH(ecbh + "X"));
		} finally {
			exec("DELETE FROM T_ADMIN_EXCEPTIONS WHERE BH = ?", bh);
		}
	}
}
