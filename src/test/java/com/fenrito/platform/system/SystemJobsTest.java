/*
 * Drives platform controllers end to end with an admin MockHttpSession: each test creates its own
 * records, opens pages, calls JSON actions, then checks replies and database rows through jdbc.
 * Fixed names carry a t004 or T004 prefix, and the holiday uses 2041 dates, so that removeRows can
 * sweep leftovers once after all tests by matching those patterns, deleting child rows before
 * their parents. Writes whose controller throws are checked with refused, which expects 异常 in the
 * exception text. A few tests skip HTTP and call IDGenerator, MessageSendHelper or DatePickerTag
 * directly.
 */
package com.fenrito.platform.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.platform.common.taglib.DatePickerTag;
import com.fenrito.platform.common.utils.IDGenerator;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.utils.MessageSendHelper;
import com.fenrito.platform.rms.PlatformTestSupport;

/**
 * 004 jobs (codes, configuration, regions, industry types, holidays, document numbers, grids,
 * data permissions, audit records, slow SQL, data sources, row snapshots, dynamic forms, tools, home pages,
 * dictionary/tree/autocomplete, simple SSO) through their controllers, logged in as the seeded administrator.
 */
public class SystemJobsTest extends PlatformTestSupport {

	/**
	 * Each base path ends in a slash so action names can be appended directly.
	 */
	private static final String CODES = "/platform/system/commoncodecontroller/";
	private static final String CONFIG = "/platform/system/configcontroller/";
	private static final String REGIONS = "/platform/system/administrativeregioncontroller/";
	private static final String HYLX = "/platfrom/common/component/hylx/hylxcontroller/";
	private static final String HOLIDAYS = "/platform/system/holidaycontroller/";
	private static final String NUMBERS = "/platform/system/filenumbercontroller/";
	private static final String GRID = "/platform/system/grid/gridcontroller/";
	private static final String PERMS = "/platform/system/permission/datapermissioncontroller/";
	private static final String TOOLS = "/platform/tools/toolcontroller/";
	private static final String FORM = "/platform/common/dynamicFormController/";

	/**
	 * Runs once after all tests, so it also clears what failed tests left; it returns quietly when
	 * the shared jdbc template was never assigned.
	 */
	@AfterClass
	public static void removeRows() {
		if (jdbc == null) {
			return;
		}
		jdbc.update("DELETE FROM T_PLATFORM_GGDMZ WHERE DMJBH LIKE 'T004%'");
		jdbc.update("DELETE FROM T_PLATFORM_GGDMJ WHERE DMJBH LIKE 'T004%'");
		jdbc.update("DELETE FROM T_PLATFORM_XTPZ WHERE PZKEY LIKE 'bd.sys.platform.config.systemConfig.t004%'");
		jdbc.update("DELETE FROM T_PLATFORM_XZQHDM WHERE XZQH LIKE 't004%'");
		jdbc.update("DELETE FROM T_PLATFORM_HYLX WHERE HYLX LIKE 't004%'");
		// Holiday detail rows are matched by their 2041 dates, the year the holiday test uses.
		jdbc.update("DELETE FROM T_PLATFORM_JJRMX WHERE RQ LIKE '2041%'");
		jdbc.update("DELETE FROM T_PLATFORM_JJR WHERE JJRMC LIKE 't004%'");
		// Numbers issued under a test rule are found through a subquery on the rule table, so they
		// must go before the rule rows that the subquery reads.
		jdbc.update("DELETE FROM T_ADMIN_XTGL_XTXH WHERE SXBH IN (SELECT SXBH FROM T_ADMIN_XTGL_SXHDY WHERE BHMC LIKE 't004%')");
		jdbc.update("DELETE FROM T_ADMIN_XTGL_SXHDY WHERE BHMC LIKE 't004%'");
		jdbc.update("DELETE FROM T_PLATFORM_LBPZ WHERE LBMC LIKE 't004%'");
		jdbc.update("DELETE FROM T_PLATFORM_SJQX WHERE CLASS_NAME LIKE 't004%'");
		jdbc.update("DELETE FROM T_PLATFORM_WJXX WHERE WJID LIKE 't004%'");
		jdbc.update("DELETE FROM T_PLATFORM_SJZD WHERE DICT_KEY LIKE 'T004.%'");
		// Receiver rows are found through their message's title, so they must be deleted before
		// the messages themselves.
		jdbc.update("DELETE FROM T_PLATFORM_XXJS WHERE XXXH IN (SELECT XH FROM T_PLATFORM_XX WHERE XXBT LIKE 't004%')");
		jdbc.update("DELETE FROM T_PLATFORM_XX WHERE XXBT LIKE 't004%'");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> page) {
		return (List<Map<String, Object>>) page.get("list");
	}

	/** A write that the program refuses: the controller's exception reaches the container (500). */
	private void refused(MockHttpSession admin, String url, Object... pairs) throws Exception {
		// If write returns, fail reports the reply; fail throws an AssertionError, which is an
		// Error and not an Exception, so the catch below cannot swallow it.
		try {
			Map<String, Object> answer = write(admin, url, pairs);
			fail(url + " accepted " + answer);
		} catch (Exception e) {
			// The exception text must contain 異常-free wording is not enough: it must hold 异常; a
			// null message would end in a NullPointerException here.
			assertTrue(String.valueOf(e), e.getMessage().contains("异常"));
		}
	}

