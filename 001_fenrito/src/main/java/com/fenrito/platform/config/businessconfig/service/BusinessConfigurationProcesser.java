/*
 * Handles saves of business configuration records: before saving, it turns the escaped sequences
 * in field Y3 back into raw characters, and after saving, it reloads the shared configuration
 * factory so stored changes take effect.
 */
package com.fenrito.platform.config.businessconfig.service;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class BusinessConfigurationProcesser extends DefaultProcesser
{
	@Override
    public void afterSave(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
    {
        super.afterSave(mapping, form, request, response);
        // The reload runs after the parent's afterSave, so the refreshed cache reflects the saved
        // record.
        BusinessConfigurationFactory.getInstance().reload();
    }

    @Override
    public boolean beforeSave(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
    {
        DynaBean bean = (DynaBean)form;
        String y3 = BeanUtils.getString(bean, "Y3");
        // For example, "a &gt; b" becomes "a > b" and "%22x%22" becomes "\"x\"".
        y3 = y3.replaceAll("&gt;", ">")
        .replaceAll("&lt;", "<")
        .replaceAll("&#39;","'")
        .replaceAll("%22", "\"");
        bean.set("Y3", y3);
        return super.beforeSave(mapping, form, request, response);
    }

}
