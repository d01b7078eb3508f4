/*
 * Handles edit requests for TWorkflowBzdydz records in Struts. The standard init, insert, selected
 * and update handlers pass through to BaseEidtAction, and insert and update run this class's init
 * first. The three Ajax handlers read request parameters and call TWorkflowBzdydzService. They
 * write a short object literal such as {result:true} straight to the response and return null, so
 * Struts renders no view. The delete handler also removes linked rows from T_WORKFLOW_BZDZBDGX and
 * T_WORKFLOW_BZDZBDGXZB. Any failure is printed and rethrown wrapped in a PlatformException.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzdydz;
import com.fenrito.platform.workflow.config.service.TWorkflowBzdydzService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowBzdydzAction extends BaseEidtAction {

	/**
	 * Casts the inherited service field to the concrete service type. If the base holds a service
	 * of a different type, this throws ClassCastException.
	 */
	protected TWorkflowBzdydzService getService() {
		return (TWorkflowBzdydzService) this.service;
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
		// The forward returned by init is discarded. The call is made only for whatever setup the
		// base init performs before the insert runs.
		this.init(mapping, form, request, response);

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
		// As in insert, init runs first and its forward is dropped, so the base update sees the
		// same prepared state.
		this.init(mapping, form, request, response);

		return super.update(mapping, form, request, response);
	}

	/**
	 * 删除关系
	 */
	public ActionForward ajaxDelAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// bh is used as the record's gxbh key. If bh is missing or empty, nothing is deleted,
		// nothing is written, and the client gets an empty body.
		String bh = request.getParameter("bh");
		// 根据多重约束，联合删除
		String gxxh = request.getParameter("gxxh");
		StringBuffer json = new StringBuffer();
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowBzdydz tempbzdydz = new TWorkflowBzdydz();
				tempbzdydz.setGxbh(bh);
				// The service receives an object that holds only the gxbh key, and operateDeleted
				// does the removal.
				this.getService().operateDeleted(tempbzdydz);

				// 删除关联的表单关系及其子表记录
				if (StringUtils.isNotEmpty(gxxh)) {
					// These two deletes run only when gxxh is given. They use their own JdbcDAO
					// with a null first argument rather than the service. The row whose XH equals
					// gxxh is removed first, then the rows whose GXXH equals gxxh, both bound as
					// VARCHAR.
					JdbcDAO dao = new JdbcDAO();
					String delBzdz = "DELETE FROM T_WORKFLOW_BZDZBDGX WHERE XH = ? ";
					QueryHelper qh = new QueryHelper(delBzdz);
					qh.addParameter(java.sql.Types.VARCHAR, gxxh);
					dao.executeSQL(null, qh);

					String delBzdzzb = "DELETE FROM T_WORKFLOW_BZDZBDGXZB WHERE GXXH = ? ";
					QueryHelper qh1 = new QueryHelper(delBzdzzb);
					qh1.addParameter(java.sql.Types.VARCHAR, gxxh);
					dao.executeSQL(null, qh1);

				}

				// The success text is printed only after every delete has returned. If any step
				// throws, no result text is written.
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
	 * 修改关系对象
	 */
	public ActionForward ajaxUpdateAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		// Loads the stored record by gxbh, then overwrites only the fields whose parameters are
		// non-empty. For example, bh=K with pxh=3 and no bxcl or sfzd changes only pxh to 3 and
		// keeps the other stored values.
		String bh = request.getParameter("bh");
		String bxcl = request.getParameter("bxcl");
		String pxh = request.getParameter("pxh");
		String sfzd = request.getParameter("sfzd");
		StringBuffer json = new StringBuffer();
		if (!StringUtils.isEmpty(bh)) {
			try {
				TWorkflowBzdydz tempbzdydz = new TWorkflowBzdydz();
				tempbzdydz.setGxbh(bh);
				tempbzdydz = (TWorkflowBzdydz) this.getService().selected(
						tempbzdydz);
				if (!StringUtils.isEmpty(bxcl)) {
					tempbzdydz.setSfbxcl(bxcl);
				}

				if (!StringUtils.isEmpty(pxh)) {
					// A non-numeric pxh such as "a" makes Integer.valueOf throw
					// NumberFormatException. The catch below turns it into a PlatformException.
					tempbzdydz.setPxh(Integer.valueOf(pxh));
				}

				if (!StringUtils.isEmpty(sfzd)) {
					tempbzdydz.setSfzd(sfzd);
				}

				this.getService().update(tempbzdydz, null);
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
	 * 添加关系对象
	 */
	public ActionForward ajaxAddAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws PlatformException {
		// Adding requires both bzbh and dzbh. If either is empty, the handler writes nothing and
		// returns null.
		String bzbh = request.getParameter("bzbh");
		String dzbh = request.getParameter("dzbh");
		String bxcl = request.getParameter("bxcl");
		String pxh = request.getParameter("pxh");
		String sfzd = request.getParameter("sfzd");
		StringBuffer json = new StringBuffer();

		if (!StringUtils.isEmpty(bzbh) && !StringUtils.isEmpty(dzbh)) {
			try {
				TWorkflowBzdydz tempbzdydz = new TWorkflowBzdydz();

				// 业务属性
				tempbzdydz.setBzbh(bzbh);
				tempbzdydz.setDzbh(dzbh);
				// Omitted optional parameters take defaults: sfbxcl becomes "1", pxh becomes 0 and
				// sfzd becomes "0".
				tempbzdydz.setSfbxcl(StringUtils.isEmpty(bxcl) ? "1" : bxcl);
				tempbzdydz.setPxh(StringUtils.isEmpty(pxh) ? 0 : Integer
						.valueOf(pxh));
				tempbzdydz.setSfzd(StringUtils.isEmpty(sfzd) ? "0" : sfzd);
				this.getService().insert(tempbzdydz, null);

				// gxbh is read from the object after insert returns, so the reply carries whatever
				// key the insert left on it, for example {result:true,bh:'K1'}.
				json.append(String.format("{result:true,bh:'%1$s'}",
						tempbzdydz.getGxbh()));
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
