/*
 * Works the same way as the function tag but checks group membership: the body is included only
 * when the current user's permissions report inGroup for groupId, and the page continues either
 * way.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * <b>检测用户是否属于某个工作组</b>
 * <p>	
 * 用于在支持Tag的模板页面中，根据用户所属的工作组设置限定条件，以达到控制模板页面输出信息的目的
 * </p>
*/
@Deprecated
public class PowerPermissionsGroupTag extends TagSupport {
	
	private static final long serialVersionUID = -4351169610013025381L;
	
	private String groupId = "";
	
	public PowerPermissionsGroupTag() {
		super();
	}

	@Override
	public int doStartTag() {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// A null helper or null permissions counts as not being in the group, so the body stays
		// hidden.
		if(helper != null && helper.getUserPermissions() != null && helper.getUserPermissions().inGroup(this.groupId) ){
			return TagSupport.EVAL_BODY_INCLUDE;
		} else {
			return TagSupport.SKIP_BODY;
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public int doEndTag() throws JspException {
		// Returning EVAL_PAGE lets the rest of the page render even when the body was skipped.
		return TagSupport.EVAL_PAGE;
	}

	
}
