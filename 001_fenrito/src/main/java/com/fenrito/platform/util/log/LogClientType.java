package com.fenrito.platform.util.log;

/**
 * 日志客户端类型
 */
public enum LogClientType{
  /**
   * ANDROID手机
   */
  ANDROID_PHONE("ANDROID手机"), 
  /**
   * ANDROID平板
   */
  ANDROID_PAD("ANDROID平板"), 
  /**
   * 平板
   */
  IPAD("平板"), 
  /**
   * 苹果手机
   */
  IPHONE("苹果"), 
  /**
   * 移动设备
   */
  MOBILE("移动设备"), 
  /**
   * 电脑
   */
  WINDOW("电脑");
  
  private String value;
  LogClientType(String value){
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
