/*
 * Lists the kinds of dynamic-form element. Each kind is tied to a numeric index, a short type tag,
 * a display name, the IElement class that handles it and the table that stores its settings.
 * Callers use newInstance to get a handler for a kind, generatePrimaryKey to make ids tagged with
 * the type, and hasChild to tell which kinds own option rows.
 */
package com.fenrito.platform.dynaform.element;

import com.fenrito.platform.util.helper.IDGenerator;

/**
 * 元素类型
 */
public enum ElementType {
  /**文本框元素*/
  TEXT_ELEMENT(1, "text", "文本框元素", TextElement.class, "T_XTGL_DTBD_WBKYSB"),
  /**数字元素*/
  NUMBER_ELEMENT(2, "number", "数字元素", NumberElement.class, "T_XTGL_DTBD_SZYSB"),
  /**日期元素*/
  DATE_ELEMENT(3, "date", "日期元素", DateElement.class, "T_XTGL_DTBD_RQYSB"),
  /**下拉框元素*/
  SELECT_ELEMENT(4, "select", "下拉框元素", SelectElement.class, "T_XTGL_DTBD_XLKYSB"),
  /**单选框元素*/
  RADIO_ELEMENT(5, "radio", "单选框元素", RadioElement.class, "T_XTGL_DTBD_DXKYSB"),
  /**多选框元素*/
  CHECKBOX_ELEMENT(6, "checkbox", "多选框元素", CheckboxElement.class, "T_XTGL_DTBD_DUOXKYSB"),
  /**文本域元素*/
  TEXT_AREA_ELEMENT(7, "textarea", "文本域元素", TextAreaElement.class, "T_XTGL_DTBD_WBYYSB"),
  /**隐藏域元素*/
  HIDDEN_ELEMENT(8, "hidden", "隐藏域元素", HiddenElement.class, "T_XTGL_DTBD_YCYYSB"),
  /**标题元素*/
  TITLE_ELEMENT(9, "title", "标题元素", TitleElement.class, "T_XTGL_DTBD_BTYSB"),
  /**树形下拉框*/
  TREE_SELECT_ELEMENT(11, "treeSelect", "树形下拉框", TreeSelectElement.class, "T_XTGL_DTBD_SXXLKYSB");
  
  /***索引值**/
  private int index;
  /**类型标识**/
  private String type;
  /**元素名称**/
  private String name;
  /**处理类**/
  private Class<?> clazz;
  /**表名**/
  private String tableName;
  
  
  
  public String getTableName() {
    return tableName;
  }

  /**
   * Enum constants are single shared instances. Any setter here changes the value for every user
   * of that constant in the JVM.
   */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public IElement newInstance(){
    try {
      // Creates the handler through its public no-argument constructor. Any failure prints a
      // message and returns null, so callers must check the result for null.
      return (IElement) clazz.newInstance();
    } catch (Exception e) {
      System.out.println("没有为元素->[" + this.name() + "]设置加载类!");
      return null;
    }
  }
  
  /**
   * 构造函数
   * @param index 索引值
   * @param type 类型标识
   * @param name 名称
   * @param clazz 处理类
   * @param tableName 表名
   */
  private ElementType(int index, String type, String name, Class<?> clazz, String tableName) {
    this.index = index;
    this.type = type;
    this.name = name;
    this.clazz = clazz;
    this.tableName = tableName;
  }
  
  /**index**/
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**name**/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**clazz**/
  public Class<?> getClazz() {
    return clazz;
  }

  public void setClazz(Class<?> clazz) {
    this.clazz = clazz;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
  
  /***
   * 生成主键
   * @return 主键
   */
  public String generatePrimaryKey(){
    // The type tag is appended after an underscore, so a date element's key ends in _date.
    return IDGenerator.getInstance().generate() + "_" + this.type;
  }
  
  /**
   * 判断是否有子项
   * @return 下拉框、单选框、多选框返回true（有子项），其余返回false（无子项）
   */
  public boolean hasChild() {
    return (this == SELECT_ELEMENT) || (this == RADIO_ELEMENT) || (this == CHECKBOX_ELEMENT);
  }
  
}
