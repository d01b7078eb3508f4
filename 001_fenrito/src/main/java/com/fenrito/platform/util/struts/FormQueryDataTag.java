/*
 * Adds one query-data rule, a column and its value, to the FormConfig that the enclosing
 * FormConfigTag put in the request for this render.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 页面数据查询规则，须在FormConfigTag内使用
 */
public class FormQueryDataTag extends TagSupport {

	private static final long serialVersionUID = 6217092000577807033L;
	
	private String column;
	
	private String value;

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		FormConfigTag formTag = (FormConfigTag)TagSupport.findAncestorWithClass(this,FormConfigTag.class);
		FormConfig config = (FormConfig)request.getAttribute(FormConfigTag.FORM_CONFIG_TAG);
		// Without an enclosing FormConfigTag or its request config the tag throws, so a misplaced
		// tag fails the page instead of being ignored.
		if (formTag!=null && config!=null){
			FormConfig.FormQueryDataConfig queryData = new FormConfig.FormQueryDataConfig(this.column,this.value);
			config.addQueryDataConfig(queryData);
		}else {
			throw new PlatformException("FormQueryDataTag[queryData]必须在[FormConfigTag]中使用!");
		}
		// The tag is configured only by attributes, so any body is not evaluated.
		return SKIP_BODY;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
