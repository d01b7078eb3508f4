package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;
import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.pageoffice.SealFactory;
import com.fenrito.platform.util.pageoffice.SealGrant;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.fenrito.platform.util.soaoffice.SoaOfficeSaveFileHandler;

/** Online editing and seals of 001: PageOffice and SOAOffice (stand-in of stubs/java). */
public class UtilOfficeJobsTest extends ConfigAjaxTestSupport {

	private static final String TLD = "fenrito-util.tld";
	private static final String SEALS = "com.fenrito.platform.util.pageoffice.service.SealService";
	private static final String GRANTS = "com.fenrito.platform.util.pageoffice.service.SealGrantService";

	private static MockPageContext page(MockHttpServletRequest request) {
		request.setContextPath("/app");
		request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.75 Safari/537.36");
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(context, request, response);
	}

	/**
	 * The Word edit page's pageWord tag opens a document with the real PageOffice control: the control's
	 * state (its encoded settings and document) is kept for the page's po:PageOfficeCtrl tag, and the hidden fields the
	 * save page reads are written (the browser plug-in that would load it does not run here); seal and signature images
	 * are served.
	 */
	@Test
	public void utl28_pageOfficeOpensDocument() throws Exception {
		MockPageContext page = page(new MockHttpServletRequest(context, "GET", "/pages/platform/pageoffice/wordEdit.jsp"));
		TldTag.run(TldTag.of(page, null, TLD, "pageWord", "type", "E", "name", "pageoffice/file/v3.doc", "savefile", "true",
				"tagId", "po1"));
		String control = String.valueOf(page.getRequest().getAttribute("PO_po1"));
		assertTrue(control, control.contains("__VIEWSTATEPOCTRL") && control.contains("__VIEWSTATEPODOC"));
		String html = TldTag.output(page);
		assertTrue(html, html.contains("name=\"po_model_type\" id=\"po_model_type\" value=\"E\""));
		assertTrue(html, html.contains("name=\"file_name\" id=\"file_name\" value=\"v3.doc\""));
		assertTrue(html, html.contains("/app/scripts/plugin/poControl.js"));

		// the seal stamped into the document and a user's signature: their images from the document library under the
		// seeded business types JGYZ (seal id) and SCQMZ (user id), uploaded by their type alone into their seeded folder, sent by /ajax PageOfficeUtils
		String seal = unique("V3YZ"), user = unique("v3qm");
		FileItem image = new DiskFileItemFactory().createItem("file", "image/png", false, "seal.png");
		try (OutputStream os = image.getOutputStream()) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", os);
		}
		DocumentFactory.getInstance().uploadFile(Collections.singletonList(image), seal, "JGYZ", null);
		DocumentFactory.getInstance().uploadFile(Collections.singletonList(image), user, "SCQMZ", null);
		assertTrue(ajax("com.fenrito.platform.util.pageoffice.PageOfficeUtils", "displaySealPic", "sealId", seal).startsWith("PNG", 1));
		assertTrue(ajax("com.fenrito.platform.util.pageoffice.PageOfficeUtils", "displaySignPic", "userId", user).startsWith("PNG", 1));
		exec("DELETE FROM T_XTGL_WDZX_WJ WHERE XH IN (SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH IN (?, ?))", seal, user);
		exec("DELETE FROM T_XTGL_WDZX_WDXX WHERE YWXH IN (?, ?)", seal, user);
	}

	/** A seal is listed, granted to a user (then usable by that user), and deleted with its grants over /ajax. */
	@Test
	public void utl29_sealGrantedAndDeleted() throws Exception {
		String yz = unique("V3YZ");
		exec("INSERT INTO T_XTGL_WDZX_JGYZ (XH, YZMC, QYRQ, SFYX) VALUES (?, ?, NOW(), '1')", yz, "v3seal" + yz);
		assertEquals(1, JSONObject.fromObject(ajax(SEALS, "queryJgyz", "XH", yz)).getInt("total"));
		ajax(GRANTS, "insertUser2Yzqx", "yzxh", yz, "yhids", "admin");
		ajax(GRANTS, "insertUser2Yzqx", "yzxh", yz, "yhids", "admin"); // a second grant of the same user is not added
		JSONArray grants = JSONArray.fromObject(ajax(GRANTS, "queryYzGrant2User", "yzxh", yz));
		assertEquals(1, grants.size());
		assertEquals("admin", grants.getJSONObject(0).getString("SQSYR"));
		assertFalse(sealsOf("admin").contains(yz));
		ajax(GRANTS, "grantOper", "xh", grants.getJSONObject(0).getString("XH"), "grant", "1");
		assertTrue(sealsOf("admin").contains(yz));

		ajax(SEALS, "deleteJgyz", "XH", yz);
		assertEquals(0, JSONObject.fromObject(ajax(SEALS, "queryJgyz", "XH", yz)).getInt("total"));
		assertEquals(0, JSONArray.fromObject(ajax(GRANTS, "queryYzGrant2User", "yzxh", yz)).size());
		assertFalse(sealsOf("admin").contains(yz));
	}

	/** A department grant adds the role rows still missing for a seal and department that hold one already. */
	@Test
	public void utl29_departmentGrantAddsMissingRoles() throws Exception {
		String yz = unique("V3YZ"), bm = unique("BM");
		exec("INSERT INTO T_XTGL_WDZX_JGYZ (XH, YZMC, QYRQ, SFYX) VALUES (?, ?, NOW(), '1')", yz, "v3seal" + yz);
		exec("INSERT INTO T_XTGL_WDZX_JGYZSQSYR (XH, JGYZXH, SQLX, BMBH, BMJS, SFSQ) VALUES (?, ?, '2', ?, 'WORKER', '0')", yz + "W", yz, bm);
		ajax(GRANTS, "insertBm2Yzqx", "yzxh", yz, "bmbhs", bm);
		assertEquals("6", String.valueOf(row("SELECT COUNT(*) AS N FROM T_XTGL_WDZX_JGYZSQSYR WHERE JGYZXH = ? AND BMBH = ? AND SQLX = '2'",
				yz, bm).get("N")));
		ajax(SEALS, "deleteJgyz", "XH", yz);
	}

	private static String sealsOf(String user) {
		StringBuilder ids = new StringBuilder();
		for (SealGrant seal : SealFactory.getInstance().getUserAuthSeals(user)) {
			ids.append(seal.getId()).append(',');
		}
		return ids.toString();
	}

	/**
	 * The soaWord tag writes the SOAOffice control's settings (document, save page); the document the control
	 * posts back (multipart, as SaveDoc.jsp receives it) is saved under the page's file_path and file_name, and only
	 * inside the web root.
	 */
	@Test
	public void utl30_soaOfficeOpensAndSaves() throws Exception {
		File web = Files.createTempDirectory("v3soa").toFile(), dir = new File(web, "soaOffice/file"); // the web root and the page's file_path
		SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", web.getPath()));
		MockPageContext page = page(new MockHttpServletRequest(context, "GET", "/pages/soaoffice/newWord/openFile.jsp"));
		TldTag.run(TldTag.of(page, null, TLD, "soaWord", "type", "E", "name", "soaOffice/file/v3.doc"));
		String html = TldTag.output(page);
		assertTrue(html, html.contains("SOAOfficeCtrlSettings"));
		assertTrue(html, html.contains("/app/soaOffice/file/v3.doc"));
		assertTrue(html, html.contains("/pages/soaoffice/newWord/SaveDoc.jsp"));

		String b = "----v3soa";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file_path\"\r\n\r\n" + dir.getPath() + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file_name\"\r\n\r\nsaved.doc\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"v3.doc\"\r\nContent-Type: application/msword\r\n\r\n"
				+ "v3 document\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest post = new MockHttpServletRequest(context, "POST", "/pages/soaoffice/newWord/SaveDoc.jsp");
		post.setContentType("multipart/form-data; boundary=" + b);
		post.setContent(body.toByteArray());
		SoaOfficeSaveFileHandler handler = new SoaOfficeSaveFileHandler(post, new MockHttpServletResponse());
		String path = handler.getSaveFilePath();
		assertTrue(handler.saveToFile(path + handler.FileName));
		assertEquals("v3 document", new String(Files.readAllBytes(new File(dir, "saved.doc").toPath()), "UTF-8"));
		File other = new File(Files.createTempDirectory("v3out").toFile(), "file"); // a folder outside the web root is refused
		MockHttpServletRequest outside = new MockHttpServletRequest(context, "POST", "/pages/soaoffice/newWord/SaveDoc.jsp");
		outside.addParameter("file_path", other.getPath());
		try {
			new SoaOfficeSaveFileHandler(outside, new MockHttpServletResponse()).getSaveFilePath();
		} catch (PlatformException refused) {
		}
		assertFalse(other.exists());
		SystemParamConfigCache.getInstance().delSystemParamConfig("system.phy.path");
	}
}
