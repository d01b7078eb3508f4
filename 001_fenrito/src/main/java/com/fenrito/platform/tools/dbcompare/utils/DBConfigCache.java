package com.fenrito.platform.tools.dbcompare.utils;

import com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 类描述：配置文件缓存，启动时加载
 *
 */
public class DBConfigCache {
	/**源数据库类型*/
	public static final String DBTYPE_SOURCE = "S";
	/**目标数据库类型*/
	public static final String DBTYPE_DESTINATION = "D";
	/**数据库类型*/
	private Map<String,String> dbType=new HashMap<String, String>();
	/**数据库配置信息*/
	private DbCompareConfig config=null;
	/**日志*/
	private static final Logger logger = Logger.getLogger(DBConfigCache.class);
	
	private static DBConfigCache INSTANCE =  new DBConfigCache();
	/**
	 * constructor.
	 */
	private DBConfigCache() {
		
	}
	private static boolean load=false;
	public static final synchronized DBConfigCache getInstance() {
		// load is set only once a configuration has been read, so if reading the configuration
		// fails, the next call tries again.
		if(!load){
			// Only the first call reads the configuration; later changes need an explicit
			// reload().
			INSTANCE.reload();
			load=INSTANCE.config!=null;
		}
		return INSTANCE;
	}
	/**
	 * 
	 * <p>Title: getSoureDBType</p>
	 * <p>Description: 源数据库类型</p>
	 * @return
	 */
	public String getSoureDBType() {
		return dbType.get(DBTYPE_SOURCE);
	}
	/**
	 * 
	 * <p>Title: getDestinationDBType</p>
	 * <p>Description: 目标数据库类型</p>
	 * @return
	 */
	public String getDestinationDBType() {
		return dbType.get(DBTYPE_DESTINATION);
	}
	/**
	 * 
	 * <p>Title: getDbConfig</p>
	 * <p>Description: 获取数据库配置信息</p>
	 * @return
	 */
	public DbCompareConfig getDbConfig(){
		return this.config;
	}
	/**
	 * 
	 * <p>Title: reload</p>
	 * <p>Description:重新加载配置信息 </p>
	 */
	public void reload() {
		DbCompareConfig newConfig= DbCompareConfigService.readConfig();
		if(newConfig==null){
			logger.warn("Database compare configuration could not be read");
			return;
		}
		config=newConfig;
		logger.info("源数据库类型："+config.getSourceDBType());
		logger.info("目标数据库类型："+config.getDestinationDBType());
		// Types are stored under "S" and "D", which are the keys the two getters read.
		dbType.put(DBTYPE_SOURCE, config.getSourceDBType());
		dbType.put(DBTYPE_DESTINATION, config.getDestinationDBType());
	}
}
