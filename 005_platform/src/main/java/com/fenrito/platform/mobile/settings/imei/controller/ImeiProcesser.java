/*
 * Extends the default save and delete handling for whitelisted terminals so that the
 * MobileClientCache singleton is reloaded after each save or delete that the parent completes.
 */
package com.fenrito.platform.mobile.settings.imei.controller;

import com.fenrito.mobile.server.MobileClientCache;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.util.struts.FormResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 白名单终端保存、删除后重新加载白名单缓存（移动服务入口与推送登录按缓存校验终端）
 */
public class ImeiProcesser extends DefaultProcesser {

	@Override
	public void afterSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		super.afterSave(mapping, form, request, response);
		// The reload runs after the parent's afterSave, so the cache is rebuilt after the save.
		MobileClientCache.getInstance().reload();
	}

	@Override
	public FormResult delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		FormResult result = super.delete(mapping, form, request, response);
		// The cache is reloaded only when super.delete returns normally; if it throws, the
		// exception propagates and no reload happens.
		MobileClientCache.getInstance().reload();
		return result;
	}
}
