/*
 * Renders a field as an HTML textarea whose value is HTML-escaped and written as element content.
 * display formats the value from getStrValue first, while show writes the raw value from
 * getFormStrValue and adds the column name, extra attributes and a default width. List conversion
 * is refused with PlatformException.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;

public class TextAreaComponent extends AbstractComponent {

	private static boolean singleValue = true;
	private static boolean formComponent = true;

	@Override
	public boolean isFormComponent() {
		return TextAreaComponent.formComponent;
	}

	@Override
	public boolean isSingleValue() {
		return TextAreaComponent.singleValue;
	}

	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		// This uses the two-argument getStrValue, so the FROM_SELF request flag is not consulted
		// here.
		String strValue = this.getStrValue(field, request);
		buffer.append("<textarea id='").append(compId).append("' name='").append(compId).append("'");
		buffer.append(" style = '" + field.getStyle() + "'>");
		// Formatting runs before escaping, so anything formatString produces is escaped as well;
		// for example, "a<b" is written as a&lt;b.
		buffer.append(StringEscapeUtils.escapeHtml(this.formatString(field, strValue))).append("</textarea>");
		return buffer.toString();
	}

	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> clazz, HttpServletRequest request) {
		throw new PlatformException("不支持转换为列表!");
	}

	@Override
	public <T> List<T> processForList(DynaformField field, Class<T> clazz, HttpServletRequest request, boolean defaultValue) {
		throw new PlatformException("不支持转换为列表!");
	}

	@Override
	public String show(DynaformField field,HttpServletRequest request, DynaBean bean) {
		StringBuilder buffer = new StringBuilder(512);
		String compId = field.getId();
		String strValue = getFormStrValue(field, request, bean);
		buffer.append("<textarea id='").append(compId).append("' name='").append(compId).append("' ")
			.append("field='").append(field.getColumn().getColumn()).append("'");
		buffer.append(this.appendAttribute(field));
		buffer.append(" style = '" + (field.getStyle() == null ? "" : field.getStyle()));
		// The default width:100% is added only when the style text has no "width" anywhere in it.
		if (field.getStyle() == null || field.getStyle().indexOf("width") == -1) {
			buffer.append(" width:100%; ");
		}
		buffer.append("'>");
		// Unlike display, the value is not passed through formatString before escaping.
		buffer.append(StringEscapeUtils.escapeHtml(strValue)).append("</textarea>");
		return buffer.toString();
	}

}
