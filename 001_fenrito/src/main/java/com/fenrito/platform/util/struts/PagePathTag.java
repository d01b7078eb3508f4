/*
 * JSP tag that writes a hidden input named and identified by StrutsDynaForm.PAGE_URI, whose value
 * is the path FormAction.parseUri derives from the current request, so a form containing it posts
 * that path back under the key that getPagePath reads.
 */
package com.fenrito.platform.util.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * 从request中获取uri然后返回通过隐藏字段返回
 */
public class PagePathTag extends TagSupport {
	private static final long serialVersionUID = -8919950011868803601L;

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		StringBuilder results = new StringBuilder(256);
		String pagePath = FormAction.parseUri(request);
		results.append("<input type='hidden' name='").append(StrutsDynaForm.PAGE_URI)
		.append("' id='").append(StrutsDynaForm.PAGE_URI).append("' value='")
		.append(pagePath).append("' />");
		TagUtils.getInstance().write(this.pageContext, results.toString());
		// The whole output is written above, so any body content is skipped.
		return SKIP_BODY;
	}
}
