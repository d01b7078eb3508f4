/*
 * Registers MyBatis mapper beans at startup by scanning DAO classes and giving each one a
 * SqlSessionFactory for every data source it may use, then swaps in database-specific SQL.
 * setApplicationContext drives the sequence: it loads the DAO class map, lets the optional
 * multi-tenancy tool add data source beans, then calls registerDAOBean. registerDAOBean creates
 * one factory per data source through RegisterSessionFactoryBean and one MapperFactoryBean per
 * class and data source pair. The registeredBeans and dataSourceList maps carry state across DAO
 * classes, so each factory is registered once and later adapted once by sqlAdapter.
 */
package com.fenrito.platform.common.framext.mybatits;

import com.github.pagehelper.Dialect;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.ReflectToolUtil;
import com.fenrito.platform.tenant.service.IMultilTenancyDataSourceTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.mybatis.spring.mapper.MapperFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring creates BeanPostProcessor beans before ordinary singletons, so these mapper definitions
 * are in place before other beans are built. Both hooks below return the bean unchanged.
 */
@Component("DynamicLoadDaoMapper")
public class DynamicLoadDaoMapper implements ApplicationContextAware, BeanPostProcessor {
	/**
	 * 多租户数据源配置工具
	 */
    @Autowired(required = false)
    IMultilTenancyDataSourceTool multilTenancyDataSourceTool;

    @Autowired
    DatabaseConfig databaseConfig;
    /**
     * 待扫描列表
     */
    private List<String> scanPackages;
    /**
     * logger
     */
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * 注册动态MapperBean
     */
    private DefaultListableBeanFactory beanFactory;
    /**
     * 数据访问工具类，用于获取数据源的连接地址
     */
    private DataHelper dataHelper = new DataHelper();
    /**
     * 已经注册的Bean
     */
    private Map<String,String> registeredBeans = new HashMap<String, String>();
    /**
     * 已经处理的数据源列表
     */
    private Map<String,String> dataSourceList = new HashMap<String, String>();
    /**
     * 数据源jdbcname 列表
     */
    private Set<String> jdbcNameList = new HashSet<String>();

