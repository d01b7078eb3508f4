/*
 * At the end of the tag, reads the trimmed body text and passes it to the enclosing AuthTag,
 * failing when the direct parent is any other tag.
 */
package com.fenrito.platform.util.sso.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * AuthorizedProxyTag. Adds an authorized proxy to the enclosing cas:auth tag.
 */
public class AuthorizedProxyTag extends BodyTagSupport {

	public int doEndTag() throws JspTagException {
		String authorizedProxy = null;
		// Body content is null when the tag had no body, so a null proxy is passed on.
		if (bodyContent != null) {
			authorizedProxy = bodyContent.getString();
		}
		if (authorizedProxy != null) {
			authorizedProxy = authorizedProxy.trim();
		}
		if (getParent() instanceof AuthTag) {
			((AuthTag) getParent()).addAuthorizedProxy(authorizedProxy);
		}
		else {
			throw new JspTagException("illegal cas:authorizedProxy outside cas:auth");
		}

		return super.EVAL_PAGE;
	}

}
