package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 页面日志配置
 */
public class FormLogProcessTag extends TagSupport {

	private static final long serialVersionUID = -1444495761569398159L;
	private String type;
	private String method;

	/**
	 * Needs an enclosing FormConfigTag and the config in the request. Rules are keyed by type; init
	 * clears them, so nested tags rebuild them on every render.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		FormConfigTag formTag = (FormConfigTag)TagSupport.findAncestorWithClass(this,FormConfigTag.class);
		FormConfig config = (FormConfig)request.getAttribute(FormConfigTag.FORM_CONFIG_TAG);
		if (formTag!=null && config!=null){
			FormConfig.LogProcessConfig log = new FormConfig.LogProcessConfig(this.type, this.method);
			config.addLogProcessConfig(log);
		}else {
			throw new PlatformException("FormInitTag[init]必须在[FormConfigTag]中使用!");
		}
		return SKIP_BODY;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
