/*
 * Holds a table's title and its left and right remarks as plain mutable strings, all null until
 * set.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base;

public class CellConfigTableInfo {
  private String title;
  private String leftRemark;
  private String rightRemark;

  /**
   * Lowercase key names for the table and for each of its three text settings; they match the
   * fields except for TABLE, which has no field here.
   */
  public static final String TABLE = "table";
  public static final String TITLE = "title";
  public static final String LEFT_REMARK = "leftremark";
  public static final String RIGHT_REMARK = "rightremark";

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLeftRemark() {
    return leftRemark;
  }

  public void setLeftRemark(String leftRemark) {
    this.leftRemark = leftRemark;
  }

  public String getRightRemark() {
    return rightRemark;
  }

  public void setRightRemark(String rightRemark) {
    this.rightRemark = rightRemark;
  }

}
