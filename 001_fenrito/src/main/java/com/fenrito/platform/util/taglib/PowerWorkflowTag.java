/*
 * A JSP body tag that buffers the output of the workflow tags nested in it, writes that output to
 * the enclosing writer when the tag ends, and supplies those tags with a WorkflowStepInfo read
 * from a request attribute.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PowerWorkflowTag extends BodyTagSupport {

	private static final long serialVersionUID = -123222099248159127L;
	/**
	 * Name of the request attribute to read, not the step object itself; a null or empty value
	 * falls back to "stepInfo".
	 */
	private String stepInfo ;
	
	public String getStepInfo() {
		return stepInfo;
	}

	public void setStepInfo(String stepInfo) {
		this.stepInfo = stepInfo;
	}

	/**
	 * The workflow tag wraps the other workflow tags of a page: what they write is put out on the page.
	 */
	@Override
	public int doEndTag() throws JspException {
		if (this.bodyContent != null) {
			try {
				// Without this copy to the outer writer, the buffered body would never appear on
				// the page.
				this.bodyContent.writeOut(this.getPreviousOut());
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		return EVAL_PAGE;
	}

	public WorkflowStepInfo getWsi(){
		String attributeName = null;
		if(StringUtils.isEmpty(this.stepInfo))
			attributeName = "stepInfo";
		else
			attributeName = this.stepInfo;
		
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		Object attribute = (WorkflowStepInfo)request.getAttribute(attributeName);
		// A missing attribute ends the page with a PlatformException.
		if(attribute == null || !(attribute instanceof WorkflowStepInfo))
			throw new PlatformException(
					"使用workflow标签必须指定WorkflowStepInfo对象，可以使用"
					+ "stepInfo" + "作为属性名称设置到request scope,"
					+ "或者通过标签的stepInfo属性进行设置!");
		return (WorkflowStepInfo)attribute;
	}
}
