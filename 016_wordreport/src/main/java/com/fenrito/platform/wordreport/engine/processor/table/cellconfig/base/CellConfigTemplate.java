/*
 * Describes one configured table cell: its name, data string, upper and left parent cells,
 * expansion direction and count, data type, merge flag, union key and value. The upParent and
 * leftParent references link cells to other cells of the same type, so one template can point back
 * through a chain of parents. The string constants are the lowercase keys that name each of these
 * settings. MERGE_TRUE is the text form of an enabled merge flag.
 */
package com.fenrito.platform.wordreport.engine.processor.table.cellconfig.base;

/**
 * 表格单元格配置实体
 */
public class CellConfigTemplate {
  public static final String DATA = "data";

  public static final String UP_PARENT = "upparent";

  public static final String LEFT_PARENT = "leftparent";

  public static final String EXPAND = "expand";

  public static final String EXPAND_NUM = "expandnum";

  public static final String DATA_TYPE = "datatype";

  public static final String IS_MERGE = "ismerge";

  /**
   * Text value that stands for an enabled merge flag under the ismerge key.
   */
  public static final String MERGE_TRUE = "true";

  public static final String UNION_KEY = "unionkey";

  public static final String VALUE = "value";

  public static final String CONCAT_STR = "#";

  private String defineName; // 单元格定义名称

  private String data; // 单元格对应的data

  /**
   * Parent references are other templates, not copies, so a change to a parent is seen through
   * every child that links to it.
   */
  private CellConfigTemplate upParent; // 单元格上父级单元格

  private CellConfigTemplate leftParent; // 单元格左父级单元格

  private ExpandType expand; // 扩展方式

  /**
   * Primitive int, so an unset count reads as 0.
   */
  private int expandNum; // 扩展次数

  private CellDataType dataType; // 单元格的data类型

  /**
   * Primitive boolean, so an unset flag reads as false.
   */
  private boolean isMerge; // 扩展后单元格是否合并

  private String unionKey;

  private String value;

  public String getDefineName() {
    return defineName;
  }

  public void setDefineName(String defineName) {
    this.defineName = defineName;
  }


  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public CellConfigTemplate getUpParent() {
    return upParent;
  }

  public void setUpParent(CellConfigTemplate upParent) {
    this.upParent = upParent;
  }

  public CellConfigTemplate getLeftParent() {
    return leftParent;
  }

  public void setLeftParent(CellConfigTemplate leftParent) {
    this.leftParent = leftParent;
  }

  public ExpandType getExpand() {
    return expand;
  }

  public void setExpand(ExpandType expand) {
    this.expand = expand;
  }

  public int getExpandNum() {
    return expandNum;
  }

  public void setExpandNum(int expandNum) {
    this.expandNum = expandNum;
  }

  public CellDataType getDataType() {
    return dataType;
  }

  public void setDataType(CellDataType dataType) {
    this.dataType = dataType;
  }

  public boolean getIsMerge() {
    return isMerge;
  }

  public void setIsMerge(boolean isMerge) {
    this.isMerge = isMerge;
  }

  public String getUnionKey() {
    return unionKey;
  }

  public void setUnionKey(String unionKey) {
    this.unionKey = unionKey;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Nested parents are printed through their own toString, so the output includes each ancestor's
   * full description; unionKey and value are left out.
   */
  @Override
  public String toString() {
    return "CellConfigTemplate [defineName=" + defineName + ", data=" + data + ", upParent=" + upParent + ", leftParent=" + leftParent + ", expand="
        + expand + ", expandNum=" + expandNum + ", dataType=" + dataType + ", isMerge=" + isMerge + "]";
  }
}
