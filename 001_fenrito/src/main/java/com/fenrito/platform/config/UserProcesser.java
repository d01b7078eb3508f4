/*
 * Runs after a user record is inserted or updated in the generic maintenance flow. It reads the
 * user's YHID from the form, asks the extension manager to parse extension values from the request
 * for that id, and stores them on the same connection the caller used. After an insert the results
 * are saved as a new list; after an update they go through updateExtendResult. Both hooks do
 * nothing when YHID is empty or nothing was parsed.
 */
package com.fenrito.platform.config;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.extend.domain.ExtendResult;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 用户维护
 * com.fenrito.platform.config.UserProcesser 
 */
public class UserProcesser extends DefaultProcesser {

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.DefaultProcesser#afterInsert(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.sql.Connection)
	 */
	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection c) {
		// The form is cast to DynaBean, so this hook only works with dynamic forms that carry a
		// YHID property; any other form type fails the cast.
		String id = BeanUtils.getString((DynaBean) form, "YHID");
		if (StringUtils.isEmpty(id)) {
			return;
		}

		// Parsing and saving both use the caller's connection c rather than opening their own.
		List<ExtendResult> list = ExtendFactory.getExtendManager().parseExtendResultByRequest(c, request, id);
		if (!BeanUtils.emptyCollection(list)) {
			ExtendFactory.getExtendManager().saveExtendResultList(c, list);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.util.struts.DefaultProcesser#afterUpdate(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.sql.Connection)
	 */
	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection c) {
		// Same YHID guard as after insert; only the final write call differs.
		String id = BeanUtils.getString((DynaBean) form, "YHID");
		if (StringUtils.isEmpty(id)) {
			return;
		}

		List<ExtendResult> list = ExtendFactory.getExtendManager().parseExtendResultByRequest(c, request, id);
		if (!BeanUtils.emptyCollection(list)) {
			ExtendFactory.getExtendManager().updateExtendResult(c, list);
		}
	}

}
