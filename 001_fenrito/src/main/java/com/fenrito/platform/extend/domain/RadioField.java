/*
 * Renders a field whose options come from the cached system code list named by publicCodeList. The
 * field is shown either as one radio button per code or as the label of the chosen code.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.List;

public class RadioField extends ExtendDefinition {
	/**
	 * 展示时，默认展示为该值对应的内容
	 */
	@Override
	public String renderShow(Object value) {
		if(value != null) {
			// Returns the display value of the code whose id equals the stored value. A missing
			// list, no match or a null value all give an empty string.
			List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
			if(codes != null) {
				for(SystemCode code : codes) {
					if(code.getCodeId().equals((String)value)) {
						return code.getValue();
					}
				}
			}
		}
		return "";
	}
	
	@Override
	public String render(Object value, boolean isDesign) {
		
		StringBuffer radioHtml = new StringBuffer("");
		// 列出每个单选按钮的选项
		List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
		if(codes != null) {
			for (SystemCode code : codes) {
				radioHtml.append("<label><input type='radio' value='"+code.getCodeId()+"' ");
				// 必填时加选中校验
				if(this.isRequired() && !isDesign) {
					radioHtml.append(" class=\"easyui-validatebox\" data-options=\"validType:'checked',tipPosition:'left'\" ");
				}
				// 获取该字段的单独标识
				if (StringUtils.isNotEmpty(getSingleMark())) {
					// name 取 E_+扩展字段id
					radioHtml.append(" name='E_" + getId() + "' ");
					// id 取 E_+单独标识
					radioHtml.append(" id='E_" + getSingleMark() + "' ");
				}
				
				// 空值情况下才去赋默认值
				if(value != null){
					// A stored value picks the checked button. Only when there is none, and
					// outside design mode, does defaultValue apply: with codes A and B, a null
					// value and default B, B is checked.
					if(code.getCodeId().equals(value.toString())) {
						radioHtml.append(" checked='checked' ");
					}
				} else {
					if (!isDesign && StringUtils.isNotEmpty(this.getDefaultValue())) {
						if(code.getCodeId().equals(this.getDefaultValue())){
							radioHtml.append(" checked='checked' ");
						}
					}
				}
				radioHtml.append("/>"+code.getValue()+"</label>");// 按钮显示内容				
			}
		}
		
		return radioHtml.toString();
	}

}
