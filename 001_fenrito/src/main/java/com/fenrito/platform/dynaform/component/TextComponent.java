/*
 * Renders a field as a single-line text input whose value is HTML-escaped and then has its
 * apostrophes replaced, so it fits inside the single-quoted value attribute. display formats the
 * value from getStrValue, while show writes the raw value from getFormStrValue and adds the column
 * name, extra attributes, a default width and a default alignment. For BigDecimal fields, both
 * methods add an onchange call to checkValid with 'FLOAT', and both refuse list conversion with
 * PlatformException.
 */
package com.fenrito.platform.dynaform.component;

import com.fenrito.platform.dynaform.entity.DynaformField;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class TextComponent extends AbstractComponent {

    private static boolean singleValue = true;
    private static boolean formComponent = true;

    @Override
    public boolean isFormComponent() {
        return TextComponent.formComponent;
    }

    @Override
    public boolean isSingleValue() {
        return TextComponent.singleValue;
    }

    @Override
    public String display(DynaformField field, HttpServletRequest request) {
        String chgStr = "";
        DataType dataType = field.getDataType();
        // Only BigDecimal fields get the onchange check; any other data type, or a null type,
        // leaves chgStr empty.
        if (dataType != null && DataType.BigDecimal == dataType) {
            chgStr = " onchange=\"return checkValid(this,'FLOAT')\" ";
        }
        StringBuilder buffer = new StringBuilder(512);
        String compId = field.getId();
        String strValue = this.getStrValue(field, request, !"true".equals(request.getParameter("FROM_SELF")));
        buffer.append("<input type='text' id='").append(compId).append("' name='").append(compId).append("'");
        String strAlign = (StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + ";");
        // formatString runs before escapeAttribute, so the formatted text is escaped as well.
        buffer.append(" value='" + escapeAttribute(this.formatString(field, strValue)) + "' ");
        buffer.append(" style = '" + StringUtils.defaultString(field.getStyle()) + strAlign + this.appendStyle(field) + "' " + chgStr + " />");
        return buffer.toString();
    }

    @Override
    public <T> List<T> processForList(DynaformField field, Class<T> clazz, HttpServletRequest request) {
        throw new PlatformException("不支持转换为列表!");
    }

    @Override
    public <T> List<T> processForList(DynaformField field, Class<T> clazz, HttpServletRequest request,
            boolean defaultValue) {
        throw new PlatformException("不支持转换为列表!");
    }

    @Override
    public String show(DynaformField field, HttpServletRequest request, DynaBean bean) {
        DataType dataType = field.getDataType();
        StringBuilder buffer = new StringBuilder(512);
        String compId = field.getId();
        String strValue = getFormStrValue(field, request, bean);
        buffer.append("<input type='text' id='").append(compId).append("' name='").append(compId).append("' ")
                .append("field='").append(field.getColumn().getColumn()).append("' ");
        String strAlign = StringUtils.isEmpty(field.getAlign()) ? "" : "text-align:" + field.getAlign() + ";";
        // When the style has no "width" in it, BigDecimal fields default to 90px and all other
        // fields to 100%.
        if (field.getStyle() == null || field.getStyle().indexOf("width") == -1) {
            if (dataType != null && DataType.BigDecimal == dataType) {
                strAlign += " width:90px; ";
            } else {
                strAlign += " width:100%; ";
            }
        }
        // Right alignment is appended after any field align, so a BigDecimal field with align
        // center still ends up right-aligned, because the later CSS declaration wins. A style that
        // already contains "text-align" prevents this.
        if ((field.getStyle() == null || field.getStyle().indexOf("text-align") == -1)
                && dataType != null && DataType.BigDecimal == dataType) {
            strAlign += " text-align:right; ";
        }
        buffer.append(" value='" + escapeAttribute(strValue) + "' ");
        buffer.append(" style = '" + StringUtils.defaultString(field.getStyle()) + strAlign + this.appendStyle(field) + "' ");
        if (dataType != null && DataType.BigDecimal == dataType) {
            buffer.append(" onchange=\"return checkValid(this,'FLOAT')\" ");
        }
        buffer.append(this.appendAttribute(field));
        buffer.append(" />");
        return buffer.toString();
    }

    /**
     * Commons-lang escapeHtml leaves apostrophes alone, so they are replaced with &#39;
     * afterwards; for example, "It's A&B" becomes It&#39;s A&amp;B. A null input is returned as
     * null.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
    }

}
