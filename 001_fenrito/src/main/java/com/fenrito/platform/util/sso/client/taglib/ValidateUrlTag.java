/*
 * Passes the trimmed tag body to the direct parent AuthTag as its validate URL, throwing when the
 * tag is placed under any other tag.
 */
package com.fenrito.platform.util.sso.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ValidateUrlTag. Sets the CAS validate url from the tag body.
 */
public class ValidateUrlTag extends BodyTagSupport {

	public int doEndTag() throws JspTagException {
		String validateUrl = null;
		if (bodyContent != null) {
			validateUrl = bodyContent.getString();
		}
		if (validateUrl != null) {
			validateUrl = validateUrl.trim();
		}
		if (getParent() instanceof AuthTag) {
			((AuthTag) getParent()).setCasValidate(validateUrl);
		} else {
			throw new JspTagException(
					"illegal cas:validateUrl outside cas:auth");
		}
		// Returning EVAL_PAGE lets the rest of the page keep rendering after the value is stored.
		return super.EVAL_PAGE;
	}

}
