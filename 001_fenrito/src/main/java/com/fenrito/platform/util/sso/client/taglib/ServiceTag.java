/*
 * Takes the trimmed body text, URL-encodes it with the platform default encoding, and stores it on
 * the direct parent AuthTag as the service.
 */
package com.fenrito.platform.util.sso.client.taglib;

import java.net.URLEncoder;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ServiceTag. Specfies the local service url. Syntax: <pre>
 *  &lt;cas:service&gt;
 *  &lt;/cas:service&gt;
 * </pre>
 * 
 */
public class ServiceTag extends BodyTagSupport {

	public int doEndTag() throws JspTagException {
		String service = null;
		if (bodyContent != null) {
			service = bodyContent.getString();
		}
		if (service != null) {
			service = service.trim();
		}
		// Encoding happens here, so a body like a/b?x=1 reaches AuthTag as a%2Fb%3Fx%3D1.
		if (getParent() instanceof AuthTag) {
			((AuthTag) getParent()).setService(URLEncoder.encode(service));
		} else {
			throw new JspTagException(
					"illegal cas:service outside cas:auth");
		}
		return super.EVAL_PAGE;
	}

}
