package com.fenrito.platform.ueditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fenrito.platform.file.AdminMvcTestSupport;

/**
 * 007 job through the MVC context, logged in as admin.
 */
public class UeditorJobsTest extends AdminMvcTestSupport {

	private static final String DEMO = "/platform/udeitor/demo/democontroller";

	/** Both editor demo pages open; they answer GET only, and not without a login. */
	@Test
	public void editorDemoPagesOpen() throws Exception {
		page(DEMO + "/ueditor", "/platform/ueditor/index");
		page(DEMO + "/ueditordemo", "/platform/demo/demo");
		assertEquals(405, perform(MockMvcRequestBuilders.post(DEMO + "/ueditor")).getResponse().getStatus());
		MockHttpServletResponse anonymous = mvc.perform(MockMvcRequestBuilders.get(DEMO + "/ueditor")).andReturn().getResponse();
		assertTrue(anonymous.getRedirectedUrl(), anonymous.getRedirectedUrl().endsWith("/platform/login/logincontroller/tologin"));
	}
}
