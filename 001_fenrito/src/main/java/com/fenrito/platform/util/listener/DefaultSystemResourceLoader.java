/*
 * Registers DateConvert with commons-beanutils for java.util.Date at context start, and has the
 * SystemLogger singleton save to the database at stop.
 */
package com.fenrito.platform.util.listener;

import com.fenrito.platform.util.DateConvert;
import com.fenrito.platform.util.log.SystemLogger;

import java.util.Date;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 系统默认的资源初始化类
 * 
 */
public class DefaultSystemResourceLoader implements ISystemResourceLoader
{
  /**
   * Returns false, so per the interface a startup failure here does not abort system loading.
   */
  public boolean throwException()
  {
    return false;
  }

  public void onSystemStart(ServletContextEvent event)
  {
    // 表单日期字段按页面提交的格式（yyyy-MM-dd、yyyy-MM-dd HH:mm:ss）转换
    ConvertUtils.register(new DateConvert(), Date.class);
  }

  public void onSystemStop(ServletContextEvent event)
  {
    SystemLogger.getInstance().immediateSaveToDB();
  }
}
