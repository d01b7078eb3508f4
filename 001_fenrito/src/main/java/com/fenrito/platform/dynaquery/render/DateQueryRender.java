/*
 * Renders a java.sql.Timestamp cell value as an HTML span, for a query field or for a form field,
 * using the field's alignment and style for the span. A null value shows a non-breaking space. The
 * format pattern is chosen from the field's render parameter, then the inherited default, then the
 * fixed year-month-day pattern. DateUtils.stringFormat applies that pattern, and any other value
 * type raises a PlatformException.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class DateQueryRender extends AbstractQueryRender{

	/**
	 * Passes "Timestamp" to the AbstractQueryRender constructor.
	 */
	public DateQueryRender() {
		super("Timestamp");
	}

	@Override
	public String render(Object value, DynaQueryField field, DynaBean item) {
		StringBuilder buffer = new StringBuilder(1024).append("<span style='width:99%;text-align:");
		if(field.getAlign() != null){
			buffer.append(field.getAlign().toString());
		}
		buffer.append(";")
			  .append(field.getStyle())
			  .append(";")
			  .append(field.getStyle()).append("'>");
		if(value == null)return buffer.append("&nbsp;</span>").toString();
		// commons-lang isEmpty is true for null or ""; the field's parameter has priority over the
		// inherited default.
		String formater = StringUtils.isEmpty(field.getRenderParameter()) ? getDefaultRenderParameter() : field.getRenderParameter();
		// The final fallback, used only when both the field's parameter and the default are empty.
		formater = StringUtils.isEmpty(formater) ? "%1$tY-%1$tm-%1$td" : formater;
		// Only Timestamp passes this check, so a plain java.util.Date goes to the exception
		// branch; the cast to Date works because Timestamp extends it.
		if(value instanceof Timestamp){
			Date v = (Date)value;
			buffer.append(DateUtils.stringFormat(v, formater));
			return buffer.append("</span>").toString();
		}
		else{
			throw new PlatformException("不支持数据类型:" + value.getClass().getName());
		}
	}

	/**
	 * Form-field overload with the same null handling, pattern choice and type check as the
	 * query-field version.
	 */
	@Override
	public String render(Object value, DynaformField field, DynaBean item) {
		StringBuilder buffer = new StringBuilder(1024).append("<span style='width:99%;text-align:");
		if(field.getAlign() != null){
			buffer.append(field.getAlign().toString());
		}
		buffer.append(";")
			  .append(field.getStyle())
			  .append(";")
			  .append(field.getStyle()).append("'>");
		if(value == null)return buffer.append("&nbsp;</span>").toString();
		String formater = StringUtils.isEmpty(field.getRenderParameter()) ? getDefaultRenderParameter() : field.getRenderParameter();
		formater = StringUtils.isEmpty(formater) ? "%1$tY-%1$tm-%1$td" : formater;
		if(value instanceof Timestamp){
			Date v = (Date)value;
			buffer.append(DateUtils.stringFormat(v, formater));
			return buffer.append("</span>").toString();
		}
		else{
			throw new PlatformException("不支持数据类型:" + value.getClass().getName());
		}
	}

}
