/*
 * Runs the file-management jobs end to end through the controller under FILES and checks the JSON
 * answers against rows read back through the file services and against content on disk or in
 * GridFS. Each test makes a business id from MARK plus a unique suffix and uploads through a
 * multipart body built by hand in upload. The after-hook deletes the records of every
 * MARK-prefixed id, and the files of the disk-stored ones, so no test depends on another. The
 * helpers at the end pick sub-categories out of the category tree, list zip entries as
 * name=content pairs and count a byte pattern.
 */
package com.fenrito.platform.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.util.StreamUtils;

import com.fenrito.platform.file.service.IFileInfoService;
import com.fenrito.platform.file.service.IFileService;
import com.fenrito.platform.file.service.impl.FileServiceMongoImpl;
import com.fenrito.platform.mongo.dao.IGridFSDAO;

/**
 * 010 jobs through the MVC context as admin, on the local-disk FileServiceBean of the root context, and the
 * MongoDB GridFS file service against the stand-in on localhost:27017. Attachments go to the seeded category
 * RYJL (sub-categories da: required, any type but the blocked ones; zp: images only) under business ids marked
 * {@link #MARK}, which are removed after each test with their files.
 */
public class FileJobsTest extends AdminMvcTestSupport {

	/**
	 * Prefix of every business id the tests create; the after-hook matches it with LIKE MARK%, so
	 * rows of other business ids are not touched.
	 */
	private static final String MARK = "filetest-";
	private static final String FILES = "/platform/file/filemanagecontroller";

	/**
	 * The service registered as FileServiceBean; the tests read its rows back, take MLSY as a file
	 * path and delete through it during cleanup.
	 */
	@Resource(name = "FileServiceBean")
	private IFileService fileService;
	@Resource
	private IFileInfoService fileInfoService;
	/**
	 * Used only to build a separate GridFS-backed file service, with its dependencies injected, in
	 * the mongo test.
	 */
	@Resource
	private ApplicationContext root;
	/**
	 * Queried directly to show that content is gone from GridFS once its record is deleted.
	 */
	@Resource
	private IGridFSDAO gridFs;

	@After
	public void removeTestFiles() throws Exception {
		// MONGO_FILE and VITUAL_FILE rows are left out because their MLSY is a marker, not a disk
		// path.
		for (String id : jdbc.queryForList("SELECT WJID FROM T_PLATFORM_WJ_WJXX WHERE YWSJID LIKE ? AND MLSY NOT IN ('MONGO_FILE', 'VITUAL_FILE')",
				String.class, MARK + "%")) {
			// The path is read before deleting because the record, and with it MLSY, is gone
			// afterwards.
			String path = (String) fileService.getFileInfo(id).get("MLSY");
			fileService.deleteFileById(id);
			deleteFileAndEmptyDirs(path, 2);
		}
		// These two deletes also catch the rows the loop skipped, such as GridFS and virtual ones,
		// and rows of T_PLATFORM_WJ_ZZWD under the same ids.
		jdbc.update("DELETE FROM T_PLATFORM_WJ_WJXX WHERE YWSJID LIKE ?", MARK + "%");
		jdbc.update("DELETE FROM T_PLATFORM_WJ_ZZWD WHERE YWSJID LIKE ?", MARK + "%");
	}

	/** The files of one upload each get a record of the business id and a file on disk. */
	@Test
	public void uploadAttachesEveryFileToTheRecord() throws Exception {
		String record = MARK + unique();
		// Name and content alternate, so cv.txt holds first and plan.docx holds second, sent as
		// parts file1 and file2 of one request.
		Map<String, Object> answer = upload("da", record, "cv.txt", "first", "plan.docx", "second");
		assertEquals("success", answer.get("resp_msg"));
		List<Map<String, Object>> rows = fileService.queryFileInfoByYwsjid(record);
		assertEquals(2, rows.size());
		for (Map<String, Object> row : rows) {
			assertEquals("RYJL", row.get("LXDM"));
			assertEquals("admin", row.get("SCRID"));
			// No row order is asserted, so the expected content is chosen by the file name.
			String expected = "cv.txt".equals(row.get("WJMC")) ? "first" : "second";
			assertEquals(expected, new String(Files.readAllBytes(new File((String) row.get("MLSY")).toPath()), StandardCharsets.UTF_8));
		}
	}

