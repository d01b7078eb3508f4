/*
 * Handles edit requests in Struts for TWorkflowBzyfbzgx records, each linking a parent step
 * (fbzbh) and a child step (bzbh). Four standard handlers, plus ajaxDeleteGx, simply delegate to
 * BaseEidtAction. ajaxAddGx builds a link in either direction depending on the isson flag, and
 * ajaxDeleteGX removes a link by its bh. Both Ajax handlers print a short object literal to the
 * response and return null.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzyfbzgx;
import com.fenrito.platform.workflow.config.service.TWorkflowBzyfbzgxService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 父子步骤关系维护
 */
public class MaintTWorkflowBzyfbzgxAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field to TWorkflowBzyfbzgxService. A service of another type
	 * would cause a ClassCastException.
	 */
	protected TWorkflowBzyfbzgxService getService() {
		return (TWorkflowBzyfbzgxService) this.service;
	}

	/**
	 * 初始化BO对象信息
	 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.init(mapping, form, request, response);
	}

	/**
	 * 添加BO对象
	 */
	public ActionForward insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.insert(mapping, form, request, response);
	}

	/**
	 * 根据业务ID查询业务实体对象
	 */
	public ActionForward selected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.selected(mapping, form, request, response);
	}

	/**
	 * 修改对象信息
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		return super.update(mapping, form, request, response);
	}

	/**
	 * Ajax接口，按修改对象信息处理
	 */
	public ActionForward ajaxDeleteGx(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// Despite its name, this handler runs the base update and returns its forward. The
		// deleting handler is ajaxDeleteGX, whose name differs only in letter case.
		return super.update(mapping, form, request, response);
	}

	/**
	 * 添加父子步骤关联Ajax接口
	 */
	public ActionForward ajaxAddGx(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {

		// 要关联的步骤编号
		String glbzbh = request.getParameter("glbzbh");
		// 源步骤编号
		String bzbh = request.getParameter("bzbh");
		// 添加的是子步骤
		boolean isSon = Boolean.valueOf(request.getParameter("isson"));
		StringBuffer json = new StringBuffer();
		// Both step numbers must be non-empty. Otherwise the handler writes nothing and returns
		// null.
		if (!StringUtils.isEmpty(bzbh) && !StringUtils.isEmpty(glbzbh)) {
			try {
				TWorkflowBzyfbzgx tempbzclr = new TWorkflowBzyfbzgx();
				// isSon comes from Boolean.valueOf, so only "true" in any letter case sets it, and
				// a missing or other value means false. For example, with bzbh=A and glbzbh=B,
				// isson=true gives fbzbh=A and bzbh=B, making B a child of A. Otherwise it gives
				// fbzbh=B and bzbh=A, making A a child of B.
				if (isSon) {
					// 添加子步骤
					tempbzclr.setFbzbh(bzbh);
					tempbzclr.setBzbh(glbzbh);
				} else {
					tempbzclr.setFbzbh(glbzbh);
					tempbzclr.setBzbh(bzbh);
				}
				this.getService().insert(tempbzclr, null);
				// The bh is read back after insert, so the reply shows the key the insert set on
				// the object.
				json.append(String.format("{result:true,bh:'%1$s'}",
						tempbzclr.getBh()));
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("添加步骤关联出错", e);
			}
		}

		return null;
	}

	/**
	 * 删除步骤关联Ajax接口
	 */
	public ActionForward ajaxDeleteGX(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// Removes a link through the service's delete method, using an object that holds only bh.
		// An empty bh leads to no call and an empty response.
		String bh = request.getParameter("bh");
		StringBuffer json = new StringBuffer();
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowBzyfbzgx tempbzclr = new TWorkflowBzyfbzgx();
				tempbzclr.setBh(bh);
				this.getService().delete(tempbzclr);
				json.append("{result:true}");
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("删除步骤关联出错", e);
			}
		}

		return null;
	}

}
