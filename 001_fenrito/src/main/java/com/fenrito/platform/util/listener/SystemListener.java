/*
 * Web app lifecycle listener. It keeps the servlet context in a static field and publishes the
 * data sources and database type as context attributes. It then creates resource loaders from a
 * configured class list and calls each one, in configured order, on start and on stop. An
 * exception from a loader is swallowed unless that loader's throwException returns true. Static
 * getters let other code reach the context and the system data source.
 */
package com.fenrito.platform.util.listener;

import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

/**
 * 系统监听类
 * 
 */
public class SystemListener implements ServletContextListener {
	/**
	 * 系统标识
	 */
	public static final Map<String, String> MENUS = new HashMap<String, String>();

	/**
	 * Null until contextInitialized runs, so getSysApplication returns null and getDataSource
	 * cannot be used before startup.
	 */
	private static ServletContext SYS_APPLICATION = null;
	
	/**
	 * Filled once by init in configured order; shutdown walks the same list.
	 */
	private List<ISystemResourceLoader> resourceLoaders = new ArrayList<ISystemResourceLoader>();

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.servlet.ServletContextListener#contextInitialized(javax.servlet
	 * .ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event) {
		//初始化系统application变量
		SYS_APPLICATION = event.getServletContext();
		SYS_APPLICATION.setAttribute("dataSource", JdbcDAO.getDefaultDataSource());
		SYS_APPLICATION.setAttribute("flowDataSource", WorkflowFactory.getDataSource());
		SYS_APPLICATION.setAttribute("SYSTEM_DATASOURCE", new JdbcDAO().getDataSource(JdbcDAO.getDefaultDataSource()));
		SYS_APPLICATION.setAttribute("DATABASE_TYPE", SystemDbLoader.getDbtype());
		//初始化资源加载器
		init();
		for (ISystemResourceLoader loader : resourceLoaders) {
			try {
				loader.onSystemStart(event);
			} catch (Exception e) {
				// Each loader decides whether its failure aborts startup; otherwise the next
				// loader still runs.
				if (loader.throwException()) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	private void init() {
		// With no property set, only DefaultSystemResourceLoader is used; entries are trimmed
		// before loading.
		List<String> list = Configuration.getPropertyList("platform.resourceLoader", DefaultSystemResourceLoader.class.getName(), ",");
		for (String obj : list) {
			Class classObject = BeanUtils.loadClass(obj.trim());
			// init is outside any try, so a class or instance that cannot be loaded stops startup
			// at once.
			if (null == classObject) {
				throw new NullPointerException(String.format("不能加载类[%1$s]", obj));
			}
			Object o = BeanUtils.loadInstance(classObject);
			if (null == o) {
				throw new NullPointerException(String.format("不能加载实例，从[%1$s]", classObject.getName()));
			}
			ISystemResourceLoader loader = (ISystemResourceLoader)o;
			resourceLoaders.add(loader);
		}
	}
	
	/**
	 * 获取用户系统全局件ServletContext
	 */
	public static ServletContext getSysApplication() {
		return SYS_APPLICATION;
	}
	
	
	/**
	 * 获取默认数据源，系统启动时便初始化好的
	 * 
	 * @return 数据源
	 * @throws PlatformException 异常信息
	 */
	public static DataSource getDataSource() throws PlatformException {
		// Rebuilds and caches the data source again if the attribute set at startup is missing.
		DataSource dataSource = (DataSource) SYS_APPLICATION.getAttribute("SYSTEM_DATASOURCE");
		if(dataSource == null){
			dataSource = new JdbcDAO().getDataSource(JdbcDAO.getDefaultDataSource());
			SYS_APPLICATION.setAttribute("SYSTEM_DATASOURCE", dataSource);
		}
		return dataSource;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent
	 * )
	 */
	public void contextDestroyed(ServletContextEvent event) {
		// Stop hooks run in the same order as start, with the same throwException rule.
		for (ISystemResourceLoader loader : resourceLoaders) {
			try {
				loader.onSystemStop(event);
			} catch (Exception e) {
				if (loader.throwException()) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
