/*
 * Handles Struts requests for TWorkflowLcbzclry records, which tie a user group (yhzbh) and a
 * default handler user (mrclr) to a record numbered dybh. The standard handlers delegate to
 * BaseEidtAction. ajaxGetUserByGroupBH lists a group's users as a JSON-like array for the client.
 * ajaxAddClr, ajaxUpdateClr and ajaxDeleteClr change the records through TWorkflowLcbzclryService.
 * Each Ajax handler prints its reply directly, returns null, and wraps any failure in a
 * PlatformException.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzclry;
import com.fenrito.platform.workflow.config.service.TWorkflowClrdyService;
import com.fenrito.platform.workflow.config.service.TWorkflowLcbzclryService;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowLcbzclryAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field to TWorkflowLcbzclryService.
	 */
	protected TWorkflowLcbzclryService getService() {
		return (TWorkflowLcbzclryService) this.service;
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
	 * JSON格式返回用户信息
	 */
	public ActionForward ajaxGetUserByGroupBH(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		// 用户组编号
		String yhzbh = request.getParameter("zbh");
		// The encoding must be set before getWriter is first called. Once the writer exists, the
		// servlet API ignores the setting, and non-ASCII user names would be encoded wrongly.
		response.setCharacterEncoding("UTF-8");
		StringBuffer json = new StringBuffer();
		if (!StringUtils.isEmpty(yhzbh)) {
			try {

				// The user lookup uses a newly constructed TWorkflowClrdyService, not the service
				// field this action holds.
				TWorkflowClrdyService clrService = new TWorkflowClrdyService();

				List<DynaBean> userinfos = clrService.getUserByGroupBH(yhzbh);
				// If the lookup returns null, nothing is appended and an empty body is printed. An
				// empty list prints "[]".
				if (userinfos != null) {
					json.append("[");
					for (Iterator<DynaBean> it = userinfos.iterator(); it
							.hasNext();) {
						DynaBean bean = it.next();
						// A comma goes between entries but not after the last one. For example,
						// two users give [{yhbh:'u1',yhm:'A'},{yhbh:'u2',yhm:'B'}].
						json.append(String.format(
								"{yhbh:'%1$s',yhm:'%2$s'}", bean.get("YHBH"),
								bean.get("YHM")));
						if (it.hasNext()) {
							json.append(",");
						}
					}
					json.append("]");

				}
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				e.printStackTrace();
				json.setLength(0);
				throw new PlatformException("打印用户信息的JSON数据出错", e);
			}
		}
		return null;
	}

	/**
	 * Ajax请求删除已选的处理人
	 */
	public ActionForward ajaxDeleteClr(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String bh = request.getParameter("bh");
		StringBuffer json = new StringBuffer();
		// Deletion keys on bh alone. A missing bh means no service call and an empty response.
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowLcbzclry tempbzclr = new TWorkflowLcbzclry();
				tempbzclr.setBh(bh);
				this.getService().delete(tempbzclr);
				json.append("{result:true}");
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("删除数据出错", e);
			}
		}
		return null;
	}

	/**
	 * Ajax请求更新已选处理人员
	 */
	public ActionForward ajaxUpdateClr(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String bh = request.getParameter("bh");
		String yhzbh = request.getParameter("yhzbh");
		String yhbh = request.getParameter("yhbh");
		StringBuffer json = new StringBuffer();
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowLcbzclry tempbzclr = new TWorkflowLcbzclry();
				// Loads the stored record by bh, then always overwrites yhzbh and mrclr. If either
				// parameter is missing, that field is set to null rather than kept.
				tempbzclr.setBh(bh);
				tempbzclr = (TWorkflowLcbzclry) this.getService().selected(
						tempbzclr);
				tempbzclr.setYhzbh(yhzbh);
				tempbzclr.setMrclr(yhbh);
				this.getService().update(tempbzclr, null);
				json.append("{result:true}");
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("删除数据出错", e);
			}
		}
		return null;
	}

	/**
	 * ajax请求添加一个已选处理人
	 */
	public ActionForward ajaxAddClr(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		String dybh = request.getParameter("dybh");
		String yhzbh = request.getParameter("yhzbh");
		String yhbh = request.getParameter("yhbh");
		StringBuffer json = new StringBuffer();
		// dybh and yhzbh are required, but yhbh is optional. A missing yhbh leaves mrclr null on
		// the new record.
		if (!StringUtils.isEmpty(dybh) && !StringUtils.isEmpty(yhzbh)) {
			try {
				TWorkflowLcbzclry tempbzclr = new TWorkflowLcbzclry();
				tempbzclr.setDybh(dybh);
				tempbzclr.setYhzbh(yhzbh);
				tempbzclr.setMrclr(yhbh);
				this.getService().insert(tempbzclr, null);
				// The bh is read back after insert and returned, for example
				// {result:true,bh:'K1'}, so the client can later update or delete this row.
				json.append(String.format("{result:true,bh:'%1$s'}",
						tempbzclr.getBh()));
				response.getWriter().print(json.toString());
			} catch (Exception e) {
				json.setLength(0);
				e.printStackTrace();
				throw new PlatformException("添加处理人出错", e);
			}
		}
		return null;
	}

}
