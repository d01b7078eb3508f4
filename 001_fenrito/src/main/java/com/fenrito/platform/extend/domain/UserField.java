/*
 * Renders a user-picker component field: a label, a selection button that calls selectUsers, and a
 * text box for the chosen name, which is kept in the ZFCZ column.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.StringUtils;

import org.apache.struts.taglib.TagUtils;

public class UserField extends ExtendDefinition {
	/**
	 * 组件展示形式
	 */
	@Override
	public boolean isComponent() {
		return true;
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer textHtml = new StringBuffer();
		textHtml.append("&nbsp;");
		textHtml.append("&nbsp;");
		textHtml.append("&nbsp;");
		textHtml.append("&nbsp;");
		// The red asterisk depends only on isRequired, so it shows in design mode too, while the
		// required check is skipped there.
		textHtml.append((this.isRequired()?"<font color='red'>*</font>" : ""));
		textHtml.append(getComponentDisplayName("NAME") + this.getSelectionBox());
		// Name and id get a _NAME suffix, such as E_7_NAME, and the preset value is written only
		// when singleMark is non-empty.
		textHtml.append(" <input type='text'  class='easyui-validatebox' ");
		// 是否为必填状态
		if(this.isRequired() && !isDesign) {
			textHtml.append(" data-options='required:true' ");
		}
		// 记录表单数据基本只读状态
		if(this.isOnlyRead() || isDesign) {
			textHtml.append(" readonly='readonly' ");
		}
		// 获取该字段的单独标识
		if(StringUtils.isNotEmpty(getSingleMark())) {
			// name 取 E_+扩展字段id+_NAME
			textHtml.append(" name='E_" + getId() + "_"+"NAME' ");
			// id 取 E_+单独标识+_NAME
			textHtml.append(" id='E_" + getSingleMark() + "_"+"NAME' ");
			// 设置预设值
			textHtml.append(" value='"+TagUtils.getInstance().filter(String.valueOf(getComponentFieldValue(value, "NAME")))+"' ");
		}
		// 默认宽度
		textHtml.append(" style=' width: 80%;text-align: left;padding:0;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "' ");
		// 文本框结束
		textHtml.append(" />");
		return textHtml.toString();
	}

	
	public UserField(){
		// Maps component key NAME to the ZFCZ column, which render uses for the label and the
		// preset value.
		getComponentFields().put("NAME", "ZFCZ");
	}
	
	@Override
	public String getSelectionBox(){
		StringBuffer textHtml = new StringBuffer();
		textHtml.append(" <span class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-select',");
		textHtml.append(" plain:true\" onclick=\"selectUsers('");
		// The multiselect flag is passed as a quoted string, together with E_ plus singleMark,
		// without the _NAME suffix that the text box id carries.
		textHtml.append(this.isMultiselect()).append("',");
		textHtml.append("'E_" + this.getSingleMark() + "')\" ></span>");
		return textHtml.toString();
	}
}
