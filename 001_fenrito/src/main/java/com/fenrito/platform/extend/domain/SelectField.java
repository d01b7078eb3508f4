/*
 * Renders a field backed by the cached system code list named by publicCodeList, either as a
 * drop-down list or as the display text of the selected code.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemCodesCache;

import java.util.List;

public class SelectField extends ExtendDefinition {

	@Override
	public String renderShow(Object value) {
		// Uses the same lookup as the radio field: the display value of the code whose id equals
		// the value, or an empty string when nothing matches.
		if(value != null) {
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
	/**
	 * 根据对象中的信息，返回对应的下拉列表
	 * @return
	 */
	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer selectHtml = new StringBuffer("<select class='easyui-validatebox' ");//开始下拉列表定义
		// 记录表单属于必填状态
		if (this.isRequired() && !isDesign) {
			selectHtml.append(" data-options='required:true' ");
		}
		
		// 记录表单数据基本只读状态
		if (this.isOnlyRead() || isDesign) {
			selectHtml.append(" readonly='readonly' ");
		}
		// 获取该字段的单独标识
		if (StringUtils.isNotEmpty(getSingleMark())) {
			// name 取 E_+扩展字段id
			selectHtml.append(" name='E_" + getId() + "' ");
			// id 取 E_+单独标识
			selectHtml.append(" id='E_" + getSingleMark() + "' ");
		}
		selectHtml.append(" style='width: 100%;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "'> ");
		// 空选项
		selectHtml.append("<option value=''>---请选择---</option>");

		// Code options follow the blank first entry, which stays shown when neither the value nor
		// the default matches any code.
		List<SystemCode> codes = SystemCodesCache.getInstance().getSystemCodeList(this.getPublicCodeList());
		if(codes != null) {
			for (SystemCode code : codes) {
				selectHtml.append("<option value='"+code.getCodeId()+"' ");
				
				// A stored value decides the selection. defaultValue is used only when the value
				// is null and the form is not in design mode, so a null value with default 02
				// selects option 02, while value 05 with no code 05 selects nothing.
				if(value != null){
					if(code.getCodeId().equals(value.toString())) {
						selectHtml.append(" selected='selected' ");
					}
				}else{
					if (!isDesign && StringUtils.isNotEmpty(this.getDefaultValue())) {
						if(code.getCodeId().equals(this.getDefaultValue())){
							selectHtml.append(" selected='selected' ");
						}
					}
				}
				selectHtml.append(">"+code.getValue()+"</option>");// 选项显示内容				
			}
		}
		
		selectHtml.append("</select>");// 结束下拉列表定义
		return selectHtml.toString();
	}
	
	
	

}
