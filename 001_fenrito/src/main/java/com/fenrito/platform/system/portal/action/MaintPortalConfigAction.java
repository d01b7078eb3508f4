/*
 * Handles the portal layout screens as a Struts action. The insert, update, init and selected
 * overrides pass straight through to BaseEidtAction. Each ajax method reads request parameters and
 * calls PortalConfigService or PortalTemplateService. It then prints a hand-built JavaScript
 * object literal to the response writer and returns null. Layouts arrive as four parallel
 * parameter arrays, and each index becomes one PortalConfig window row: type "T" for a shared
 * template, "U" for one user. Any failure inside the work step becomes {result:false,error:'...'},
 * and only a failure writing the response propagates as PlatformException.
 */
package com.fenrito.platform.system.portal.action;

import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.system.portal.bean.PortalConfig;
import com.fenrito.platform.system.portal.bean.PortalTemplate;
import com.fenrito.platform.system.portal.service.PortalConfigService;
import com.fenrito.platform.system.portal.service.PortalTemplateService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseEidtAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***
 * @Description: <p>门户配置</p>
 */
public class MaintPortalConfigAction extends BaseEidtAction {
	/**
	 * 返回门户配置service 
	 * @return
	 */
	protected PortalConfigService getService(){
		// Casts the inherited service field, so this action must be configured with a
		// PortalConfigService or every caller gets a ClassCastException.
		return (PortalConfigService)service;
	}

