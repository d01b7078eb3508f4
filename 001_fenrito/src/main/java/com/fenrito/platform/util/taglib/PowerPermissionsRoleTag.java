/*
 * Shows its body only when the current user's permissions, read from the ActionHelper held by
 * ActionHelperAuditor, contain the given role or roles. roleId may be a single String or a
 * String[], and hasAll chooses whether every role or any one role must be held. doStartTag then
 * applies (match && and) || or to decide on the body.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.IUserPermissions;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 授权标签，判断当前用户是否有赋予的角色，如果有则显示 有安全机制，其中条件满足时才显示
 */
public class PowerPermissionsRoleTag extends TagSupport {

	private static final long serialVersionUID = -4351169010013025381L;

	private Object roleId = null;

	private boolean hasAll = true;

	private boolean and = true;

	private boolean or = false;

	public int doStartTag() {
		boolean flag = false;
		try {
			flag = hasRoles(roleId, hasAll);
			flag = (flag && and) || (or) ;
		} catch (Exception e) {
			// A roleId of the wrong type, or any other failure, is printed and leaves flag false,
			// so the body is skipped even when or is true.
			e.printStackTrace();
		}
		if (flag) {
			return EVAL_BODY_INCLUDE;
		} else {

			return SKIP_BODY;
		}
	}

	public int doEndTag() throws JspException {

		return EVAL_PAGE;
	}

	public Object getRoleId() {
		return roleId;
	}

	public void setRoleId(Object roleId) {
		this.roleId = roleId;
	}

	public boolean isHasAll() {
		return hasAll;
	}

	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}

	/**
	 * A blank id, a missing ActionHelper or missing permissions all count as the role not being
	 * held.
	 */
	protected boolean hasRole(String roleId) {
		boolean flag = false;
		if (!StringUtils.isEmpty(roleId)) {
			ActionHelper helper = ActionHelperAuditor.getInstance()
					.getActionHelper();
			if (helper != null) {
				IUserPermissions userPremission = helper.getUserPermissions();
				if (userPremission != null) {
					flag = userPremission.hasRole(roleId);
				}
			}
		}

		return flag;
	}

	protected boolean hasRoles(Object obj, boolean ishasAllRoles)
			throws Exception {
		boolean flag = false;
		String[] roleIds = null;

		if (obj != null && obj instanceof String) {
			roleIds = new String[] { obj.toString() };
		} else if (obj != null && obj instanceof String[]) {
			roleIds = (String[]) obj;
		} else {
			throw new PlatformException(
					"<nbean:hasRole roleId=''> roleId只能设置String 和 String[]类型,请确定属性值是否设置正确！");
		}
		// Stops as soon as the answer is known and returns the result of the last role checked.
		// Example: with hasAll set, roles a and b, and only a held, a gives true, b gives false
		// and breaks, so the result is false. An empty array gives false.
		if (roleIds != null && roleIds.length > 0) {
			for (String roleId : roleIds) {
				flag = hasRole(roleId);
				if ((ishasAllRoles == false && flag == true)
						|| (ishasAllRoles == true && flag == false)) {
					break;
				}
			}
		}
		return flag;
	}

	public boolean isAnd() {
		return and;
	}

	public void setAnd(boolean and) {
		this.and = and;
	}

	public boolean isOr() {
		return or;
	}

	public void setOr(boolean or) {
		this.or = or;
	}
}
