/*
 * Renders a Struts form property as a hidden input holding a separator-joined value string,
 * followed by one checkbox per option. doStartTag builds the option list and parks it in the page
 * context under M_CHECKBOX_TAG. It takes options from the system-code cache entry keyed by
 * collection, or else from a Collection found in the page scopes. doEndTag takes the list back
 * out, removes the attribute and writes the markup. It marks as checked each option whose value
 * appears in the parsed field value. Each checkbox calls a client-side clickMCheckbox function
 * with the field name and separator, so the page must define it.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.LabelValueBean;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.taglib.html.CheckboxTag;

/**
 * 复选框
 */
public class MCheckboxTag extends CheckboxTag {

	private static final long serialVersionUID = 4278446362814018836L;

	/**
	 * Page-context key through which doStartTag hands the option list to doEndTag; both calls must
	 * share the same page context for the list to be found.
	 */
	public static final String M_CHECKBOX_TAG = "M_CHECKBOX_TAG";

	/**
	 * 所有有效复选框项的配置
	 */
	private String collection;

	/**
	 * 选中项值之间的分隔符，默认为","
	 */
	private String separator = ",";

	@SuppressWarnings("unchecked")
	@Override
	public int doStartTag() throws JspException {
		// The list is stored even when collection is empty, so doEndTag then finds an empty list
		// and writes only the hidden input.
		List<LabelValueBean> checkboxs = new ArrayList<LabelValueBean>();
		pageContext.setAttribute(M_CHECKBOX_TAG, checkboxs);
		// 优先从缓存中获取数据 如果获取不到才进行值栈中查找
		if (!StringUtils.isEmpty(collection)) {
			// A cache hit wins outright; the page-scope lookup below runs only when the cache has
			// no entry for this key, and null codes in a cached list are skipped.
			List<SystemCode> list = SystemCodesCache.getInstance().getAllCahe().get(collection);
			if (list != null) {
				for (SystemCode code : list) {
					if (code != null) {
						checkboxs.add(code.toLabelValueBean());
					}
				}
			} else {
				// With a null scope, TagUtils searches page, request, session and application in
				// turn; the second call names request scope explicitly.
				Object o = TagUtils.getInstance().lookup(pageContext, collection, null);
				if (o == null) {
					o = TagUtils.getInstance().lookup(pageContext, collection, "request");
				}
				// Only a Collection is used, and elements that are neither LabelValueBean nor
				// SystemCode are dropped; for example, a list of plain Strings yields no
				// checkboxes.
				if (o != null && o instanceof Collection) {
					Collection c = (Collection)o;
					for (Object obj : c) {
						if (obj != null && obj instanceof LabelValueBean) {
							checkboxs.add((LabelValueBean)obj);
						} else if (obj != null && obj instanceof SystemCode) {
							checkboxs.add(((SystemCode)obj).toLabelValueBean());
						}
					}
				}
			}
		}
		return MCheckboxTag.EVAL_BODY_BUFFERED;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int doEndTag() throws JspException {
		List<LabelValueBean> checkboxs = (List<LabelValueBean>)pageContext.getAttribute(M_CHECKBOX_TAG);
		// Removing the attribute keeps a later checkbox tag on the same page from picking up this
		// tag's options.
		pageContext.removeAttribute(M_CHECKBOX_TAG);
		StringBuffer sb = new StringBuffer(128);
		sb.append("<input type=\"hidden\"");
		// Name and id both come from prepareName(), so the hidden field is the one submitted under
		// the property name; the checkboxes carry no name.
		prepareAttribute(sb, "name", prepareName());
		prepareAttribute(sb, "id", prepareName());
		prepareAttribute(sb, "value", TagUtils.getInstance().filter(getFieldValue()));
		sb.append(getElementClose());
		// Parsed once for all options; for example, "A,,C" with separator "," gives the set {A,
		// C}.
		Set<String> values = parseValues(getFieldValue());
		if (checkboxs != null && checkboxs.size() > 0) {
			for (LabelValueBean bean : checkboxs) {
				sb.append("&nbsp;").append("<input type=\"checkbox\" value=\"").append(bean.getValue()).append("\" ").append(" onclick=\"clickMCheckbox(this,'").append(prepareName()).append("','").append(separator)
						.append("')\"");
				// Exact string match, so a stored " A" with a leading space does not check the
				// option whose value is "A".
				if (values.contains(bean.getValue())) {
					sb.append(" checked ");
				}
				sb.append(getElementClose());
				sb.append(bean.getLabel());
			}
		}
		TagUtils.getInstance().write(pageContext, sb.toString());
		// Clearing the buffered body text stops the parent CheckboxTag.doEndTag from writing it
		// after the generated markup.
		this.text = null;
		return super.doEndTag();
	}

	private Set<String> parseValues(String fieldValue) {
		Set<String> values = new HashSet<String>();
		if (!StringUtils.isEmpty(fieldValue)) {
			// Pattern.quote makes the separator literal, so "|" or "." split as plain characters
			// rather than as regex syntax.
			String[] arrays = fieldValue.split(Pattern.quote(this.separator));
			if (arrays != null && arrays.length > 0) {
				for (String s : arrays) {
					if (!StringUtils.isEmpty(s))
						values.add(s);
				}
			}
		}
		return values;
	}

	private String getFieldValue() throws JspException {
		String resultString = "";
		// Reads the property of the bean named by name; a missing bean or a null property gives
		// "".
		Object result = TagUtils.getInstance().lookup(pageContext, name, property, null);

		if (result == null) {
			resultString = "";
		} else {
			resultString = result.toString();
		}
		return resultString;

	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
