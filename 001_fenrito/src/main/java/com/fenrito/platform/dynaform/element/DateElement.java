/*
 * Renders a date field of a dynamic form as two table cells: a label and a text input driven by
 * the WdatePicker script. It can also build itself from a database row. fetchElement copies the
 * row's columns into a new instance. render formats any stored value with the pattern in format
 * and passes that same pattern to the picker as dateFmt, so typed-in and picked values share one
 * layout. renderDesign draws a read-only placeholder for the form designer, and renderPrint
 * returns the formatted value keyed for printing.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class DateElement extends AbstractElement {

  /**
   * 日期格式
   */
  private String format;
  
  /**
   * render does not read this field directly. It asks getTextTypeByForm(formInfo) and keeps the
   * answer in a local variable of the same name, which decides hidden and read-only output.
   */
  private TextType textType;

  /**
   * 是否必填
   */
  private boolean must;
  
  private String onSelect;
  
  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public TextType getTextType() {
    return textType;
  }

  public void setTextType(TextType textType) {
    this.textType = textType;
  }

  public boolean isMust() {
    return must;
  }

  public void setMust(boolean must) {
    this.must = must;
  }

  public String getOnSelect() {
    return onSelect;
  }

  public void setOnSelect(String onSelect) {
    this.onSelect = onSelect;
  }

  @Override
  public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
    StringBuffer buffer = new StringBuffer();
    // The context path prefixes the arrow image URL so the image resolves under the path the
    // application is deployed at. This needs a current request from ActionHelperAuditor.
    String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
    String display = "";  
    TextType textType = this.getTextTypeByForm(formInfo);
    // HIDDEN hides the label cell and the input cell alike through one inline style. The input
    // itself stays in the form, so it is still submitted.
    if(textType == TextType.HIDDEN){
      display = " style='display:none;'";
    }
    buffer.append("<td class='datagrid-lable'" + display + ">");
    if(must){
      buffer.append("<font style='color:red'>*</font>");
    }
    buffer.append(this.getName() + "：");
    buffer.append("</td>\r\n");
    buffer.append("<td class='datagrid-text' " + display + ">");
    buffer.append("<input type='text' name='").append(this.getId());
    buffer.append("' id='").append(this.getId());
    buffer.append("' ");
    buffer.append(this.renderFieldAttribute(dataItem));
    // Required fields get the easyui validatebox class and the required attribute for the
    // browser-side check. The red asterisk in the label marks the same rule.
    if (this.must) {
      buffer.append("class='easyui-validatebox'  required='required' ");
    }
    if (textType == TextType.READONLY) {
      buffer.append("readonly='readonly' ");
    }
    buffer.append(renderScript());
    // A value attribute is written only when a data item and a bound column both exist and the
    // stored text is non-empty; otherwise the input starts blank. A Date is formatted directly.
    // Anything else is first parsed from its toString text, then formatted with the same pattern.
    if (dataItem != null && this.getColumn() != null) {
      if (!StringUtils.isEmpty(dataItem.getEntity().getString(this.getColumn().getName()))) {
        buffer.append(" value='");
        Object obj = dataItem.getEntity().get(this.getColumn().getName());
        String date = "";
        if (obj instanceof Date) {
          date = DateUtils.simpleDateFormat((Date)obj, this.format);
        } else {
          date = DateUtils.simpleDateFormat(DateUtils.parseDate(obj.toString()), this.format);
        }
        buffer.append(date);
        buffer.append("'");
      }
    }
    String style = " style='width:90px;' ";
    // Only the two patterns that include a time get the wider 135px box. Every other pattern,
    // including a null format, keeps 90px because equals on a null argument is false.
    if ("yyyy-MM-dd HH:mm:ss".equals(this.format) || "yyyy-MM-dd HH:mm".equals(this.format)) {
      style = " style='width:135px;' ";
    }
    buffer.append(style);
    // Because onkeydown returns false, typing is blocked and the value can only come from the
    // picker. The picker opens on double-click, with this element's id as its target and format as
    // its pattern.
    buffer.append("onkeydown='return false;' ondblclick=\"WdatePicker({el:'" + getId() + "',dateFmt:'");
    buffer.append(this.format);
    buffer.append("'});\"/> ");
    buffer.append("<img src='" + ctx + "/easyui/jquery-easyui-1.3.2/themes/black/images/datebox_arrow.png' hiddenInView='true'\t");
    // Clicking the arrow image calls the input's own ondblclick handler, so it opens the same
    // picker without repeating the script.
    buffer.append("onclick=\"JavaScript:document.getElementById('");
    buffer.append(this.getId()).append("').ondblclick();\" style='position:relative;top:3px;'/> ");
    buffer.append("</td>");
    return buffer.toString();
  }

  @Override
  public IElement fetchElement(DynaBean bean) {
    DateElement element = new DateElement();
    element.setId(BeanUtils.getString(bean, "YSBH"));
    element.setName(BeanUtils.getString(bean, "YSMC"));
    element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
    // WBLX must match a TextType constant name exactly. Any other string makes valueOf throw
    // IllegalArgumentException, and a null throws NullPointerException, so one bad row stops the
    // element from loading.
    element.setTextType(TextType.valueOf(BeanUtils.getString(bean, "WBLX")));
    element.setDescription(BeanUtils.getString(bean, "MS"));
    element.setFormat(BeanUtils.getString(bean, "GS"));
    element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
    //只要不为“0”的值，都是必填项
    element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
    element.setScript(BeanUtils.getString(bean, "JSSJ"));
    element.setElementType(ElementType.DATE_ELEMENT);
    return element;
  }

  @Override
  public String renderDesign() {
    StringBuffer resultBuffer = new StringBuffer();
    String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
    // The ysbh, yslx, zdxh and must attributes carry the id, element type, column id and required
    // flag on the placeholder span alongside the drawn label.
    resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
      .append("ysbh='" + getId() + "' yslx='" + getElementType() + "' zdxh='" + getColumnId() + "' must='" + isMust()+ "'>")
      .append("<span class='label' title='" + getName() + "' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
    resultBuffer.append(this.getName() + "：</span>")
      .append("<span class='field'> ")
      .append("<input type='text' style='width:80%' readonly> ")
      .append("<img src='" + ctx + "/easyui/jquery-easyui-1.3.2/themes/black/images/datebox_arrow.png' ")
      .append("style='position:relative;top:3px;'> ")
      .append("</img></span></span> ");
    return resultBuffer.toString();
  }
  
  /**
   * 渲染打印内容
   * @param dataItem 数据项
   * @return
   */
  @Override
  public Map<String, String> renderPrint(FormDataItem dataItem) {
    // The key is "TEXT_" plus the column name. An entry is added only when the column name is
    // non-empty and the value is non-null. A Date is used directly; anything else is parsed from its
    // text first. Otherwise the map is empty.
    Map<String, String> map = new HashMap<String, String>();
    if((!StringUtils.isEmpty(this.getColumnName())) && (dataItem != null) && (dataItem.getEntity().get(this.getColumnName()) != null)) {
      Object obj = dataItem.getEntity().get(this.getColumnName());
      Date date = (obj instanceof Date) ? (Date) obj : DateUtils.parseDate(obj.toString());
      map.put("TEXT_" + this.getColumnName(), DateUtils.simpleDateFormat(date,this.format));
    }
    return map;
  }
}
