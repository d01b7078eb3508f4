/*
 * After a save, reloads the cached extension definitions of the business unit whose id arrives in
 * the YWDYXH request parameter, so later reads reflect the saved data.
 */
package com.fenrito.platform.extend.service;

import com.fenrito.platform.extend.ExtendFactory;
import com.fenrito.platform.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ExtendProcesser extends DefaultProcesser {

    @Override
    public void afterSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        String ywdyxh = request.getParameter("YWDYXH");
        ExtendFactory.getCache().reloadExtend(ywdyxh);
    }
}