	/**
	 * queryForObject throws when no row comes back, so this helper is only given COUNT queries,
	 * which always return one row.
	 */
	private static int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/** A code type and its code are saved, read from the cache, checked for clashes and deleted. */
	@Test
	public void commonCodesAreKeptAndCached() throws Exception {
		MockHttpSession admin = admin();
		// Built from the nanosecond clock in base 36 and upper-cased, e.g. 12345 gives T004_9IX;
		// the T004 prefix lets removeRows sweep it.
		String type = "T004_" + Long.toString(System.nanoTime(), 36).toUpperCase();
		assertView("platform/system/commoncode/commoncodetypelist", page(admin, CODES + "tocommoncodetypelist"));
		// The code saved next refers to this type through DMJBH, so the type goes first.
		assertEquals("操作成功", write(admin, CODES + "savecommoncodetype", "addDataList", Arrays.asList(map("DMJBH", type, "DMJMC", "颜色", "SSMK", "t004"))).get("success"));
		assertEquals("操作成功", write(admin, CODES + "savecommoncode", "addDataList", Arrays.asList(map("DMJBH", type, "DM", "R", "DMMC", "红"))).get("success"));
		// Reading through the cache action shows that saving a code also updates the code cache.
		assertEquals("红", list(admin, CODES + "getCommonCodesFromCache", "DMJBH", type).get(0).get("DMMC"));
		// With type DMZ each listed code is checked against saved ones: R exists and B does not,
		// so flag is the text false and data holds only R.
		Map<String, Object> clash = call(admin, CODES + "checkCodeExist", "type", "DMZ", "addDataList", Arrays.asList(map("DMJBH", type, "DM", "R"), map("DMJBH", type, "DM", "B")));
		assertEquals("false", clash.get("flag"));
		assertEquals(Arrays.asList("R"), clash.get("data"));
		// Deleting the type also empties its codes in the cache, as the next check shows.
		assertEquals("操作成功", write(admin, CODES + "deleteCommonCodeTypes", "DMJBHList", Arrays.asList(type)).get("success"));
		assertTrue(list(admin, CODES + "getCommonCodesFromCache", "DMJBH", type).isEmpty());
	}

	/** A configuration entry is added, changed (the effective value follows) and deleted. */
	@Test
	public void configEntriesChangeTheEffectiveValue() throws Exception {
		MockHttpSession admin = admin();
		String key = "bd.sys.platform.config.systemConfig." + unique();
		assertView("platform/system/config/configmanage", page(admin, CONFIG + "toconfigmanage"));
		Map<String, Object> added = write(admin, CONFIG + "addConfig", "PZKEY", key, "PZZ", "red", "MC", "t004", "TYPE", "text", "FPZXID", "ROOT");
		String id = (String) added.get("id");
		// getconfigvalue answers the bare value as body text, not JSON, so the body is compared as
		// a string.
		assertEquals("red", send(admin, TOOLS + "getconfigvalue", "configKey", key).getContentAsString());
		assertEquals("success", write(admin, CONFIG + "updateConfig", "PZXID", id, "PZZ", "blue").get("message"));
		assertEquals("blue", send(admin, TOOLS + "getconfigvalue", "configKey", key).getContentAsString());
		// Delete needs the session's SESSION_TOKEN and answers 1 as text; afterwards the key gives
		// an empty body, not an error.
		assertEquals("1", send(admin, CONFIG + "deleteconfig", "XHList", Arrays.asList(id), "token", admin.getAttribute("SESSION_TOKEN")).getContentAsString());
		assertEquals("", send(admin, TOOLS + "getconfigvalue", "configKey", key).getContentAsString());
	}

	/** A directory deleted with its entries by the multi-select delete takes their values with it. */
	@Test
	public void configDirectoryDeletedWithItsEntries() throws Exception {
		MockHttpSession admin = admin();
		String key = "bd.sys.platform.config.systemConfig." + unique();
		// A dir entry has no value; its id becomes the FPZXID parent of the text entry.
		String dir = (String) write(admin, CONFIG + "addConfig", "PZKEY", key + "_dir", "MC", "t004", "TYPE", "dir", "FPZXID", "ROOT").get("id");
		write(admin, CONFIG + "addConfig", "PZKEY", key, "PZZ", "red", "MC", "t004", "TYPE", "text", "FPZXID", dir);
		assertEquals("red", send(admin, TOOLS + "getconfigvalue", "configKey", key).getContentAsString());
		// Only the directory id is sent, so the child's value turning empty shows the children are
		// deleted with it.
		assertEquals("1", send(admin, CONFIG + "deleteconfigml", "XHList", Arrays.asList(dir), "token", admin.getAttribute("SESSION_TOKEN")).getContentAsString());
		assertEquals("", send(admin, TOOLS + "getconfigvalue", "configKey", key).getContentAsString());
	}

