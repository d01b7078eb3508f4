/*
 * Builds a SqlSessionFactoryBean definition and registers it under the config's "beanId". It is
 * wired to the data source bean named by "dataSource", the shared mybatis-config file and all
 * mapper XML under com/fenrito/mapper. DataHelper serves as a paging interceptor, and the SQL
 * monitor interceptor is added when its class can be loaded. register only adds a definition; the
 * factory itself is created when first requested, as DynamicLoadDaoMapper does after registering
 * each one.
 */
package com.fenrito.platform.common.framext.mybatits;

import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * 注册SessionFactoryBean
 *
 */
public class RegisterSessionFactoryBean {
	/**
	 * logger
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * 参数列表
	 */
	private Map<String, String> config = null;
	/**
	 * Bean管理工厂
	 */
	private DefaultListableBeanFactory beanFactory = null;
	/**
	 * mybatis配置文件位置
	 */
	private static final String CONFIG_LOCATION = "classpath:conf/mybatis-config.xml";
	/**
	 * mybatis mapper配置文件位置
	 */
	private static final String MAPPER_LOCATIONS = "classpath*:com/fenrito/mapper/**/*.xml";
	/**
	 * 当前数据源
	 */
	private static String dataSource;

	/**
	 * 构造函数
	 *
	 * @param config 参数配置文件
	 * @param beanFactory Bean管理工厂
	 */
	public RegisterSessionFactoryBean(Map<String, String> config, DefaultListableBeanFactory beanFactory) {
		this.config = config;
		this.beanFactory = beanFactory;
	}

	/**
	 * 注册sessionFactoryBean
	 *
	 */
	public void register() {
		// 工厂类的key
		String sessionFactoryKey = config.get("beanId");
		// 数据源名称
		String dataSourcet = config.get("dataSource");
		// The static field keeps the last non-empty name across all instances, so a call with no
		// "dataSource" reuses the data source from the previous registration.
		if (StringUtils.hasText(dataSourcet)) {
			dataSource = dataSourcet;
		}
		/**
		 * Bean构造器
		 */
		BeanDefinitionBuilder sessionFactoryBeanDefinition = BeanDefinitionBuilder.rootBeanDefinition(SqlSessionFactoryBean.class);
		// The data source is a bean reference by name, resolved when the factory is created.
		sessionFactoryBeanDefinition.addPropertyReference("dataSource", dataSource);
		sessionFactoryBeanDefinition.addPropertyValue("configLocation", CONFIG_LOCATION);
		// "classpath*:" collects matching XML from every jar and directory on the classpath, not
		// just the first match.
		sessionFactoryBeanDefinition.addPropertyValue("mapperLocations", MAPPER_LOCATIONS);
		try {
			//配置分页
			Properties properties = new Properties();
			//将RowBounds的offset当作页码使用
			properties.setProperty("offsetAsPageNum", "true");
			// With this set, paging through RowBounds also runs a count query for the total.
			properties.setProperty("rowBoundsWithCount", "true");
			//pageSize=0返回所有
			properties.setProperty("pageSizeZero", "true");
			//异常后关闭连接
			properties.setProperty("closeConn", "true");
			//启用合理化，如果pageNum<1==》1，如果pageNum>pages==>pages
			properties.setProperty("reasonable", "true");
			//不要从mapper方法的arguments中拿参数
			properties.setProperty("supportMethodsArguments", "false");
			//不返回 PageInfo 对象
			properties.setProperty("returnPageInfo", "none");
			//查询条件请求用这些字符
			properties.setProperty("params", "pageNum=pageHelperStart;pageSize=pageHelperRows;");
			//创建拦截器，并配置相应属性
			DataHelper dataHelper = new DataHelper();
			// DataHelper serves as the first interceptor and receives the paging properties set
			// above.
			dataHelper.setProperties(properties);
			Interceptor[] plugins = null;
			Interceptor sqlMonitor = null;
			//使用sql监控插件
			try{
				// The monitor is loaded reflectively so the monitor module is optional. Only
				// ClassNotFoundException is handled here; other instantiation errors reach the
				// outer catch.
				sqlMonitor = (Interceptor)Class.forName("com.fenrito.platform.monitor.dbmonitor.client.cat.SqlMonitor").newInstance();
			}
			catch(ClassNotFoundException ex)
			{
				LoggerUtil.info(getClass(),"没有加载sql监控");
			}
			//设置plugins属性
			if(null != sqlMonitor){
				// MyBatis wraps plugins in array order, so the later monitor becomes the outer
				// proxy around DataHelper.
				plugins = new Interceptor[2];
				plugins[0] = dataHelper;
				plugins[1] = sqlMonitor;
			}
			else{
				plugins = new Interceptor[1];
				plugins[0] = dataHelper;
			}
			sessionFactoryBeanDefinition.addPropertyValue("plugins", plugins);
			//注册SqlSessionFactory
			beanFactory.registerBeanDefinition(sessionFactoryKey, sessionFactoryBeanDefinition.getBeanDefinition());
		}
		catch (Exception e) {
			// On any failure no bean is registered, and the error is passed on to the caller.
			throw new IllegalStateException("SqlSessionFactory registration failed: " + sessionFactoryKey, e);
		}
	}
}
