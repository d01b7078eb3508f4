package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.config.businessconfig.bean.BusinessConfigurationBean;
import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.config.xtpz.bean.TAdminXtglSxhdy;
import com.fenrito.platform.config.xtpz.bean.TAdminXtglXtbh;
import com.fenrito.platform.config.xtpz.bean.TComnGgdmj;
import com.fenrito.platform.config.xtpz.bean.TComnGgdmz;
import com.fenrito.platform.config.xtpz.bean.TComnHylx;
import com.fenrito.platform.config.xtpz.bean.TPdHoliday;
import com.fenrito.platform.config.xtpz.bean.TPdSysFunctionQuery;
import com.fenrito.platform.config.xtpz.service.TAdminXtglSxhdyService;
import com.fenrito.platform.config.xtpz.service.TAdminXtglXtbhService;
import com.fenrito.platform.config.xtpz.service.TComnGgdmjService;
import com.fenrito.platform.config.xtpz.service.TComnGgdmzService;
import com.fenrito.platform.config.xtpz.service.TComnHylxService;
import com.fenrito.platform.config.xtpz.service.TPdHolidayService;
import com.fenrito.platform.config.xtpz.service.TPdSysFunctionQueryService;

/** 001 jobs J001-CFG-01, 02, 03, 05, 06, 08, 12, 13 through the /ajax servlet and the EDIT services on MariaDB. */
public class ConfigJobsTest extends ConfigAjaxTestSupport {

	private static final String CODES = "com.fenrito.platform.config.CommCodeService";

	/** J001-CFG-01: a code set with two codes is listed, a taken code is refused, codes and set are deleted. */
	@Test
	public void commonCodesAreListedCheckedAndDeleted() throws Exception {
		String set = unique("TS");
		TComnGgdmj j = new TComnGgdmj();
		j.setDmjbh(set); j.setDmjmc("测试代码集"); j.setSxmk("CFG"); j.setOrgid("440301");
		new TComnGgdmjService().insert(j);
		TComnGgdmzService codes = new TComnGgdmzService();
		for (String dm : new String[] { "1", "7" }) {
			TComnGgdmz z = new TComnGgdmz();
			z.setDmjbh(set); z.setDm(dm); z.setDmnr("值" + dm); z.setOrgid("440301"); z.setPxm(Integer.valueOf(dm)); z.setSfyx("1");
			codes.insert(z);
		}
		try {
			String sets = ajax(CODES, "queryCommCodeColl", "searchDmjBhMc", set);
			assertTrue(sets, sets.contains("\"total\":1") && sets.contains(set));
			assertTrue(ajax(CODES, "queryCommCodesInColl", "dmjbh", set).contains("\"total\":2"));
			assertTrue(ajax(CODES, "isExistCommCode", "dmjbh", set, "dm", "1").contains("false"));
			assertEquals("", ajax(CODES, "isExistCommCode", "dmjbh", set, "dm", "99"));
			assertTrue(ajax(CODES, "queryNewestCode", "dmjbh", set).contains("\"maxDmz\":\"7\""));
			ajax(CODES, "deleteCommCode", "dmjbh", set, "dm", "1,7");
			assertTrue(ajax(CODES, "queryCommCodesInColl", "dmjbh", set).contains("\"total\":0"));
			ajax(CODES, "deleteCommCodeColl", "dmjBh", set);
			assertTrue(ajax(CODES, "queryCommCodeColl", "searchDmjBhMc", set).contains("\"total\":0"));
		} finally {
			exec("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = ?", set);
			exec("DELETE FROM T_COMN_GGDMJ WHERE DMJBH = ?", set);
		}
	}

