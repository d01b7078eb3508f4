/*
 * Hooks into the business-configuration save flow. Before a save it restores the escaped
 * characters in the form's Y3 field; after a save it reloads the shared configuration from
 * BusinessConfigurationFactory so later reads see the stored values.
 */
package com.fenrito.platform.v3.config.businessconfig.service;

import com.fenrito.platform.v3.config.BusinessConfigurationFactory;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.struts.DefaultProcesser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description:模块配置处理类   处理模块保存完成后的加载，业务配置的保存</p>
 */
public class BusinessConfigurationProcesser extends DefaultProcesser {
    
	@Override
    public void afterSave(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // The parent's afterSave runs first and the factory reload comes after it, so the reload
        // sees whatever the parent step finished.
        super.afterSave(mapping, form, request, response);
		//保存完成后重新加载配置信息
		BusinessConfigurationFactory.getInstance().reload();
    }
	
	@Override
	public boolean beforeSave(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The form is cast to DynaBean, so this processer only works with dynamic forms; any other
		// ActionForm type raises ClassCastException.
		final DynaBean bean = (DynaBean) form;
		String y3 = BeanUtils.getString(bean, "Y3");
		// Y3 arrives escaped from the page. &gt;, &lt;, &#39; and %22 are turned back into >, <, '
		// and " so the raw characters are stored.
		y3 = y3.replaceAll("&gt;", ">").replaceAll("&lt;", "<")
				.replaceAll("&#39;", "'").replaceAll("%22", "\"");
		bean.set("Y3", y3);
		// The decoded value is written back before delegating, and the parent's boolean is
		// returned unchanged as the decision on whether the save goes ahead.
		return super.beforeSave(mapping, form, request, response);
	}
}
