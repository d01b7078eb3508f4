/*
 * Lists the three ways a cell can expand, each tied to a one-letter code, and turns a code string
 * back into a constant, falling back to VERTICAL.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base;

import com.fenrito.platform.wordreport.common.utils.StringUtils;

/**
 * 表格扩展类型
 */
public enum ExpandType {

  /**
   * 横向扩展
   */
  HORIZONTAL("h"),
  /**
   * 纵向扩展
   */
  VERTICAL("v"),
  /**
   * 不扩展
   */
  FIXED("f");

  private String value;

  private ExpandType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Trims, then compares codes case-sensitively. For example " h " gives HORIZONTAL, while "H",
   * "x", blank or null all give VERTICAL.
   */
  public static ExpandType getExpandType(String value) {
    if (StringUtils.isEmpty(value)) {
      return ExpandType.VERTICAL;
    }
    value = value.trim();
    ExpandType[] expandTypes = ExpandType.values();
    for (ExpandType expandType : expandTypes) {
      if (expandType.value.equals(value)) {
        return expandType;
      }
    }
    return ExpandType.VERTICAL;
  }

}