	/** J001-CFG-02: a holiday is found in its range only; rest times are saved and read back for a year. */
	@Test
	public void workingCalendarKeepsHolidaysAndRestTimes() throws Exception {
		exec("DELETE FROM T_PD_HOLIDAY WHERE RQ = '2091-10-01'");
		TPdHoliday h = new TPdHoliday();
		h.setRq(java.sql.Date.valueOf("2091-10-01")); h.setSfxx("1"); h.setOrgid("440301");
		new TPdHolidayService().insert(h);
		try {
			String found = ajax("com.fenrito.platform.config.HolidayService", "queryHolidays", "KSSJ", "2091-09-01", "JSSJ", "2091-10-31");
			assertTrue(found, found.contains("2091-10-01"));
			assertTrue(ajax("com.fenrito.platform.config.HolidayService", "queryHolidays", "KSSJ", "2091-11-01", "JSSJ", "2091-12-31").contains("\"total\":0"));
			String rest = "com.fenrito.platform.config.xtpz.service.RestTimeService";
			assertTrue(ajax(rest, "saveRestTime", "year", "2091", "restTime",
					"[{type:'DEFAULT',amBeginTime:'08:30',amEndTime:'12:00',pmBeginTime:'14:00',pmEndTime:'17:30'}]").contains("success"));
			String read = ajax(rest, "queryRestTime", "year", "2091");
			assertTrue(read, read.contains("08:30") && read.contains("17:30"));
		} finally {
			exec("DELETE FROM T_PD_HOLIDAY WHERE RQ = '2091-10-01'");
			exec("DELETE FROM T_COMN_ZXSJ WHERE YEAR(KSRQ) = 2091");
		}
	}

	/** J001-CFG-03: a serial-number rule shows its current number, and is deleted. */
	@Test
	public void serialNumberRulesAreListedAndDeleted() throws Exception {
		String sxbh = unique("SX");
		String name = "测试编号" + sxbh;
		TAdminXtglSxhdy s = new TAdminXtglSxhdy();
		s.setSxbh(sxbh); s.setBhmc(name); s.setQzgs("T#YEAR#"); s.setZxz(1); s.setZdz(9999); s.setOrgid("440301");
		new TAdminXtglSxhdyService().insert(s);
		TAdminXtglXtbh x = new TAdminXtglXtbh();
		x.setXh(unique("X")); x.setSxbh(sxbh); x.setDqz(5); x.setZxz(1); x.setZdz(9999); x.setOrgid("440301");
		new TAdminXtglXtbhService().insert(x);
		String svc = "com.fenrito.platform.config.SystemNumberService";
		try {
			String listed = ajax(svc, "querySystemNumberConfig", "BHMC", name);
			assertTrue(listed, listed.contains(sxbh) && listed.contains("\"DQZ\":5"));
			ajax(svc, "deleteSystemNumberConfig", "SXBH", sxbh);
			assertTrue(ajax(svc, "querySystemNumberConfig", "BHMC", name).contains("\"total\":0"));
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_XTXH WHERE SXBH = ?", sxbh);
			exec("DELETE FROM T_ADMIN_XTGL_SXHDY WHERE SXBH = ?", sxbh);
		}
	}

	/** J001-CFG-05: a business setting written is read back (same table) after reload; an unknown one gives the default. */
	@Test
	public void businessSettingsAreWrittenAndReadBack() throws Exception {
		String module = unique("M");
		BusinessConfigurationBean b = new BusinessConfigurationBean();
		b.setMklx(module); b.setPzlx("A"); b.setY1("v1"); b.setBz("备注");
		BusinessConfigurationFactory factory = BusinessConfigurationFactory.getInstance();
		factory.insertBusinessConfiguration(null, b);
		try {
			factory.reload(module);
			assertEquals("v1", factory.getConfig(module, "A", "Y1"));
			assertEquals("dflt", factory.getConfig(module, "B", "Y1", "dflt"));
			String listed = ajax("com.fenrito.platform.config.businessconfig.service.BusinessConfigurationService", "queryConfiguration", "MKLX", module);
			assertTrue(listed, listed.contains("v1"));
		} finally {
			exec("DELETE FROM T_COMN_YWPZ WHERE MKLX = ?", module);
		}
	}

