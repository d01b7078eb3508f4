package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.file.AdminMvcTestSupport;

/** 005 admin screens of the mobile module (/platform/mobile/*), logged in as admin. */
public class MobileAdminScreensTest extends AdminMvcTestSupport {

	private static final String S = "/platform/mobile/settings/";

	/** The app-home pages open; the category page seeds the home category; the home count answers. */
	@Test
	public void appHomePages() throws Exception {
		for (String view : new String[] { "apphomemanage", "apphomeedit", "appconfigsm", "apptypemanage", "muiiconselect", "sysiconselect", "apptoroles" }) {
			page(S + "apphomecontroller/" + view, "platform/mobile/settings/apphome/" + view);
		}
		page(S + "apphomecontroller/apptypeedit?XH=index", "platform/mobile/settings/apphome/apptypeedit");
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM T_EMOP_YYFLPZ WHERE XH = 'index'", Integer.class));
		String count = perform(MockMvcRequestBuilders.get(S + "apphomecontroller/getcount")).getResponse().getContentAsString();
		assertTrue(count, count.contains("\"count\"") && count.contains("\"dzCount\""));
	}

	/** The whitelist pages open; the device check is switched off and on again (table and cached setting). */
	@Test
	public void whitelistPagesAndCheckSwitch() throws Exception {
		page(S + "imeicontroller/imeimanage", "platform/mobile/settings/imei/imeimanage");
		page(S + "imeicontroller/imeiedit", "platform/mobile/settings/imei/imeiedit");
		String key = "bd.sys.config.mobile.base.mobilecheck";
		try {
			assertEquals(1, ((Map<?, ?>) post(S + "imeicontroller/chgmobilecheck", map("status", "FALSE"))).get("count"));
			assertEquals("FALSE", jdbc.queryForObject("SELECT PZZ FROM T_PLATFORM_XTPZ WHERE PZKEY = ?", String.class, key));
			assertEquals("FALSE", Toolkit.getConfigValue(key));
		} finally {
			post(S + "imeicontroller/chgmobilecheck", map("status", "TRUE"));
		}
		assertEquals("TRUE", Toolkit.getConfigValue(key));
	}

	/** The version pages open with the device types; an installer is copied under the web root for download. */
	@Test
	public void versionPagesAndInstallerCopy() throws Exception {
		assertTrue(String.valueOf(page(S + "versioncontroller/versionmanage", "platform/mobile/settings/version/versionmanage").get("mobileTypes")).contains("iPad"));
		page(S + "versioncontroller/versionedit", "platform/mobile/settings/version/versionedit");
		String xh = "t005" + unique(), mlsy = "target/t005/" + xh + ".apk";
		File source = new File(mlsy), copy = new File(WEBAPP + "/UPLOAD_FILE/" + mlsy);
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), "t005 apk".getBytes());
		jdbc.update("INSERT INTO T_PLATFORM_WJ_WJXX(WJID,LXDM,ZLXDM,WJMC,MLSY,YWSJID,PXH,XZCS,SFSC) VALUES(?,'APP','APP',?,?,?,1,0,0)", xh, xh + ".apk", mlsy, xh);
		try {
			assertEquals("TRUE", ((Map<?, ?>) post(S + "versioncontroller/queryfileinfobyywsjid", map("YWSJID", xh))).get("hasFile"));
			assertEquals(Boolean.TRUE, ((Map<?, ?>) post(S + "versioncontroller/copyappinstaller", map("YWSJID", xh))).get("result"));
			assertEquals("t005 apk", new String(Files.readAllBytes(copy.toPath())));
		} finally {
			jdbc.update("DELETE FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?", xh);
			source.delete();
			deleteFileAndEmptyDirs(copy.getPath(), 3);
		}
	}

	/** The signature pages open; a signature name is found taken or free; a signature without image is not copied. */
	@Test
	public void signaturePagesAndUniqueName() throws Exception {
		page(S + "signaturecontroller/signaturemanage", "platform/mobile/settings/signature/signaturemanage");
		page(S + "signaturecontroller/signatureedit", "platform/mobile/settings/signature/signatureedit");
		String xh = "t005" + unique();
		jdbc.update("INSERT INTO T_SIGNATURE(XH,QZMC,QXYH,QZLX,SFYX,CJSJ) VALUES(?,?,'admin','1','1',NOW())", xh, xh);
		try {
			assertEquals("1", ((Map<?, ?>) post(S + "signaturecontroller/checksignatureunique", map("QZMC", xh))).get("isExist"));
			assertEquals("0", ((Map<?, ?>) post(S + "signaturecontroller/checksignatureunique", map("QZMC", xh + "x"))).get("isExist"));
			assertEquals(Boolean.FALSE, ((Map<?, ?>) post(S + "signaturecontroller/copysignature", map("YWSJID", xh))).get("result"));
		} finally {
			jdbc.update("DELETE FROM T_SIGNATURE WHERE XH = ?", xh);
		}
	}

	/** The feedback pages and the flow-mapping page open. */
	@Test
	public void feedbackAndFlowMappingPages() throws Exception {
		page(S + "feedbackcontroller/feedbackmanage", "platform/mobile/settings/feedback/feedbackmanage");
		page(S + "feedbackcontroller/feedbackedit", "platform/mobile/settings/feedback/feedbackedit");
		page(S + "flowmappincontroller/flowmappingmanage", "platform/mobile/settings/flowmapping/flowmappingmanage");
	}

	/** The API page opens and the API description lists the mobile services. */
	@Test
	public void apiDocumentation() throws Exception {
		page("/platform/mobile/swagger/swaggercontoller/index", "platform/mobile/swagger/index");
		String docs = perform(MockMvcRequestBuilders.get("/v2/api-docs")).getResponse().getContentAsString();
		assertTrue(docs.length() > 100 ? docs.substring(0, 100) : docs, docs.contains("/mobile/base/querybean"));
	}
}
