/*
 * Renders a field as a hidden input so its value travels with the form without being shown.
 * display takes the value from the request and formats it with formatString. show takes it from
 * getFormStrValue with the bound bean and also writes the column name into a field attribute. The
 * component is single-valued, usable on forms, and refuses list conversion.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * 类说明：隐藏类型封装
 */
public class HiddenComponent extends AbstractComponent {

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
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		// defaultValue is false only when the request has FROM_SELF=true; any other or missing
		// value passes true.
		String strValue = this.getStrValue(field, request, !("true".equals(request.getParameter("FROM_SELF"))));
		// Only display formats the value; show writes what getFormStrValue returns, escaped but
		// unformatted.
		strValue = formatString(field, strValue);
		buffer.append("<input type='hidden' id='").append(compId).append("' name='").append(compId).append("' ");
		buffer.append( " value='" + escapeAttribute(strValue) + "' />" );
		return buffer.toString();
	}
	
	
	/**
	 * Both overloads throw PlatformException, so callers must not ask this component for a list.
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
		String strValue = this.getFormStrValue(field, request,bean);
		// The field attribute carries the bound column's name read through field.getColumn(), so
		// the field must have a column when show is called.
		buffer.append("<input type='hidden' id='").append(compId).append("' name='").append(compId).append("' field='").append(field.getColumn().getColumn()).append("' ");
		buffer.append( " value='" + escapeAttribute(strValue) + "' />" );
		return buffer.toString();
	}

	/**
	 * Attributes are single-quoted and escapeHtml leaves apostrophes, so they become &#39;; null
	 * stays null.
	 */
	private static String escapeAttribute(String value) {
		String escaped = StringEscapeUtils.escapeHtml(value);
		return escaped == null ? null : escaped.replace("'", "&#39;");
	}

	
}
