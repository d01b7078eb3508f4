/*
 * Tests skin handling and fetching files from a sibling system, each under a temporary web root.
 * Before each test the current system.phy.path value is remembered and replaced in the shared
 * parameter cache with a fresh temp folder. After each test it is put back, or removed if there
 * was none. The skin test builds a skins folder on disk before calling SkinHandler. The file tests
 * start a local JDK HttpServer that plays the sibling, register its address in T_ADMIN_RMS_XT, and
 * call SystemFileFactory.getRemoteFile against it.
 */
package com.fenrito.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.fenrito.platform.system.SkinHandler;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.system.file.SystemFileFactory;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.sun.net.httpserver.HttpServer;

/** 001 jobs of skins and of a file fetched from a sibling system, under a web root of their own. */
public class SkinAndFileJobsTest extends ConfigAjaxTestSupport {

	/**
	 * Value of system.phy.path before the test, or null when it was not set, so restoreWebRoot can
	 * tell which case to undo.
	 */
	private String phyPath;
	private Path web;

	/** The web root (system.phy.path, which SystemParamConfigLoader sets at start) is a temporary folder here. */
	@Before
	public void webRoot() throws Exception {
		phyPath = SystemParamConfigCache.getSystemParamer("system.phy.path");
		web = Files.createTempDirectory("cfg-web");
		// The override goes into the shared cache, so all code that reads system.phy.path during
		// the test sees the temp folder.
		SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", web.toString()));
	}

	@After
	public void restoreWebRoot() {
		// A parameter that did not exist before is deleted, not set to null.
		if (phyPath == null) {
			SystemParamConfigCache.getInstance().delSystemParamConfig("system.phy.path");
		} else {
			SystemParamConfigCache.getInstance().setSystemParamConfig(new SystemParamConfig("system.phy.path", phyPath));
		}
	}

	/** Skins are listed from skin-config.xml; a skin gets the default images it lacks; a name outside skins is refused; the chosen skin is saved. */
	@Test
	public void skinsAreListedSyncedAndChanged() throws Exception {
		// Only default and blue are entries in skin-config.xml; the unlisted folder exists on
		// disk, and the size of 2 below shows that folders without an entry are not listed.
		Path skins = Files.createDirectories(web.resolve("skins"));
		Files.write(skins.resolve("skin-config.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"skins.default\">默认</entry><entry key=\"skins.blue\">蓝色</entry></properties>").getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(skins.resolve("default/img"));
		Files.write(skins.resolve("default/img/a.png"), new byte[] { 1, 2 });
		Files.write(skins.resolve("default/img/readme.txt"), new byte[] { 1 });
		Files.createDirectories(skins.resolve("blue"));
		Files.createDirectories(skins.resolve("unlisted"));

		assertEquals(2, SkinHandler.getSkinInfoList().size());
		assertEquals(1, SkinHandler.syncSkin("blue"));
		assertTrue(new File(skins.toFile(), "blue/img/a.png").isFile());
		// A second sync copies nothing, because blue already has a.png.
		assertEquals(0, SkinHandler.syncSkin("blue"));
		assertEquals(1, SkinHandler.getImgFileCount("blue"));
		try {
			// "../x" resolves outside the skins folder and must end in a PlatformException.
			SkinHandler.syncSkin("../x");
			fail("a skin outside the skins folder is refused");
		} catch (PlatformException expected) {
		}

		// The request is bound to the auditor before onLogin, so the admin's settings are loaded
		// for changeSkin to update.
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		new UserSystemConfigHandler().onLogin();
		// The admin's current skin is read so the finally block can write it back.
		String old = (String) row("SELECT XTPF FROM T_USER_SYS_CONFIG WHERE YHBH = 'admin'").get("XTPF");
		try {
			SkinHandler.changeSkin("blue");
			assertEquals("blue", row("SELECT XTPF FROM T_USER_SYS_CONFIG WHERE YHBH = 'admin'").get("XTPF"));
			// changeSkin updates both the stored row and the skin of the current ActionHelper.
			assertEquals("blue", ActionHelperAuditor.getInstance().getActionHelper().getSkin());
		} finally {
			exec("UPDATE T_USER_SYS_CONFIG SET XTPF = ? WHERE YHBH = 'admin'", old);
		}
	}

	/** A file is fetched from the address of a sibling system (T_ADMIN_RMS_XT, added while the program runs) and kept; a missing file is refused. */
	@Test
	public void fileIsFetchedFromSiblingSystem() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back when the address is stored.
		HttpServer sibling = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		sibling.createContext("/requestFile.jsp", x -> {
			String asked = URLDecoder.decode(URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace("FILE_PATH=", ""), "UTF-8"), "UTF-8");
			// Only paths ending in a.txt get content; any other path gets an empty answer.
			byte[] body = asked.endsWith("a.txt") ? ("内容 of " + asked).getBytes(StandardCharsets.UTF_8) : new byte[0];
			// For HttpServer, a length of -1 sends no body, while 0 would start a chunked one.
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		sibling.start();
		Class.forName(SystemFileFactory.class.getName()); // the addresses are read before the sibling is added
		String xtbh = unique("XT");
		// XH and XTBH both take the unique code; XTDZ is the base URL with the chosen port.
		exec("INSERT INTO T_ADMIN_RMS_XT(XH,XTBH,XTMC,XTDZ) VALUES(?,?,'兄弟系统',?)", xtbh, xtbh, "http://localhost:" + sibling.getAddress().getPort());
		try {
			File file = SystemFileFactory.getRemoteFile(xtbh, "docs/a.txt");
			assertEquals("内容 of docs/a.txt", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			// The fetched file is kept under the temp web root, that is, under system.phy.path.
			assertTrue(file.getPath().startsWith(web.toString()));
			try {
				// The sibling answers none.txt with status 200 and no body, which must be refused.
				SystemFileFactory.getRemoteFile(xtbh, "docs/none.txt");
				fail("a file the sibling does not have is refused");
			} catch (PlatformException expected) {
			}
		} finally {
			// stop(0) ends the server at once; the finally block also removes the sibling row when
			// an assertion fails.
			sibling.stop(0);
			exec("DELETE FROM T_ADMIN_RMS_XT WHERE XTBH = ?", xtbh);
		}
	}

	/** A file the sibling answers with an error status (its not-found page) is refused, not kept as the file. */
	@Test
	public void errorPageOfSiblingIsNotKeptAsFile() throws Exception {
		HttpServer sibling = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		sibling.createContext("/requestFile.jsp", x -> {
			byte[] body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
			// The 404 answer has a non-empty body, so refusing it depends on the status code and
			// not on an empty answer.
			x.sendResponseHeaders(404, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		sibling.start();
		String xtbh = unique("XT");
		exec("INSERT INTO T_ADMIN_RMS_XT(XH,XTBH,XTMC,XTDZ) VALUES(?,?,'兄弟系统',?)", xtbh, xtbh, "http://localhost:" + sibling.getAddress().getPort());
		try {
			SystemFileFactory.getRemoteFile(xtbh, "docs/gone.txt");
			fail("a file the sibling answers with 404 is refused");
		} catch (PlatformException expected) {
		} finally {
			sibling.stop(0);
			exec("DELETE FROM T_ADMIN_RMS_XT WHERE XTBH = ?", xtbh);
		}
	}
}
