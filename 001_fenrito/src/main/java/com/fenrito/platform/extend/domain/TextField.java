/*
 * Renders a single-line text extension field as an input box, or as plain text followed by its
 * unit.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;

import org.apache.struts.taglib.TagUtils;

public class TextField extends ExtendDefinition {
	@Override
	public String renderShow(Object value) {
		// Null shows as empty; otherwise the unit follows the text directly.
		String str = "";
		if(value != null){
			str = value.toString();
			str = str + (StringUtils.isNotEmpty(getUnit()) ? getUnit() : "");
		}
		return str;
	}
	/**
	 * 根据对象中的信息，返回对应的单行文本框
	 * @param value 预设值
	 * @return
	 */
	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer textHtml = new StringBuffer("<input type='text' class='easyui-validatebox' ");

		// 是否必填(必填的基础上，还要处于记录状态时)
		if(this.isRequired() && !isDesign) {
			textHtml.append(" data-options='required:true' ");
		}
		
		// 记录表单数据基本只读状态
		if(this.isOnlyRead() || isDesign) {
			textHtml.append(" readonly='readonly' ");
		}
		
		// The value is cast to String and HTML-escaped before it goes into the value attribute.
		textHtml.append(" value='"+(value != null ? TagUtils.getInstance().filter((String)value) : "")+"' ");
		
		// 获取该字段的单独标识
		if(StringUtils.isNotEmpty(getSingleMark())) {
			// name 取 E_+扩展字段id
			textHtml.append(" name='E_" + getId() + "' ");
			// id 取 E_+单独标识
			textHtml.append(" id='E_" + getSingleMark() + "' ");
		}
		
		// Width drops to 80% when a unit is set, leaving room for the unit text printed after the
		// box.
		textHtml.append(" style='width: "+ (StringUtils.isNotEmpty(getUnit())?"80":"100")+ "%; text-align: left;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "' ");
		textHtml.append(" />");
		
		textHtml.append(StringUtils.isNotEmpty(getUnit())?getUnit():"");
		
		return textHtml.toString();
	}
	



	
	
}
