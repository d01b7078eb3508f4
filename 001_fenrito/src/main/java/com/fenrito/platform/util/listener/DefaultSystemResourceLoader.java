package com.fenrito.platform.util.listener;

import com.fenrito.platform.util.log.SystemLogger;

import javax.servlet.ServletContextEvent;

/**
 * 系统默认的资源初始化类
 * 
 */
public class DefaultSystemResourceLoader implements ISystemResourceLoader
{
  public boolean throwException()
  {
    // Returning false means SystemListener ignores failures from this loader.
    return false;
  }

  public void onSystemStart(ServletContextEvent event)
  {
  }

  public void onSystemStop(ServletContextEvent event)
  {
    // Flushes buffered log records to the database so they are not lost when the context stops.
    SystemLogger.getInstance().immediateSaveToDB();
  }
}
