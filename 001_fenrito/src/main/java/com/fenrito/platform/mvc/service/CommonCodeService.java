/*
 * Once a common-code record has been inserted or updated, this reloads the cached common codes,
 * sets a result flag and copies chosen form fields into request attributes, and then hands off to
 * the parent hook. After an insert, DMJBH, DM, DMNR, FDM and ORGID are returned to the page. After
 * an update, only DM and DMNR are.
 */
package com.fenrito.platform.mvc.service;

import com.fenrito.platform.util.resources.CacheUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 公共代码管理
 */
public class CommonCodeService extends DefaultProcesser {

	@Override
	public void afterInsert(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response, Connection connection) {
		//更新缓存
		CacheUtils.reloadCommonCodes();
		// The "result" key holds "insertSuccess" here, while afterUpdate sets "updateSuccess"
		// under the same key.
		request.setAttribute("result", "insertSuccess");
		//params返回到新增窗口
		DynaBean fb = (DynaBean) actionForm;
        // Each field is cast to String, so a field holding any other type throws
        // ClassCastException.
        String dmjbh = (String) fb.get("DMJBH");
        String dm = (String) fb.get("DM");
        String dmnr = (String) fb.get("DMNR");
        String fdm = (String) fb.get("FDM");
        String orgid = (String) fb.get("ORGID");
        request.setAttribute("dm", dm);
        request.setAttribute("dmnr", dmnr);
        request.setAttribute("dmjbh", dmjbh);
        request.setAttribute("fdm", fdm);
        request.setAttribute("orgid", orgid);
		// The parent hook runs last, after the cache reload and the request attributes are in
		// place.
		super.afterInsert(actionMapping, actionForm, request, response, connection);
	}
	
	@Override
	public void afterUpdate(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response, Connection connection) {
		//更新缓存
		CacheUtils.reloadCommonCodes();
		request.setAttribute("result", "updateSuccess");
		DynaBean fb = (DynaBean) actionForm;
	    String dm = (String) fb.get("DM");
	    String dmnr = (String) fb.get("DMNR");
	    request.setAttribute("dm", dm);
	    request.setAttribute("dmnr", dmnr);
		super.afterUpdate(actionMapping, actionForm, request, response, connection);
	}
}
