/*
 * Renders a numeric extension field either as display text or as an input box with client-side
 * validation.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;

import org.apache.struts.taglib.TagUtils;

public class NumberField extends ExtendDefinition {
	@Override
	public String renderShow(Object value) {
		// Null yields an empty string; otherwise the unit is appended directly, so 12 with unit kg
		// shows as 12kg.
		String str = "";
		if(value != null){
			str = value.toString();
			str = str + (StringUtils.isNotEmpty(getUnit()) ? getUnit() : "");
		}
		return str;
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer numberHtml = new StringBuffer("");
		// Validation limits input to 50 characters and to an integer or decimal. required is added
		// only outside design mode, while readonly applies in design mode or when the field is
		// read-only.
		numberHtml.append("<input type='text' class='easyui-validatebox' " +
				" data-options=\"validType:['maxLength[50]','intOrFloat']") ;
		// 记录表单属于记录状态+必填（非设计状态下）
		if(this.isRequired() && !isDesign) {
			numberHtml.append(",required:true");
		}
		numberHtml.append("\" ");
		// 记录表单数据基本只读状态
		if(this.isOnlyRead() || isDesign) {
			numberHtml.append(" readonly='readonly' ");
		}
		
		// 如果自定义字段有值，预设数字到文本框中，如果没值，不额外处理为空即可
		numberHtml.append(" value='" + (value != null ? TagUtils.getInstance().filter(value.toString()):"") + "' ");
		
		// 获取该字段的单独标识
		if(StringUtils.isNotEmpty(getSingleMark())) {
			// name 取 E_+扩展字段id
			numberHtml.append(" name='E_" + getId() + "' ");
			// id 取 E_+单独标识
			numberHtml.append(" id='E_" + getSingleMark() + "' ");
		}

		// The rounding rule and the unit are passed as custom attributes for client scripts, and
		// the unit is also printed after the box.
		if(StringUtils.isNotEmpty(getRounding())){
			numberHtml.append(" roundingRule='"+getRounding()+"'");
		}
		if(StringUtils.isNotEmpty(getUnit())){
			numberHtml.append(" unit='"+getUnit()+"'");
		}
		numberHtml.append(" style='width:90px; text-align:right;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "' ");
		numberHtml.append("/>");		
		numberHtml.append(StringUtils.isNotEmpty(getUnit())?getUnit():"");

		return numberHtml.toString();
	}
	
	
}
