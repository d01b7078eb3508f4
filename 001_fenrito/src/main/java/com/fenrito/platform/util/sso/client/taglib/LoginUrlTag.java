/*
 * Hands the trimmed body text of the tag to the direct parent AuthTag as its login URL; nesting it
 * under any other tag throws.
 */
package com.fenrito.platform.util.sso.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * LoginUrlTag. Sets the CAS login url from the tag body.
 */
public class LoginUrlTag extends BodyTagSupport {

    public int doEndTag () throws JspTagException {
        String loginUrl = null;
        if (bodyContent != null) {
            loginUrl = bodyContent.getString();
        }
        if (loginUrl != null) {
            loginUrl = loginUrl.trim();
        }
        // Only the immediate parent is checked, so any tag standing between this one and AuthTag
        // causes the exception.
        if (getParent() instanceof AuthTag) {
            ((AuthTag)getParent()).setCasLogin(loginUrl);
        } else {
            throw new JspTagException("illegal cas:loginUrl outside cas:auth");
        }
        return super.EVAL_PAGE;
    }

}
