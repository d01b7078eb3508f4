/*
 * Struts dispatch action for workflow start permissions: which user groups and department roles
 * may start a given process. The four standard handlers defer to BaseEidtAction. The ajax handlers
 * read request parameters, call the TWorkflowQdqxService returned by getService, write a short
 * JavaScript-style object or array, and return null so Struts does not forward. Each ajax handler
 * does nothing and writes nothing when its key parameter (lcbh or bh) is empty. These handlers
 * catch only IOException, so other exceptions from number parsing or the service leave the method.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowQdqx;
import com.fenrito.platform.workflow.config.service.TWorkflowQdqxService;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @ClassName: MaintTWorkflowQdqxAction
 * @Description: 工作流启动权限定义
 */
public class MaintTWorkflowQdqxAction extends BaseEidtAction {

	/**
	 * If the configured service is of another type, this cast throws ClassCastException.
	 */
	protected TWorkflowQdqxService getService() {
		return (TWorkflowQdqxService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.init(mapping, form, request, response);
	}

	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		return super.update(mapping, form, request, response);
	}

	/**
	 * 取得一个流程里还没设置的人员组织数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxGetLcExcludeYhz(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String lcbh = request.getParameter("lcbh");
		response.setCharacterEncoding("UTF-8");
		StringBuilder yhzinfo = new StringBuilder();
		// Builds an array of {zmc, zbh} objects from the ZMC and ZBH columns. When emptyCollection
		// reports the list empty, the reply is just [], so a given lcbh always produces an array.
		if (!StringUtils.isEmpty(lcbh)) {
			try {
				List<DynaBean> listYhz = this.getService().getLcExcludeYhz(lcbh);
				yhzinfo.append("[");
				if (!BeanUtils.emptyCollection(listYhz)) {
					Iterator<DynaBean> it = listYhz.iterator();
					while (it.hasNext()) {
						DynaBean bean = it.next();
						yhzinfo.append(String.format("{zmc:'%1$s',zbh:'%2$s'}", bean.get("ZMC"), bean.get("ZBH")));
						// A comma is added only when another element follows. Two groups give
						// [{zmc:'A',zbh:'1'},{zmc:'B',zbh:'2'}] with no trailing comma.
						if (it.hasNext()) {
							yhzinfo.append(",");
						}
					}
				}
				yhzinfo.append("]");
				response.getWriter().println(yhzinfo.toString());
			} catch (IOException e) {
				log.error("获取[" + lcbh + "]的配置用户组出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 增加流程和启动用户组的关系
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String lcbh = request.getParameter("lcbh");
		String yhzbh = request.getParameter("yhzbh");
		String pxh = request.getParameter("pxh");
		response.setCharacterEncoding("UTF-8");
		StringBuilder yhzinfo = new StringBuilder();
		if (!StringUtils.isEmpty(lcbh)) {
			try {
				TWorkflowQdqx qdqx = new TWorkflowQdqx();
				qdqx.setLcbh(lcbh);
				// A missing or empty pxh defaults to 0. A non-numeric value makes Integer.valueOf
				// throw NumberFormatException, which is not caught here.
				qdqx.setPxh(StringUtils.isEmpty(pxh) ? 0 : Integer.valueOf(pxh));
				qdqx.setYhzbh(yhzbh);
				this.getService().insert(qdqx);
				// bh is read after insert returns, so the reply carries whatever key is on the
				// bean at that point.
				yhzinfo.append("{reuslt:true,bh:'"+qdqx.getBh()+"'}");
				response.getWriter().println(yhzinfo.toString());
			} catch (IOException e) {
				log.error("添加流程[" + lcbh + "]启动用户组[" + yhzbh + "]出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 更新流程和启动用户组的关系
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	@Override
	public ActionForward ajaxUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String lcbh = request.getParameter("lcbh");
		String yhzbh = request.getParameter("yhzbh");
		String pxh = request.getParameter("pxh");
		String bh=request.getParameter("bh");
		response.setCharacterEncoding("UTF-8");
		StringBuilder yhzinfo = new StringBuilder();
		// The record is identified by bh, not lcbh. The other fields are all set from the
		// parameters, so an omitted lcbh, yhzbh or pxh reaches update as null, null or 0.
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowQdqx qdqx = new TWorkflowQdqx();
				qdqx.setBh(bh);
				qdqx.setLcbh(lcbh);
				qdqx.setPxh(StringUtils.isEmpty(pxh) ? 0 : Integer.valueOf(pxh));
				qdqx.setYhzbh(yhzbh);
				this.getService().update(qdqx);
				yhzinfo.append("{reuslt:true}");
				response.getWriter().println(yhzinfo.toString());
			} catch (IOException e) {
				log.error("更新流程[" + lcbh + "]启动用户组[" + yhzbh + "]出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * 新增部门启动角色数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxInsertOrg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String lcbh = request.getParameter("lcbh");
		String bmbh = request.getParameter("bmbh");
		String bmjs = request.getParameter("bmjs");
		String orgjs = request.getParameter("orgjs");
		response.setCharacterEncoding("UTF-8");
		// Only lcbh is required; bmbh, bmjs and orgjs go to the service exactly as received and
		// may be null.
		if (!StringUtils.isEmpty(lcbh)) {
			try {
				this.getService().ajaxInsertOrg(lcbh,bmbh,bmjs,orgjs);
				String result="{result:true}";
				response.getWriter().println(result);
			} catch (IOException e) {
				log.error("更新流程[" + lcbh + "]启动人部门角色出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * 删除 启动人部门角色数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxDelOrg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String lcbh = request.getParameter("lcbh");
		String bmbh = request.getParameter("bmbh");
		response.setCharacterEncoding("UTF-8");
		if (!StringUtils.isEmpty(lcbh)) {
			try {
				// Passes lcbh and bmbh to the service unchanged; a missing bmbh is passed as null,
				// and the service decides which rows are removed.
				this.getService().ajaxDelOrg(lcbh,bmbh);
				String result="{result:true}";
				response.getWriter().println(result);
			} catch (IOException e) {
				log.error("删除流程[" + lcbh + "]启动人部门角色出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除流程和启动用户组的关系
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward ajaxDel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String bh = request.getParameter("bh");
		response.setCharacterEncoding("UTF-8");
		StringBuilder yhzinfo = new StringBuilder();
		if (!StringUtils.isEmpty(bh)) {
			try {
				// Only bh is set on the bean handed to delete.
				TWorkflowQdqx qdqx = new TWorkflowQdqx();
				qdqx.setBh(bh);
				this.getService().delete(qdqx);
				yhzinfo.append("{reuslt:true}");
				response.getWriter().println(yhzinfo.toString());
			} catch (IOException e) {
				log.error("删除流程和启用用户组关系编号为[" + bh + "]出错：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

}