	/** Regions form a tree; a region with valid children cannot be deleted. */
	@Test
	public void regionsFormATree() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/system/xzqhdm/xzqhdm", page(admin, REGIONS + "toAdministDivision"));
		// The child is linked to its parent through FDM, so the parent is saved first.
		assertEquals("操作成功", write(admin, REGIONS + "addAdministDivision", "XZQHDM", "980000", "XZQH", "t004省", "XZJB", "1", "SFYX", "1").get("success"));
		assertEquals("操作成功", write(admin, REGIONS + "addAdministDivision", "XZQHDM", "980100", "XZQH", "t004市", "FDM", "980000", "XZJB", "2", "SFYX", "1").get("success"));
		// The child list is paged and filtered by FDM, and 980100 is expected as its first row.
		assertEquals("980100", rows(call(admin, REGIONS + "getChildListByFmd", "pageNum", 1, "pageSize", 5, "FDM", "980000")).get(0).get("XZQHDM"));
		// isDel comes back as a boolean, so it is compared with Boolean false rather than the
		// text.
		assertEquals(false, call(admin, REGIONS + "isCanDel", "XZQHDMList", Arrays.asList("980000")).get("isDel"));
		// Child and parent are deleted in one call; the count of zero then confirms neither row
		// remains.
		assertEquals("操作成功", write(admin, REGIONS + "delAdministDivision", "XZQHDMList", Arrays.asList("980100", "980000")).get("success"));
		assertEquals(0, count("SELECT COUNT(*) FROM T_PLATFORM_XZQHDM WHERE XZQHDM IN ('980000', '980100')"));
	}

	/** Industry types form a tree; a type with valid children cannot be deleted. */
	@Test
	public void industryTypesFormATree() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/common/component/hylx/hylx", page(admin, HYLX + "toHylx"));
		assertEquals("操作成功", write(admin, HYLX + "addHylx", "HYLXDM", "Y", "HYLX", "t004门类", "HYJB", "1", "SFYX", "1").get("success"));
		// HYDMXZ links Y98 to Y the way FDM links regions.
		assertEquals("操作成功", write(admin, HYLX + "addHylx", "HYLXDM", "Y98", "HYLX", "t004大类", "HYDMXZ", "Y", "HYJB", "2", "SFYX", "1").get("success"));
		assertEquals("Y98", rows(call(admin, HYLX + "getChildListByFmd", "pageNum", 1, "pageSize", 5, "HYDMXZ", "Y")).get(0).get("HYLXDM"));
		assertEquals(false, call(admin, HYLX + "isCanDel", "HYLXDMList", Arrays.asList("Y")).get("isDel"));
		assertEquals("操作成功", write(admin, HYLX + "delHylx", "HYLXDMList", Arrays.asList("Y98", "Y")).get("success"));
		assertEquals(0, count("SELECT COUNT(*) FROM T_PLATFORM_HYLX WHERE HYLXDM IN ('Y', 'Y98')"));
	}

	/** A holiday is added, listed by period and deleted. */
	@Test
	public void holidaysAreKept() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/system/holiday/holidaymanagement", page(admin, HOLIDAYS + "holidaymanagement"));
		Map<String, Object> added = write(admin, HOLIDAYS + "addholiday", "JJRMC", "t004假期", "KSSJ", "2041-01-01", "JSSJ", "2041-01-03", "JJRLX", "1");
		assertEquals(added.toString(), "操作成功", added.get("success"));
		// The filter covers the whole month, so the holiday's three days fall inside it.
		Map<String, Object> found = rows(call(admin, HOLIDAYS + "findholiday", "pageNum", 1, "pageSize", 5, "KSSJ", "2041-01-01", "JSSJ", "2041-01-31")).get(0);
		assertEquals(added.get("XH"), found.get("XH"));
		// JSSJ comes back as yyyy-MM-dd text.
		assertEquals("2041-01-03", found.get("JSSJ"));
		// The delete reply is not checked; the count on T_PLATFORM_JJR decides.
		write(admin, HOLIDAYS + "deleteholiday", "XHList", Arrays.asList(added.get("XH")));
		assertEquals(0, count("SELECT COUNT(*) FROM T_PLATFORM_JJR WHERE XH = ?", added.get("XH")));
	}

	/** A document-number rule is defined (with a preview of its first number), listed and deleted. */
	@Test
	public void documentNumberRulesPreviewTheirNumbers() throws Exception {
		MockHttpSession admin = admin();
		String name = unique();
		assertView("platform/system/filenumber/filenumberconfigmanagement", page(admin, NUMBERS + "filenumberconfigmanagement"));
		// #YEAR# in the prefix is replaced by the year, the serial takes the width of 0000, and
		// ZXZ 1 is the first value, so the preview is FW, the four-digit year, a dash, 0001 and 号.
		Map<String, Object> added = write(admin, NUMBERS + "addfilenumberrule", "BHMC", name, "QZGS", "FW#YEAR#-", "HZGS", "号", "LSHGS", "0000", "ZXZ", 1, "ZDZ", 9999, "ORGID", "1001");
		String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
		assertEquals("FW" + year + "-0001号", added.get("YLBH"));
		// The add reply carries the new rule's SXBH in its success field, which the listed row
		// confirms.
		assertEquals(added.get("success"), rows(call(admin, NUMBERS + "findfilenumberrules", "pageNum", 1, "pageSize", 5, "BHMC", name)).get(0).get("SXBH"));
		write(admin, NUMBERS + "deletefilenumberrules", "SXBHList", Arrays.asList(added.get("success")));
		assertEquals(0, count("SELECT COUNT(*) FROM T_ADMIN_XTGL_SXHDY WHERE BHMC = ?", name));
	}

	/** Numbers of a rule whose minimum is 0 count on from one call to the next. */
	@Test
	public void documentNumbersOfARuleFromZeroCountOn() throws Exception {
		MockHttpSession admin = admin();
		String name = unique();
		// With ZXZ 0 and LSHGS 0000 the first number is still 0001, and the next call gives 0002,
		// so the counter is kept between calls.
		write(admin, NUMBERS + "addfilenumberrule", "BHMC", name, "QZGS", "SW", "HZGS", "", "LSHGS", "0000", "ZXZ", 0, "ZDZ", 9999, "ORGID", "1001");
		assertEquals("SW0001", IDGenerator.getInstance().generate("1001", name, true));
		assertEquals("SW0002", IDGenerator.getInstance().generate("1001", name, true));
	}

	/** A user's own column layout of a list is saved and read back. */
	@Test
	public void gridColumnsArePersonalised() throws Exception {
		MockHttpSession admin = admin();
		String grid = unique();
		assertView("platform/system/grid/gridmanagement", page(admin, GRID + "togridmanagement?gridName=" + grid));
		// updategrid needs the session token and answers 1 as text; LBPZ is stored as the JSON
		// string given.
		assertEquals("1", send(admin, GRID + "updategrid", "LBMC", grid, "LBPZ", "[{\"field\":\"B\"}]", "token", admin.getAttribute("SESSION_TOKEN")).getContentAsString());
		Map<String, Object> layout = call(admin, GRID + "findgrid", "LBMC", grid);
		// The layout belongs to the logged-in user, whose YHID is admin.
		assertEquals("admin", layout.get("YHID"));
		assertEquals("[{\"field\":\"B\"}]", layout.get("LBPZ"));
	}

	/** A list that has no layout yet answers with its name. */
	@Test
	public void gridWithoutLayoutAnswersItsName() throws Exception {
		// With no saved layout, findgrid still answers an object carrying the requested LBMC.
		assertEquals("t004nogrid", call(admin(), GRID + "findgrid", "LBMC", "t004nogrid").get("LBMC"));
	}

	/** A data permission is added and found. */
	@Test
	public void dataPermissionsAreAdded() throws Exception {
		MockHttpSession admin = admin();
		String clazz = unique() + ".Biz";
		assertView("platform/system/permission/datapermission", page(admin, PERMS + "todatapermission"));
		assertEquals("操作成功", write(admin, PERMS + "addpermission", "CLASS_NAME", clazz, "QXMC", "t004业务", "BZ", "t").get("success"));
		assertEquals(clazz, rows(call(admin, PERMS + "findpermission", "pageNum", 1, "pageSize", 5, "CLASS_NAME", clazz)).get(0).get("CLASS_NAME"));
	}

	/** The login record of this login is listed; the slow-SQL lists answer pages. */
	@Test
	public void auditRecordsAndSlowSqlAreListed() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/securityaudit/login/loginloglist", page(admin, "/platform/system/securityaudit/login/loginrecordcontroller/list"));
		// pageSize 1 keeps only the first record, which must be the login done by admin() just
		// above, so the list is expected newest first.
		Map<String, Object> latest = rows(call(admin, "/platform/system/securityaudit/login/loginrecordcontroller/queryrecords", "pageNum", 1, "pageSize", 1)).get(0);
		assertEquals("admin", latest.get("XTZH"));
		assertEquals("1", latest.get("DLZT"));
		// Only the presence of a list is checked here and for slow SQL, since their rows depend on
		// earlier activity.
		assertNotNull(call(admin, "/platform/system/securityaudit/menu/menuaccessrecordcontroller/queryrecords", "pageNum", 1, "pageSize", 2).get("list"));
		String sql = "/platform/system/monitor/slowsqlrecordcontroller/";
		assertView("platform/system/mointor/sqlmointor/sqlmointor", page(admin, sql + "tosqlmointor"));
		assertNotNull(call(admin, sql + "querySqlByCondition", "pageNum", 1, "pageSize", 2).get("list"));
		assertNotNull(call(admin, sql + "findslowsqlgroup", "pageNum", 1, "pageSize", 2).get("list"));
	}

	/** The program's own data source is listed; a connection test with an unreadable password is refused. */
	@Test
	public void dataSourcesAreListed() throws Exception {
		MockHttpSession admin = admin();
		String c = "/platform/datamonitor/systemmanage/systemcontroller/";
		assertView("platform/datamonitor/systemmanage/systemmanage", page(admin, c + "systemmanage"));
		// pageSize 50 is expected to be enough for jdbc/default to appear on the first page.
		assertTrue(rows(call(admin, c + "query4page", "pageNum", 1, "pageSize", 50)).stream().anyMatch(r -> "jdbc/default".equals(r.get("XH"))));
		// A connection test with driver no.such.Driver and password x must end in a controller
		// exception.
		refused(admin, c + "conntest", "XH", "jdbc/t004", "oldXh", "", "SJKQD", "no.such.Driver", "SJKLX", "MYSQL", "SJKYHM", "x", "SJKMM", "x", "dbinfo", map());
	}

	/** An edit of a department leaves row snapshots that the record list shows. */
	@Test
	public void editsLeaveRowSnapshots() throws Exception {
		MockHttpSession admin = admin();
		String name = unique();
		// ZZDH is t4 plus the last four characters of the unique name, which keeps the code short
		// and distinct.
		Map<String, Object> dept = write(admin, "/platform/rms/deptcontroller/adddept", "ZZJC", name, "ZZQC", name, "ZZDH", "t4" + name.substring(name.length() - 4), "SJZZXH", "1001", "SFYX", "1", "PXH", 9);
		String xh = (String) dept.get("XH");
		// OLDZZQC passes the previous full name along with the new names.
		write(admin, "/platform/rms/deptcontroller/updatedept", "XH", xh, "ZZJC", name + "x", "ZZQC", name + "x", "OLDZZQC", name, "PXH", 10);
		String c = "/platform/common/component/datarecord/controller/";
		// The record page path names the module powerdata.platform.dept, the key column XH and the
		// key value.
		assertView("platform/common/component/datarecord/datarecordlist", page(admin, c + "datarecordlistpage/powerdata.platform.dept/XH/" + xh));
		List<Map<String, Object>> records = list(admin, c + "getdatarecord", "SSMK", "powerdata.platform.dept", "ZJM", "XH", "ZJZ", xh);
		assertFalse(records.isEmpty());
		// The snapshots are searched as text for the new name, so any one snapshot holding it is
		// enough.
		assertTrue(records.toString(), records.toString().contains(name + "x"));
	}

	/** A list is exported to Excel and a template downloaded. */
	@Test
	public void listsAreExportedAndTemplatesDownloaded() throws Exception {
		MockHttpSession admin = admin();
		String e = "/platform/common/component/excel/commonexcelcontroller/";
		// para is JSON naming the service whose rows are exported and the fields XTZH,YHMC.
		MockHttpServletResponse export = perform(post(e + "exportData").session(admin)
				.param("para", "{\"clazz\":\"com.fenrito.platform.rms.user.service.impl.UserServiceImpl\",\"downloadFileName\":\"users\",\"exportFilds\":\"XTZH,YHMC\"}"));
		assertEquals(200, export.getStatus());
		// More than 512 bytes is taken as a real workbook rather than an empty or error body.
		assertTrue(export.getContentAsByteArray().length > 512);
		MockHttpServletResponse template = perform(get(e + "downloadtemplate").session(admin).param("templatePath", "platform/deptimport.xls").param("downloadFileName", "dept"));
		assertEquals(200, template.getStatus());
		assertTrue(template.getContentAsByteArray().length > 512);
	}

	/** A CAS account is mapped to the platform account. */
	@Test
	public void casAccountsAreMapped() throws Exception {
		MockHttpSession admin = admin();
		// The mapped platform account comes back as plain body text.
		assertEquals("admin", perform(get("/cassso/getuseraccount").session(admin).param("account", "admin")).getContentAsString());
	}

	/** A query is designed (SQL, columns), run with a URL parameter and deleted. */
	@Test
	public void designedQueriesRun() throws Exception {
		MockHttpSession admin = admin();
		String d = "/common/component/queryservice/design/controller/dynamicquerycontroller/";
		String a = "/platform/component/queryservice/analysis/analysiscontroller/";
		// The SQL is split into select without its keyword, a where with the #{sfyx} placeholder,
		// and orderBy; two columns are shown and no buttons.
		String config = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(map("targeDatatType", "sql",
				"targetData", map("select", "YHID, YHMC, BMBH, SFYX FROM T_ADMIN_RMS_YH", "where", "SFYX = #{sfyx}", "orderBy", "YHID"),
				"isPageable", true, "isShowTitle", true, "titleName", "t004", "idField", "YHID", "pageSize", 10,
				"columns", Arrays.asList(map("name", "YHID", "displayName", "账号", "index", 1, "type", "string"), map("name", "YHMC", "displayName", "姓名", "index", 2, "type", "string")),
				"buttons", Arrays.asList()));
		String name = unique();
		Map<String, Object> saved = write(admin, d + "saveformconfig", "MC", name, "BH", name, "LX", "list", "PZLB", config, "PZCX", "[]", "JB", "", "YS", "", "TBXX", "", "WBXX", "");
		// The save reply carries the new design's XH, used for the list, the run and the delete.
		String xh = (String) saved.get("XH");
		assertNotNull(saved.toString(), xh);
		assertEquals(xh, rows(call(admin, d + "getformconfig", "pageNum", 1, "pageSize", 5, "MC", name)).get(0).get("XH"));
		// urlParams gives sfyx as the text 1 to fill #{sfyx}; the result is searched as text for
		// YHID=admin, the form a map's toString gives.
		Map<String, Object> result = call(admin, a + "query", "xh", xh, "pageNum", 1, "pageSize", 50, "urlParams", map("sfyx", "1"), "extendParam", map());
		assertTrue(result.toString(), result.toString().contains("YHID=admin"));
		write(admin, d + "deldynamicqueryinfo", "XH", xh);
		// After deletion the same name filter must list nothing.
		assertTrue(rows(call(admin, d + "getformconfig", "pageNum", 1, "pageSize", 5, "MC", name)).isEmpty());
	}

	/** The columns of a designed SQL with its own filter, grouping and ordering are found. */
	@Test
	public void designedSqlWithItsOwnClausesGivesItsColumns() throws Exception {
		// The SQL brings its own WHERE, GROUP BY and ORDER BY while group and dataSource are
		// empty.
		List<Map<String, Object>> columns = list(admin(), "/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicqueryforsql",
				"sql", "SELECT BMBH, COUNT(*) N FROM T_ADMIN_RMS_YH WHERE SFYX = '1' GROUP BY BMBH ORDER BY BMBH", "group", "", "dataSource", "");
		assertEquals(2, columns.size());
		// Columns come back in select order, so the alias N is second, with its name under zd.
		assertEquals("N", columns.get(1).get("zd"));
	}

	/** A row of any table is added, read, updated and deleted by JSON. */
	@Test
	public void rowsOfAnyTableAreEditedByJson() throws Exception {
		MockHttpSession admin = admin();
		String id = unique();
		assertView("platform/system/dynaform/test", page(admin, "/platform/system/dynaform/dynamicformmanagecontroller/test"));
		// dynaform names the table and the column values; WJID is the key that update, get and
		// delete use later.
		assertEquals("操作成功", write(admin, FORM + "add", "dynaform", map("table", "T_PLATFORM_WJXX", "info", map("WJID", id, "WJMC", "a.doc", "WJLX", "doc", "WJDX", "100", "SCRID", "admin"))).get("success"));
		// Only the changed WJMC is sent with the key; primaryColumn says which info column
		// identifies the row.
		write(admin, FORM + "update", "dynaform", map("table", "T_PLATFORM_WJXX", "primaryColumn", "WJID", "info", map("WJID", id, "WJMC", "b.doc")));
		assertEquals("b.doc", call(admin, FORM + "get", "dynaform", map("table", "T_PLATFORM_WJXX", "primaryColumn", "WJID", "value", id)).get("WJMC"));
		assertEquals("操作成功", write(admin, FORM + "delete", "dynaform", map("table", "T_PLATFORM_WJXX", "primaryColumn", "WJID", "value", id)).get("success"));
		assertEquals(0, count("SELECT COUNT(*) FROM T_PLATFORM_WJXX WHERE WJID = ?", id));
	}

	/** A list of one table named only by "table" (no "tables" in the query) is read by JSON. */
	@Test
	public void rowsOfOneTableNamedByTableAreListed() throws Exception {
		MockHttpSession admin = admin();
		String id = unique();
		write(admin, FORM + "add", "dynaform", map("table", "T_PLATFORM_WJXX", "info", map("WJID", id, "WJMC", "a.doc", "WJLX", "doc", "WJDX", "100", "SCRID", "admin")));
		// With no tables in the query, the table in dynaform is used; WJID equal to the new id
		// matches the one row just added.
		List<Map<String, Object>> found = rows(call(admin, FORM + "getlist", "dynaform", map("table", "T_PLATFORM_WJXX",
				"query", Arrays.asList(map("conditions", Arrays.asList(map("logic", "AND", "column", "WJID", "operate", "=", "value", id)))))));
		assertEquals(1, found.size());
		assertEquals("a.doc", found.get(0).get("WJMC"));
	}

	/** A list over two tables without a column list shows the columns of both tables. */
	@Test
	public void rowsOfTwoTablesShowBothTablesColumns() throws Exception {
		MockHttpSession admin = admin();
		String id = unique();
		write(admin, FORM + "add", "dynaform", map("table", "T_PLATFORM_WJXX", "info", map("WJID", id, "WJMC", "a.doc", "WJLX", "doc", "WJDX", "100", "SCRID", "admin")));
		// tables maps each table to its alias; with no column list both tables' columns are
		// selected, so WJMC from A and YHMC from B appear in the same row.
		List<Map<String, Object>> found = rows(call(admin, FORM + "getlist", "dynaform", map("query", Arrays.asList(map(
				"tables", map("T_PLATFORM_WJXX", "A", "T_ADMIN_RMS_YH", "B"),
				"conditions", Arrays.asList(map("logic", "AND", "column", "A.WJID", "operate", "=", "value", id),
						map("logic", "AND", "column", "B.YHID", "operate", "=", "value", "admin")))))));
		// The B condition fixes one user and the A condition one file, so exactly one joined row
		// is expected.
		assertEquals(1, found.size());
		assertEquals("a.doc", found.get(0).get("WJMC"));
		// The expected name is read from the database, so the check follows whatever the seed
		// holds.
		assertEquals(jdbc.queryForObject("SELECT YHMC FROM T_ADMIN_RMS_YH WHERE YHID = 'admin'", String.class), found.get(0).get("YHMC"));
	}

	/** An extend parameter given as a number fills its #{name} in the designed SQL. */
	@Test
	public void designedQueryTakesANumberAsExtendParameter() throws Exception {
		MockHttpSession admin = admin();
		String d = "/common/component/queryservice/design/controller/dynamicquerycontroller/";
		String config = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(map("targeDatatType", "sql",
				"targetData", map("select", "YHID, YHMC FROM T_ADMIN_RMS_YH", "where", "SFYX = #{sfyx}", "orderBy", "YHID"),
				"isPageable", true, "idField", "YHID", "pageSize", 10,
				"columns", Arrays.asList(map("name", "YHID", "displayName", "账号", "index", 1, "type", "string")), "buttons", Arrays.asList()));
		String name = unique();
		String xh = (String) write(admin, d + "saveformconfig", "MC", name, "BH", name, "LX", "list", "PZLB", config, "PZCX", "[]", "JB", "", "YS", "", "TBXX", "", "WBXX", "").get("XH");
		try {
			// urlParams is empty and sfyx comes only from extendParam as the number 1, so the
			// number alone must fill #{sfyx}.
			Map<String, Object> result = call(admin, "/platform/component/queryservice/analysis/analysiscontroller/query", "xh", xh, "pageNum", 1, "pageSize", 50,
					"urlParams", map(), "extendParam", map("sfyx", 1));
			assertTrue(result.toString(), result.toString().contains("YHID=admin"));
		} finally {
			// In finally so a failed assertion still deletes the design.
			write(admin, d + "deldynamicqueryinfo", "XH", xh);
		}
	}

	/** An extend parameter given as text is bound as a value to its #{name} in the designed SQL. */
	@Test
	public void designedQueryTakesTextAsExtendParameter() throws Exception {
		MockHttpSession admin = admin();
		String d = "/common/component/queryservice/design/controller/dynamicquerycontroller/";
		String config = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(map("targeDatatType", "sql",
				"targetData", map("select", "YHID, YHMC FROM T_ADMIN_RMS_YH", "where", "YHID = #{zh}", "orderBy", "YHID"),
				"isPageable", true, "idField", "YHID", "pageSize", 10,
				"columns", Arrays.asList(map("name", "YHID", "displayName", "账号", "index", 1, "type", "string")), "buttons", Arrays.asList()));
		String name = unique();
		String xh = (String) write(admin, d + "saveformconfig", "MC", name, "BH", name, "LX", "list", "PZLB", config, "PZCX", "[]", "JB", "", "YS", "", "TBXX", "", "WBXX", "").get("XH");
		try {
			// zh is the text admin and must be bound as a value, so that YHID = #{zh} matches the
			// admin row.
			Map<String, Object> result = call(admin, "/platform/component/queryservice/analysis/analysiscontroller/query", "xh", xh, "pageNum", 1, "pageSize", 50,
					"urlParams", map(), "extendParam", map("zh", "admin"));
			assertTrue(result.toString(), result.toString().contains("YHID=admin"));
		} finally {
			write(admin, d + "deldynamicqueryinfo", "XH", xh);
		}
	}

	/** A message sent through MessageSendHelper reaches the receiver's list, unread, and is then read. */
	@Test
	public void messagesAreSentAndRead() throws Exception {
		MockHttpSession admin = admin();
		String m = "/platform/message/messagecontroller/";
		// The starting count is read first, so existing messages don't affect the check; the body
		// is the count as text.
		int unread = Integer.parseInt(send(admin, m + "getcuruserunreadmsgcount").getContentAsString());
		MessageVO message = new MessageVO();
		String title = unique();
		message.setXxbt(title);
		message.setXxnr("t004");
		message.setXxlx("notice");
		message.setFsyhid("admin");
		// Sent directly through the helper, with admin as both sender and receiver.
		MessageSendHelper.sendMessage("admin", message);
		assertEquals(String.valueOf(unread + 1), send(admin, m + "getcuruserunreadmsgcount").getContentAsString());
		// findmessage filters by the unique title; the id comes back under the lower-case key xh.
		String xh = (String) rows(call(admin, m + "findmessage", "pageNum", 1, "pageSize", 5, "xxbt", title)).get(0).get("xh");
		write(admin, m + "readmessage", "xxxhs", Arrays.asList(xh));
		// Marking the message read brings the count back to its starting value.
		assertEquals(String.valueOf(unread), send(admin, m + "getcuruserunreadmsgcount").getContentAsString());
	}

	/** The date-picker tag writes the AngularJS directive with its model. */
	@Test
	public void datePickerTagWritesItsDirective() throws Exception {
		// MockPageContext supplies the response the tag writes to, so no container is needed.
		MockPageContext context = new MockPageContext();
		DatePickerTag tag = new DatePickerTag();
		tag.setPageContext(context);
		tag.setDivId("t004div");
		tag.setModel("form.KSSJ");
		tag.setType("date");
		// Start and end are both called, as a JSP container would, before the output is read.
		tag.doStartTag();
		tag.doEndTag();
		String html = ((MockHttpServletResponse) context.getResponse()).getContentAsString();
		assertTrue(html, html.startsWith("<div date-picker ") && html.contains("divid=\"t004div\"") && html.contains("form.KSSJ"));
	}

	/** Pinyin initials, uniqueness of a value, a config value; a table name with SQL in it is refused. */
	@Test
	public void toolsAnswer() throws Exception {
		MockHttpSession admin = admin();
		// The initials of each character of 中国平台 come back upper-case under PinYin as ZGPT.
		assertEquals("ZGPT", call(admin, TOOLS + "getpinyin", "chinese", "中国平台").get("PinYin"));
		// admin exists in XTZH, so isUnique is false; a fresh unique() value gives true.
		assertEquals(false, call(admin, TOOLS + "checkisunique", "TABLENAME", "T_ADMIN_RMS_YH", "COLUMNNAME", "XTZH", "VALUE", "admin").get("isUnique"));
		assertEquals(true, call(admin, TOOLS + "checkisunique", "TABLENAME", "T_ADMIN_RMS_YH", "COLUMNNAME", "XTZH", "VALUE", unique()).get("isUnique"));
		// The expected system name is read from T_PLATFORM_XTPZ so the check follows the seed
		// data.
		assertEquals(jdbc.queryForObject("SELECT PZZ FROM T_PLATFORM_XTPZ WHERE PZKEY = 'bd.sys.platform.config.systemConfig.base.systemName'", String.class),
				send(admin, TOOLS + "getconfigvalue", "configKey", "bd.sys.platform.config.systemConfig.base.systemName").getContentAsString());
		// A table name carrying a semicolon and another word must make the controller throw.
		refused(admin, TOOLS + "checkisunique", "TABLENAME", "T_ADMIN_RMS_YH; drop", "COLUMNNAME", "XTZH", "VALUE", "admin");
	}

	/** A form-encoded value in Chinese is checked as typed: an existing user name is not unique. */
	@Test
	public void formEncodedValueIsCheckedDecoded() throws Exception {
		// The value travels form-encoded in the body and must be decoded back to 访客 to match an
		// existing user name, so isUnique false shows it was decoded.
		MockHttpServletResponse answer = perform(post(TOOLS + "checkisunique4ajax").session(admin()).contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.param("tablename", "T_ADMIN_RMS_YH").param("columnname", "YHMC").param("value", "访客"));
		assertEquals(false, parse(answer, Map.class).get("isUnique"));
	}

	/** The default and the portal home page are shown. */
	@Test
	public void homePagesAreShown() throws Exception {
		MockHttpSession admin = admin();
		assertView("platform/home/defaulthomepage", page(admin, "/platform/home/homecontroller/defaulthomepage"));
		assertView("platform/home/portalhomepage", page(admin, "/platform/home/homecontroller/portalhomepage"));
	}

	/** A dictionary, tree data and autocomplete entries by bean. */
	@Test
	public void dictionaryTreeAndAutocompleteAnswer() throws Exception {
		MockHttpSession admin = admin();
		// Key from the nanosecond clock in base 36 under T004. so removeRows can delete the row;
		// XH and DICT_KEY share it.
		String key = "T004." + Long.toString(System.nanoTime(), 36).toUpperCase();
		jdbc.update("INSERT INTO T_PLATFORM_SJZD (XH, DICT_KEY, DICT_VALUE, DICT_NAME, PXH, SFYX) VALUES (?, ?, 'R', '红', 1, '1')", key, key);
		List<Map<String, Object>> dict = list(admin, "/getDictByName", "DICT_KEY", key);
		assertEquals(1, dict.size());
		assertTrue(dict.toString(), dict.toString().contains("红"));
		// Tree nodes are built from the named service starting at ROOT; department 1001 must
		// appear under id.
		List<Map<String, Object>> tree = list(admin, "/initTree", "classpath", "com.fenrito.platform.rms.dept.service.impl.DeptServiceImpl", "ROOT", "ROOT");
		assertTrue(tree.stream().anyMatch(n -> "1001".equals(n.get("id"))));
		// Rows of the named user service are listed, and admin must be among them.
		List<Map<String, Object>> users = list(admin, "/getdatamodellist", "clazz", "com.fenrito.platform.rms.user.service.impl.UserServiceImpl");
		assertTrue(users.stream().anyMatch(u -> "admin".equals(u.get("YHID"))));
	}

	/** A simple-SSO token signs a new session in; a wrong token does not. */
	@Test
	public void simpleSsoTokenSignsIn() throws Exception {
		MockHttpSession admin = admin();
		// A token is issued for the logged-in user with timeOut 60000; the reply names userId and
		// sessionToken.
		Map<String, Object> token = write(admin, "/platform/simplesso/simplessocontroller/addsso", "tokenType", "app", "timeOut", 60000);
		assertEquals("admin", token.get("userId"));
		MockHttpSession fresh = new MockHttpSession();
		// ssoParams is token, account and token type joined by semicolons; a fresh session with a
		// valid token must reach the default home page.
		MockHttpServletResponse home = perform(get(HOME_PAGE).session(fresh).param("ssoParams", token.get("sessionToken") + ";admin;app"));
		assertView("platform/home/defaulthomepage", home);
		MockHttpServletResponse wrong = perform(get(HOME_PAGE).session(new MockHttpSession()).param("ssoParams", "bad;admin;app"));
		// A bad token must not forward to defaulthomepage.jsp; a response with no forward at all
		// also passes.
		assertFalse(wrong.getForwardedUrl() != null && wrong.getForwardedUrl().endsWith("defaulthomepage.jsp"));
	}
}
