/*
 * Loads system parameters from the database at application startup and publishes them to the
 * servlet application scope. On start it reads the load SQL from configuration and runs it over
 * one JDBC connection. Each row becomes a SystemParameter added to the singleton
 * SystemParametersCache, whose map is then stored under the application attribute SYS_PARAM.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.CanNotFindNeedInPropertiesException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.listener.SystemListener;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.DynaBean;

public class SystemParametersLoader implements ISystemResourceLoader {

	private JdbcDAO dao = new JdbcDAO();

	/**
	 * 系统启动，载入参数
	 */
	@Override
	public void onSystemStart(ServletContextEvent event) {
		String sql = Configuration.getProperty("platform.param_load_sql", "");
		// A missing or empty platform.param_load_sql stops startup here, before any connection is
		// opened.
		if(StringUtils.isEmpty(sql)) {
			throw new CanNotFindNeedInPropertiesException("没有找到加载系统参数的SQL");
		}
		SystemParametersCache cache = loadParameter(sql);
		SystemListener.getSysApplication().setAttribute("SYS_PARAM", cache.getCACHE());
	}
	
	@Override 
	public void onSystemStop(ServletContextEvent event) {
		
	}

	@Override
	public boolean throwException() {
		return true;
	}

	private SystemParametersCache loadParameter(String sql) {
		// The cache is a shared singleton, so rows are added to whatever it already holds.
		SystemParametersCache cache = SystemParametersCache.getInstance();
		List<DynaBean> list = null;
		IQueryHelper helper = new QueryHelper(sql);
		Connection conn = dao.getConnection();
		// With no connection the query is skipped and the cache is returned unchanged.
		if (helper != null && conn != null) {
			try {
				if (conn.isClosed()) {
					throw new PlatformException("连接已被关闭。。。");
				}
				list = dao.getListValue(conn, helper);
				SystemParameter param = null;
				for (DynaBean bean : list) {
					param = new SystemParameter();
					param.setCsm(BeanUtils.getString(bean, "CSM"));
					param.setCsz(BeanUtils.getString(bean, "CSZ"));
					param.setFjxx(BeanUtils.getString(bean, "FJXX"));
					param.setBz(BeanUtils.getString(bean, "BZ"));
					param.setOrgid(BeanUtils.getString(bean, "ORGID"));
					cache.addParameter(param);
				}
			} catch (Exception e) {
				// Any failure, including the closed-connection check above, surfaces as a
				// PlatformException; the finally block still closes the connection.
				throw new PlatformException(e);
			} finally {
				CloseUtils.closeConnections(conn);
			}
		}
		return cache;
	}
}
