/*
 * Serves the edit screens and AJAX calls for TWorkflowYhhyhz records, which tie a user number to a
 * group number with a sort order. The CRUD entry points delegate unchanged to BaseEidtAction. The
 * three AJAX methods each read request parameters, call the service, print a JSON-like string to
 * the response and return null. On failure the single-record methods throw, while batchDelete
 * reports failure in its reply.
 */
package com.fenrito.platform.workflow.config.action;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.struts.BaseEidtAction;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhhyhz;
import com.fenrito.platform.workflow.config.service.TWorkflowYhhyhzService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MaintTWorkflowYhhyhzAction extends BaseEidtAction {
	
	
	/**
	 * Works only when the configured service is a TWorkflowYhhyhzService; any other type fails the
	 * cast at call time.
	 */
	protected TWorkflowYhhyhzService getService() {
		return (TWorkflowYhhyhzService) this.service;
	}

	@Override
	public ActionForward init(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.init(rm, form, request, response);
	}


	@Override
	public ActionForward insert(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.insert(rm, form, request, response);
	}

	@Override
	public ActionForward selected(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.selected(rm, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping rm, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		return super.update(rm, form, request, response);
	}
	
	/**
	 * Deletes one relation identified only by bh. A blank bh writes nothing and leaves an empty
	 * response body; success writes {result:true}.
	 */
	public ActionForward ajaxDelUserFromGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws PlatformException{
			String bh=request.getParameter("bh");
			StringBuffer json = new StringBuffer();
			if(!StringUtils.isEmpty(bh)){
				try{
					 TWorkflowYhhyhz tempbyhzyh=new TWorkflowYhhyhz();
					 tempbyhzyh.setBh(bh);
					 getService().delete(tempbyhzyh);
					 json.append("{result:true}");
					 response.getWriter().print(json.toString());
				}catch(Exception ex){
					// Clearing the buffer has no visible effect, because the exception is rethrown
					// and nothing from the buffer is written afterwards.
					json.setLength(0);
					ex.printStackTrace();
					throw new PlatformException("删除用户与用户关系数据出错",ex);
				}
			}
			return null;
	}
	
	public ActionForward ajaxAddUserToGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws PlatformException{
			String yhzbh= request.getParameter("yhzbh");
			String yhbh=request.getParameter("yhbh");
			String pxh=request.getParameter("pxh");
			StringBuffer json = new StringBuffer();
			// Both the group number and the user number are required; if either is blank, nothing
			// is inserted or written.
			if(!StringUtils.isEmpty(yhzbh)&&!StringUtils.isEmpty(yhbh)){
				try{
					TWorkflowYhhyhz tempbyhzyh=new TWorkflowYhhyhz();
					tempbyhzyh.setYhbh(yhbh);
					tempbyhzyh.setZbh(yhzbh);
					// A missing pxh sorts as 0. A non-numeric pxh makes Integer.valueOf throw, and
					// that surfaces as the PlatformException below.
					tempbyhzyh.setPxh(StringUtils.isEmpty(pxh)?0:Integer.valueOf(pxh));
					this.getService().insert(tempbyhzyh, null);
				   // bh is read from the bean after insert, so it reflects whatever value insert
				   // left there; a bh of "x1" prints {result:true,bh:'x1'}.
				   json.append(String.format("{result:true,bh:'%1$s'}", tempbyhzyh.getBh()));
				   response.getWriter().print(json.toString());
				}catch(Exception ex){
					json.setLength(0);
					ex.printStackTrace();
					throw new PlatformException("添加用户与用户关系出错",ex);
				}
			}
			return null;
	}
	
	/**
	 * Passes the raw bhs parameter to the service for interpretation. The returned count is quoted
	 * as a string, e.g. {result:'success',count:'3'}, and any service failure becomes
	 * {result:'fail',count:'0'}.
	 */
	public ActionForward batchDelete(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws PlatformException{
		String bhs = request.getParameter("bhs");
		String json = "";
		try{
			int count = this.getService().batchDelete(bhs);
			json ="{result:'success',count:'"+count+"'}";
		}catch(Exception e){
			json = "{result:'fail',count:'0'}";
			e.printStackTrace();
		}
		try {
			// Errors while writing the reply are ignored, so the client then simply receives no
			// body.
			response.getWriter().print(json.toString());
		} catch (Exception e){
			
		}
		return null;
	}
}
