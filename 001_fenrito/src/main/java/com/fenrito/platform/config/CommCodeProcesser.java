/*
 * Reloads the cached common codes through CacheUtils.reloadCommonCodes whenever the save flow
 * calls the afterSave hook, so cached code lookups follow saved edits.
 */
package com.fenrito.platform.config;

import com.fenrito.platform.util.resources.CacheUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class CommCodeProcesser extends DefaultProcesser {

	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		CacheUtils.reloadCommonCodes();
	}
}
