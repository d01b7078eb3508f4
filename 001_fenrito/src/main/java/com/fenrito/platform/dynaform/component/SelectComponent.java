/*
 * Renders a code list as an HTML select element and picks the current value by emitting a script
 * after the closing tag, rather than marking an option as selected. display reads the value with
 * getStrValue, and show reads it with getFormStrValue and the record bean. show also adds a field
 * attribute from the column name, a default width and inherited extra attributes. The JSON "all"
 * flag in the field parameter decides whether an empty first option is offered, and list
 * conversion is refused with PlatformException.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SelectComponent extends AbstractComponent {

	private static boolean singleValue = true;
	private static boolean formComponent = true;

	@Override
	public boolean isFormComponent() {
		return SelectComponent.formComponent;
	}

	@Override
	public boolean isSingleValue() {
		return SelectComponent.singleValue;
	}

	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		// The third argument is false only when the request parameter FROM_SELF equals "true".
		String strValue = this.getStrValue(field, request, !"true".equals(request.getParameter("FROM_SELF")));
		buffer.append("<select id='").append(compId).append("' name='").append(compId).append("'");
		if (!StringUtils.isEmpty(strValue)) {
			// The value ends up inside a single-quoted JavaScript literal in the script below, so
			// quotes and backslashes are escaped first; for example, O'Brien becomes O\'Brien.
			strValue = StringEscapeUtils.escapeJavaScript(strValue);
		}
		String strAlign = (StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + ";");
		buffer.append(" style='" + StringUtils.defaultString(field.getStyle()) + strAlign + this.appendStyle(field) + "'>\r\n");
		boolean showAll = true;
		try {
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			showAll = jObject.getBoolean("all");
		} catch (Exception e) {
			// no usable "all" flag: keep the empty option shown
		}
		if (showAll) {
			// This option is written before any code option and has an empty value, so it is the
			// first entry in the list.
			buffer.append("<option value=''>--请选择--</option>");
		}
		if (list != null && list.size() > 0) {
			for (CommonCode commonCode : list) {
				buffer.append("<option value='" + commonCode.getValue() + "'>" + commonCode.getLable() + "</option>\r\n");
			}
		}
		buffer.append("</select>\r\n");
		// The script must come after </select>, because getElementById finds the element only once
		// it has been parsed. An empty value writes no script at all.
		if (!StringUtils.isEmpty(strValue)) {
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("document.getElementById('" + compId + "').value='" + strValue + "';\r\n");
			buffer.append("</script>\r\n");
		}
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
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		String strValue = getFormStrValue(field, request, bean);
		if (!StringUtils.isEmpty(strValue)) {
			strValue = StringEscapeUtils.escapeJavaScript(strValue);
		}
		buffer.append("<select id='").append(compId).append("' name='").append(compId).append("' ")
			.append("field='").append(field.getColumn().getColumn()).append("'");
		String strAlign = (StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + ";");
		// The check is a plain substring search, so any style containing "width" (including
		// "min-width") stops the default width:100% from being added.
		if (field.getStyle() == null || field.getStyle().indexOf("width") == -1) {
			strAlign += " width:100%; ";
		}
		buffer.append(" style='" + StringUtils.defaultString(field.getStyle()) + strAlign + this.appendStyle(field) + "' ");
		// Inherited extra attributes go inside the opening tag, before the > that is appended
		// next.
		buffer.append(this.appendAttribute(field));
		buffer.append(" >");
		boolean showAll = true;
		try {
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			showAll = jObject.getBoolean("all");
		} catch (Exception e) {
			// no usable "all" flag: keep the empty option shown
		}
		if (showAll) {
			buffer.append("<option value=''>--请选择--</option>");
		}
		if (list != null && list.size() > 0) {
			for (CommonCode commonCode : list) {
				buffer.append("<option value='" + commonCode.getValue() + "'>" + commonCode.getLable() + "</option>\r\n");
			}
		}
		buffer.append("</select>\r\n");
		if (!StringUtils.isEmpty(strValue)) {
			buffer.append("<script type='text/javascript'>\r\n");
			buffer.append("document.getElementById('" + compId + "').value='" + strValue + "';\r\n");
			buffer.append("</script>\r\n");
		}
		return buffer.toString();
	}

}
