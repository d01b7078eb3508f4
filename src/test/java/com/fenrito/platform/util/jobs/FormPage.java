package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

/**
 * A FormAction page under src/main/webapp as its user opens and saves it: the form tags the JSP writes (config
 * with its keyGenerate tags, then its first form) run with the JSP's attributes in the user's session, and the fields
 * are posted with the page path and the transaction token that form printed to the form's action (web.xml's filters
 * and Struts servlet).
 */
public final class FormPage {

	private static final Pattern PREFIX = Pattern.compile("uri=\"http://www.fenrito.com/tags/form\" prefix=\"(\\w+)\"");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern TOKEN = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"");

	private final String page;
	private String action;
	private final String token;

	/** Opens {@code page} in {@code session}. */
	public FormPage(MockHttpSession session, String page) throws Exception {
		this(session, page, new String(Files.readAllBytes(Paths.get("src/main/webapp" + page)), "UTF-8"));
	}

	/** Opens {@code page}, a JSP of the text {@code jsp} (e.g. a generated one), in {@code session}. */
	public FormPage(MockHttpSession session, String page, String jsp) throws Exception {
		WebXml.start();
		this.page = page;
		MockHttpServletRequest request = new MockHttpServletRequest(WebXml.context, "GET", page);
		request.setServletPath(page);
		request.setSession(session);
		MockPageContext context = new MockPageContext(WebXml.context, request);
		Tag config = null, form = null;
		List<Tag> keys = new ArrayList<Tag>();
		Matcher prefix = PREFIX.matcher(jsp);
		assertTrue(page + " declares no form tag library", prefix.find());
		Matcher tag = Pattern.compile("<" + prefix.group(1) + ":(config|keyGenerate|form)\\s([^>]*?)/?>").matcher(jsp);
		while (tag.find() && form == null) {
			List<String> attributes = new ArrayList<String>();
			for (Matcher a = ATTRIBUTE.matcher(tag.group(2)); a.find();) {
				attributes.add(a.group(1));
				attributes.add(a.group(2));
				action = "action".equals(a.group(1)) ? a.group(2) : action;
			}
			String[] values = attributes.toArray(new String[0]);
			if ("config".equals(tag.group(1))) {
				config = TldTag.of(context, null, "fenrito-form.tld", "config", values);
			} else if ("keyGenerate".equals(tag.group(1))) {
				keys.add(TldTag.of(context, config, "fenrito-form.tld", "keyGenerate", values));
			} else {
				form = TldTag.of(context, null, "fenrito-form.tld", "form", values);
			}
		}
		TldTag.run(config, keys.toArray(new Tag[0]));
		TldTag.run(form);
		Matcher printed = TOKEN.matcher(TldTag.output(context));
		assertTrue(page + " printed no token", printed.find());
		token = printed.group(1);
	}

	/** Saves the form (method save) with its fields (name/value pairs) in {@code session}. */
	public MockHttpServletResponse save(MockHttpSession session, String... fields) throws Exception {
		String[] all = Arrays.copyOf(fields, fields.length + 2);
		all[fields.length] = "method";
		all[fields.length + 1] = "save";
		return post(session, all);
	}

	/** Posts the form's fields (name/value pairs) in {@code session}. */
	public MockHttpServletResponse post(MockHttpSession session, String... fields) throws Exception {
		String[] all = Arrays.copyOf(fields, fields.length + 4);
		System.arraycopy(new String[] { "pagePath", page, "org.apache.struts.taglib.html.TOKEN", token }, 0, all, fields.length, 4);
		return WebXml.struts(session, action, all);
	}
}
