package com.fenrito.platform.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Types;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.document.onlinePreview.DocConverter;
import com.fenrito.platform.document.service.DocumentService;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.NewRmsPermissionsLoader;

/**
 * 001 document centre jobs (J001-DOC-01 … 06) on MariaDB with files under the configured document root
 * (T_COMN_YWPZ WDZX/DRP). Data: user DOCTEST, folders TESTF1 (everyone may look and download) and TESTF2, business type TESTZP.
 */
public class DocumentJobsTest extends AppContextTestSupport {

	static void exec(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		new JdbcDAO().executeSQL(q);
	}

	static DynaBean row(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		return new JdbcDAO().getSingleRow(null, q);
	}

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
		exec("DELETE FROM T_XTGL_WDZX_WJJ WHERE XH IN ('TESTF1', 'TESTF2')");
		exec("DELETE FROM T_XTGL_WDZX_WJJQX WHERE WJJXH IN ('TESTF1', 'TESTF2')");
		exec("DELETE FROM T_XTGL_WDZX_YWLX WHERE LXBH = 'TESTZP'");
		exec("INSERT INTO T_XTGL_WDZX_WJJ (XH, WJJMC, SJWJJXH, SFSK, WJJLJ, GXXWJJLJ, PXH, SCR, SCSJ) VALUES ('TESTF1', '项目资料', 'ROOT', '0', 'test/TESTF1', 'TESTF1', 1, 'admin', NOW())");
		exec("INSERT INTO T_XTGL_WDZX_WJJ (XH, WJJMC, SJWJJXH, SFSK, WJJLJ, GXXWJJLJ, PXH, SCR, SCSJ) VALUES ('TESTF2', '归档', 'ROOT', '0', 'test/TESTF2', 'TESTF2', 2, 'admin', NOW())");
		exec("INSERT INTO T_XTGL_WDZX_WJJQX (XH, WJJXH, SYYHCK, SYYHXZ) VALUES ('TESTQ1', 'TESTF1', '1', '1')");
		exec("INSERT INTO T_XTGL_WDZX_YWLX (XH, LXBH, LXMC, WJJXH, PXH) VALUES ('TESTT1', 'TESTZP', '项目照片', 'TESTF1', 1)");
		DocumentFactory.getInstance().reload();
		DocumentAuthorityFactory.getInstance().reload();
	}

	private static FileEntity upload(String businessId, String name, String content) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, name);
		try (OutputStream os = item.getOutputStream()) {
			os.write(content.getBytes("UTF-8"));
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

	/** J001-DOC-01: folder listing and business types through the named SQL. */
	@Test
	public void browseFolderAndTypes() throws Exception {
		FileEntity file = upload("TESTB1", "说明.txt", "内容");
		DocumentService service = new DocumentService();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("folderId", "TESTF1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		service.queryDocumentList(request, response);
		assertTrue(response.getContentAsString().contains(file.getId()));
		request = new MockHttpServletRequest();
		request.addParameter("LXBH", "TESTZP");
		response = new MockHttpServletResponse();
		service.queryTypes(request, response);
		assertEquals(1, JSONObject.fromObject(response.getContentAsString()).getInt("total"));
	}

	/** J001-DOC-02: folder rights: every user may look into TESTF1, only managers into TESTF2. */
	@Test
	public void folderRights() {
		DocumentAuthorityFactory rights = DocumentAuthorityFactory.getInstance();
		assertTrue(rights.canLook("DOCTEST", "folder", "TESTF1"));
		assertTrue(rights.canDownload("DOCTEST", "folder", "TESTF1"));
		assertFalse(rights.canLook("DOCTEST", "folder", "TESTF2"));
		assertTrue(rights.canLook("admin", "folder", "TESTF2"));
	}

	/** J001-DOC-03: a stored document is moved, deleted into the recycle bin and recovered. */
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

	/** J001-DOC-04: an uploaded BMP is stored as JPG with a thumbnail; the upload page is shown again. */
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
		Map<String, String> page = new LinkedHashMap<String, String>();
		page.put("id", "TESTB4");
		page.put("type", "TESTZP");
		page.put("canOperate", "true");
		page.put("flag", "1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		factory.uploadImage(multipart(page, "p.png", image("png")), response);
		assertEquals("/pages/platform/document/uploadImage.jsp?id=TESTB4&type=TESTZP&canOperate=true&flag=1", response.getRedirectedUrl());
		assertEquals(1, factory.queryDocuments("TESTB4", "TESTZP").size());
	}

	/** J001-DOC-05: the raw upload servlet stores a file in the document centre; without the upload flag it shows the upload page. */
	@Test
	public void rawUploadServlet() throws Exception {
		String b = "----raw";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/fileSteamUpload");
		request.setContentType("multipart/form-data; boundary=" + b);
		request.setContent(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"raw.txt\"\r\nContent-Type: text/plain\r\n\r\nRAWDATA\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		request.addParameter("upload", "1");
		request.addParameter("uploadType", "documentCenter");
		request.addParameter("folderId", "TESTF1");
		request.addParameter("fileName", "raw.txt");
		request.addParameter("id", "TESTB5");
		request.addParameter("type", "TESTZP");
		new FileSteamUpload().doPost(request, new MockHttpServletResponse());
		String fileId = (String) row("SELECT WDXH FROM T_XTGL_WDZX_WDXX WHERE YWXH = ?", "TESTB5").get("WDXH");
		assertEquals("raw.txt", row("SELECT WJMC FROM T_XTGL_WDZX_WJ WHERE XH = ?", fileId).get("WJMC"));
		MockHttpServletResponse redirect = new MockHttpServletResponse();
		new FileSteamUpload().doPost(new MockHttpServletRequest("GET", "/fileSteamUpload"), redirect);
		assertEquals("/fileupload.jsp", redirect.getRedirectedUrl());
	}

	/** J001-DOC-06: a document is converted to PDF by the headless office on WDZX/ZXYL's port, then to SWF (pdf2swf on PATH). */
	@Test
	public void onlinePreviewConversion() throws Exception {
		File dir = new File(DocumentFactory.getInstance().getDefaultDocumentPath(), "preview-test");
		dir.mkdirs();
		File text = new File(dir, "sample.txt");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(text), "UTF-8")) {
			w.write("在线预览 online preview");
		}
		new File(dir, "sample.pdf").delete();
		new File(dir, "sample.swf").delete();
		String swf = new DocConverter(text.getPath()).convertDoc2Swf();
		assertTrue(swf, new File(dir, "sample.swf").length() > 0);
	}
}
