package com.fenrito.platform.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.fenrito.platform.config.ConfigAjaxTestSupport;
import com.fenrito.platform.document.onlinePreview.DocConverter;
import com.fenrito.platform.document.service.DocumentService;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.jobs.FormPage;
import com.fenrito.platform.util.jobs.UtilLayerJobsTest;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;

/**
 * 001 document centre jobs on MariaDB with files under the configured document root
 * (T_COMN_YWPZ WDZX/DRP). Data: user DOCTEST, folders TESTF1 (everyone may look and download) and TESTF2, business type TESTZP;
 * the form pages (businessTypeForm.jsp, folderForm.jsp) save through FormAction /platform/document/form.do.
 */
public class DocumentJobsTest extends ConfigAjaxTestSupport {

	@BeforeClass
	public static void data() {
		ActionHelper helper = new ActionHelper();
		helper.setUserPermissions(new NewRmsPermissionsLoader().load("admin", "fenrito"));
		ActionHelperAuditor.getInstance().setAuditorInfo(helper);
		exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID = ?", "DOCTEST");
		exec("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, BMBH, SFYX, CWCS) VALUES (?, ?, '文档用户', '1001', '1', 0)", "DOCTEST", "DOCTEST");
		// the files of earlier runs, which would push this run's files off the first page of a folder listing
		exec("DELETE FROM T_XTGL_WDZX_WJ WHERE WJJXH IN ('TESTF1', 'TESTF2') OR XH IN (SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH LIKE 'TESTB%')");
		exec("DELETE FROM T_XTGL_WDZX_WDXX WHERE YWXH LIKE 'TESTB%'");
		exec("DELETE FROM T_XTGL_WDZX_WDXX_HISTORY WHERE YWXH LIKE 'TESTB%'");
		exec("DELETE FROM T_XTGL_WDZX_WJJQX WHERE WJJXH IN (SELECT XH FROM T_XTGL_WDZX_WJJ WHERE XH IN ('TESTF1', 'TESTF2') OR WJJMC LIKE 'TESTDIR%')");
		exec("DELETE FROM T_XTGL_WDZX_WJJ WHERE XH IN ('TESTF1', 'TESTF2') OR WJJMC LIKE 'TESTDIR%'");
		exec("DELETE FROM T_XTGL_WDZX_YWLX WHERE LXBH IN ('TESTZP', 'TESTBT', 'TESTLATE')");
		exec("INSERT INTO T_XTGL_WDZX_WJJ (XH, WJJMC, SJWJJXH, SFSK, WJJLJ, GXXWJJLJ, PXH, SCR, SCSJ) VALUES ('TESTF1', '项目资料', 'ROOT', '0', 'test/TESTF1', 'TESTF1', 1, 'admin', NOW())");
		exec("INSERT INTO T_XTGL_WDZX_WJJ (XH, WJJMC, SJWJJXH, SFSK, WJJLJ, GXXWJJLJ, PXH, SCR, SCSJ) VALUES ('TESTF2', '归档', 'ROOT', '0', 'test/TESTF2', 'TESTF2', 2, 'admin', NOW())");
		exec("INSERT INTO T_XTGL_WDZX_WJJQX (XH, WJJXH, SYYHCK, SYYHXZ) VALUES ('TESTQ1', 'TESTF1', '1', '1')");
		exec("INSERT INTO T_XTGL_WDZX_YWLX (XH, LXBH, LXMC, WJJXH, PXH) VALUES ('TESTT1', 'TESTZP', '项目照片', 'TESTF1', 1)");
		DocumentFactory.getInstance().reload();
		DocumentAuthorityFactory.getInstance().reload();
	}

	private static FileEntity upload(String businessId, String name, String content) throws Exception {
		return upload(businessId, name, content.getBytes("UTF-8"));
	}

