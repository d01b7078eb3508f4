/*
 * Starts and stops the web application. On startup it puts data sources and the database type into
 * the servlet context, then builds the configured loaders and calls each one's start hook. On
 * shutdown it calls their stop hooks in the same order. The context is kept in a static field for
 * static callers.
 */
package com.fenrito.platform.v3.util.listener;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.generator.core.SystemDbLoader;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

/**
 * Application Lifecycle Listener implementation class
 */
public class SystemListener implements ServletContextListener {
	public static final Map<String, String> MENUS = new HashMap<String, String>();
	/**
	 * Null until contextInitialized runs; getDataSource dereferences it, so it must not be called
	 * before startup.
	 */
	private static ServletContext SYS_APPLICATION  = null;
    
	/** 系统资源加载器集合 **/
	private List<ISystemResourceLoader> resourceLoaders = new ArrayList<>();
	
	/**系统启动监听*/
    public void contextInitialized(ServletContextEvent event)  {
		SYS_APPLICATION = event.getServletContext();
		SYS_APPLICATION.setAttribute("dataSource", JdbcDAO.getDefaultDataSource());
		SYS_APPLICATION.setAttribute("SYSTEM_DATASOURCE", new JdbcDAO().getDataSource(JdbcDAO.getDefaultDataSource()));
		SYS_APPLICATION.setAttribute("DATABASE_TYPE", SystemDbLoader.getDbtype());
		// Loaders are built only after the context attributes are set, so their start hooks can
		// read them.
		init();
		for(ISystemResourceLoader loader : resourceLoaders){
			try{
				loader.onSystemStart(event);
			}catch(Exception e){
				// If a loader's throwException is false, its failure is ignored and the next
				// loader still starts; otherwise startup aborts and later loaders never start.
				if(loader.throwException()){
					throw new RuntimeException(e);
				}
			}
		}
    }
    
    /**
     * Loader class names come from the comma-separated platform.resourceLoader property, in order,
     * and default to DefaultSystemResourceLoader alone; for example "a.X, b.Y" gives loader X,
     * then Y.
     */
    private void init() {
    	//从配置文件中获取资源加载器
		List<String> list = Configuration.getPropertyList("platform.resourceLoader",
    		DefaultSystemResourceLoader.class.getName(),
    		","
    	);
		for(String obj : list){
			//加载类
			Class<?> classObject = BeanUtils.loadClass(obj.trim());
			if(null == classObject){
				throw new NullPointerException(
    				String.format("不能加载类[%1$s]", obj)
    			);
			}
			//加载实例
			Object o = BeanUtils.loadInstance(classObject);
			if(null == o){
				throw new NullPointerException(
    				String.format("不能加载实例，从[%1$s]", classObject.getName())
    			);
			}
			//强制转换
			ISystemResourceLoader loader = (ISystemResourceLoader)o;
			resourceLoaders.add(loader);
		}
	}

	public static ServletContext getSysApplication() {
		return SYS_APPLICATION;
	}
    
    /**
     * If the attribute is missing, the system data source is built again and cached in the
     * context.
     */
    public static DataSource getDataSource() throws PlatformException{
        DataSource dataSource = (DataSource)SYS_APPLICATION.getAttribute("SYSTEM_DATASOURCE");
		if(dataSource==null){
    	    dataSource = new JdbcDAO().getDataSource(JdbcDAO.getDefaultDataSource());
    	    SYS_APPLICATION.setAttribute("SYSTEM_DATASOURCE", dataSource);
    	}
		return dataSource ;
    }
	/**系统停止监听*/
	@Override
	public void contextDestroyed(ServletContextEvent event) {
    	// A loader that fails with throwException true stops every later loader's stop hook from
    	// running.
    	for(ISystemResourceLoader loader : resourceLoaders){
			try{
				loader.onSystemStop(event);
				
			}catch(Exception e){
				if(loader.throwException()){
					throw new RuntimeException(e);
				}
			}
		}
	}
}
