/*
 * Serves the portal link (PortalUrl) screens as a Struts action. init pre-fills the system id for
 * a new link. ajaxFindUrls lists candidate links for a layout, filtered by the categories tied to
 * its template. ajaxGetPortalData returns one window's content, as raw HTML or as a JSON array of
 * items, depending on the link type. Each ajax reply is printed directly, and the method returns
 * null so no Struts forward follows.
 */
package com.fenrito.platform.system.portal.action;

import com.fenrito.platform.system.portal.PortalFactory;
import com.fenrito.platform.system.portal.PortalUrlType;
import com.fenrito.platform.system.portal.bean.PortalItem;
import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.system.portal.service.PortalRelationService;
import com.fenrito.platform.system.portal.service.PortalUrlService;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***
 * @Description: <p>门户链接</p>
 */
public class MaintPortalUrlAction extends BaseEidtAction {
	/**
	 * 返回门户链接service 
	 * @return
	 */
	protected PortalUrlService getService(){
		// Casts the inherited service field; this action must be configured with a
		// PortalUrlService.
		return (PortalUrlService)service;
	}

	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// super.init runs first so the form object is populated before it is read below.
		ActionForward foward = super.init(mapping, form, request, response);
		PortalUrl url = (PortalUrl)getObjectForm(form);
		String ssxt = request.getParameter("ssxt");
		// Only a new link, with an empty ljbh, takes ssxt from the request; an existing link keeps
		// its stored system id.
		if(StringUtils.isEmpty(url.getLjbh()) && !StringUtils.isEmpty(ssxt)){
			url.setSsxt(ssxt);
		}
		return foward;
	}
	
	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.insert(mapping, form, request, response);
	}
	
	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.selected(mapping, form, request, response);
	}
	
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		
		return super.update(mapping, form, request, response);
	}
	
	
	/**
	 * <p>通过ajax查找没有包含在门户配置的url链接</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxFindUrls(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		// The ljbhs values are passed unchanged to the service's NoIn queries along with the
		// category list.
		String[] ljbhs = request.getParameterValues("ljbhs");
		String xtbh = request.getParameter("ssxt");
		String isuser = request.getParameter("isuser");
		String mbbh = request.getParameter("mbbh");
		
		try {
			// An empty ssxt falls back to system.id, here with the default "jgjc".
			xtbh = StringUtils.isEmpty(xtbh) ? Configuration.getProperty("system.id", "jgjc") : xtbh;
			List<PortalUrl> portals = new ArrayList<PortalUrl>();
			PortalRelationService relationService = new PortalRelationService(); 
			
			// The categories linked to template mbbh are passed on to narrow the link search.
			String[] ssflb = relationService.getSsfls(mbbh);
			
			// Boolean.valueOf is true only for "true" in any case. A missing or other value
			// selects the template query.
			if(Boolean.valueOf(isuser)){
				portals = getService().findUserUrlsNoIn(ljbhs,ssflb, xtbh);
			}else{
				portals = getService().findUrlsNoIn(ljbhs, ssflb, xtbh);
			}
			JSONArray json = JSONArray.fromObject(portals);
			message = json.toString();
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax的获取信息出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax的获取信息记录返回json信息出错：", e2);
		}
		return null;
		
	}
	
	/**
	 * 
	 * <p>通过ajax获取门户数据</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxGetPortalData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		String portalID = request.getParameter("ckbh");
		request.getParameter("gxbh");
		try {
			PortalUrl url = getService().getPortalUrlByID(portalID);
			// valueOf throws if ljlx is not a constant name, which is reported as an error reply.
			// WEB_HTML links return HTML text, and every other type returns a JSON array of items
			// from the same endpoint.
			if(PortalUrlType.WEB_HTML == PortalUrlType.valueOf(url.getLjlx())){
				message = PortalFactory.getPortalHtml(url);
			}else{
				List<PortalItem> items = PortalFactory.getPortalItems(url);
				JSONArray json = JSONArray.fromObject(items);
				message = json.toString();
			}
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax的获取信息出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		// The writer is used for both outcomes; only a failure here throws PlatformException.
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax的获取信息记录返回json信息出错：", e2);
		}
		return null;
	}
	
}
