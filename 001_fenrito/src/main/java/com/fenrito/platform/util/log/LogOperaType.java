package com.fenrito.platform.util.log;

/**
 * 日志操作类型
 */
public enum LogOperaType {
  /**
   * 保存
   */
  SAVE("保存"), 
  /**
   * 插入
   */
  INSERT("插入"), 
  /**
   * 更新
   */
  UPDATE("更新"), 
  /**
   * 删除
   */
  DELETE("删除"), 
  /**
   * 查看
   */
  VIEW("查看"), 
  /**
   * 指派
   */
  ASSIGN("指派"), 
  /**
   * 调度
   */
  SCHEDULE("调度");
  
  private String value;
  LogOperaType(String value){
    this.value = value;
  }
  /**
   * 设置
   * @param value 
   */
  public void setValue(String value){
    this.value = value;
  }
  
  /**
   * 获取
   * @return
   */
  public String getValue(){
    return this.value;
  }
  
}
