/*
 * Refreshes the singleton factory's document icons whenever a save through this Struts processor
 * completes, then defers to the inherited after-save handling.
 */
package com.fenrito.platform.document.processor;

import com.fenrito.platform.document.DocumentFactory;
import com.fenrito.platform.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DocumentIconProcessor extends DefaultProcesser {

	public void afterSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		
		// The reload runs before the parent's after-save logic, not after it.
		DocumentFactory.getInstance().reloadIcons();	
		super.afterSave(mapping, form, request, response);
	}

}