	/** J001-CFG-06: versions after a given one are listed; an unreleased version is reported. */
	@Test
	public void platformVersionsAreListed() throws Exception {
		String v1 = unique("V"), v2 = unique("W");
		exec("INSERT INTO T_ADMIN_XTGL_PTBB(XH,ZBBH,CBBH,XDBBH,GXGN,GXSQL,SFFB) VALUES(?,901,2,3,'功能','select 1','1')", v1);
		exec("INSERT INTO T_ADMIN_XTGL_PTBB(XH,ZBBH,CBBH,XDBBH,GXGN,GXSQL,SFFB) VALUES(?,901,3,0,'新功能','select 2','0')", v2);
		String svc = "com.fenrito.platform.config.platformversion.PlatformVersionService";
		try {
			String after = ajax(svc, "queryPlatformVersion", "beginZbbh", "901", "beginCbbh", "2", "beginXdbbh", "3");
			assertTrue(after, after.contains(v2) && !after.contains(v1));
			String top = ajax(svc, "queryTopPlatformVersion");
			assertTrue(top, top.contains("901.3.0"));
			assertEquals("true", ajax(svc, "hasNoReleaseVersion"));
		} finally {
			exec("DELETE FROM T_ADMIN_XTGL_PTBB WHERE XH IN (?, ?)", v1, v2);
		}
	}

	/** J001-CFG-12: an industry type is kept and read back; a second one with the same code is refused. */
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
			boolean refused;
			try {
				service.insert(hy);
				refused = false;
			} catch (Exception e) {
				refused = true;
			}
			assertTrue(refused);
			assertFalse(row("SELECT COUNT(*) N FROM T_COMN_HYLX WHERE HYLXDM = ?", code).get("N").toString().equals("2"));
		} finally {
			exec("DELETE FROM T_COMN_HYLX WHERE HYLXDM = ?", code);
		}
	}
	/** J001-CFG-13: a per-function query setting is kept; /maintTPdSysFunctionQuery.do?method=isExist finds it and no other. */
	@Test
	public void functionQuerySettingsAreChecked() throws Exception {
		String func = unique("F");
		TPdSysFunctionQuery fq = new TPdSysFunctionQuery();
		fq.setSfType("T"); fq.setSfFuncId(func); fq.setSfOrderNo(1);
		new TPdSysFunctionQueryService().insert(fq);
		String path = "/platform/config/xtpz/maintTPdSysFunctionQuery.do";
		try {
			assertEquals("1", struts(post(path, new MockHttpSession(), "method", "isExist", "type", "T", "funid", func)).getContentAsString());
			assertEquals("0", struts(post(path, new MockHttpSession(), "method", "isExist", "type", "T", "funid", func + "X")).getContentAsString());
		} finally {
			exec("DELETE FROM T_PD_SYS_FUNCTION_QUERY WHERE XH = ?", fq.getXh());
		}
	}
	/** J001-CFG-08: an exception text is found by its class; an unknown class gives none. */
	@Test
	public void exceptionTextsAreLookedUp() throws Exception {
		String bh = unique("EX"), ecbh = unique("EC");
		exec("INSERT INTO T_ADMIN_EXCEPTIONS(BH,ECBH,ECMC,XXMS,CLFS) VALUES(?,?,'演示异常','描述','请联系管理员')", bh, ecbh);
		try {
			com.fenrito.platform.config.xtgl.service.TAdminExceptionsService service = new com.fenrito.platform.config.xtgl.service.TAdminExceptionsService();
			com.fenrito.platform.config.xtgl.bean.TAdminExceptions found = service.getTAdminExceptionByECBH(ecbh);
			assertEquals("演示异常", found.getEcmc());
			assertEquals("请联系管理员", found.getClfs());
			assertEquals(null, service.getTAdminExceptionByECBH(ecbh + "X"));
		} finally {
			exec("DELETE FROM T_ADMIN_EXCEPTIONS WHERE BH = ?", bh);
		}
	}
}
