/*
 * Renders an AngularJS ui-grid container from JSP attributes, optionally followed by a
 * uib-pagination bar and a total-count label. The setters only store attribute values. doStartTag
 * fills empty ones with defaults, builds the markup in one string, writes it to the page output
 * and skips the tag body. The markup refers to scope names that the page's Angular controller must
 * define.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TableTag extends BodyTagSupport {

  private static final long serialVersionUID = 1L;
  private static final String UI_GRID_DEFAULT = "gridOptions";
  private static final String CHANGED_METHOD_DEFAULT = "pageChanged";
  private static final String UI_GRID_CLASS = "grid";
  private static final String MAX_SIZE = "5";
  
  private String gridOptions;
  
  private String gridClass;
  
  /**
   * When false, only the grid div is written; setIsPageable(true) adds the pagination row below
   * it.
   */
  private boolean isPageable = false;
  
  /**
   * A scope function name without parentheses: the tag appends "()", so the default renders
   * ng-change="pageChanged()".
   */
  private String onloadChange;
  
  /**
   * Kept as a string and inserted verbatim into the pager's max-size attribute; defaults to "5".
   */
  private String maxSize;
  
  @Override
  public int doStartTag() throws JspException {
    JspWriter out = pageContext.getOut();
    // Defaults are written back into the fields, so after this call the getters return the
    // resolved values rather than the raw attributes.
    gridOptions = StringUtils.isEmpty(gridOptions) ? UI_GRID_DEFAULT : gridOptions;
    gridClass = StringUtils.isEmpty(gridClass) ? UI_GRID_CLASS : gridClass;
    onloadChange = StringUtils.isEmpty(onloadChange) ? CHANGED_METHOD_DEFAULT : onloadChange;
    maxSize = StringUtils.isEmpty(maxSize) ? MAX_SIZE : maxSize;
    StringBuilder sb = new StringBuilder(1000);
    sb.append("<div ui-grid=\"" + gridOptions + "\" ui-grid-edit ui-grid-cellNav ui-grid-selection ui-grid-pagination class=\"" + gridClass + "\"></div>");
    // The pager binds to scope names bigTotalItems, currentPage and itemsPerPage, which the page
    // must supply; the right-hand label also shows bigTotalItems.
    if (isPageable) {
    	sb.append("<div>");
    	sb.append("<div class=\"col-sm-10\" style=\"padding-left:0px;\">");
    	sb.append("<uib-pagination ng-change=\"" + onloadChange + "()");
    	sb.append("\" total-items=\"bigTotalItems\" ng-model=\"currentPage\" max-size=\"" + maxSize + "\" items-per-page=\"itemsPerPage\" \n");
    	sb.append("\t\tclass=\"pagination-sm\" style=\"margin-top:5px;\" boundary-links=\"true\" force-ellipses=\"true\">");
    	sb.append("</uib-pagination>");
    	sb.append("</div>");
    	sb.append("<div class=\"col-sm-2\" style=\"text-align:right;padding-right:0px;margin-top:5px;height:30px;line-height:"
    			+ "30px;color:rgb(119,119,119);\">共 {{ bigTotalItems }} 条</div>");
    	sb.append("</div>");
    }
    try {
      out.write(sb.toString());
    }
    catch (IOException e) {
      // Wraps the writer failure, since doStartTag may only throw JspException.
      throw new JspException(e);
    }
    // 0 equals Tag.SKIP_BODY, so any body between the tag's start and end is not evaluated.
    return 0;
  }

  public String getGridOptions() {
    return gridOptions;
  }

  public void setGridOptions(String gridOptions) {
    this.gridOptions = gridOptions;
  }

  public String getGridClass() {
    return gridClass;
  }

  public void setGridClass(String gridClass) {
    this.gridClass = gridClass;
  }

  public boolean getIsPageable() {
    return isPageable;
  }

  public void setIsPageable(boolean isPageable) {
    this.isPageable = isPageable;
  }

  public String getOnloadChange() {
    return onloadChange;
  }

  public void setOnloadChange(String onloadChange) {
    this.onloadChange = onloadChange;
  }

  public String getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(String maxSize) {
    this.maxSize = maxSize;
  }
  
}
