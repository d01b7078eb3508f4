/*
 * Shows its body only to users allowed a given function. The current ActionHelper is fetched from
 * ActionHelperAuditor, and its permissions are asked whether they hold functionId.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 用户具备功能权限判断标签
 *
 */
public class PowerPermissionsFunctionTag extends TagSupport{
	private static final long serialVersionUID = -4351169613013025381L;

	/**
	 * 功能模块ID
	 */
	private String functionId = "";

	public int doStartTag() {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// A missing helper, missing permissions or a denied function all skip the body. functionId
		// defaults to "".
		if (helper == null||helper.getUserPermissions() == null||!helper.getUserPermissions().hasFunction(functionId))
			return Tag.SKIP_BODY;
		else
			return Tag.EVAL_BODY_INCLUDE;
	}

	public String getFunctionId() {
		return this.functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public int doEndTag() throws JspException {
		return Tag.EVAL_PAGE;
	}
}