	private static FileEntity upload(String businessId, String name, byte[] content) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "application/octet-stream", false, name);
		try (OutputStream os = item.getOutputStream()) {
			os.write(content);
		}
		return DocumentFactory.getInstance().uploadFile(Collections.singletonList(item), businessId, "TESTZP", null).get(0);
	}

	private static byte[] image(String format) throws Exception {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(10, 10, 50, 50);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(img, format, os);
		return os.toByteArray();
	}

	/** The page opened by admin and its form saved (FormAction /platform/document/form.do). */
	private static void save(String page, String... kv) throws Exception {
		MockHttpSession admin = UtilLayerJobsTest.login("admin", "Admin@123");
		new FormPage(admin, page).save(admin, kv);
	}

	/** A file posted to the raw upload servlet /fileSteamUpload (upload=1) with the given parameters; the answer. */
	private static MockHttpServletResponse rawUpload(String fileName, byte[] data, String... kv) throws Exception {
		String b = "----raw";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/fileSteamUpload");
		request.setContentType("multipart/form-data; boundary=" + b);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		request.setContent(body.toByteArray());
		request.addParameter("upload", "1");
		request.addParameter("uploadType", "documentCenter");
		request.addParameter("fileName", fileName);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			request.addParameter(kv[i], kv[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new FileSteamUpload().doPost(request, response);
		return response;
	}

	private static MockHttpServletRequest multipart(Map<String, String> fields, String fileName, byte[] data) throws Exception {
		String b = "----doctest";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			os.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		os.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		os.write(data);
		os.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=" + b);
		request.setContent(os.toByteArray());
		return request;
	}

	/** A business type saved on its page (BusinessTypeProcessor) takes uploads of that type into its folder; the thumbnail page lists them with their thumbnail size. */
	@Test
	@SuppressWarnings("unchecked")
	public void businessTypePageAndThumbnails() throws Exception {
		String page = "/pages/platform/document/businessTypeForm.jsp";
		save(page, "LXBH", "TESTBT", "LXMC", "页面类型", "WJJXH", "TESTF2", "PXH", "1");
		assertEquals(200, rawUpload("p.png", image("png"), "id", "TESTB6", "type", "TESTBT").getStatus());
		String fileId = (String) row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB6").get("WDXH");
		assertEquals("TESTF2", row("SELECT WJJXH FROM T_XTGL_WDZX_WJ WHERE XH = ?", fileId).get("WJJXH"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("folderId", "TESTF2");
		new DocumentService().queryDocumentThumbnailList(request, new MockHttpServletResponse());
		DynaBean thumbnail = ((List<DynaBean>) request.getAttribute("datainfo")).get(0);
		assertEquals(fileId, thumbnail.get("XH"));
		assertEquals("90", thumbnail.get("WIDTH"));
	}

	/** A folder made on its page (CreateFolderProcessor) gets its directory and the rights ticked there; a later save takes them back. */
	@Test
	public void folderPageGrantsRights() throws Exception {
		String page = "/pages/platform/document/folderForm.jsp", name = "TESTDIR" + System.nanoTime();
		save(page, "WJJMC", name, "SJWJJXH", "ROOT", "PXH", "1", "SFSK", "0", "syyhck", "1", "ck", "1");
		DynaBean folder = row("SELECT XH, WJJLJ FROM T_XTGL_WDZX_WJJ WHERE WJJMC = ?", name);
		String id = (String) folder.get("XH");
		assertTrue(new File(DocumentFactory.getInstance().getDefaultDocumentPath(), (String) folder.get("WJJLJ")).isDirectory());
		DocumentAuthorityFactory rights = DocumentAuthorityFactory.getInstance();
		assertTrue(rights.canLook("DOCTEST", "folder", id));
		assertFalse(rights.canLook("DOCTEST", "folder", "TESTF2"));
		save(page, "XH", id, "WJJMC", name, "SJWJJXH", "ROOT", "PXH", "1", "SFSK", "0", "ck", "1");
		assertFalse(rights.canLook("DOCTEST", "folder", id));
	}

	/** A stored document is moved, deleted into the recycle bin and recovered, in one transaction each as recycleBin.jsp runs them. */
	@Test
	public void storeMoveDeleteRecover() throws Exception {
		DocumentFactory factory = DocumentFactory.getInstance();
		FileEntity file = upload("TESTB2", "移动.txt", "内容");
		assertTrue(new File(factory.getFilePath(file.getId())).isFile());
		assertEquals(1, factory.queryDocuments("TESTB2", "TESTZP").size());
		try (Connection connection = new JdbcDAO().getConnection()) {
			factory.moveDocument(connection, file.getId(), "TESTF2", "file");
		}
		assertEquals("TESTF2", factory.getFile(file.getId()).getFolderId());
		assertTrue(new File(factory.getFilePath(file.getId())).isFile());
		try (Connection connection = new JdbcDAO().getConnection()) {
			factory.deleteFile(connection, file.getId());
			assertNull(row("SELECT XH FROM T_XTGL_WDZX_WJ WHERE XH = ?", file.getId()));
			String recycle = (String) row("SELECT HSXH FROM T_XTGL_WDZX_WJ_HSZ WHERE XH = ?", file.getId()).get("HSXH");
			factory.recoverFile(connection, recycle);
		}
		assertNotNull(row("SELECT XH FROM T_XTGL_WDZX_WJ WHERE XH = ?", file.getId()));
	}

	/** An uploaded BMP is stored as JPG with a thumbnail; the upload page is shown again and lists an image of a
	 *  business type added after the types were loaded; showImage.jsp finds no file for an unknown id. */
	@Test
	public void imageUploadWithThumbnail() throws Exception {
		DocumentFactory factory = DocumentFactory.getInstance();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("id", "TESTB3");
		fields.put("type", "TESTZP");
		fields.put("width", "200");
		fields.put("height", "100");
		fields.put("thumbnailWidth", "50");
		fields.put("thumbnailHeight", "50");
		fields.put("title", "t");
		List<String> result = factory.uploadImage(multipart(fields, "pic.bmp", image("bmp")));
		assertTrue(factory.getFilePath(result.get(0)).endsWith(".jpg"));
		BufferedImage thumbnail = ImageIO.read(new File(factory.createThumbnail(result.get(0), "20", "20")));
		assertEquals(20, thumbnail.getWidth());
		exec("INSERT INTO T_XTGL_WDZX_YWLX (XH, LXBH, LXMC, WJJXH, PXH) VALUES ('TESTT2', 'TESTLATE', '后加类型', 'TESTF1', 2)");
		Map<String, String> page = new LinkedHashMap<String, String>();
		page.put("id", "TESTB4");
		page.put("type", "TESTLATE");
		page.put("canOperate", "true");
		page.put("flag", "1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		factory.uploadImage(multipart(page, "p.png", image("png")), response);
		assertEquals("/pages/platform/document/uploadImage.jsp?id=TESTB4&type=TESTLATE&canOperate=true&flag=1", response.getRedirectedUrl());
		assertEquals(1, factory.queryDocuments("TESTB4", "TESTLATE").size());
		assertNull(factory.getFile("NONE" + System.nanoTime()));
	}

	/** The raw upload servlet stores a file in the document centre; a business type without folder is refused with 400 and
	 *  stores nothing; without the upload flag it shows the upload page. */
	@Test
	public void rawUploadServlet() throws Exception {
		rawUpload("raw.txt", "RAWDATA".getBytes("UTF-8"), "folderId", "TESTF1", "id", "TESTB5", "type", "TESTZP");
		String fileId = (String) row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB5").get("WDXH");
		assertEquals("raw.txt", row("SELECT WJMC FROM T_XTGL_WDZX_WJ WHERE XH = ?", fileId).get("WJMC"));
		assertEquals(400, rawUpload("none.txt", "X".getBytes("UTF-8"), "id", "TESTB7", "type", "TESTNONE").getStatus());
		assertNull(row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB7"));
		MockHttpServletResponse redirect = new MockHttpServletResponse();
		new FileSteamUpload().doPost(new MockHttpServletRequest("GET", "/fileSteamUpload"), redirect);
		assertEquals("/fileupload.jsp", redirect.getRedirectedUrl());
	}

	/** The raw upload servlet stores a file whose name has no extension under that name. */
	@Test
	public void rawUploadWithoutExtension() throws Exception {
		rawUpload("README", "RAWDATA".getBytes("UTF-8"), "folderId", "TESTF1", "id", "TESTB9", "type", "TESTZP");
		String fileId = (String) row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB9").get("WDXH");
		assertEquals("README", row("SELECT WJMC FROM T_XTGL_WDZX_WJ WHERE XH = ?", fileId).get("WJMC"));
	}

	/** The raw upload servlet stores a file whose name has a plus sign under that name. */
	@Test
	public void rawUploadWithPlusInName() throws Exception {
		rawUpload("a+b.txt", "RAWDATA".getBytes("UTF-8"), "folderId", "TESTF1", "id", "TESTB10", "type", "TESTZP");
		String fileId = (String) row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB10").get("WDXH");
		assertEquals("a+b.txt", row("SELECT WJMC FROM T_XTGL_WDZX_WJ WHERE XH = ?", fileId).get("WJMC"));
	}

	/** A stored Word 2007 document is converted, as preview.jsp does, to PDF by the headless office on WDZX/ZXYL's port, then to SWF (pdf2swf on PATH). */
	@Test
	public void onlinePreviewConversion() throws Exception {
		ByteArrayOutputStream docx = new ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("在线预览 online preview");
			doc.write(docx);
		}
		FileEntity file = upload("TESTB8", "预览.docx", docx.toByteArray());
		String swf = new DocConverter(DocumentFactory.getInstance().getFile(file.getId()).getAbslotePath()).convertDoc2Swf();
		assertTrue(swf, swf.endsWith(file.getId() + ".swf") && new File(swf).length() > 0);
	}
}