	/**
	 * These four overrides only delegate to the base class and add no behaviour of their own.
	 */
	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.init(mapping, form, request, response);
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
	 * 
	 * <p>创建公用门户布局</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxCreateTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		// Column width and count stay raw strings here; they are handed unparsed to
		// saveTemplateLayout.
		String columWidth = request.getParameter("columWidth");
		String columCount = request.getParameter("columCount");
		String xtbh = request.getParameter("ssxt");
		String mbbh = request.getParameter("ssmb");
			// Index i of ckbhs, ckmcs, ckhs and ckpxhs together describe one window. The other
			// three arrays need at least as many entries as ckbhs, or the loop throws inside the
			// try and the client gets result false.
			String[] ckbhs = request.getParameterValues("ckbhs");
			String[] ckmcs = request.getParameterValues("ckmcs");
			String[] ckhs = request.getParameterValues("ckhs");
			String[] ckpxhs = request.getParameterValues("ckpxhs");
		try {
			PortalTemplateService tempalteService = new PortalTemplateService();
			List<PortalConfig> configs = new ArrayList<PortalConfig>();
			if(ckbhs != null && ckbhs.length > 0 ){
				for(int i = 0; i < ckbhs.length; i++){
					PortalConfig tempConfig = new PortalConfig();
					tempConfig.setSsbh(mbbh);
					// Both pxh and szl come from ckpxhs[i], while szh comes from ckhs[i]. For
					// example, ckpxhs[i]="2" and ckhs[i]="1" give pxh=2, szh=1, szl=2. A
					// non-numeric value throws NumberFormatException, which is reported as result
					// false.
					tempConfig.setPxh(Integer.valueOf(ckpxhs[i]));
					tempConfig.setSzh(Integer.valueOf(ckhs[i]));
					tempConfig.setSzl(Integer.valueOf(ckpxhs[i]));
					tempConfig.setLjbh(ckbhs[i]);
					tempConfig.setLjmc(ckmcs[i]);
					// Unlike saveLayout, this path does not default ssxt when it is empty, so rows
					// may carry a null system id.
					tempConfig.setSslx("T");
					tempConfig.setSsxt(xtbh);
					configs.add(tempConfig);
				}
			}
			// Runs even when no ckbhs were sent, so a template can be saved with column settings
			// and an empty window list.
			tempalteService.saveTemplateLayout(columCount, columWidth, mbbh, configs);
			message = "{result:true}"; 
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax更新记录出错:" + e2.getMessage());
			// The message is escaped by escapeLiteral and wrapped in single quotes so it stays
			// inside the literal. Keys are unquoted, so the client must parse it as JavaScript,
			// not strict JSON.
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			// Printing sits outside the first try so both the success and the error text reach the
			// client; only a writer failure escapes as PlatformException.
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e2);
		}
		// Returning null tells Struts not to forward; the printed text is the whole response.
		return null;
	}
	/**
	 * 
	 * <p>创建用户门户布局</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxCreateUserTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		try {
			// Passing true takes the user branch of saveLayout: rows become type "U", owned by the
			// current share id, and are saved via saveUserLayout.
			saveLayout(request, true);
			message = "{result:true}"; 
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax更新记录出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e2);
		}
		return null;
	}
	/**
	 * <p>加载模板门户布局</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxLoaderTemplateLayout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		String ssxt = request.getParameter("ssxt");
		String ssbh = request.getParameter("ssbh");
		try {
			// An empty ssxt falls back to the system.id property, defaulting to "jgcj".
			ssxt = StringUtils.isEmpty(ssxt) ? Configuration.getProperty("system.id", "jgcj") : ssxt;
			PortalConfigService configService =  new PortalConfigService();
			PortalTemplateService tempService = new PortalTemplateService();
			// "T" restricts the lookup to the template's own window rows for template ssbh.
			List<PortalConfig> configs = configService.getConfigBySsbh(ssxt, ssbh, "T", null,null);
			PortalTemplate template = (PortalTemplate)tempService.selectedByBh(ssbh);
			StringBuffer json = new StringBuffer();
			// The reply holds configs and template only, without the result:true key that
			// ajaxLoaderUserLayout adds.
			json.append("{configs:" + JSONArray.fromObject(configs).toString());
			json.append(",template:" + JSONObject.fromObject(template) + "}");
			message = json.toString();
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax更新记录出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e2);
		}
		return null;
	}
	/**
	 * 
	 * <p>更新窗口的RSS链接</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxUpdateRss(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		String ljbh = request.getParameter("ljbh");
		String ssmb = request.getParameter("ssmb");
		String rssUrl = request.getParameter("rssUrl");
		try {
			getService().updateRssUrl(ljbh, ssmb, rssUrl);
			message = "{result:true}"; 
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax更新记录出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e2);
		}
		return null;
	}
	/**
	 * 
	 * <p>加载用户门户布局</p>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxLoaderUserLayout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		// The template number is read from the parameter named "ssbm".
		String mbbh = request.getParameter("ssbm");
		String userId = request.getParameter("userId");
		try {
			// Without an explicit userId, the current share id is used.
			if(StringUtils.isEmpty(userId)){
				userId = ActionHelper.getShareId();
			}
			System.out.println("当前用户ID:" + userId);
			String ssxt = Configuration.getProperty("system.id", "jgcj");
			// The object from getRmsPortal is passed to both window lookups below.
			JSONObject jsonObject = getService().getRmsPortal(userId);
			PortalConfigService configService =  new PortalConfigService();
			PortalTemplateService tempService = new PortalTemplateService();
			
			PortalTemplate template = null;
			UserSystemConfigHandler userSystemConfigHandler = new UserSystemConfigHandler();
			UserSystemConfig userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
			// Template choice runs in order. With no ssbm, the template named by the user's yhzt
			// setting is tried first. If that yields nothing or has an empty mbmc,
			// findUserTemplate(userId, mbbh) is tried. If still nothing, an error is thrown and
			// returned as result false.
			if(StringUtils.isEmpty(mbbh) && userSystemConfig != null && !StringUtils.isEmpty(userSystemConfig.getYhzt())){
				template = (PortalTemplate)tempService.selectedByBh(userSystemConfig.getYhzt()); 
			}
			if(template == null || StringUtils.isEmpty(template.getMbmc())){
				template = tempService.findUserTemplate(userId, mbbh);
			}
			if(template == null || StringUtils.isEmpty(template.getMbmc())){
				throw new PlatformException("请联系管理员,您没有可以使用的页面模板显示信息！");
			}
			// The user's own "U" rows for the chosen template come first. Only when there are none
			// are the template's default "T" rows loaded for this user.
			List<PortalConfig> configs = configService.getUserConfig(ssxt, userId, "U", template.getMbbh(),jsonObject);
			//当用户没有配置自己的页面信息的时候就显示默认的信息
			if(BeanUtils.emptyCollection(configs) && template != null){
				configs = configService.getConfigBySsbhs(ssxt, template.getMbbh(), "T", userId,jsonObject);
			}
			// If neither the user rows nor the template rows yield a window, the reply is an error
			// rather than an empty layout.
			if(BeanUtils.emptyCollection(configs)){
				throw new PlatformException("请联系管理员,您没有可以浏览的窗口！");
			}
			StringBuffer json = new StringBuffer();
			json.append("{configs:" + JSONArray.fromObject(configs).toString());
			json.append(",result:true");
			// The template is written by hand, not with JSONObject. String fields are escaped and
			// single-quoted, while mblb is appended raw and unquoted. For example, mbbh A1 yields
			// template:{mbbh:'A1',...}. The final "}" closes the object opened with configs.
			json.append(
					new StringBuilder()
					.append(",template:{mbbh:'")
					.append(StringUtils.escapeLiteral(template.getMbbh())).append("'")
					.append(",mbmc:'").append(StringUtils.escapeLiteral(template.getMbmc()))
					.append("'").append(",mbms:'")
					.append(StringUtils.escapeLiteral(template.getMbms())).append("'")
					.append(",mblb:").append(template.getMblb())
					.append(",sslx:'").append(StringUtils.escapeLiteral(template.getSslx()))
					.append("'").append(",cjr:'")
					.append(StringUtils.escapeLiteral(template.getCjr())).append("'")
					.append(",xgr:'").append(StringUtils.escapeLiteral(template.getXgr()))
					.append("'").append(",sfyx:'")
					.append(StringUtils.escapeLiteral(template.getSfyx())).append("'")
					.append(",lkxx:'").append(StringUtils.escapeLiteral(template.getLkxx()))
					.append("'").append(",orgid:'")
					.append(StringUtils.escapeLiteral(template.getOrgid())).append("'")
					.append(",ssxt:'").append(StringUtils.escapeLiteral(template.getSsxt()))
					.append("'}").append("}").toString());
			message = json.toString();
		}catch (Exception e2) {
			e2.printStackTrace();
			log.error("ajax更新记录出错:" + e2.getMessage());
			message = "{result:false,error:'"+ StringUtils.escapeLiteral(e2.getMessage()) + "'}";
		}
		try {
			response.getWriter().print(message);
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e2);
		}
		return null;
	}
	/**
	 * <p>保存门户模板布局</p>
	 * @param request
	 * @param beYongUser 是否是用户模板 true:是 false:否
	 * @throws Exception
	 */
	public void saveLayout(HttpServletRequest request, boolean beYongUser) throws Exception{
		// Reads the same parameter names as ajaxCreateTemplate, so both front ends can post the
		// same form.
		String columWidth = request.getParameter("columWidth");
		String columCount = request.getParameter("columCount");
		String xtbh = request.getParameter("ssxt");
		String mbbh = request.getParameter("ssmb");
			String[] ckbhs = request.getParameterValues("ckbhs");
			String[] ckmcs = request.getParameterValues("ckmcs");
			String[] ckhs = request.getParameterValues("ckhs");
			String[] ckpxhs = request.getParameterValues("ckpxhs");
		try {
			// An empty ssxt falls back to system.id, defaulting to "jgcj", before any row is
			// built.
			xtbh = StringUtils.isEmpty(xtbh) ? Configuration.getProperty("system.id", "jgcj") : xtbh;
			PortalTemplateService tempalteService = new PortalTemplateService();
			PortalConfigService configService =  new PortalConfigService();
			List<PortalConfig> configs = new ArrayList<PortalConfig>();
			if(ckbhs != null && ckbhs.length > 0 ){
				for(int i = 0; i < ckbhs.length; i++){
					PortalConfig tempConfig = new PortalConfig();
					tempConfig.setSsbh(mbbh);
					tempConfig.setPxh(Integer.valueOf(ckpxhs[i]));
					tempConfig.setSzh(Integer.valueOf(ckhs[i]));
					tempConfig.setSzl(Integer.valueOf(ckpxhs[i]));
					tempConfig.setLjbh(ckbhs[i]);
					tempConfig.setLjmc(ckmcs[i]);
					// For user rows, ssbh is overwritten with the share id as the owner and the
					// template number moves to ssmb. Template rows keep the template number in
					// ssbh.
					tempConfig.setSslx(beYongUser ? "U" : "T");
					if(beYongUser){
						tempConfig.setSsbh(ActionHelper.getShareId());
						tempConfig.setSsmb(mbbh);
					}
					tempConfig.setSsxt(xtbh);
					configs.add(tempConfig);
				}
			}
			//如果保存的时候是用户则保存用户的定义页面否则保存模板
			if(beYongUser){
				// Column count and width are ignored on the user path; only the template path
				// stores them.
				configService.saveUserLayout(mbbh, configs);
			}else{
				tempalteService.saveTemplateLayout(columCount, columWidth, mbbh, configs);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Rethrows after logging so the calling ajax method turns the failure into result
			// false.
			throw e;
		}
	}
}
