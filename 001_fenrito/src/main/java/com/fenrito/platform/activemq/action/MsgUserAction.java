/*
 * Struts action that marks one user–message link, found by the xh request parameter, as read by
 * setting its sfyd flag to 1 and saving it; it returns null, so no page is forwarded.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.activemq.dao.MsgUserDAO;
import com.fenrito.platform.activemq.model.TAdminMsgUserGxb;
import com.fenrito.platform.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MsgUserAction extends BaseAction {

	private Logger log = Logger.getLogger(getClass());
	private MsgUserDAO mudao = new MsgUserDAO();
	
	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward updateTAdminMsgUserGxb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = request.getParameter("xh");
		//查询
		
		TAdminMsgUserGxb gxb = mudao.getTAdminMsgUserGxb(xh);
		
		// An unknown xh leaves the data untouched and still returns null.
		if(null != gxb){
			log.info(String.format("将用户[%1$s]的消息[%2$s]设置为已读...",gxb.getYhxh(),gxb.getXxxh()));
			gxb.setSfyd(1);
			mudao.updateTAdminMsgUserGxb(null, gxb);
		}
		
		return null;
	}

}
