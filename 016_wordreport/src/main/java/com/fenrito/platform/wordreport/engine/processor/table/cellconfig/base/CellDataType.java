/*
 * Lists the four kinds of cell data, each tied to a lowercase code, and turns a code string back
 * into a constant, falling back to LIST.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base;

import com.fenrito.platform.wordreport.common.utils.StringUtils;

/**
 * 表格单元格数据类型
 */
public enum CellDataType {
  /**
   * 分组类型
   */
  GROUP("group"),
  /**
   * 列表类型
   */
  LIST("list"),
  /**
   * 字面类型
   */
  LITERALS("literals"),
  /**
   * 统计类型
   */
  SUMMARY("summary");

  private String value;

  private CellDataType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Trims, then needs an exact, case-sensitive match on the code. For example " summary " gives
   * SUMMARY, but "Summary", an empty string or null gives LIST.
   */
  public static CellDataType getCellDataType(String value) {
    if (StringUtils.isEmpty(value)) {
      return CellDataType.LIST;
    }
    value = value.trim();
    CellDataType[] cellDataTypes = CellDataType.values();
    for (CellDataType cellDataType : cellDataTypes) {
      if (cellDataType.value.equals(value)) {
        return cellDataType;
      }
    }
    return CellDataType.LIST;
  }
}