	/** Files of two sub-categories are listed by category, downloaded, streamed, zipped, renamed and deleted. */
	@Test
	public void attachmentsAreListedDownloadedZippedRenamedAndDeleted() throws Exception {
		String record = MARK + unique();
		upload("da", record, "cv.txt", "curriculum");
		upload("zp", record, "face.png", "picture");
		// The answer is a tree: one entry per category, whose zlxList holds the sub-categories,
		// each with its own fileList.
		List<Map<String, Object>> tree = post(FILES + "/queryfileinfos", map("LXDMS", "RYJL", "YWSJID", record));
		assertEquals(1, tree.size());
		Map<String, Object> da = subCategory(tree, "da"), zp = subCategory(tree, "zp");
		String cvId = (String) files(da).get(0).get("WJID"), faceId = (String) files(zp).get(0).get("WJID");
		assertEquals(1, files(da).size());
		assertEquals("face.png", files(zp).get(0).get("WJMC"));

		MockHttpServletResponse download = perform(MockMvcRequestBuilders.get(FILES + "/downloadfilebyid/" + cvId)).getResponse();
		assertEquals("curriculum", download.getContentAsString());
		assertTrue(download.getHeader("Content-Disposition").contains("cv.txt"));
		MockHttpServletResponse stream = perform(MockMvcRequestBuilders.get(FILES + "/getfilestream/" + faceId)).getResponse();
		// The stream of the png upload is answered with image/jpeg; the test pins that content
		// type as it is.
		assertEquals("image/jpeg", stream.getContentType());
		assertEquals("picture", stream.getContentAsString());

		// The tree exactly as queryfileinfos returned it is posted back as JSON in the data
		// parameter, and the answer body is a zip of the listed files.
		byte[] zip = perform(MockMvcRequestBuilders.post(FILES + "/downloadAllFile").param("data", JSON.writeValueAsString(tree)))
				.getResponse().getContentAsByteArray();
		// zipEntries sorts its result, so the order of entries inside the archive does not matter.
		assertEquals(Arrays.asList("cv.txt=curriculum", "face.png=picture"), zipEntries(zip));
		// The end-of-central-directory signature appears once per zip archive, so a count of one
		// shows the body is a single archive rather than two joined ones.
		assertEquals("one zip, one end record", 1, count(zip, new byte[] { 'P', 'K', 5, 6 }));

		// models holds partial rows; only WJID and the new WJMC are sent.
		Map<String, Object> renamed = post(FILES + "/updatefileinfo", map("models", Arrays.asList(map("WJID", cvId, "WJMC", "resume.txt"))));
		assertSuccess(renamed);
		assertEquals("resume.txt", fileService.getFileInfo(cvId).get("WJMC"));

		String cvPath = (String) fileService.getFileInfo(cvId).get("MLSY");
		// The answer map carries the number of deleted records, here one, and the file at the
		// saved path must be gone.
		assertEquals(1, ((Map<?, ?>) post(FILES + "/deletefile/" + cvId, map())).get("count"));
		assertFalse(new File(cvPath).exists());
		// Deletes by sub-category and business id; the count is 1 because face.png is the only
		// file left in zp.
		assertEquals(1, ((Map<?, ?>) post(FILES + "/deletefilebydmywsjid", map("ZLXDM", "zp", "YWSJID", record))).get("count"));
		assertTrue(fileService.queryFileInfoByYwsjid(record).isEmpty());
	}

	/** Blocked types, in any letter case, are refused where no types are listed (da), unlisted ones where they are (zp); nothing is stored. */
	@Test
	public void forbiddenFileTypesAreRefused() throws Exception {
		String record = MARK + unique();
		// refusal runs the call, expects it to fail and returns the message, which is compared
		// with the text the type check reports.
		assertEquals("文件类型不正确", refusal(() -> upload("da", record, "setup.exe", "MZ")));
		// The mixed-case name shows the check on da ignores the letter case of the extension.
		assertEquals("文件类型不正确", refusal(() -> upload("da", record, "Setup.Exe", "MZ")));
		// zp lists its allowed types, so an unlisted extension is refused even though it is not
		// blocked in da.
		assertEquals("文件类型不正确", refusal(() -> upload("zp", record, "notes.txt", "text")));
		assertTrue(fileService.queryFileInfoByYwsjid(record).isEmpty());
		// The upper-case JPG is accepted in zp, so listed types also match in any letter case.
		assertEquals("success", upload("zp", record, "FACE.JPG", "jpeg").get("resp_msg"));
	}

