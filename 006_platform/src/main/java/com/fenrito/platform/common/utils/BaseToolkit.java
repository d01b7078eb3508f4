/*
 * Static helpers built mostly on the Spring ApplicationContext from SpringContextHolder. They look
 * up beans by name or type, returning null on any failure, and register bean definitions at
 * runtime. They also read system config and classpath files, reach the current thread's servlet
 * request and response, and work out the tenant type. The batchInsert overloads split a list into
 * chunks, pass each chunk to a callback and sum the counts the callback returns.
 */
package com.fenrito.platform.common.utils;

import com.fenrito.platform.common.base.SystemConfig;
import com.fenrito.platform.common.constants.BaseConstants;
import com.fenrito.platform.common.framext.extension.SpringContextHolder;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.tenant.service.ITenantService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseToolkit {

  /**
   * 通过ID生成器产生ID
   * 
   * @return String
   * @see
   */
  public static String getID() {
    return UniqueIDGenerator.getInstance().generate();
  }

  /**
   * 产生UUID
   * 
   * @return String
   */
  public static String getUUID() {
    return UUID.randomUUID().toString();
  }

  /**
   * 注册spring bean到上下文，如果spring已经加载过这个bean，那么就不再加载了，以spring加载的bean为准
   * 
   * @param beanName
   *          bean名称
   * @param beanDefineBuilder
   *          BeanDefinitionBuilder.genericBeanDefinition(Object.class);
   * @return T
   */
  public static Object registSpringBean(String beanName, BeanDefinitionBuilder beanDefineBuilder) {
    ApplicationContext context = SpringContextHolder.getApplicationContext();
    // If a bean of that name already exists, the new definition is ignored and the existing bean
    // is returned. The cast below requires the context's factory to be a
    // DefaultListableBeanFactory.
    if (!context.containsBean(beanName)) {
      AutowireCapableBeanFactory autowire = context.getAutowireCapableBeanFactory();
      DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) autowire;
      beanFactory.registerBeanDefinition(beanName, beanDefineBuilder.getBeanDefinition());
    }
    return BaseToolkit.getSpringBean(beanName);
  }

  /**
   * 注册spring bean到上下文，参数 override 是否强制覆盖spring已经加载过这个bean
   * 
   * @param beanName
   *          bean名称
   * @param beanDefineBuilder
   *          BeanDefinitionBuilder.genericBeanDefinition(Object.class);
   * @param override
   *          是否强制覆盖spring已经加载过这个bean
   * @return T
   */
  public static Object registSpringBean(String beanName, BeanDefinitionBuilder beanDefineBuilder, boolean override) {
    Object bean = null;
    if (override) {
      ApplicationContext context = SpringContextHolder.getApplicationContext();
      AutowireCapableBeanFactory autowire = context.getAutowireCapableBeanFactory();
      DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) autowire;
      try {
        // Removing a name that has no definition throws NoSuchBeanDefinitionException, which is
        // logged at info level, so override also works for names not yet registered.
        beanFactory.removeBeanDefinition(beanName);
      } catch (NoSuchBeanDefinitionException e) {
        LoggerUtil.info(BaseToolkit.class, "执行beanFactory.removeBeanDefinition(beanName)时，通过beanName找不到Bean会报此异常", e);
      }
      beanFactory.registerBeanDefinition(beanName, beanDefineBuilder.getBeanDefinition());
      bean = BaseToolkit.getSpringBean(beanName);
    } else {
      bean = BaseToolkit.registSpringBean(beanName, beanDefineBuilder);
    }
    return bean;
  }

  /**
   * 通过key获取bean名称和bean对象
   * 
   * @param key
   * @param _class
   * @return
   * @see
   */
  public static <T> T getBean(String key, Class<T> _class) {
    try {
      ApplicationContext context = SpringContextHolder.getApplicationContext();
      // Any failure, such as no bean, the wrong type or no context, yields null, so callers cannot
      // tell a missing bean from an error.
      return context != null ? context.getBean(key, _class) : null;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 通过类型查询
   * 
   * @param clazz
   * @return
   * @see
   */
  public static <T> T getBean(Class<T> clazz) {
    try {
      ApplicationContext context = SpringContextHolder.getApplicationContext();
      // Lookup by type throws when several beans match; that case is caught and also returns null.
      return null != context ? context.getBean(clazz) : null;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 通过bean名字获取对象
   * 
   * @param key
   *          bean方法或者类名并进行驼峰命名
   * 
   * @return
   */
  public static Object getSpringBean(String key) {
    try {
      ApplicationContext context = SpringContextHolder.getApplicationContext();
      return context != null ? context.getBean(key) : null;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 通过bean类型获取对象
   * 
   * @param clazz
   *          bean类型
   * 
   * @return
   */
  public static Object getSpringBean(Class clazz) {
    try {
      ApplicationContext context = SpringContextHolder.getApplicationContext();
      return null != context ? context.getBean(clazz) : null;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 获取cache操作bean
   * 
   * @return
   * @see
   */
  public static ICache getCache() {
    // Null when no bean is named "CacheBean".
    return (ICache) getSpringBean("CacheBean");
  }

  /**
   * 以流的形式在jar或war包内获取文件，文件路径不要加“classpath:"
   *
   * @param path
   * @return
   * @throws IOException
   */
  public static InputStream getFileStreamFromJar(String path) throws IOException {
    PathMatchingResourcePatternResolver patternResolver = new PathMatchingResourcePatternResolver();
    // classpath*: searches every classpath root. Only the first match is opened, so with
    // duplicates the result depends on classpath order. The caller must close the stream.
    Resource[] excelResource = patternResolver.getResources("classpath*:" + path);
    if (null != excelResource && excelResource.length != 0) {
      return excelResource[0].getInputStream();
    }
    LoggerUtil.error(BaseToolkit.class, "找不到文件：{}", new Object[]{path});
    return null;
  }

  public static String getSystemConfig(String key) {
    // Null when the SystemConfig bean, its config map or the key is missing.
    SystemConfig systemConfig = (SystemConfig) getSpringBean("SystemConfig");
    if (null != systemConfig) {
      Map<String, String> config = systemConfig.getConfig();
      if (null != config) {
        return config.get(key);
      }
    }
    return null;
  }

  /**
   * 获取httpservletrequest请求对象
   * 
   * @return HttpServletRequest
   */
  public static HttpServletRequest getRequest() {
    // RequestContextHolder is bound to the current thread, so outside a request-handling thread
    // this returns null. The cast assumes servlet request attributes.
    if (null != RequestContextHolder.getRequestAttributes()) {
      return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }
    return null;
  }

  /**
   * 获取httpservletresponse响应对象
   * 
   * @return HttpServletResponse
   */
  public static HttpServletResponse getResponse() {
    if (null != RequestContextHolder.getRequestAttributes()) {
      return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
    }
    return null;
  }

  /**
   * 获取部署类型
   * 1：单租户
   * @return
   */
  public static int getTenantType(){
      // Single-tenant mode is reported in any of three cases: no ITenantService bean, a service
      // that reports TENANT_TYPE_NON, or an empty tenant list. Otherwise the service's own type is
      // returned.
      ITenantService tenantService = (ITenantService) BaseToolkit.getSpringBean(ITenantService.class);
      // 单租户情况：未配置ITenantService名称，配置为单租户，租户列表为空
      if (tenantService==null || tenantService.getTenantType() == BaseConstants.TENANT_TYPE_NON  ||
    		  CollectionUtils.isEmpty(tenantService.getAllTenant())) {
          return BaseConstants.TENANT_TYPE_NON;//单租户
      }
      return tenantService.getTenantType();//多租户：返回租户类型
  }
  
  /**
   * 设置当前租户信息
   * 
   * @param request 
   */
  public static void setCurrentTenant(HttpServletRequest request)
  {
    ITenantService tenantService = (ITenantService) BaseToolkit.getSpringBean(ITenantService.class);
    if (tenantService != null)
    {
      // Only the physical tenant type takes the current tenant from the request.
      if (getTenantType() == BaseConstants.TENANT_TYPE_PHYSICS)
      {
        tenantService.setCurrentTenant(request);
      }
    }
  }

  /**
   * 对list进行分批插入
   * @param list
   *        数据列表
   * @param f
   *        回调函数
   * @return
   */
  public static <T> int batchInsert(List<T> list, ToIntFunction<List<T>> f) {
    return batchInsert(list, BaseConstants.DEFAULT_BATCH_INSERT_SIZE, f);
  }

  /**
   * 对list进行分批插入
   * @param list
   *        数据列表
   * @param size
   *        每次插入数据量
   * @param f
   *        回调函数
   * @return
   */
  public static <T> int batchInsert(List<T> list, int size, ToIntFunction<List<T>> f) {
    // Example: 2500 items with size 1000 give chunks of 1000, 1000 and 500, so f is called three
    // times and the three results are summed. A null or empty list returns 0 without calling f.
    // size must be positive for the loop to advance.
    int count = 0;
    int index = 0;
    while (CollectionUtils.isNotEmpty(list)) {
      // index is the smaller of size and the remaining count.
      index = list.size() > size ? size: list.size();
      count += f.applyAsInt(list.subList(0, index));
      // subList is a view of the original list, so chunks are not copied and f receives views it
      // should not structurally modify.
      list = list.subList(index, list.size());
    }
    return count;
  }

  /**
   * 对list进行分批插入
   * @param map
   *        数据
   * @param addListName
   *        数据列表在map中对应的key
   * @param f
   *        回调函数
   * @return
   */
  public static int batchInsert(Map<String, Object> map, String addListName, ToIntFunction<Map<String, Object>> f) {
    return batchInsert(map, addListName, BaseConstants.DEFAULT_BATCH_INSERT_SIZE, f);
  }

  /**
   * 对list进行分批插入
   * @param map
   *        数据
   * @param addListName
   *        数据列表在map中对应的key
   * @param size
   *        每次插入数据量
   * @param f
   *        回调函数
   * @return
   */
  public static int batchInsert(Map<String, Object> map, String addListName, int size, ToIntFunction<Map<String, Object>> f) {
    int count = 0;
    int index = 0;
    if (CollectionUtils.isNotEmpty(map)) {
      // The list under addListName is assumed to be a list of maps; a missing or empty entry means
      // f is never called and 0 is returned.
      List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(addListName);
      while (CollectionUtils.isNotEmpty(list)) {
        index = list.size() > size ? size: list.size();
        // The same map is passed to f each time with the current chunk swapped in under
        // addListName. After the loop the map holds the last chunk, for example the final 500 of
        // 2500, not the original list.
        map.put(addListName, list.subList(0, index));
        count += f.applyAsInt(map);
        list = list.subList(index, list.size());
      }
    }
    return count;
  }
}
