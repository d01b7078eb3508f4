/*
 * Fills the SystemParamConfigCache singleton when the servlet context starts. onSystemStart first
 * stores parameters declared in properties that are missing from SYS_PARAM_CONFIG, then loads
 * every row for the configured system.id into the cache, then adds entries computed at runtime.
 * Last, it publishes the cache's parameter map as the "Sysparam" context attribute. Any exception
 * from these steps is logged and not rethrown. initInsertSQL runs SQL statements from
 * configuration as a single batch in one transaction.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.ISystemResourceLoader;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

public class SystemParamConfigLoader implements ISystemResourceLoader {

	private Logger log = Logger.getLogger(SystemParamConfigLoader.class);

	public SystemParamConfigLoader() {

	}

	@Override
	public void onSystemStart(ServletContextEvent event) {
		try {
			// Order matters: rows are stored first so the database load that follows reads them.
			// initPropertiesParam rethrows its errors, so a failure there skips the load, the
			// runtime entries and the attribute.
			this.initPropertiesParam();//properties中指定的参数配置
			this.initSystemParamCache();// 从数据库加载参数缓存
			this.initManualSystemParamter(event);

			event.getServletContext().setAttribute("Sysparam",
					SystemParamConfigCache.getInstance().getSystemParamMap());
		} catch (Exception e) {
			log.error("初始化系统参数配置出错：" + e.getMessage(), e);
		}
	}

	@Override
	public void onSystemStop(ServletContextEvent event) {

	}

	@Override
	public boolean throwException() {
		return false;
	}

	private void initInsertSQL() {
		// The property is read once to test that it is present, then again split on ";" into
		// statements; empty entries are skipped below.
		String insertSQL = Configuration.getProperty("system.param.insert.sql",
				null);
		if (insertSQL == null) {
			return;
		}
		List<String> insertSQLs = Configuration.getPropertyList(
				"system.param.insert.sql", "", ";");
		if(BeanUtils.emptyCollection(insertSQLs)){
			return;
		}
		
		Connection conn = null;
		Statement psmt = null;
		try {
			JdbcDAO jdbc = new JdbcDAO();
			conn = jdbc.getConnection();
			// Autocommit is off so the whole batch is either committed or rolled back as one unit.
			conn.setAutoCommit(false);
			
	        psmt = conn.createStatement();  
					 
			for(String SQL : insertSQLs){
				if (StringUtils.isEmpty(SQL)) {
					continue;
				}
				psmt.addBatch(SQL.trim());
			}
			
			psmt.executeBatch();  
			conn.commit(); 
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception ex) {
				e.printStackTrace();
			}
			e.printStackTrace();
			log.error("初始化系统参数配置中执行[system.param.insertsql]资源语句出错："
					+ e.getMessage());
		} finally {
			// Runs on both the success and the failure path.
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}

	private void initPropertiesParam() {
		// The property lists parameter codes separated by ","; each code is itself a property
		// whose value has the form "name:default". Example: save.entity "a.t" with
		// "a.t=Timeout:30" stores CSDM a.t, CSMC Timeout, CSMRZ 30, CSLX S.
		String insertParam = Configuration.getProperty("system.param.save.entity",
				null);
		String systemeID = Configuration.getProperty("system.id",
				"440301");
		if (insertParam == null) {
			return;
		}
		
		List<String> insertParams = Configuration.getPropertyList(
				"system.param.save.entity", "", ",");
		if(BeanUtils.emptyCollection(insertParams)){
			return;
		}
		
		Connection conn = null;
		try {
			
			JdbcDAO jdbc = new JdbcDAO();
			conn = jdbc.getConnection();
			SystemParamConfigService service = new SystemParamConfigService();
			for(String param : insertParams){
				String paramValue = Configuration.getProperty(param.trim(),null);
				if (StringUtils.isEmpty(paramValue)) {
					continue;
				}
				// 参数值格式：参数名称:参数默认值
				int i = paramValue.indexOf(":");
				
				// i > 0 requires a non-empty name, so values without a colon, or starting with
				// one, are skipped. The split is at the first colon only: "N:x:y" gives the
				// default "x:y".
				if(i > 0){
					String paramName = paramValue.substring(0, i);
					String paramVal = paramValue.substring(i+1);
					//先从数据库中检索出来
					SystemParamConfig sysParamConfig = service.findSystemParamByParamCode(param.trim(), conn);
					if(sysParamConfig != null){
						continue;
					}
					
					sysParamConfig = new SystemParamConfig();
					sysParamConfig.setCsdm(param.trim());
					sysParamConfig.setCsmc(paramName);
					sysParamConfig.setCslx("S");
					sysParamConfig.setCsmrz(paramVal);
					sysParamConfig.setOrgid(systemeID);
					// insert also puts the object into the cache and takes ORGID for the row from
					// system.id itself.
					service.insert(sysParamConfig);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that onSystemStart logs it and skips the remaining steps.
			throw new PlatformException("将资源信息引入参数配置并且需要持久化出错：", e);
		} finally {
			CloseUtils.closeConnections(conn);
		}
	}
	
	private void initSystemParamCache() {
		try {
			SystemParamConfigCache cache = SystemParamConfigCache
					.getInstance();

			// Uses the same system.id default as when properties-declared parameters are stored.
			String systemeID = Configuration.getProperty("system.id",
					"440301");
			// Uses the same filter as the lookup in SystemParamConfigService, so only rows of this
			// system.id are cached.
			JdbcDAO jdbc = new JdbcDAO();
			StringBuffer sql = new StringBuffer(
					"SELECT * FROM SYS_PARAM_CONFIG ");
			sql.append("WHERE ORGID = ? ");
			QueryHelper query = new QueryHelper(sql.toString());
			query.addParameter(Types.VARCHAR, systemeID);
			final List<DynaBean> listParams = jdbc.getListValue(null, query);

			if (!BeanUtils.emptyCollection(listParams)) {
				for (DynaBean bean : listParams) {
					final SystemParamConfig paramConfig = BeanUtils.convertDybeanToModel(bean,
							SystemParamConfig.class,false);
					cache.setSystemParamConfig(paramConfig);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("初始化系统参数配置中获取[SYS_PARAM_CONFIG]中所有参数出错："
					+ e.getMessage());
		}
	}

	private void initManualSystemParamter(ServletContextEvent event) {
		SystemParamConfigCache cache = SystemParamConfigCache.getInstance();
		// getRealPath can return null when the container cannot map the path to the file system.
		String webphyPath = event.getServletContext().getRealPath("");
		cache.setSystemParamConfig(new SystemParamConfig("system.phy.path",
				webphyPath));

		// A missing or empty system.orgid falls back to the same default used elsewhere;
		// system.id, by contrast, defaults here to an empty string.
		String systemeOrgID = Configuration.getProperty("system.orgid",
				null);
		cache.setSystemParamConfig(new SystemParamConfig("system.orgid",
				StringUtils.isEmpty(systemeOrgID)?"440301":systemeOrgID));
		String systemeID = Configuration.getProperty("system.id", "");
		cache.setSystemParamConfig(new SystemParamConfig("system.id",
				systemeID));
	}
}
