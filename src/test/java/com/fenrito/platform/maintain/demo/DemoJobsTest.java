package com.fenrito.platform.maintain.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

import com.fenrito.platform.maintain.demo.service.IDemoService;
import com.fenrito.platform.maintain.demo.service.impl.DemoImportExcelServiceImpl;

/**
 * 011 jobs (demo pages, demo users kept and exported, a demo flow started with its step form, Excel
 * import) through DemoController and 004's excel component, logged in as admin, on MariaDB.
 */
public class DemoJobsTest extends DemoTestSupport {

	private static final String EXCEL = "/platform/common/component/excel/commonexcelcontroller/";

	/** The cells of the first sheet of an exported workbook, row by row. */
	private static String exportedText(byte[] xls) throws Exception {
		StringBuilder text = new StringBuilder();
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			for (Row row : book.getSheetAt(0)) {
				for (Cell cell : row) {
					text.append(cell.toString()).append('|');
				}
				text.append('\n');
			}
		}
		return text.toString();
	}

	private byte[] export(MockHttpSession admin, String search) throws Exception {
		String para = "{\"clazz\":\"" + IDemoService.class.getName() + "\",\"templetePath\":\"demo/demouserexport.xls\","
				+ "\"downloadFileName\":\"demo\",\"SEARCH\":\"" + search + "\"}";
		return perform(post(EXCEL + "exportData").session(admin).param("para", para)).getContentAsByteArray();
	}

	/** Imports rows (XTZH, YHMC, YHMM, XB, BMDH, SFLD, PYJX) through the excel component with the demo import service. */
	private Map<String, Object> importDemoUsers(MockHttpSession admin, String[]... rows) throws Exception {
		byte[] xlsx;
		try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = book.createSheet("users");
			String[] header = { "登录账号", "用户名称", "密码", "性别", "部门代号", "部门角色", "拼音简写" };
			for (int r = 0; r <= rows.length; r++) {
				Row row = sheet.createRow(r);
				String[] values = r == 0 ? header : rows[r - 1];
				for (int c = 0; c < values.length; c++) {
					row.createCell(c).setCellValue(values[c]);
				}
			}
			book.write(out);
			xlsx = out.toByteArray();
		}
		return parse(perform(fileUpload(EXCEL + "importdata").file(new MockMultipartFile("file", "demo.xlsx", "application/octet-stream", xlsx))
				.session(admin).param("importExcelService", DemoImportExcelServiceImpl.class.getName())
				.param("jsonFilePath", "demo/demouserimport.json").param("param", "{\"timestamp\":" + System.nanoTime() + "}")), Map.class);
	}

	private static String deptCode() {
		return jdbc.queryForObject("SELECT ZZDH FROM T_ADMIN_RMS_ZZJG WHERE XH = '1001'", String.class);
	}

	/** The component demo pages open. */
	@Test
	public void demoPagesOpen() throws Exception {
		MockHttpSession admin = admin();
		for (String page : new String[] { "demopage", "basegrid", "baseedit", "datepicker", "dialog", "grid", "ztree", "dataimport", "dataexport", "simplefile" }) {
			assertView("platform/maintain/demo/" + page, page(admin, DEMO + page));
		}
	}

	/** A demo user is added, listed, found, edited, exported (roles by name) and deleted. */
	@Test
	public void demoUsersAreKeptAndExported() throws Exception {
		MockHttpSession admin = admin();
		String account = demoAccount();
		String yhid = addDemoUser(admin, account);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> found = (List<Map<String, Object>>) call(admin, DEMO + "getalluser", "SEARCH", account, "pageNum", 1, "pageSize", 10).get("list");
		assertEquals(yhid, found.get(0).get("YHID"));
		assertEquals("操作成功", write(admin, DEMO + "updateuser", "YHID", yhid, "YHMC", account + "x").get("success"));
		assertEquals(account + "x", call(admin, DEMO + "finduserbyid", "YHID", yhid).get("YHMC"));
		String exported = exportedText(export(admin, account));
		assertTrue(exported, exported.contains(account + "x") && exported.contains("部门工作人员,部门主要领导"));
		assertEquals("操作成功", write(admin, DEMO + "deleteuserbyid", "YHID", yhid).get("success"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DEMO WHERE YHID = ?", Integer.class, yhid));
	}

	/** A user added from the edit page, which also posts the YHID of the user shown, gets a key of its own. */
	@Test
	public void addedDemoUserGetsItsOwnKey() throws Exception {
		MockHttpSession admin = admin();
		String shown = addDemoUser(admin, demoAccount()), account = demoAccount();
		assertEquals("操作成功", write(admin, DEMO + "adduser", "YHID", shown, "XTZH", account, "YHMC", account, "BMBH", "1001").get("success"));
		assertNotEquals(shown, jdbc.queryForObject("SELECT YHID FROM T_PLATFORM_DEMO WHERE XTZH = ?", String.class, account));
	}

	/** The demo flow is started for a demo user (sent to admin, leader of 1001) and its step form opens. */
	@Test
	public void demoFlowStartsAndItsStepFormOpens() throws Exception {
		MockHttpSession admin = admin();
		String yhid = addDemoUser(admin, demoAccount());
		String flow = startDemoFlow(admin, yhid);
		assertEquals(flow, jdbc.queryForObject("SELECT BWBH FROM T_PLATFORM_DEMO WHERE YHID = ?", String.class, yhid));
		String bzbh = adminStep(flow);
		MvcResult form = result(get(DEMO + "workflow/DEMO/" + flow + "/DEMO_02/" + bzbh + "/" + yhid).session(admin));
		assertView("platform/maintain/demo/baseedit", form.getResponse());
		assertEquals("20", ((Map<?, ?>) form.getModelAndView().getModel().get("stepInfo")).get("statusCode"));
		assertEquals("DEMO_03", form.getModelAndView().getModel().get("nextstep"));
	}

	/** Demo users are imported from Excel; roles written with "#" in any case are kept and exported by name. */
	@Test
	public void demoUsersAreImportedAndTheirRolesExported() throws Exception {
		MockHttpSession admin = admin();
		String account = demoAccount();
		Map<String, Object> result = importDemoUsers(admin, new String[] { account, account, "Demo@123", "女", deptCode(), "worker#dept_leader", "T" });
		assertEquals(result.toString(), "导入成功", result.get("resp_msg"));
		Map<String, Object> row = jdbc.queryForMap("SELECT BMBH, SFLD, XB FROM T_PLATFORM_DEMO WHERE XTZH = ?", account);
		assertEquals("1001", row.get("BMBH"));
		assertEquals("WORKER#DEPT_LEADER", row.get("SFLD"));
		assertEquals("0", row.get("XB"));
		String exported = exportedText(export(admin, account));
		assertTrue(exported, exported.contains("部门工作人员,部门主要领导"));
	}

	/** Import rules: an existing account, an unknown department code and a misspelt role are refused; nothing is stored. */
	@Test
	public void importRefusesExistingAccountsUnknownDepartmentsAndRoles() throws Exception {
		MockHttpSession admin = admin();
		String existing = demoAccount();
		addDemoUser(admin, existing);
		String other = demoAccount();
		Map<String, Object> result = importDemoUsers(admin, new String[] { existing, "dup", "Demo@123", "男", deptCode(), "WORKER", "" },
				new String[] { other, "bad", "Demo@123", "男", "no-such-dept", "WORKER", "" },
				new String[] { other + "r", "bad", "Demo@123", "男", deptCode(), "WORKER#BOSS", "" });
		assertNotEquals(result.toString(), "导入成功", result.get("resp_msg"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM T_PLATFORM_DEMO WHERE XTZH IN (?, ?, ?)", Integer.class, existing, other, other + "r"));
	}
}