    /**
     * 扫描DAO并注册SessionFactory和Mapper
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // This assumes the autowire-capable factory is a DefaultListableBeanFactory. Any other
        // type throws ClassCastException here.
        beanFactory = (DefaultListableBeanFactory)applicationContext.getAutowireCapableBeanFactory();
        //加载classpath下面com.szboanda包的技术开发平台
        if (CollectionUtils.isEmpty(scanPackages)) {
            scanPackages = new ArrayList<String>(5);
            scanPackages.add("com.fenrito");
        }
        LoadDaoClasses loadPackage = new LoadDaoClasses(scanPackages);
        Map<String,String> mapPackages = null;
        try {
            // Map keys are DAO class names and values are data source names joined by "###". If an
            // IOException occurs the map stays null, and registerDAOBean logs this and returns.
            mapPackages = loadPackage.getClassMap();
        } catch (IOException e) {
            if(logger.isErrorEnabled()){
                logger.error(String.format("自动加载 Mybatis DAO 失败："), e);
            }
        }
        //多租户数据源生成
        try{
        	// This runs before registerDAOBean so that any data source definitions the tool adds
        	// are seen by the "jdbc/" name scan. A failure here is only logged, and DAO
        	// registration still goes ahead.
        	if(multilTenancyDataSourceTool!=null)
        		multilTenancyDataSourceTool.generateDataSourceBean(beanFactory);
        	}
        catch (Exception e){
            logger.error("多租户数据源初始化异常！",e);
        }
        registerDAOBean(mapPackages);
    }
    
    private void registerDAOBean(Map<String,String> packages){
        if(null == packages){
            if(logger.isInfoEnabled()){
                logger.info(String.format("没有自动加载到任何 DAO；"));
            }
            return;
        }
        //获取所有的非默认数据源列表
        String[] names = beanFactory.getBeanDefinitionNames();
        for (String name:names) {
            // Every "jdbc/" bean except the default one is collected as an extra data source that
            // annotated DAOs may also use.
            if (name.startsWith("jdbc/") && !name.equals("jdbc/default")) {
                jdbcNameList.add(name);
            }
        }
        //循环所有的自定义dao
        for (String strPackage: packages.keySet()) {
            String[] datasources = packages.get(strPackage).split("###");
            List<String> dataSourcs = Arrays.asList(datasources);
            // The list is copied because Arrays.asList is fixed-size, and the add below would
            // throw UnsupportedOperationException on it.
            List<String> dataSourcList = new ArrayList<String>(dataSourcs);
            for (String name:jdbcNameList) {
                Class<?> clazz = null;
                try {
                    // A class that cannot be loaded is logged and treated as unannotated, so it
                    // keeps only the data sources listed for it.
                    clazz = Class.forName(strPackage);
                } catch (ClassNotFoundException e) {
                    LoggerUtil.error(this.getClass(),"解析daoclass出错",e);
                }
                boolean isMuitlDataSource = false;
                if(clazz!=null){
                    MuitlDataSource[] muitlDataSource = clazz.getAnnotationsByType(MuitlDataSource.class);
                    if(muitlDataSource!=null&&muitlDataSource.length>0){
                        isMuitlDataSource = true;
                    }
                }
                if(isMuitlDataSource){
                    boolean isAdd = true;
                    // Names already in the list are skipped, so each data source appears once per
                    // class.
                    for(String strDataSourceName :dataSourcList){
                        if(strDataSourceName.equals(name)){
                            isAdd = false;
                            break;
                        }
                    }
                    if(isAdd){
                        dataSourcList.add(name);
                    }
                }
            }
            //注册工厂类和Mapper
            for(String strDataSourceName :dataSourcList){
                // Names with no bean definition are skipped without logging. The check itself
                // creates the data source bean.
                if(isExistBean(strDataSourceName)){
                    String strSessionFactoryId = "sessionFactory4" + strDataSourceName;
                    // registeredBeans keeps one factory per data source, shared by every DAO that
                    // uses it.
                    if(!registeredBeans.containsKey(strSessionFactoryId)){
                        //注册工厂类
                        Map<String,String> config = new HashMap<String,String>();
                        config.put("beanId", strSessionFactoryId);
                        config.put("dataSource", strDataSourceName);
                        new RegisterSessionFactoryBean(config, this.beanFactory).register();
                        dataSourceList.put(strDataSourceName, strSessionFactoryId);
                        registeredBeans.put(strSessionFactoryId, "T");
                    }
                    String beanKey = strPackage+"/"+strDataSourceName;
                    //注册Mapper
                    BeanDefinitionBuilder bdb = BeanDefinitionBuilder.rootBeanDefinition(MapperFactoryBean.class);
                    bdb.addPropertyValue("mapperInterface", strPackage);
                    // The factory is referenced by id and resolved only when the mapper bean is
                    // created.
                    bdb.addPropertyReference("sqlSessionFactory", strSessionFactoryId);
                    beanFactory.registerBeanDefinition(beanKey, bdb.getBeanDefinition());
                }
            }
        }
        // This runs only after every definition is registered, so each data source's factory is
        // adapted exactly once.
        for(String dataSource : dataSourceList.keySet()){
            sqlAdapter(dataSource, dataSourceList.get(dataSource));
        }
    }

    private void sqlAdapter(String dataSourceName,String sessionFactoryId){
        // getBean here creates the data source and the session factory during startup.
        DataSource objDataSource = (DataSource) beanFactory.getBean(dataSourceName);
        String strDBType = Dialect.fromJdbcUrl(dataHelper.getUrl(objDataSource));
        DefaultSqlSessionFactory sf = (DefaultSqlSessionFactory) beanFactory.getBean(sessionFactoryId);
        Configuration config = sf.getConfiguration();
        //获取sqlSessin中的所有Statement列表
        Map<String,MappedStatement> colMappedStatement = (Map<String,MappedStatement>)ReflectToolUtil.getFiledValue(config, "mappedStatements");
        //遍历所有数据库数据库类型语句
        for(String key4DB :colMappedStatement.keySet()){
            //获取特定数据库的语句
            String strEndWith = "4"+strDBType;
            // Example: with type "oracle", id "com.a.UserDao.find4oracle" gives base key
            // "com.a.UserDao.find". The base statement takes over the variant's SqlSource, so
            // callers of the base id run the database-specific SQL.
            if(key4DB.endsWith(strEndWith)){
                 //去除特定数据库语句的后缀（4XXXX）
                 String strKey = key4DB.substring(0, key4DB.length() - strEndWith.length());
                 MappedStatement objMappedStatement = null;
                 MappedStatement objMappedStatement4DB = null;
                 try{
                    //大部分情况下是存在的
                    objMappedStatement = colMappedStatement.get(strKey);
                    //获取特定数据库类型的Statement
                    objMappedStatement4DB = colMappedStatement.get(key4DB);
                    //重新设置属性
                    ReflectToolUtil.setFiledValue(objMappedStatement, "sqlSource", objMappedStatement4DB.getSqlSource());               
                 }
                 catch(Exception ex){                       
                     // MyBatis's statement map throws for an unknown key, so a variant with no
                     // base statement ends up here. It is logged at info level and the loop
                     // continues.
                     logger.info("获取MappedStatement失败：" + "KEY：" + strKey); 
                 }                     
            }
        }        
        
    }

    /**
     * 判断bean是否存在
     * @param beanName 通过bean名称获取mapper，用于判断是否存在
     * @return 存在则返回true，不存在则返回false
     */
    private boolean isExistBean(String beanName){
        boolean isExist = false;
        try{
            // Only NoSuchBeanDefinitionException is caught. Any other bean creation failure
            // propagates and stops startup.
            isExist = null != beanFactory.getBean(beanName);

        }catch(NoSuchBeanDefinitionException ex){
            isExist = false;
        }
        return isExist;
    }

    public List<String> getScanPackages() {
        return scanPackages;
    }

    /**
     * This takes effect only if called before setApplicationContext, which reads the list once.
     */
    public void setScanPackages(List<String> scanPackages) {
        this.scanPackages = scanPackages;
    }
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}
	
	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}
    
}
