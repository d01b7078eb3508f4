/*
 * A checkbox group whose options come from a code list. The list is taken from a cache by subject,
 * from SQL, or from the element's own children, chosen by dataSource. render writes one box per
 * code and checks those whose saved value appears in the stored separator-joined string. When the
 * code is the saved value, render also emits JavaScript that copies the checked codes into a
 * second field. fetchFormDataItem joins the posted values with the same separator, and renderPrint
 * marks the checked positions of the code list with numbered keys. The rows read by fetchElement
 * set every property, with "," as the default separator.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.dynaform.form.FormFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

public class CheckboxElement extends AbstractElement {

    /** 是否必填 */
    private boolean must;

    /** 排版个数 */
    private Integer rowNumber;

    /** 数据来源 */
    private String dataSource;

    /** jndi */
    private String jndi;

    /** 代码集编号 */
    private String subject;

    /** sql语句 */
    private String sql;

    /** 格式 */
    private String format;

    /** 保存为 */
    private String saveAs;

    /** 代码保存字段 */
    private String codeSaveColumn;

    /** 值分割符 */
    private String separator;

    /** 子类集合 */
    private List<ElementChild> childsList;

    @Override
    public boolean isMust() {
        return must;
    }

    @Override
    public void setMust(boolean must) {
        this.must = must;
    }

    public Integer getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(Integer rowNumber) {
        this.rowNumber = rowNumber;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getJndi() {
        return jndi;
    }

    @Override
    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSaveAs() {
        return saveAs;
    }

    public void setSaveAs(String saveAs) {
        this.saveAs = saveAs;
    }

    public String getCodeSaveColumn() {
        return codeSaveColumn;
    }

    public void setCodeSaveColumn(String codeSaveColumn) {
        this.codeSaveColumn = codeSaveColumn;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public List<ElementChild> getChildsList() {
        return childsList;
    }

    @Override
    public void setChildsList(List<ElementChild> childsList) {
        this.childsList = childsList;
    }

    @Override
    public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<td class='datagrid-lable'>");
        if (must) {
            buffer.append("<font style='color:red'>*</font>");
        }
        buffer.append(getName() + "：");
        buffer.append("</td>");

        // 值
        buffer.append("<td class='datagrid-text'>");
        String value = null;
        if (dataItem != null && getColumn() != null) {
            value = dataItem.getEntity().getString(getColumn().getName());
        }

        List<CommonCode> codeList = null;
        // A dataSource other than cache, sql or assign leaves codeList null, so no boxes are
        // drawn.
        if ("cache".equals(dataSource)) {
            codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
        } else if ("sql".equals(dataSource)) {
            codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
        } else if ("assign".equals(dataSource)) {// 指定
            codeList = FormFactory.getInstance().getCodesByAssign(childsList);
        }
        int i = 0;
        if (codeList != null && codeList.size() > 0) {
            for (CommonCode code : codeList) {
                String saveValue = code.getValue();
                // Every box shares the element id as its name, so all checked boxes post as one
                // multi-valued parameter.
                buffer.append("<label><input type='checkbox' name='").append(getId()).append("'");
                // With saveAs "DMNR", the label becomes the box value and the code moves into
                // saveid, where the generated script reads it.
                if ("DMNR".equals(saveAs)) {
                    buffer.append(" saveid='").append(escapeHtml(saveValue)).append("' ");
                    saveValue = code.getLable();
                }
                buffer.append(" value='").append(escapeHtml(saveValue)).append("'");
                buffer.append(renderFieldAttribute(dataItem));
                // Wrapping both sides in the separator matches whole entries. For example, value
                // "01,03" with separator "," gives ",01,03,", which contains ",03,", so the "03" box
                // is checked.
                if (!StringUtils.isEmpty(value) && (separator + value + separator).contains(separator + saveValue + separator)) {
                    buffer.append(" checked='checked'");
                }
                buffer.append(renderScript());
                buffer.append("/>");
                // format decides the caption. "DMNR_DM" with code 01 and label "Red" gives
                // "Red-01". Any format not listed here leaves the box without a caption.
                if ("DMNR".equals(format)) {
                    buffer.append(escapeHtml(code.getLable()));
                } else if ("DM_DMNR".equals(format)) {
                    buffer.append(escapeHtml(code.getValue())).append("-").append(escapeHtml(code.getLable()));
                } else if ("DMNR_DM".equals(format)) {
                    buffer.append(escapeHtml(code.getLable())).append("-").append(escapeHtml(code.getValue()));
                }
                i++;
                buffer.append("</label>");
                // With rowNumber 3, breaks follow the 3rd, 6th and so on boxes, and the other
                // boxes are followed by three spaces.
                if (rowNumber != 0 && i % rowNumber == 0) {// 多行显示
                    buffer.append("<br/>");
                } else {
                    buffer.append("&nbsp;&nbsp;&nbsp;");
                }
            }// end for.
        }// end if.
        // The generated setValue() joins the saveid of each checked box, each followed by the
        // separator, and then cuts at the last separator. Checked 01 and 03 with "," give "01,03,"
        // and then "01,03". The result is written into alias.codeSaveColumn once at page load and
        // again on every click.
        if ("DMNR".equals(getSaveAs()) && StringUtils.isNotEmpty(getCodeSaveColumn())) {
            StringBuffer setValueBuffer = new StringBuffer();
            setValueBuffer.append("dynaform.setValue(")
                .append("dynaform.getField('");
            if (dataItem != null && dataItem.getForm().getFormInfo() != null
                && StringUtils.isNotEmpty(dataItem.getForm().getFormInfo().getAlias())) {
                setValueBuffer.append(dataItem.getForm().getFormInfo().getAlias()).append(".");
            }
            setValueBuffer.append(getCodeSaveColumn()).append("')")
                .append(",setValue())").append("; ");

            buffer.append("<script type='text/javascript'>");
            buffer.append("function setValue(){var setValue = '',checkeds = $('input[name=" + getId() + "]:checked');").append("checkeds.each(function(index,value){")
                .append("setValue += $(value).attr('saveid') + '")
                .append(getSeparator()).append("';");
            buffer.append("});").append("setValue=setValue.substring(0,setValue.lastIndexOf('" + getSeparator() + "')); ")
                .append("return setValue;}");
            buffer.append("$(function(){").append(setValueBuffer)
                .append("$('input[name=" + getId() + "]')")
                .append(".bind('click',function(){")
                .append(setValueBuffer).append("});")
                .append("});");
            buffer.append("</script>");
        }// end if.
        buffer.append("</td>");
        return buffer.toString();
    }

    /**
     * Replaces the five characters &, <, >, " and ' with entities so that codes and labels cannot
     * break the quoted attributes. null is returned unchanged.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public IElement fetchElement(DynaBean bean) {
        CheckboxElement element = new CheckboxElement();
        element.setId(BeanUtils.getString(bean, "YSBH"));
        element.setName(BeanUtils.getString(bean, "YSMC"));
        element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
        element.setDescription(BeanUtils.getString(bean, "MS"));
        element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
        element.setRowNumber(BeanUtils.getInteger(bean, "PFGS"));
        element.setDataSource(BeanUtils.getString(bean, "SJLY"));
        element.setJndi(BeanUtils.getString(bean, "JNDI"));
        element.setSubject(BeanUtils.getString(bean, "DMJBH"));
        element.setSql(BeanUtils.getString(bean, "SQLYJ"));
        element.setSaveAs(BeanUtils.getString(bean, "BCW"));
        element.setCodeSaveColumn(BeanUtils.getString(bean, "DMBCZD"));
        element.setFormat(BeanUtils.getString(bean, "GS"));
        element.setSeparator(BeanUtils.getString(bean, "CZFGF"));
        element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
        element.setScript(BeanUtils.getString(bean, "JSSJ"));
        // An empty CZFGF falls back to ",", so render, fetchFormDataItem and renderPrint all split
        // and join the same way.
        if (StringUtils.isEmpty(element.getSeparator())) {
            element.setSeparator(",");
        }
        element.setElementType(ElementType.CHECKBOX_ELEMENT);

        return element;
    }

    @Override
    public String renderDesign() {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ").append("ysbh='" + getId() + "' yslx='" + getElementType() + "' zdxh='" + getColumnId() + "' must='" + isMust() + "'>")
            .append("<span class='label' title='" + getName() + "' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
        resultBuffer.append(getName() + "：</span>").append("<span class='field'><input type='checkbox' /></span></span>");
        return resultBuffer.toString();
    }

    @Override
    public void fetchFormDataItem(HttpServletRequest request, FormDataItem item) {
        String[] values = request.getParameterValues(this.getId());
        String value = "";
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                value += values[i];
                if (i != values.length - 1) {
                    value += this.separator;
                }
            }
        }
        if (this.getColumn() != null) {
            String name = this.getColumn().getName();
            item.getEntity().put(name, value);
        }
    }

    @Override
    public TextType getTextType() {
        return null;
    }

    @Override
    public String processInitValue(HttpServletRequest request) {
        // The base method never returns null, so "" is a safe start for the concatenation below.
        String defaultValue = super.processInitValue(request);
        if (!StringUtils.isEmpty(defaultValue)) {
            return defaultValue;
        }
        // Without an explicit default, the children flagged as default are joined with the
        // separator. Children with values A and B give "A,B".
        if (childsList != null && childsList.size() > 0) {
            for (ElementChild child : childsList) {
                if (child.isDefaultValue()) {
                    if (!StringUtils.isEmpty(defaultValue)) {
                        defaultValue += separator;
                    }
                    defaultValue += child.getElementValue();
                }// end if.
            }// end for
        }// end if.
        return defaultValue;
    }

    @Override
    public Map<String, String> renderPrint(FormDataItem dataItem) {
        List<CommonCode> codeList = null;
        if ("cache".equals(dataSource)) {
            codeList = FormFactory.getInstance().getCodesByCache(jndi, subject);
        } else if ("sql".equals(dataSource)) {
            codeList = FormFactory.getInstance().getCodesBySql(jndi, sql);
        } else if ("assign".equals(dataSource)) {// 指定
            codeList = FormFactory.getInstance().getCodesByAssign(childsList);
        }
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(getColumnName()) && dataItem != null
            && dataItem.getEntity().get(getColumnName()) != null && codeList != null) {
            String value = dataItem.getEntity().getString(getColumnName());
            int i = 0;
            for (CommonCode code : codeList) {
                // i is the code's 1-based position in the list. Value "01,03" against codes 01,
                // 02, 03 sets CHECKBOX_col_1 and CHECKBOX_col_3 to "1", and unchecked positions
                // get no key.
                i += 1;
                String saveValue = code.getValue();
                if ("DMNR".equals(saveAs)) {
                    saveValue = code.getLable();
                }
                if (!StringUtils.isEmpty(value) && (separator + value + separator).contains(separator + saveValue + separator)) {
                    map.put("CHECKBOX_" + getColumnName() + "_" + i, "1");
                }
            }
        }
        return map;
    }
}
