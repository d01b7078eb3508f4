/*
 * Renders a single-value date field as a text input followed by a clock image; clicking the image
 * fires the input's double-click handler. The component's parameter chooses the picker.
 * DATE_YYYY_MM_DD wires calendar(this) plus a checkValid on change, while DATE_YYYY_MM and
 * DATE_YYYY open WdatePicker with the formats yyyy-MM and yyyy. display takes its value from the
 * request alone, while show also reads a bean and marks the bound column. Both list conversions
 * are refused.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 类说明：日期类型封装
 */
public class DateComponent extends AbstractComponent {

	/**
	 * Static, so shared by every DateComponent instance.
	 */
	private static boolean singleValue = true;//值是否为单一值
	private static boolean formComponent = true;//是否为表单使用的组件
	@Override
	public boolean isFormComponent() {
		return formComponent;
	}

	@Override
	public boolean isSingleValue() {
		return singleValue;
	}

	@Override
	public String display(DynaformField field, HttpServletRequest request){
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		// defaultValue is passed as false only when the request carries FROM_SELF=true; any other
		// or missing value passes true.
		String strValue = this.getStrValue(field, request, !("true".equals(request.getParameter("FROM_SELF"))));
		
		buffer.append("<input type='text' id='").append(compId).append("' name='").append(compId).append("'");
		
		String strAlign = StringUtils.isEmpty(field.getAlign())?"":"text-align:"+field.getAlign()+";";
		// display runs the value through formatString before escaping, whereas show escapes the
		// raw value from getFormStrValue.
		buffer.append( " value='" + escapeAttribute(formatString(field,strValue))+ "' " );
		String width = "width: 90px;";//时间类型不需要setwidth
		// The three parameter checks are independent; any other parameter value leaves the input
		// with no change or double-click handler.
		if ("DATE_YYYY_MM_DD".equals(getParameter())) {
			buffer.append(" onchange=\"return checkValid(this, 'DATE')\" ondblclick='calendar(this)' ");
		}
		if ("DATE_YYYY_MM".equals(getParameter())) {
			buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+"',dateFmt:'yyyy-MM'});\" ");
		}
		if ("DATE_YYYY".equals(getParameter())) {
			buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+"',dateFmt:'yyyy'});\" ");
		}
		buffer.append( " style = '"+StringUtils.defaultString(field.getStyle())+strAlign+width+"' />");
		// The image finds the input by compId, so the id written above must match it exactly.
		buffer.append("&nbsp;<img src='"+request.getContextPath()+"/skins/default/images/ebcm/common/BUTTON_time.gif' onclick=\"JavaScript:document.getElementById('"+compId+"').ondblclick();\" />");
		return buffer.toString();
	}
	
	/**
	 * Both processForList overloads throw PlatformException, so callers must not treat this
	 * component as list-valued.
	 */
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request) {
		throw new PlatformException("不支持转换为列表!");
	}
	
	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> cls, HttpServletRequest request, boolean defaultValue) {
		throw new PlatformException("不支持转换为列表!");
	}

	@Override
	public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		String strValue = this.getFormStrValue(field, request, bean);
		
		// show adds a field attribute holding the bound column name, and later whatever
		// appendAttribute returns for the field.
		buffer.append("<input type='text' id='").append(compId).append("' name='").append(compId).append("' field='").append(field.getColumn().getColumn()).append("'");
		
		String strAlign = StringUtils.isEmpty(field.getAlign())?"":"text-align:"+field.getAlign()+";";
		buffer.append( " value='" + escapeAttribute(strValue) + "' " );
		String width = "width: 90px;";//时间类型不需要setwidth
		if ("DATE_YYYY_MM_DD".equals(getParameter())) {
			buffer.append(" onchange=\"return checkValid(this, 'DATE')\" ondblclick='calendar(this)' ");
		}
		if ("DATE_YYYY_MM".equals(getParameter())) {
			buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+"',dateFmt:'yyyy-MM'});\" ");
		}
		if ("DATE_YYYY".equals(getParameter())) {
			buffer.append(" ondblclick=\"WdatePicker({el:'"+compId+"',dateFmt:'yyyy'});\" ");
		}
		buffer.append( " style = '"+StringUtils.defaultString(field.getStyle())+strAlign+width+"' " + this.appendAttribute(field)
				+ "/>");
		
		buffer.append("&nbsp;<img src='"+request.getContextPath()+"/skins/default/images/ebcm/common/BUTTON_time.gif' onclick=\"JavaScript:document.getElementById('"+compId+"').ondblclick();\" />");
		return buffer.toString();
	}

	/**
	 * Attributes here are single-quoted and escapeHtml leaves apostrophes alone, so they are
	 * turned into &#39;. Null stays null.
	 */
	private static String escapeAttribute(String value) {
		String escaped = StringEscapeUtils.escapeHtml(value);
		return escaped == null ? null : escaped.replace("'", "&#39;");
	}
}
