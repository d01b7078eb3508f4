/*
 * Renders a code list as HTML checkboxes, one per CommonCode, and ticks those whose value is among
 * the field's current values. Both render methods get their options from getCodeList on the field
 * parameter. display reads current values from the request through getListValue, while show reads
 * them from the request or a DynaBean through getFormListValue.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.DynaformField;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 复选组件.
 */
public class CheckboxComponent extends AbstractComponent {

	/**
	 * Hides the base class's static field; the isSingleValue override below is what makes it take
	 * effect.
	 */
	private static boolean singleValue = false;
	
	private static boolean formComponent = true;
	
	
	
	@Override
	public boolean isFormComponent() {
		return formComponent;
	}



	@Override
	public boolean isSingleValue() {
		return singleValue;
	}



	/**
	 * 显示.
	 * @param field 字段数据.
	 * @param request 请求对象.
	 * @return 返回显示字符串.
	 * @see com.fenrito.platform.dynaform.component.IDynaformComponent#display(com.fenrito.platform.dynaform.entity.DynaformField, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		// Current values use init_ or default fallbacks unless the request parameter FROM_SELF is
		// exactly "true".
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		// 1.1 页面传值处理(支持单值/多值回显)
		List<String> listValue = getListValue(field, request,!"true".equals(request.getParameter("FROM_SELF")));
		//每个checkbox的id为compId+序号，避免id重复
		int i=0;
		if (list != null && list.size() > 0) {
			// 设置checkbox样式，换行
			for (CommonCode code : list) {
				// Ids are the field id plus a 1-based counter, such as sex1 and sex2. All boxes
				// share one name, so a submit sends every ticked value under it, as getArrayValue
				// expects.
				buffer.append("<input type='checkbox' id='").append(compId).append(++i+"'"+" name='").append(compId).append("'");
				String strAlign = StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:"+field.getAlign()+";" ;
				buffer.append(" style='"+StringUtils.defaultString(field.getStyle())+strAlign+" border:0px;vertical-align: middle;'");
				String value = code.getValue();
				String lable = code.getLable();
				buffer.append(" value='"+value+"'");
				// Matching is exact string equality, so a stored "1" does not tick an option whose
				// value is "01".
				if (listValue != null && listValue.contains(value) ) {
					buffer.append(" checked='checked'");
				}
				buffer.append(">"+lable).append("\r\n");
			}
		}
		return buffer.toString();
	}
	
	@Override
	public String show(DynaformField field, HttpServletRequest request,
			DynaBean bean) {
		// Current values come from request parameters, or else from the bean property split on the
		// configured separator.
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		
		// 1.1 页面传值处理(支持单值/多值回显)
		List<String> listValue = getFormListValue(field, request, bean);
		//每个checkbox的id为compId+序号，避免id重复
		int i=0;
		if (list != null && list.size() > 0) {
			// 设置checkbox样式，换行
			for (CommonCode code : list) {
				// Adds a field attribute holding the column name, so field.getColumn() must be set
				// for show.
				buffer.append("<input type='checkbox' id='").append(compId).append(++i+"'"+" name='").append(compId)
					.append("' field='").append(field.getColumn().getColumn()).append("' ");
				String strAlign = StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:"+field.getAlign()+";" ;
				buffer.append(" style='"+StringUtils.defaultString(field.getStyle())+strAlign+" border:0px;vertical-align: middle;'");
				String value = code.getValue();
				String lable = code.getLable();
				buffer.append(" value='"+value+"'");
				if (listValue != null && listValue.contains(value) ) {
					buffer.append(" checked='checked'");
				}
				buffer.append(">"+lable).append("\r\n");
			}
		}
		return buffer.toString();
	}


}
