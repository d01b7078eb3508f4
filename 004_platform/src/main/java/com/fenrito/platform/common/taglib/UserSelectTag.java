/*
 * Renders a Bootstrap-style input group for picking a user: a text input bound to an Angular
 * model, plus a user-icon addon that calls a scope function when clicked. doStartTag replaces
 * empty attributes with defaults, writes the markup to the page output in one piece, and skips the
 * tag body.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UserSelectTag extends BodyTagSupport {

  private static final long serialVersionUID = 1L;
  private static final String DEFAULT_SELECT_METHOD = "selectUser";
  private static final String DEFAULT_SELECT_CLASS = "input-group";
  private static final String DEFAULT_MODEL_NAME = "USER";
  private static final String DEFAULT_INPUT_CLASS = "form-control";
  
  private String onSelect;
  
  private String selectClass;
  
  private String modelName;
  
  private String inputClass;
  
  @Override
  public int doStartTag() throws JspException {
    JspWriter out = pageContext.getOut();
    StringBuilder sb = new StringBuilder(1000);
    // Defaults are written back into the fields, so the getters return the resolved values after
    // this call.
    modelName = StringUtils.isEmpty(modelName) ? DEFAULT_MODEL_NAME : modelName;
    inputClass = StringUtils.isEmpty(inputClass) ? DEFAULT_INPUT_CLASS : inputClass;
    onSelect = StringUtils.isEmpty(onSelect) ? DEFAULT_SELECT_METHOD : onSelect;
    // With no selectClass, the wrapper gets the input-group class plus a 15px left padding; a
    // supplied class replaces both and adds no inline style.
    if (StringUtils.isEmpty(selectClass)) {
    	sb.append("<div class=\"input-group\" style=\"padding-left:15px;\">");
    }
    else {
    	sb.append("<div class=\"" + selectClass + "\">");
    }
    // With the default modelName, the input binds to the scope property USER.
    sb.append("<input id=\"userSelectName\" ng-model=\"" + modelName + "\" type=\"text\"  class=\"" + inputClass + "\"/>");
    // onSelect is a function name without parentheses; the default renders
    // ng-click="selectUser()".
    sb.append("<span class=\"input-group-addon\" ng-click=\"" + onSelect + "()\"><span class=\"glyphicon glyphicon-user\"></span></span>");
    sb.append("</div>");
    try {
      out.write(sb.toString());
    }
    catch (IOException e) {
      throw new JspException(e);
    }
    // 0 equals Tag.SKIP_BODY, so the tag's body is never evaluated.
    return 0;
  }

  public String getOnSelect() {
    return onSelect;
  }

  public void setOnSelect(String onSelect) {
    this.onSelect = onSelect;
  }

  public String getSelectClass() {
    return selectClass;
  }

  public void setSelectClass(String selectClass) {
    this.selectClass = selectClass;
  }

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public String getInputClass() {
    return inputClass;
  }

  public void setInputClass(String inputClass) {
    this.inputClass = inputClass;
  }

}
