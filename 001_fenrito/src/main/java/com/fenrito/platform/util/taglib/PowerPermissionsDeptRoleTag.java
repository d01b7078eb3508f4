/*
 * Shows its body only when the current user, fetched from JDBCUsersCache by the share id, holds
 * the named leader, speaker or worker role, optionally limited to a department type. doStartTag
 * combines that check with the and/or switches as (match && and) || or. So or=true shows the body
 * whatever the role check returns, and and=false hides it unless or is set.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 授权标签，判断当前用户是否有赋予的任一部门角色，如果有则显示 有安全机制，其中条件满足时才显示
 */
public class PowerPermissionsDeptRoleTag extends TagSupport {
	
	private static final long serialVersionUID = -4351169010013025381L;

	private String role = null;
	/**
	 * 部门类型
	 */
	private String deptType = null;

	private boolean and = true;

	private boolean or = false;
	
	public int doStartTag() {
		
		if ((hasRole(role, deptType) && and) || or) {

			return EVAL_BODY_INCLUDE;
		} else {

			return SKIP_BODY;
		}
	}

	public int doEndTag() throws JspException {

		return EVAL_PAGE;
	}

	/**
	 * Org-wide roles are tested before the deptType filter, so deptType never restricts
	 * ORG_LEADER, ORG_LEADERS or ORG_ALL_LEADERS. An unknown or null role falls through every test
	 * to false.
	 */
	protected boolean hasRole(String role, String deptType) {
		
		IUser user = JDBCUsersCache.getInstance().getUser(ActionHelper.getShareId());
		if ("ORG_DEPT_LEADER".equals(role)) {
			Set<IDepartment> departments = user.getManageDepts();
			if(departments != null && departments.size() > 0) {
				// ORG_DEPT_LEADER with no deptType passes for anyone who manages at least one
				// department. With a type given, one managed department of that type is enough.
				if (StringUtils.isEmpty(deptType))
					return true;
				for (IDepartment d : departments)
					if(deptType.equals(d.getDeptType()))
						return true;
			}
		}
		else {
			if ("ORG_LEADER".equals(role) && user.isOrgLeader())
				return true;
			if ("ORG_LEADERS".equals(role) && user.isOrgLeaders())
				return true;
			if ("ORG_ALL_LEADERS".equals(role)  && (user.isOrgLeader() || user.isOrgLeaders()))
				return true;

			String department = user.getDepartment();
			// For department roles, the type is compared with the user's own department. A
			// mismatch returns false before any role is tested.
			if(!StringUtils.isEmpty(deptType))
			{
				String type = JDBCUsersCache.getInstance().getDepartment(department).getDeptType();
				if(!deptType.equals(type)) return false;
			}
			if ("DEPT_LEADER".equals(role) && user.isDeptLeader(department))
				return true;
			if ("DEPT_LEADERS".equals(role) && user.isDeptLeaders(department))
				return true;
			if ("DEPT_ALL_LEADERS".equals(role) && (user.isDeptLeader(department) || user.isDeptLeaders(department)) )
				return true;
			if ("DEPT_SPEAKER".equals(role) && user.isSpeaker(department))
				return true;
			if ("WORKER".equals(role) && user.isWorker(department))
				return true;
		}	
		
    	return false;
    }

	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getDeptType() {
		return deptType;
	}
	public void setDeptType(String deptType) {
		this.deptType = deptType;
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