	/** A required sub-category is reported for a business record until a file is uploaded to it. */
	@Test
	public void missingRequiredUploadsAreReported() throws Exception {
		String record = MARK + unique();
		// validatefile answers the required sub-categories of RYJL that still lack a file for the
		// record; before any upload that is da alone.
		List<Map<String, Object>> missing = post(FILES + "/validatefile", map("LXDM", "RYJL", "YWSJID", record));
		assertEquals(Arrays.asList("da"), column(missing, "ZLXDM"));
		upload("da", record, "cv.txt", "x");
		assertTrue(((List<?>) post(FILES + "/validatefile", map("LXDM", "RYJL", "YWSJID", record))).isEmpty());
	}

	/** The GridFS file service stores, reads, replaces and deletes content under the record's WJID. */
	@Test
	public void mongoFileServiceKeepsFilesInGridFs() throws Exception {
		// createBean builds a new FileServiceMongoImpl and injects it from the root context,
		// because the injected fileService is the disk-backed bean.
		IFileService mongo = root.getAutowireCapableBeanFactory().createBean(FileServiceMongoImpl.class);
		String record = MARK + unique();
		Map<String, Object> info = mongo.addFile("in gridfs".getBytes(StandardCharsets.UTF_8),
				map("LXDM", "RYJL", "ZLXDM", "da", "YWSJID", record, "WJMC", "m.txt"));
		String id = (String) info.get("WJID");
		// The record holds the MONGO_FILE marker in MLSY instead of a path; content is reached by
		// WJID.
		assertEquals("MONGO_FILE", mongo.getFileInfo(id).get("MLSY"));
		assertEquals("in gridfs", read(mongo.getFileInputStream(id)));
		File replacement = File.createTempFile("filetest", ".txt");
		Files.write(replacement.toPath(), "replaced".getBytes(StandardCharsets.UTF_8));
		// updateFile replaces the content under the same id and answers the count of changed
		// files.
		assertEquals(1, mongo.updateFile(replacement, id));
		File copy = mongo.downloadFile(id);
		assertEquals("replaced", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		// downloadFile writes a local copy, which is removed here once read.
		deleteFileAndEmptyDirs(copy.getPath(), 1);
		assertEquals(1, mongo.queryFileInfoByYwsjid(record).size());
		assertEquals(1, mongo.deleteFileById(id));
		assertNull(mongo.getFileInfo(id));
		// Only the failure matters; the message is ignored.
		refusal(() -> gridFs.download(id));
		// A second delete of the same id finds nothing and answers 0.
		assertEquals(0, mongo.deleteFileById(id));
		replacement.delete();
	}

	/** A virtual file (paper only) needs its sub-category and business id; it is recorded without content. */
	@Test
	public void virtualFilesNeedSubCategoryAndRecord() throws Exception {
		String record = MARK + unique();
		// Without ZLXDM and LXDM nothing is recorded and the answer is 0.
		assertEquals(0, fileInfoService.addVirtualfile(map("WJMC", "paper only", "YWSJID", record)));
		assertEquals(1, fileInfoService.addVirtualfile(map("WJMC", "paper only", "ZLXDM", "da", "YWSJID", record, "LXDM", "RYJL")));
		Map<String, Object> row = fileService.queryFileInfoByYwsjid(record).get(0);
		// VITUAL_FILE is the marker the service stores in MLSY for virtual files; spelled as
		// stored.
		assertEquals("VITUAL_FILE", row.get("MLSY"));
	}

	/** A default paper document takes the first FILE_PAPER code; it is listed, renamed and deleted (by the list page after
	 * its search and a refused delete). */
	@Test
	public void paperDocumentsAreRecorded() throws Exception {
		String P = "/platform/file/paperinfocontroller", record = MARK + unique();
		// ensure reports whether it inserted the FILE_PAPER codes, so the finally block removes
		// only codes this test added.
		boolean added = PaperCodes.ensure();
		try {
			page(P + "/list", "/platform/file/paperinfoList");
			Map<String, Object> created = post(P + "/createdefaultpaperinfo", map("ZLXDM", "da", "YWSJID", record));
			assertSuccess(created);
			String id = (String) created.get("ID");
			Map<String, Object> listed = post(P + "/querypaperinfos", map("ZLXDM", "da", "YWSJID", record));
			List<Map<String, Object>> papers = rows(listed);
			assertEquals(1, papers.size());
			// The default document takes the code PaperCodes.first selects: the lowest PXH, then
			// DM, of the valid FILE_PAPER codes.
			assertEquals(PaperCodes.first(), papers.get(0).get("DM"));
			assertEquals("纸质文档", papers.get(0).get("ZZWJMC"));
			Map<String, Object> saved = post(P + "/savepaperinfo", map("ID", id, "ZLXDM", "da", "YWSJID", record, "DM", "02", "ZZWJMC", "复印件"));
			assertSuccess(saved);
			assertEquals("复印件", ((Map<?, ?>) post(P + "/getpaperinfo", map("ID", id))).get("ZZWJMC"));
			assertEquals("02", page(P + "/edit?ID=" + id, "/platform/file/paperinfoEdit").get("DM"));
			// A delete with a token that is not the page's one must be refused before the one with
			// the list page's token goes through.
			assertFailed(post(P + "/deletepaperinfo", map("models", Arrays.asList(map("ID", id)), "token", "stale")));
			assertSuccess(post(P + "/deletepaperinfo", map("models", Arrays.asList(map("ID", id)), "token", pageToken(P + "/list"))));
			// Without YWSJID the default document is refused.
			assertFailed(post(P + "/createdefaultpaperinfo", map("ZLXDM", "da")));
		} finally {
			PaperCodes.remove(added);
		}
	}

	/** multipart/form-data POST of upload as the page sends it: category fields, then one part per file (file1, file2 ...). */
	static Map<String, Object> upload(String zlxdm, String record, String... nameAndContent) throws Exception {
		// A unique boundary keeps the separator from occurring inside any field or file content.
		String boundary = "----filetest" + unique();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Field names and values alternate; the category is fixed to RYJL, only the sub-category
		// varies.
		String[] fields = { "LXDM", "RYJL", "ZLXDM", zlxdm, "YWSJID", record };
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// Parts are named file1, file2 and so on: i = 0 gives file1, i = 2 gives file2, since i /
		// 2 + 1 counts pairs.
		for (int i = 0; i < nameAndContent.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + (i / 2 + 1) + "\"; filename=\""
					+ nameAndContent[i] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + nameAndContent[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// The closing boundary ends with two dashes, marking the end of the body.
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The body is built by hand, so the boundary must be named in the content type for the
		// server to split it.
		MockHttpServletResponse r = perform(MockMvcRequestBuilders.post(FILES + "/upload")
				.contentType("multipart/form-data; boundary=" + boundary).content(body.toByteArray())).getResponse();
		assertEquals(200, r.getStatus());
		@SuppressWarnings("unchecked")
		Map<String, Object> answer = JSON.readValue(r.getContentAsString(), Map.class);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> subCategory(List<Map<String, Object>> tree, String zlxdm) {
		for (Map<String, Object> sub : (List<Map<String, Object>>) tree.get(0).get("zlxList")) {
			if (zlxdm.equals(sub.get("ZLXDM"))) {
				return sub;
			}
		}
		throw new AssertionError("no sub-category " + zlxdm + " in " + tree);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> files(Map<String, Object> subCategory) {
		return (List<Map<String, Object>>) subCategory.get("fileList");
	}

	/**
	 * Each entry becomes name=content; copyToByteArray reads until the end of the current entry,
	 * after which getNextEntry moves on.
	 */
	private static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> entries = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				entries.add(e.getName() + "=" + new String(StreamUtils.copyToByteArray(in), StandardCharsets.UTF_8));
			}
		}
		// Natural order, so the list can be compared with a fixed expected list.
		entries.sort(null);
		return entries;
	}

	/**
	 * Counts overlapping matches at every offset: for 4 pattern bytes in 10 data bytes, offsets 0
	 * to 6 are tried.
	 */
	private static int count(byte[] data, byte[] pattern) {
		int n = 0;
		for (int i = 0; i + pattern.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * A null stream fails as an assertion first; the stream is closed after reading.
	 */
	private static String read(InputStream in) throws Exception {
		assertNotNull(in);
		try (InputStream s = in) {
			return new String(StreamUtils.copyToByteArray(s), StandardCharsets.UTF_8);
		}
	}
}
