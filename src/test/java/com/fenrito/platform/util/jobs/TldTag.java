package com.fenrito.platform.util.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A tag of a page run as the JSP engine runs it: the handler class named by the TLD under WEB-INF/tld, each attribute
 * checked against the TLD and set through its setter, then doStartTag, the nested tags, doAfterBody and doEndTag on
 * the page context. A body the tag buffers is empty here (no JSP text), nested tags run as its children.
 */
public final class TldTag {

	private TldTag() {
	}

	/** The handler of tag {@code name} of {@code WEB-INF/tld/<tld>} with the given attribute name/value pairs set. */
	public static Tag of(PageContext page, Tag parent, String tld, String name, String... attributes) throws Exception {
		Element def = null;
		NodeList tags = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/tld", tld)).getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength() && def == null; i++) {
			if (name.equals(text((Element) tags.item(i), "name"))) {
				def = (Element) tags.item(i);
			}
		}
		assertNotNull(tld + " declares no tag " + name, def);
		Map<String, Boolean> declared = new HashMap<String, Boolean>();
		NodeList attrs = def.getElementsByTagName("attribute");
		for (int i = 0; i < attrs.getLength(); i++) {
			Element a = (Element) attrs.item(i);
			declared.put(text(a, "name"), "true".equals(text(a, "required")));
		}
		Tag tag = (Tag) Class.forName(text(def, "tag-class")).getDeclaredConstructor().newInstance();
		tag.setPageContext(page);
		tag.setParent(parent);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			assertTrue(name + " has no attribute " + attributes[i] + " in " + tld, declared.remove(attributes[i]) != null);
			PropertyDescriptor setter = PropertyUtils.getPropertyDescriptor(tag, attributes[i]);
			setter.getWriteMethod().invoke(tag, ConvertUtils.convert(attributes[i + 1], setter.getPropertyType()));
		}
		assertTrue(name + " misses required attributes " + declared, !declared.containsValue(Boolean.TRUE));
		return tag;
	}

	private static String text(Element element, String child) {
		NodeList nodes = element.getElementsByTagName(child);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/** Runs {@code tag} around {@code children} (already made with it as parent); false when doStartTag skipped the body. */
	public static boolean run(Tag tag, Tag... children) throws Exception {
		int start = tag.doStartTag();
		if (start != Tag.SKIP_BODY) {
			for (Tag child : children) {
				run(child);
			}
			if (tag instanceof IterationTag) {
				((IterationTag) tag).doAfterBody();
			}
		}
		tag.doEndTag();
		return start != Tag.SKIP_BODY;
	}

	/** What the page wrote so far. */
	public static String output(PageContext page) throws Exception {
		page.getOut().flush();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}
}
