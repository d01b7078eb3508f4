/*
 * After a save or delete, reloads the permissions of the one directory named by ZYMLBH within
 * module MKBH. The module's manager comes from the shared factory, and then the parent hook runs.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 描述: 目录权限处理类
 */
public class RightManagerProcesser extends DefaultProcesser {

	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Errors are only printed, so the parent afterSave still runs when the reload fails.
		try {
			String mkbh = request.getParameter("MKBH");// 模块编号
			String mlxh = request.getParameter("ZYMLBH");// 目录编号
			RightManager rightManager = RightManagerFactory.getInstance()
					.getRightManager(mkbh);
			rightManager.reloadRightData(mlxh);// 重新加载单个目录权限
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.afterSave(mapping, form, request, response);
	}

	@Override
	public void afterDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection cnn) {
		// Same reload as after a save; a failure never stops the parent afterDelete.
		try {
			String mkbh = request.getParameter("MKBH");// 模块编号
			String mlxh = request.getParameter("ZYMLBH");// 目录编号
			RightManager rightManager = RightManagerFactory.getInstance()
					.getRightManager(mkbh);
			rightManager.reloadRightData(mlxh);// 重新加载单个目录权限
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.afterDelete(mapping, form, request, response, cnn);
	}

}
