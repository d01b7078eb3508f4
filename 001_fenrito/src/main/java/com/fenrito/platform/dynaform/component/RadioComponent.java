/*
 * Renders a code list as a group of HTML radio buttons that share the field id as their name,
 * optionally led by an empty-valued "all" button. display takes the current value from the
 * inherited getStrValue, and show takes it from getFormStrValue with the record bean; show also
 * tags each code button with the field's column name. Both read the "all" flag from the field's
 * JSON parameter string, and both refuse list conversion by throwing PlatformException.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class RadioComponent extends AbstractComponent {

	/**
	 * Both flags are private and never reassigned, so they stay true and are only read by the two
	 * overrides below.
	 */
	private static boolean singleValue = true;
	private static boolean formComponent = true;

	@Override
	public boolean isFormComponent() {
		return RadioComponent.formComponent;
	}

	@Override
	public boolean isSingleValue() {
		return RadioComponent.singleValue;
	}

	@Override
	public String display(DynaformField field, HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder(512);
		String parameter = field.getParameter();
		List<CommonCode> list = this.getCodeList(parameter);
		String compId = field.getId();
		// The third argument is true unless the request carries FROM_SELF with the exact text
		// "true".
		String strValue = this.getStrValue(field, request, !"true".equals(request.getParameter("FROM_SELF")));
		int i = 0;
		boolean showAll = true;
		try {
			// Each &#39; entity is turned back into a quote before parsing. A null parameter,
			// non-JSON text or a missing "all" key throws and lands in the catch.
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			showAll = jObject.getBoolean("all");
		} catch (Exception e) {
			// no usable "all" flag: keep the "all" option shown
		}
		if (showAll) {
			// The "all" button always takes index 0, so a field id "sex" with two codes gives the
			// ids sex0, sex1 and sex2. With the flag off, the code buttons still start at sex1.
			buffer.append("<input type='radio' id='" + compId + i + "' name='"
					+ compId + "' value='' style='border:0px;vertical-align: middle;' ");
			if (StringUtils.isEmpty(strValue)) {
				buffer.append(" checked='checked'");
			}
			buffer.append(" />全部\r\n");
		}
		if (list != null && list.size() > 0) {
			for (CommonCode commonCode : list) {
				// ++i increments before use, so the first code gets suffix 1 whether or not the
				// "all" button was written.
				buffer.append("<input type='radio' id='").append(compId).append(++i + "' name='").append(compId).append("' ");
				String strAlign = (StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + "; ");
				buffer.append(" style='" + StringUtils.defaultString(field.getStyle()) + strAlign + " border:0px;vertical-align: middle;'");
				String value = commonCode.getValue();
				String lable = commonCode.getLable();
				buffer.append(" value='" + value + "'");
				// Matching is exact and case-sensitive, and an empty current value checks only the
				// "all" button.
				if (!StringUtils.isEmpty(strValue) && strValue.equals(value)) {
					buffer.append(" checked='checked'");
				}
				buffer.append(">").append(lable).append("\r\n");
			}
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
		int i = 0;
		boolean showAll = true;
		try {
			JSONObject jObject = JSONObject.fromObject(parameter.replaceAll("&#39;", "'"));
			showAll = jObject.getBoolean("all");
		} catch (Exception e) {
			// no usable "all" flag: keep the "all" option shown
		}
		if (showAll) {
			buffer.append("<input type='radio' id='" + compId + i + "' name='"
					+ compId + "' value='' style='border:0px;vertical-align: middle;' ");
			if (StringUtils.isEmpty(strValue)) {
				buffer.append(" checked='checked'");
			}
			buffer.append(" />全部\r\n");
		}
		if (list != null && list.size() > 0) {
			for (CommonCode commonCode : list) {
				// Unlike display, each code button carries a field attribute holding the column
				// name, so field.getColumn() must be non-null here; the "all" button gets no such
				// attribute.
				buffer.append("<input type='radio' id='").append(compId).append(++i + "' name='").append(compId).append("' ")
					.append("field='").append(field.getColumn().getColumn()).append("' ");
				String strAlign = (StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + "; ");
				buffer.append(" style='" + StringUtils.defaultString(field.getStyle()) + strAlign + " border:0px;vertical-align: middle;'");
				String value = commonCode.getValue();
				String lable = commonCode.getLable();
				buffer.append(" value='" + value + "'");
				if (!StringUtils.isEmpty(strValue) && strValue.equals(value)) {
					buffer.append(" checked='checked'");
				}
				buffer.append(">").append(lable).append("\r\n");
			}
		}
		return buffer.toString();
	}

}
