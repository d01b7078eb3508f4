/*
 * Renders a multi-line text extension field as a three-row text area.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;

import org.apache.struts.taglib.TagUtils;

public class TextAreaField extends ExtendDefinition {

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer textareaHtml = new StringBuffer("<textarea class='easyui-validatebox' ");
		// Required validation is skipped in design mode, where the area is also read-only.
		if (this.isRequired() && !isDesign) {
		    textareaHtml.append(" data-options='required:true' ");
		}
		
		// 记录表单数据基本只读状态
		if (this.isOnlyRead() || isDesign) {
		    textareaHtml.append(" readonly='readonly' ");
		}
		// 获取该字段的单独标识
		if (StringUtils.isNotEmpty(getSingleMark())) {
		    // name 取 E_+扩展字段id
		    textareaHtml.append(" name='E_" + getId() + "' ");
		    // id 取 E_+单独标识
		    textareaHtml.append(" id='E_" + getSingleMark() + "' ");
		}
		// A value placed between the tags is cast to String and HTML-escaped. A null value is
		// replaced by the text from processInitValue, so an empty record shows the initial value.
		textareaHtml.append(" rows='3' style='width: 100%;overflow:auto;margin-top:5px;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "'>");
		// 无值时使用初始值
		textareaHtml.append((value != null ? TagUtils.getInstance().filter((String)value) : this.processInitValue()));
		textareaHtml.append("</textarea>");// 结束文本域
		return textareaHtml.toString();
	}

}
