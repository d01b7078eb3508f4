package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.config.xtpz.service.SystemConfigService;
import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.jobs.FormPage;
import com.fenrito.platform.util.jobs.UtilLayerJobsTest;

/**
 * 001 jobs: the user form saves extended fields through UserProcesser; the xtpz SystemConfigService that
 * pages/platform/config/xtpz/systemConfig.jsp calls by name with the request on the thread.
 */
public class ConfigServicesJobsTest extends ConfigAjaxTestSupport {

	private static final String USER_PAGE = "/pages/platform/config/userForm.jsp";

	/** The SystemConfigService with a request of name/value pairs on the thread, as the JSP runs it. */
	private static SystemConfigService service(MockHttpSession session, String... kv) {
		MockHttpServletRequest request = post("/pages/platform/config/xtpz/systemConfig.jsp", session, kv);
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		return new SystemConfigService();
	}

	/** A save of the user form as its user opens and posts it. */
	private static void saveUser(MockHttpSession session, String... kv) throws Exception {
		new FormPage(session, USER_PAGE).save(session, kv);
	}

	/** A user saved through the user form keeps its extended field; a second save keeps the changed value; unknown fields are dropped. */
	@Test
	public void userFormSavesExtendedFields() throws Exception {
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		String def = unique("KZ"), type = unique("YH"), user = unique("cfgx");
		exec("INSERT INTO T_COMN_KZZD_DYB(XH,YWLX,YWDYXH,ZDMC,XSZDMC,ZDLX,SJLX,SFYX,PXH) VALUES(?,'USER',?,'ZW','职务','TEXT','STRING','Y',1)", def, type);
		ExtendFactory.getCache().reloadExtend(type);
		try {
			saveUser(admin, "YHID", user, "XTZH", user, "YHMC", "扩展用户", "SFYX", "1", "CWCS", "0", "E_" + def, "环保员", "E_NOPE" + def, "x");
			assertEquals("扩展用户", row("SELECT YHMC FROM T_ADMIN_RMS_YH WHERE YHID = ?", user).get("YHMC"));
			assertEquals("环保员", row("SELECT ZFCZ FROM T_COMN_KZZD_JGB WHERE YWSJXH = ? AND KZZDXH = ?", user, def).get("ZFCZ"));
			saveUser(admin, "YHID", user, "XTZH", user, "YHMC", "扩展用户", "SFYX", "1", "CWCS", "0", "E_" + def, "科长");
			assertEquals("科长", row("SELECT GROUP_CONCAT(ZFCZ) V FROM T_COMN_KZZD_JGB WHERE YWSJXH = ? AND KZZDXH = ?", user, def).get("V"));
			assertEquals("0", row("SELECT COUNT(*) N FROM T_COMN_KZZD_JGB WHERE YWSJXH = ? AND KZZDXH <> ?", user, def).get("N").toString());
		} finally {
			exec("DELETE FROM T_COMN_KZZD_JGB WHERE YWSJXH = ?", user);
			exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
			exec("DELETE FROM T_COMN_KZZD_DYB WHERE XH = ?", def);
			ExtendFactory.getCache().reloadExtend(type);
		}
	}

	/** Standards are listed local first; a taken code and an unknown one are told apart; ordering is saved; a session without login has timed out. */
	@Test
	public void environmentalLookupsAndChecks() throws Exception {
		String lb = unique("LB"), code = unique("H");
		exec("INSERT INTO T_COMN_WRWPFBZ(XH,WRWDM,BZLX,WRWLB) VALUES(?,'COD','1',?),(?,'COD','2',?)", lb + "1", lb, lb + "2", lb);
		exec("INSERT INTO T_COMN_HYLX(HYLXDM,HYLX,PXM,ORGID) VALUES(?,'农业',1,'440301')", code);
		MockHttpSession session = new MockHttpSession();
		try {
			assertEquals("地方标准@@2##国家标准@@1", service(session, "type", lb, "wrwdm", "COD").queryBz());
			assertNull(service(session, "type", lb, "wrwdm", "SO2").queryBz());
			assertEquals("invalid", service(session, "id", code).checkId());
			assertEquals("ok", service(session, "id", code + "X").checkId());
			assertEquals("ok", service(session, "pxmid", "7", "hdmid", code).updateHYLXPXM());
			assertEquals("7", row("SELECT PXM FROM T_COMN_HYLX WHERE HYLXDM = ?", code).get("PXM").toString());
			assertEquals("invalid", service(session, "pxmid", "7", "hdmid", code + "X").updateHYLXPXM());
			assertEquals("0", service(session).isSessionTimeOut());
		} finally {
			exec("DELETE FROM T_COMN_WRWPFBZ WHERE WRWLB = ?", lb);
			exec("DELETE FROM T_COMN_HYLX WHERE HYLXDM = ?", code);
		}
	}

	/** A change of a pollution source is logged; its persons, coordinates and invoices are read; an invoice is marked printed. */
	@Test
	public void pollutionSourceRecordsAreMaintained() throws Exception {
		String wry = unique("WRY"), user = unique("cfgz"), fp = unique("FP"), dl = unique("DL");
		exec("INSERT INTO T_ADMIN_RMS_YH(YHID,XTZH,YHMC,SFYX) VALUES(?,?,'责任人甲','1')", user, user);
		exec("INSERT INTO T_WRY_WRYZRR(WRYBH,ZRRBH) VALUES(?,?)", wry, user);
		exec("INSERT INTO T_SH_DL(ID,XZB,YZB) VALUES(?,'113.9','22.5')", dl);
		exec("INSERT INTO T_JCGL_PWSF_FP(FPBH,TZSBH,IFPRINT) VALUES(?,?,'0')", fp, wry);
		MockHttpSession session = new MockHttpSession();
		try {
			assertEquals("1", service(session, "qWrybh", wry, "qBgsx", "地址", "qBgqnr", "旧址", "qBghnr", "新址").saveWryBgls());
			assertEquals("新址", row("SELECT BGHNR FROM T_WRY_BG WHERE WRYBH = ?", wry).get("BGHNR"));
			assertEquals("责任人甲 ", service(session, "WRYBH", wry).getWryZrrxx());
			assertTrue(service(session, "id", dl).gainWryJwd().matches("113\\.90*#22\\.50*"));
			assertEquals("true", service(session, "tzsbh", wry).selectedFph());
			assertEquals("false", service(session, "tzsbh", wry + "X").selectedFph());
			assertEquals("success", service(session, "FPBH", fp).updateFpPrint());
			assertEquals("1", row("SELECT IFPRINT FROM T_JCGL_PWSF_FP WHERE FPBH = ?", fp).get("IFPRINT"));
		} finally {
			exec("DELETE FROM T_WRY_BG WHERE WRYBH = ?", wry);
			exec("DELETE FROM T_WRY_WRYZRR WHERE WRYBH = ?", wry);
			exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", user);
			exec("DELETE FROM T_SH_DL WHERE ID = ?", dl);
			exec("DELETE FROM T_JCGL_PWSF_FP WHERE FPBH = ?", fp);
		}
	}
}
