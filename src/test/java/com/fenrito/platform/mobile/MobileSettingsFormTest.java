package com.fenrito.platform.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.struts.Globals;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.mobile.server.MobileClientCheck;
import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.util.struts.FormConfigTag;

/**
 * 005 admin screens that save through the Struts form action /platform/mobile/settings/form.do (FormAction): the form
 * configuration is the one the edit JSP declares with its config tag (registered here as rendering the page does).
 */
public class MobileSettingsFormTest extends ConfigAjaxTestSupport {

	private static final String FORM = "/platform/mobile/settings/form.do", JSP = "/WEB-INF/jsp/platform/mobile/settings/";

	/** Registers the form config of {@code page} as rendering the page does; the page path. */
	private static String formOf(String page, String table, String processer) throws Exception {
		String path = JSP + page;
		MockHttpServletRequest render = new MockHttpServletRequest(context, "GET", path);
		render.setServletPath(path);
		FormConfigTag config = new FormConfigTag();
		config.setPageContext(new MockPageContext(context, render));
		config.setTable(table);
		config.setProcesser(processer);
		config.doStartTag();
		config.doEndTag();
		return path;
	}

	/** A save of the form of {@code page} with name/value pairs, with the session's Struts token. */
	private void save(String page, String... kv) throws Exception {
		MockHttpSession session = new MockHttpSession(context);
		struts(post(FORM, session, "pagePath", page));
		String[] all = java.util.Arrays.copyOf(kv, kv.length + 6);
		System.arraycopy(new String[] { "pagePath", page, "method", "save", "org.apache.struts.taglib.html.TOKEN",
				(String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY) }, 0, all, kv.length, 6);
		struts(post(FORM, session, all));
	}

	/** A device is put on the whitelist from its edit page; the device check sees it at once (ImeiProcesser). */
	@Test
	public void whitelistDeviceIsSaved() throws Exception {
		String device = unique("T005DEV");
		try {
			save(formOf("imei/imeiedit.jsp", "T_EMOP_KHDGLB", "com.fenrito.platform.mobile.settings.imei.controller.ImeiProcesser"),
					"KHDBH", device, "SJH", "13900000005", "YHBH", "admin", "SFYXQQ", "1");
			assertEquals("admin", row("SELECT YHBH FROM T_EMOP_KHDGLB WHERE KHDBH = ?", device).get("YHBH"));
			assertEquals("", MobileClientCheck.loginCheck(device, "admin", "0" + device));
		} finally {
			exec("DELETE FROM T_EMOP_KHDGLB WHERE KHDBH = ?", device);
			MobileClientCache.getInstance().reload();
		}
	}

	/** A changed tile limit of a category removes the tiles of users holding more (AppConfigProcesser). */
	@Test
	public void categoryLimitPrunesTiles() throws Exception {
		String category = unique("T005FL"), user = unique("T005U");
		exec("INSERT INTO T_EMOP_YYFLPZ(XH,FLMC,YXDZSL) VALUES(?,'t005',0)", category);
		exec("INSERT INTO T_EMOP_YHYYDZB(XH,YYXH,YHID,PXH) VALUES(?,'a',?,0)", category + "1", user);
		exec("INSERT INTO T_EMOP_YHYYDZB(XH,YYXH,YHID,PXH) VALUES(?,'b',?,1)", category + "2", user);
		try {
			save(formOf("apphome/apptypeedit.jsp", "T_EMOP_YYFLPZ", "com.fenrito.platform.mobile.settings.apphome.controller.AppConfigProcesser"),
					"XH", category, "FLMC", "t005", "YXDZSL", "1");
			assertEquals("1", String.valueOf(row("SELECT YXDZSL FROM T_EMOP_YYFLPZ WHERE XH = ?", category).get("YXDZSL")));
			assertNull(row("SELECT XH FROM T_EMOP_YHYYDZB WHERE YHID = ?", user));
		} finally {
			exec("DELETE FROM T_EMOP_YHYYDZB WHERE YHID = ?", user);
			exec("DELETE FROM T_EMOP_YYFLPZ WHERE XH = ?", category);
		}
	}

	/** A saved iPad version with its installer gets its install plist under the web root (EmopFbbbxxProcesser). */
	@Test
	public void iPadVersionGetsPlist() throws Exception {
		String xh = unique("T005V");
		File plist = new File("src/main/webapp/UPLOAD_FILE/plist/ipad/" + xh + ".plist");
		exec("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,TYPE,XZCS) VALUES(?,'t005','1.0','2',0)", xh);
		exec("INSERT INTO T_PLATFORM_WJ_WJXX(WJID,LXDM,ZLXDM,WJMC,MLSY,YWSJID,PXH,XZCS,SFSC) VALUES(?,'APP','APP','t005.ipa','t005/t005.ipa',?,1,0,0)", xh, xh);
		try {
			save(formOf("version/versionedit.jsp", "T_EMOP_FBBBXX", "com.fenrito.platform.mobile.processer.EmopFbbbxxProcesser"),
					"XH", xh, "BBMC", "t005", "BBH", "1.1", "TYPE", "2");
			assertEquals("1.1", row("SELECT BBH FROM T_EMOP_FBBBXX WHERE XH = ?", xh).get("BBH"));
			assertTrue(plist.getPath(), plist.isFile());
		} finally {
			exec("DELETE FROM T_EMOP_FBBBXX WHERE XH = ?", xh);
			exec("DELETE FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?", xh);
			plist.delete();
			for (File dir = plist.getParentFile(); dir != null && !dir.getName().equals("webapp") && dir.delete(); dir = dir.getParentFile()) {
				// the plist directories were empty and are gone
			}
		}
	}

	/** The install plist of an iPad version links its installer by the mobile download URL. */
	@Test
	public void iPadPlistLinksInstallerDownload() throws Exception {
		String xh = unique("T005V");
		File plist = new File("src/main/webapp/UPLOAD_FILE/plist/ipad/" + xh + ".plist");
		exec("INSERT INTO T_EMOP_FBBBXX(XH,BBMC,BBH,TYPE,XZCS) VALUES(?,'t005','1.0','2',0)", xh);
		exec("INSERT INTO T_PLATFORM_WJ_WJXX(WJID,LXDM,ZLXDM,WJMC,MLSY,YWSJID,PXH,XZCS,SFSC) VALUES(?,'APP','APP','t005.ipa','t005/t005.ipa',?,1,0,0)", xh, xh);
		try {
			save(formOf("version/versionedit.jsp", "T_EMOP_FBBBXX", "com.fenrito.platform.mobile.processer.EmopFbbbxxProcesser"),
					"XH", xh, "BBMC", "t005", "BBH", "1.1", "TYPE", "2");
			String text = new String(java.nio.file.Files.readAllBytes(plist.toPath()), "UTF-8");
			assertTrue(text, text.contains("/webapp/downloadFile?wdbh=" + xh + "</string>"));
		} finally {
			exec("DELETE FROM T_EMOP_FBBBXX WHERE XH = ?", xh);
			exec("DELETE FROM T_PLATFORM_WJ_WJXX WHERE WJID = ?", xh);
			plist.delete();
			for (File dir = plist.getParentFile(); dir != null && !dir.getName().equals("webapp") && dir.delete(); dir = dir.getParentFile()) {
				// the plist directories were empty and are gone
			}
		}
	}
}
