/*
 * Adds one named parameter to the enclosing querySingleRow tag when this tag ends. It finds the
 * nearest PowerQuerySingleRowTag ancestor and fails with PlatformException if there is none. It
 * then puts name and value into that tag's parameter map, creating the map when absent. A blank
 * name adds nothing, and a repeated name replaces the earlier value.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * querySingleRow标签的绑定参数标签
 * 
 */
public class PowerBindParameterTag extends BodyTagSupport {

	private static final long serialVersionUID = 5658993630698860333L;
	/** 参数名称 */
	private String name;
	/** 参数值 */
	private Object value;
	
	public int doEndTag() throws JspException {
		PowerQuerySingleRowTag query = (PowerQuerySingleRowTag)TagSupport.findAncestorWithClass(this, PowerQuerySingleRowTag.class);
		if(query == null) {
			throw new PlatformException("bindParameter标签必须嵌在querySingleRow标签中才能使用!");
		}
		if(!StringUtils.isEmpty(this.name)) {
			Map<String, Object> parameters = query.getParameters();
			if(parameters == null) {
				parameters = new HashMap<String, Object>();
			}
			parameters.put(this.name, this.value);
			// Set back so that a newly created map reaches the enclosing tag.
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
