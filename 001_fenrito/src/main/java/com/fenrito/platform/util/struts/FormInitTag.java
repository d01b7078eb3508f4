/*
 * Adds one page-init rule (column, type, value) to the FormConfig that the enclosing FormConfigTag
 * put in the request. That tag builds a new FormConfig on each render and stores it at its end
 * tag, so this tag adds its rule again on every render.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 页面初始化规则，须在FormConfigTag内使用
 */
public class FormInitTag extends TagSupport {
	
	private String column;
	
	/**
	 * Defaults to FormConfig.FormInitConfig.DEFINED when the page leaves out the type attribute.
	 */
	private String type = FormConfig.FormInitConfig.DEFINED;
	
	private String value;

	private static final long serialVersionUID = -8919950011868803601L;

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		FormConfigTag formTag = (FormConfigTag)TagSupport.findAncestorWithClass(this,FormConfigTag.class);
		FormConfig config = (FormConfig)request.getAttribute(FormConfigTag.FORM_CONFIG_TAG);
		// The ancestor check proves nesting, and the request attribute is the config being filled.
		// If either is missing the tag throws, rather than silently dropping the rule.
		if (formTag!=null && config!=null){
			FormConfig.FormInitConfig init = new FormConfig.FormInitConfig(this.column,this.type,this.value);
			config.addInitConfig(init);
		}else {
			throw new PlatformException(
				"FormInitTag[init]必须在[FormConfigTag]中使用!");
		}
		return SKIP_BODY;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
