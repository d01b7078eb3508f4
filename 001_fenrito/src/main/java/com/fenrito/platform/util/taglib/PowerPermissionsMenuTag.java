/*
 * Shows or hides a JSP tag body depending on whether the current user's permissions grant the menu
 * given by menuId. The permissions are read through the ActionHelper that the ActionHelperAuditor
 * singleton supplies, and the rest of the page is always rendered.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * <b>检测用户是否拥有访问某菜单项的权限</b>
 * <p>	
 * 用于在支持Tag的模板页面中，根据用户拥有的菜单权限设置限定条件，以达到控制模板页面输出信息的目的
 * </p>
*/
public class PowerPermissionsMenuTag extends TagSupport {
	
	private static final long serialVersionUID = -4351169610013025381L;
	
	private String menuId = "";
	
	public PowerPermissionsMenuTag() {
		super();
	}

	@Override
	public int doStartTag() {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// With no helper or no permissions object, hasMenu is never called and the body is
		// skipped.
		if(helper != null && helper.getUserPermissions() != null && helper.getUserPermissions().hasMenu(this.menuId) ){
			return TagSupport.EVAL_BODY_INCLUDE;
		} else {
			return TagSupport.SKIP_BODY;
		}
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	@Override
	public int doEndTag() throws JspException {
		return TagSupport.EVAL_PAGE;
	}

}
