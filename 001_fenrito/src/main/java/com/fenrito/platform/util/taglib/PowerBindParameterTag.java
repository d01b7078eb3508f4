/*
 * Adds one named query parameter to the nearest enclosing PowerQuerySingleRowTag when the tag
 * closes, so several nested tags can each add an entry to that ancestor's parameter map.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * 描述: 向父标签querySingleRow绑定查询参数 <p/>
 * 
 */
public class PowerBindParameterTag extends BodyTagSupport {

	private static final long serialVersionUID = 5658993630698860333L;
	// 参数名称
	private String name;
	// 参数值
	private Object value;

	/**
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		PowerQuerySingleRowTag query = (PowerQuerySingleRowTag) TagSupport
				.findAncestorWithClass(this, PowerQuerySingleRowTag.class);
		// Used outside a querySingleRow ancestor, the tag fails the page with a PlatformException.
		if (query == null) {
			throw new PlatformException("bindParameter标签必须嵌在querySingleRow标签中才能使用!");
		}
		// A null or empty name adds nothing and raises no error.
		if (!StringUtils.isEmpty(name)) {
			Map<String, Object> parameters = query.getParameters();
			// When the ancestor has no map yet, one is created here and then stored back on it.
			if (parameters == null) {
				parameters = new HashMap<String, Object>();
			}
			// A repeated name replaces the earlier value.
			parameters.put(name, value);
			query.setParameters(parameters);
		}
		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
