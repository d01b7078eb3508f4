package com.fenrito.platform.util.listener;

import javax.servlet.ServletContextEvent;

/**
 * 设置系统资源
 * 
 */
public interface ISystemResourceLoader
{
  /**
   * 系统启动时触发
   * 
   * @param event
   */
  public void onSystemStart(ServletContextEvent event);
  
  /**
   * 系统终止时触发
   * 
   * @param event
   */
  public void onSystemStop(ServletContextEvent event);
  
  /**
   * 如果程序启动初始化失败，该值决定是否终止系统的载入过程
   * @return
   */
  public boolean throwException();
}
