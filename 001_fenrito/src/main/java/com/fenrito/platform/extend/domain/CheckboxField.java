package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.List;

public class CheckboxField extends ExtendDefinition {

	@Override
	public String renderShow(Object value) {
		if (value != null) {
			List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
			for (SystemCode code : codes) {
				if (code.getCodeId().equals(((String)value))) {
					return code.getValue();
				}
			}
		}
		return "";
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer checkboxHtml = new StringBuffer("");
		List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
		if (codes != null) {
			for (SystemCode code : codes) {
				if (StringUtils.isEmpty(checkboxHtml.toString())) {
					checkboxHtml.append("<input type='checkbox' checked='checked' value='' name='E_" + this.getId() + "' style='display:none'/>");
				}
				checkboxHtml.append("<label><input type='checkbox' value='" + code.getCodeId() + "' ");
				if (this.isRequired() && !isDesign) {
					checkboxHtml.append(" class=\"easyui-validatebox\" data-options=\"validType:'checked',tipPosition:'top'\" ");
				}
				if(StringUtils.isNotEmpty(getSingleMark())){
					checkboxHtml.append(" name='E_" + this.getId() + "' ");
					checkboxHtml.append(" id='E_" + this.getSingleMark() + "' ");
				}
				if (value != null) {
					if (value.toString().contains(code.getCodeId())) {
						checkboxHtml.append(" checked='checked' ");
					}
				}
				checkboxHtml.append("/>" + code.getValue() + "</label>");
			}
		}
		return checkboxHtml.toString();
	}

	

}
