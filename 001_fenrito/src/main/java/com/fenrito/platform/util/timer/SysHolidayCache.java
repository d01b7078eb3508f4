/*
 * Keeps holiday data in memory once per process, and when loaded from the database also keeps
 * weekly rest periods. getInstance builds the single instance on its first call and fills it from
 * the database or from the classpath file holiday-config.xml, depending on the source given. Later
 * calls return that same instance whatever source they pass. Holidays map a date string to a type
 * string, and restoreXml writes that map back out in the Java properties XML format that
 * loadFromXml reads.
 */
package com.fenrito.platform.util.timer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class SysHolidayCache {
  private static final Logger log = Logger.getLogger(SysHolidayCache.class);
  /** 非事务操作DAO */
  private final JdbcDAO dao = new JdbcDAO(Configuration.getProperty("platform.taskTime.jndi", null));
  
  /**
   * The loaders clear and refill these collections in place, and the getters return the same
   * objects rather than copies.
   */
  private final Map<String, String> holidays = new HashMap<String, String>();
  private final List<RestTime> restTimes = new ArrayList<RestTime>();
  
  private static SysHolidayCache holidayCache = null;
  
  /**
   * 单态,用于获取一个SysHolidayCache对象，在程序执行过程查询节假日时只从内存中查询
   * @param type
   * @return
   */
  public static synchronized SysHolidayCache getInstance(HolidayFromSource type) {
    if(holidayCache == null) {
      SysHolidayCache cache = new SysHolidayCache();
      // A source other than db or xml, including null, leaves the instance empty but still caches
      // it.
      if(HolidayFromSource.db == type)
        cache.loadFormDatabase();
      else if(HolidayFromSource.xml == type)
        cache.loadFromXml();
      holidayCache = cache;
    }
    return holidayCache;
  }
  
  /**
   * 从数据库取节假日信息和周休时间信息
   */
  public void loadFormDatabase() {
    //1、加载数据库的节假日配置数据
    holidays.clear();
    // With an empty default, the platform.taskTime.jjrbQuery property must be set for any holidays
    // to load.
    String sql = Configuration.getProperty("platform.taskTime.jjrbQuery", "");
    QueryHelper helper = new QueryHelper(sql.trim());
    List<DynaBean> list = dao.getListValue(null, helper);
    if(list != null && list.size() > 0) {
      for(DynaBean bean : list) {
        String sfxx = BeanUtils.getString(bean, "SFXX");
        // The two Chinese labels from SFXX are mapped to HolidayType names; any other value is
        // stored unchanged.
        if("节假日".equalsIgnoreCase(sfxx)) {
          sfxx = HolidayType.Holiday.toString();
        } else if("正常上班".equalsIgnoreCase(sfxx)) {
          sfxx = HolidayType.WorkingDay.toString();
        }
        String rq = BeanUtils.getString(bean, "RQ");
        if(log.isDebugEnabled())
          log.debug("节假日信息:" + rq + "--->" + sfxx);
        // A later row with the same RQ replaces the earlier one.
        holidays.put(rq, sfxx);
      }
    }
    
    //2、加载周休时间信息
    restTimes.clear();
    // The same helper is reused for the rest-time query after its parameters are cleared.
    helper.clearParameters();
    helper.setHql("SELECT XH,LX,KSRQ,JSRQ,SWKSSJ,SWJSSJ,XWKSSJ,XWJSSJ FROM T_COMN_ZXSJ");
    list = dao.getListValue(null, helper);
    if(list != null && list.size() > 0) {
      for(DynaBean bean : list) {
        RestTime time = new RestTime();
        time.setId(BeanUtils.getString(bean, "XH"));
        String type = BeanUtils.getString(bean, "LX");
        if(!StringUtils.isEmpty(type)) {
          // RestTimeType.valueOf throws IllegalArgumentException for an LX value that names no
          // constant, which stops loading with restTimes only partly filled.
          time.setType(RestTimeType.valueOf(type));
        } else {
          time.setType(RestTimeType.DEFAULT);
        }
        time.setBeginDate(BeanUtils.getDateValue(bean, "KSRQ"));
        time.setEndDate(BeanUtils.getDateValue(bean, "JSRQ"));
        time.setAmBeginTime(BeanUtils.getString(bean, "SWKSSJ"));
        time.setAmEndTime(BeanUtils.getString(bean, "SWJSSJ"));
        time.setPmBeginTime(BeanUtils.getString(bean, "XWKSSJ"));
        time.setPmEndTime(BeanUtils.getString(bean, "XWJSSJ"));
        restTimes.add(time);
      }
    }
  }
  /**
   * 获取缓存信息
   * @return
   */
  public final Map<String, String> getHolidays() {
    return holidays;
  }
  /**
   * 获取周休时间
   * @return
   */
  public List<RestTime> getRestTimes() {
    return restTimes;
  }
  /**
   * 将数据库配置的数据还原为properties格式输出
   * @return
   */
  public String restoreXml() {
    // Entries are written in HashMap iteration order, with keys and values inserted into the text
    // as they are.
    StringBuffer result = new StringBuffer(100000);
    result.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n")
        .append("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\r\n")
        .append("<properties>\r\n")
        .append("<comment>节假日配置文件</comment>\r\n");
    try {
      for(String key : holidays.keySet()) {
        result.append("<entry key=\"" + key + "\">" + holidays.get(key) + "</entry>\r\n");
      }
    } catch(Exception e) {
      e.printStackTrace();
      throw new RuntimeException("把节假日转化为XML文件出错:" + e.getMessage());
    }
    result.append("</properties>");
    return result.toString();
  }
  /**
   * 从xml配置文件加载信息
   */
  public void loadFromXml() {
    holidays.clear();
    // The file is read as a classpath resource; the URL is only logged.
    String filePath = SysHolidayCache.class.getResource("/holiday-config.xml").toString();
    log.info("加载节假日信息配置文件:" + filePath);
    // try-with-resources closes the stream; any error, such as a malformed file, is rethrown as a
    // RuntimeException and leaves holidays cleared or partly filled.
    try (InputStream is = SysHolidayCache.class.getResourceAsStream("/holiday-config.xml")) {
      Properties pr = new Properties();
      pr.loadFromXML(is);
      // The unchecked cast holds because keys loaded by loadFromXML are strings.
      Enumeration<String> em = (Enumeration<String>) pr.propertyNames();
      while(em.hasMoreElements()) {
        String name = em.nextElement();
        String sfxx = pr.getProperty(name);
        log.info("节假日信息:" + name + "--->" + sfxx);
        holidays.put(name, sfxx);
      }
    } catch(Exception e) {
      e.printStackTrace();
      throw new RuntimeException("加载节假日配置文件时出错" + e.getMessage());
    }
  }
  
  public static void main(String[] args) {
    // Loads the XML resource, then writes the restored text as UTF-8 bytes to a local file.
    SysHolidayCache cache = getInstance(HolidayFromSource.xml);
    String result = cache.restoreXml();
    try {
      OutputStream os = new FileOutputStream("E:/test.xml");
      os.write(result.getBytes("UTF-8"));
      os.flush();
      os.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
