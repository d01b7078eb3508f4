/*
 * Struts action that streams a stored attachment, picked by the xh request parameter, to the
 * response as a download; unspecified does nothing.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.activemq.dao.AppendixDAO;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.struts.BaseAction;

import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppendixAction extends BaseAction {

	private AppendixDAO dao = new AppendixDAO();

	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
	
	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String xh = request.getParameter("xh");
		if(StringUtils.isNotEmpty(xh)){
			String name = request.getParameter("name");
			// The suffix is the extension including its dot: name "plan.v2.docx" gives ".docx",
			// and a missing name or a name without a dot gives "".
			String suffix = StringUtils.isEmpty(name) || name.lastIndexOf('.') < 0 ? "" : name
					.substring(name.lastIndexOf('.'));
			// The download name is a timestamp built from year, month, day, hour, minute, second
			// and millisecond, plus that suffix, so the client never sees the given name.
			response.setHeader("Content-Disposition",
					"attachment;filename=\""
							+ DateUtils.stringFormat(new Date(),
									"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL") + suffix
							+ "\"");
			OutputStream os = response.getOutputStream();
			dao.blobToOS(null, xh, os);
			CloseUtils.closeOutputStream(os);
		}
		// Returns null because the body is written directly; an empty xh gives an empty response.
		return null;
	}

}
