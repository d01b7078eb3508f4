/*
 * Renders a BigDecimal cell value as an HTML span, for a query field or for a form field; the two
 * render overloads have the same body. The span's text-align comes from the field's alignment and
 * its inline style from the field's style. A null value shows "-". The number is formatted with
 * DecimalFormat using the field's render parameter, then the inherited default, and otherwise
 * BigDecimal.toString. Any value that is not a BigDecimal raises a PlatformException.
 */
package com.fenrito.platform.dynaquery.render;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DynaQueryField;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.beanutils.DynaBean;

/**
 * 类名称：BigDecimalQueryRender
 * 类描述：BigDecimal类型数据渲染器
 */
public class BigDecimalQueryRender extends AbstractQueryRender {

	/**
	 * Passes "BigDecimal" to the AbstractQueryRender constructor.
	 */
	public BigDecimalQueryRender() {
		super("BigDecimal");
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
		// The opening span is already written, so a null value still produces a complete element:
		// the span holding "-".
		if(value == null)return buffer.append("-</span>").toString();
		if(value instanceof BigDecimal){
			BigDecimal b = (BigDecimal)value;
			// The field's own render parameter wins; the inherited default applies only when the
			// field's parameter is empty.
			String formater = StringUtils.isEmpty(field.getRenderParameter()) ? getDefaultRenderParameter() : field.getRenderParameter();
			//没有指定格式
			if(StringUtils.isEmpty(formater)){
				buffer.append(b.toString());
			}
			else{
				// A new DecimalFormat per call; for example, the pattern "#,##0.00" turns 1234.5
				// into "1,234.50" in a locale that groups with commas and uses a dot for decimals.
				DecimalFormat df = new DecimalFormat(formater);
				buffer.append(df.format(b));
			}
			return buffer.append("</span>").toString();
		}
		else{
			// Values such as Double or Integer are not converted; they end up here.
			throw new PlatformException("不支持数据类型:" + value.getClass().getName());
		}
	}
	
	
	/**
	 * Standalone demonstration: with "#,###" the value 321123.4567 prints as 321,123, because the
	 * fraction is rounded away and a comma-grouping locale is assumed.
	 */
	public static void main(String[] args){
		  BigDecimal b = new BigDecimal("321123.4567");
		  DecimalFormat df = new DecimalFormat("#,###");
		  System.out.println(df.format(b));
	}

	/**
	 * Form-field overload; its steps and results match the query-field version above.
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
		if(value == null)return buffer.append("-</span>").toString();
		if(value instanceof BigDecimal){
			BigDecimal b = (BigDecimal)value;
			String formater = StringUtils.isEmpty(field.getRenderParameter()) ? getDefaultRenderParameter() : field.getRenderParameter();
			//没有指定格式
			if(StringUtils.isEmpty(formater)){
				buffer.append(b.toString());
			}
			else{
				DecimalFormat df = new DecimalFormat(formater);
				buffer.append(df.format(b));
			}
			return buffer.append("</span>").toString();
		}
		else{
			throw new PlatformException("不支持数据类型:" + value.getClass().getName());
		}
	}
}
