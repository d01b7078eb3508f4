/*
 * Creates the PVHelper singleton at startup and calls its immediate method at shutdown.
 */
package com.fenrito.platform.util.listener;

import com.fenrito.platform.util.helper.PVHelper;

import javax.servlet.ServletContextEvent;

/**
 * 加载PV数据
 * 
 */
public class PVDataLoader implements ISystemResourceLoader
{
  public void onSystemStart(ServletContextEvent event)
  {
    // The result is discarded; the call only forces the singleton to exist.
    PVHelper.getInstance();
  }
  
  public void onSystemStop(ServletContextEvent event)
  {
    PVHelper.getInstance().immediate();
  }
  
  //初始化失败不终止系统启动过程
  public boolean throwException()
  {
    return false;
  }
}
