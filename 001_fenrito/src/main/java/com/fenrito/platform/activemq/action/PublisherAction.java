/*
 * Struts action for message publishing. Both handlers return null, so Struts forwards to no page
 * and sends only what these methods write to the response, which is nothing.
 */
package com.fenrito.platform.activemq.action;

import com.fenrito.platform.util.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 消息发布
 */
public class PublisherAction extends BaseAction {

	/**
	 * Overrides BaseAction's handler for requests that select no specific method.
	 */
	@Override
	protected ActionForward unspecified(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return null;
	}
	
	public ActionForward publish(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Null tells Struts no forward follows.
		return null;
	}

}
