/*
 * Struts form processor for platform version records that hooks into DefaultProcesser's save flow.
 * beforeSave turns the escaped forms of single quote, less-than, greater-than and %22 back into
 * characters in the GXSQL and GXGN fields. save first looks for another record with the same ZBBH,
 * CBBH and XDBBH. If one exists, it returns a failure result that points back to the form page and
 * does not save.
 */
package com.fenrito.platform.config.platformversion;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.util.struts.FormResult;
import com.fenrito.platform.util.struts.StrutsDynaForm;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PlatformVersionProcessor extends DefaultProcesser {

	@Override
	public boolean beforeSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		DynaBean bean = (DynaBean) form;
		String sql = BeanUtils.getString(bean, "GXSQL");
		String adv = BeanUtils.getString(bean, "GXGN");
		// The replacements run one after another on plain text, since none of these patterns
		// contains regex metacharacters; for example, "a &lt; b" becomes "a < b".
		sql = sql.replaceAll("&#39;", "'").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"");
		adv = adv.replaceAll("&#39;", "'").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"");
		bean.set("GXSQL", sql);
		bean.set("GXGN", adv);
		return true;
	}
	
	private boolean isVesionExist(HttpServletRequest request, HttpServletResponse response) {
		ServiceHelper helper = new ServiceHelper(request, response, this.getClass(), "QUERY_PLATFORM_VERSION_BY_VERSION");
		
		StringBuffer conditionBuf = new StringBuffer();
		// The first condition uses ConnectSymbol.None so nothing comes before it. The XH
		// not-equals condition leaves out the row carrying the submitted XH, so resaving an
		// existing record does not match itself.
		conditionBuf.append(helper.bindWhere("ZBBH", "ZBBH", Types.INTEGER, LogicSymbol.Equals, ConnectSymbol.None));
		conditionBuf.append(helper.bindWhere("CBBH", "CBBH", Types.INTEGER, LogicSymbol.Equals));
		conditionBuf.append(helper.bindWhere("XDBBH", "XDBBH", Types.INTEGER, LogicSymbol.Equals));
		conditionBuf.append(helper.bindWhere("XH", "XH", Types.VARCHAR, LogicSymbol.NotEquals));
		helper.replaceSql("#WHERESTRING#", conditionBuf.toString());

		DynaBean bean = helper.getSingleRow(null);
		// Any row found counts as a duplicate version number.
		return null != bean;
	}
	
	@Override
	public FormResult save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		FormResult formResult = null;
		// On a duplicate, super.save is never called. The user goes back to the form's URI with
		// the message stored under the ACTION_ERROR request attribute.
		if(isVesionExist(request, response)) {
			formResult = new FormResult();
			formResult.setOperateResult("fail");
			formResult.setMessage("保存失败，版本号已存在！");
			// 回到表单页面并显示提示
			formResult.setPath(((StrutsDynaForm) form).getConfig().getUri());
			request.setAttribute("ACTION_ERROR", formResult.getMessage());
		} else {
			formResult = super.save(mapping, form, request, response);
		}
		return formResult;
	}

}
