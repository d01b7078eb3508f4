/*
 * Renders a numeric form field as a label cell and an easyui numberbox input, and builds itself
 * from a database row. fetchElement fills the limits, precision, separator flag and unit. render
 * later turns these into the numberbox data-options string, so a value missing from the row leaves
 * its option out. The stored value is escaped with escapeAttribute before it goes into the value
 * attribute. renderDesign draws a read-only placeholder with the unit for the designer.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import org.apache.commons.beanutils.DynaBean;

public class NumberElement extends AbstractElement {

  /**
   * render does not read this field directly. It goes through getTextTypeByForm(formInfo), whose
   * result controls hidden and read-only output.
   */
  private TextType textType;

  /**
   * 是否必选
   */
  private boolean must;

  /**
   * 最大值
   */
  private Integer max;

  /**
   * 最小值
   */
  private Integer min;

  /**
   * 精度
   */
  private Integer precision;

  /**
   * 是否显示,分隔符
   */
  private boolean showSeparator;

  /**
   * 单位
   */
  private String unit;

  /**unit**/
  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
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

  public Integer getMax() {
    return max;
  }

  public void setMax(Integer max) {
    this.max = max;
  }

  public Integer getMin() {
    return min;
  }

  public void setMin(Integer min) {
    this.min = min;
  }

  public Integer getPrecision() {
    return precision;
  }

  public void setPrecision(Integer precision) {
    this.precision = precision;
  }

  public boolean isShowSeparator() {
    return showSeparator;
  }

  public void setShowSeparator(boolean showSeparator) {
    this.showSeparator = showSeparator;
  }

  @Override
  public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
    StringBuffer buffer = new StringBuffer();
    String display = "";  
    TextType textType = this.getTextTypeByForm(formInfo); 
    // HIDDEN hides the label cell and input cell alike through one inline style.
    if(textType == TextType.HIDDEN){
      display = " style='display:none;'";
    }
    buffer.append("<td class='datagrid-lable'" + display + ">");
    if (must) {
      buffer.append("<font style='color:red'>*</font>");
    }
    buffer.append(this.getName() + "：");
    buffer.append("</td>");
    buffer.append("<td class='datagrid-text'" + display + ">");
    String value = null;
    // value stays null when there is no data item or no column, which later leaves the value
    // attribute out.
    if (dataItem != null && this.getColumn() != null) {
      value = dataItem.getEntity().getString(this.getColumn().getName());
    }
    buffer.append("<input type='text' name='").append(this.getId());
    buffer.append("' class='easyui-numberbox' style='width:90px;text-align:right;' data-options=\"");
    // required is always written first, so each optional entry can start with a comma. For
    // example, must true, max 100, precision 2 and the separator flag give
    // required:true,max:100,precision:2,groupSeparator:','. min is skipped when null.
    buffer.append("required:").append(this.must);
    if (this.max != null) {
      buffer.append(",max:").append(this.max);
    }
    if (this.min != null) {
      buffer.append(",min:").append(this.min);
    }
    if (this.precision != null) {
      buffer.append(",precision:").append(this.precision);
    }
    if (this.showSeparator) {
      buffer.append(",groupSeparator:','");
    }
    buffer.append("\"");
    if (textType == TextType.READONLY) {
      buffer.append("readonly='readonly' ");
    }
    buffer.append(this.renderFieldAttribute(dataItem));
    // Only null is tested, so an empty stored string still produces value=''.
    if (value != null) {
      buffer.append(" value='").append(escapeAttribute(value)).append("'");
    }
    buffer.append(renderScript());
    buffer.append("/>&nbsp;");
    // The unit text follows the input after a non-breaking space; an empty or null unit adds
    // nothing.
    if (!StringUtils.isEmpty(unit)) {
      buffer.append(this.unit);
    }
    buffer.append("</td>");
    return buffer.toString();
  }

  @Override
  public IElement fetchElement(DynaBean bean) {
    NumberElement element = new NumberElement();
    element.setId(BeanUtils.getString(bean, "YSBH"));
    element.setName(BeanUtils.getString(bean, "YSMC"));
    element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
    element.setDescription(BeanUtils.getString(bean, "MS"));
    element.setTextType(TextType.valueOf(BeanUtils.getString(bean, "WBLX")));
    element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
    element.setMust(!"0".equals(BeanUtils.getString(bean, "SFBT")));
    // ZDZ and ZXZ are parsed from their text, so a decimal or non-numeric value throws
    // NumberFormatException. A null column leaves the limit unset.
    if(null != bean.get("ZDZ"))
      element.setMax(Integer.parseInt(bean.get("ZDZ").toString()));
    if(null != bean.get("ZXZ"))
      element.setMin(Integer.parseInt(bean.get("ZXZ").toString()));
    element.setPrecision(BeanUtils.getInteger(bean, "JD"));
    // Any SFXSFGF other than "0", including null, turns the separator on, the same rule SFBT
    // follows for must.
    element.setShowSeparator(!"0".equals(BeanUtils.getString(bean, "SFXSFGF")));
    element.setUnit(BeanUtils.getString(bean, "DW"));
    element.setScript(BeanUtils.getString(bean, "JSSJ"));
    element.setElementType(ElementType.NUMBER_ELEMENT);
    return element;
  }

  @Override
  public String renderDesign() {
    StringBuffer resultBuffer = new StringBuffer();
    resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
      .append("ysbh='" + getId() + "' yslx='" + getElementType() +"' zdxh='" + getColumnId() + "' must='" + isMust()+ "'>")
      .append("<span class='label' title='" + getName() + "' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>");
    // A missing unit becomes an empty string, so the font tag is still drawn but shows nothing.
    String unit = StringUtils.isNotEmpty(getUnit()) ? getUnit() : "";
    resultBuffer.append(this.getName() + "：</span>")
      .append("<span class='field'>"
        + "<input type='text' style='width:90px;' readonly>&nbsp;&nbsp;" 
        + "<font style='font-size:12px;font-family: Tahoma,宋体'>" +unit + "</font></span></span>");
    return resultBuffer.toString();
  }

  /**
   * Each character is looked at once and only the five HTML-special ones are replaced, so a<b&c
   * becomes a&lt;b&amp;c. A null text throws, but render only calls this when value is non-null.
   */
  private static String escapeAttribute(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
  
}
