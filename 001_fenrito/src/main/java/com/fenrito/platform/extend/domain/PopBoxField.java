/*
 * Pop-up selection field. It renders a text box plus a button whose click calls
 * platform.selectCommCode with the field's code list, the box's id and name, and the multiselect
 * flag.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.extend.FieldDataType;
import com.fenrito.platform.extend.FieldType;

import org.apache.struts.taglib.TagUtils;

public class PopBoxField extends ExtendDefinition {


	
	/**
	 * The data type is fixed to STRING here, so ExtendResult.setValue stores values of this field
	 * in stringValue.
	 */
	public PopBoxField(){
		setFieldType(FieldType.POP_BOX.name());
		setFieldDataType(FieldDataType.STRING);
	}
	
	@Override
	public String renderShow(Object value) {  
		// The value is cast to String, so a non-null value must already be a String.
		if(value != null) 	return (String)value;
		return "";
	}

	@Override
	public String render(Object value, boolean isDesign) {
		StringBuffer html = new StringBuffer();
		// Here id and name are written without the singleMark check the other fields use. The id
		// comes from singleMark and the name from the field id.
		String inputId = "E_"+this.getSingleMark();
		String inputName = "E_" + this.getId();
		String valueText = value == null ? "" : TagUtils.getInstance().filter(value.toString());
		// 生成文本框
		html.append("<input type='text' id=\"" + inputId + "\"  name=\""+inputName+"\" style=\"width:100%;text-align: left;" + ((this.isOnlyRead() || isDesign) ? "color: #A8A8A8;" : "") + "\"" );
		//是否为必填
		if(this.isRequired() && !isDesign) {
			html.append(" data-options='required:true' ");
		}
		// 记录表单数据基本只读状态
		if(this.isOnlyRead() || isDesign) {
			html.append(" readonly='readonly' ");
		}
		html.append(" value=\"" + valueText +"\"/>");//结束文本框输入域
		
		return html.toString();

	}
	
	@Override
	public String getSelectionBox(){
		StringBuffer html = new StringBuffer();
		String inputId = "E_"+this.getSingleMark();
		String inputName = "E_" + this.getId();
		html.append("<span class=\"easyui-linkbutton\"");
		html.append("data-options=\"iconCls:'icon-select',plain:true\"");
		html.append("onclick=\"platform.selectCommCode('"+this.getPublicCodeList()+"'," +
				"'"+inputId+"','" + inputName + "',"+this.isMultiselect()+");\"></span>");
		return html.toString();

	}

}
