/*
 * Renders a form field as a bare hidden input bound to a column, with no label cell, and builds
 * itself from a database row. fetchElement reads only the id, column, name and default value, and
 * getTextType always returns null. renderDesign shows an icon and the name in the form designer.
 * render escapes the stored value before placing it in the value attribute.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.dynaform.form.FormDataItem;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

import org.apache.commons.beanutils.DynaBean;

public class HiddenElement extends AbstractElement {

  @Override
  public IElement fetchElement(DynaBean bean) {
    HiddenElement element = new HiddenElement();
    element.setId(BeanUtils.getString(bean, "YSBH"));
    element.setColumnId(BeanUtils.getString(bean, "ZDXH"));
    element.setName(BeanUtils.getString(bean, "YSMC"));
    element.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
    element.setElementType(ElementType.HIDDEN_ELEMENT);
    return element;
  }

  @Override
  public String render(FormDataItem dataItem, boolean view, WorkflowFormInfo formInfo) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<input type='hidden'");
    // Only a name is written, not an id, so scripts and form submission reach this field by its
    // name.
    buffer.append(" name='").append(this.getId()).append("'");
    buffer.append(this.renderFieldAttribute(dataItem));
    if (dataItem != null && this.getColumn() != null) {
      // The emptiness test reads the value as a string, but the text written is String.valueOf of
      // the raw object. An empty or missing value leaves the value attribute out.
      if (!StringUtils.isEmpty(dataItem.getEntity().getString(this.getColumn().getName()))) {
        buffer.append(" value='");
        buffer.append(escapeAttribute(String.valueOf(dataItem.getEntity().get(this.getColumn().getName()))));
        buffer.append("'");
      }
    }
    buffer.append("/>\r\n");
    return buffer.toString();
  }


  @Override
  public String renderDesign() {
    StringBuffer resultBuffer = new StringBuffer();
    String ctx = ActionHelperAuditor.getInstance().getRequest().getContextPath();
    // The ysbh, yslx and zdxh attributes carry the id, element type and column id; unlike the
    // visible kinds, no must attribute is written.
    resultBuffer.append("<span style='float: left; width: 100%;' class='assigned' ")
      .append("ysbh='" + getId() + "' yslx='" + getElementType() + "' zdxh='" + getColumnId() + "' >")
      .append("<span title='" + getName() + "' class='hidden_label' style='overflow: hidden;white-space: nowrap;text-overflow: ellipsis;'>")
      .append("<img src='" + ctx + "/pages/platform/dynaform/style/images/hidden.png' style='position:relative;top:3px;'>")
      .append(this.getName() + "</span></span>");
    return resultBuffer.toString();
  }

  @Override
  public TextType getTextType() {
    return null;
  }

  /**
   * Each character is handled once, so nothing is escaped twice: O'Neil & Co becomes O&#39;Neil
   * &amp; Co. A null text throws, but the caller passes String.valueOf, which never returns null.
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
