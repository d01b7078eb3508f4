/*
 * Implements config create, update, delete and query over ConfigDAO, builds the config tree, and
 * assembles an admin summary of system settings. Each write goes to the DAO first and then sends a
 * notice through ConfigNoticeServiceImpl. NOTICE_ADD carries the saved map, NOTICE_UPDATE carries
 * the re-read row, and NOTICE_DELETE carries the request data or a map of child ids under XHList.
 * Reads by key try SystemConfigCache first and fall back to the DAO. Each service and tree method
 * logs its failure and rethrows it wrapped in ConfigException.
 */
package com.fenrito.platform.system.config.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.cache.database.impl.redis.Cache4RedisImpl;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dbmanage.config.DatabaseConfig;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.io.PropertiesUtils;
import com.fenrito.platform.system.config.cache.SystemConfigCache;
import com.fenrito.platform.system.config.dao.ConfigDAO;
import com.fenrito.platform.system.config.exception.ConfigException;
import com.fenrito.platform.system.config.service.IConfigService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.stereotype.Service;

/***
 * 配置项实现类
 * 
 *
 */
@Service("ConfigServiceImpl")
public class ConfigServiceImpl implements IConfigService, ITree<Map<String, Object>>,BeanPostProcessor {

	@Autowired
	private ConfigDAO configDAO;
	
	@Resource(name="ConfigNoticeServiceImpl")
	private ConfigNoticeServiceImpl noticeService;

	@Autowired
	private SystemConfigCache cache;

	@Override
	public String addConfig(Map<String, Object> configInfo) throws ConfigException {
		try {
			// The new id and the CJSJ time are written into the caller's map, so the DAO insert,
			// the notice and the returned value all carry the same id.
			String id = Toolkit.getID();
			configInfo.put("PZXID", id);
			configInfo.put("CJSJ", new Date(System.currentTimeMillis()));
			configDAO.addConfig(configInfo);
			noticeService.notice("NOTICE_ADD", configInfo);
			return id;
		} catch (Exception ex) {
			String msg = "新增配置项异常：" + configInfo;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public int updateConfig(Map<String, Object> configInfo) throws ConfigException {
		try {
			// XGSJ is put on the same map that is passed to the DAO update.
			configInfo.put("XGSJ", new Date(System.currentTimeMillis()));
			int flag = configDAO.updateConfig(configInfo);
			// The row is re-read with the same map, so the notice carries the row as stored rather
			// than only the request fields. If nothing is found, no notice is sent, but the update
			// count is still returned.
			List<Map<String, Object>> updated = getConfigById(configInfo);
			if (CollectionUtils.isNotEmpty(updated)) {
				noticeService.notice("NOTICE_UPDATE", updated.get(0));
			}
			return flag;
		} catch (Exception ex) {
			String msg = "更新配置项异常：" + configInfo;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public int updateConfigList(List<Map<String, Object>> configList) throws ConfigException {
		try {
			int count = 0;
			// An empty list returns 0 without touching the DAO. Each item goes through
			// updateConfig and gets its own XGSJ and notice, so three items that each update one
			// row return 3. The first failure stops the loop, and items before it have already
			// been updated and announced.
			if (CollectionUtils.isNotEmpty(configList)) {
				for (Map<String, Object> config : configList) {
					count += updateConfig(config);
				}
			}
			return count;
		} catch (Exception ex) {
			String msg = "批量更新配置项异常：" + configList;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public int deleteConfig(Map<String, Object> data) throws ConfigException {
		try {
			int count = configDAO.deleteConfig(data);
			// The notice is sent after the delete whatever the count is, including 0.
			noticeService.notice("NOTICE_DELETE", data);
			return count;
		} catch (Exception ex) {
			String msg = "删除配置项异常：" + data;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public List<Map<String, Object>> getConfigById(Map<String, Object> data) throws ConfigException {
		try {
			return configDAO.getConfigById(data);
		} catch (Exception ex) {
			String msg = "根据id获取配置项异常：" + data;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public Map<String, Object> getConfigByKey(String key) throws ConfigException {
		try {
			// A cache hit is returned directly. On an empty result the DAO is queried, and a row
			// it finds is written back through saveCache, which also records its id-to-key
			// mapping. A DAO miss is returned uncached.
			Map<String, Object> configData = cache.getCache(key);
			if (CollectionUtils.isEmpty(configData)) {
				configData = configDAO.getConfigByKey(key);
				if (CollectionUtils.isNotEmpty(configData)) {
					cache.saveCache(configData);
				}
			}
			return configData;
		} catch (Exception ex) {
			String msg = "根据key获取配置项异常：" + key;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> getConfigList(Map<String, Object> condition, int pageNum, int pageSize)
			throws ConfigException {
		try {
			// Paging is set up before the DAO query, and the result is wrapped in PlatformPageInfo
			// after it, so the query must stay the next statement that runs here.
			DataHelper.startPage(pageNum, pageSize);
			if(null != condition) {
				// Only non-blank MC and PZKEY values are handed to SQLUtils.fillLike, and fillLike
				// receives the caller's own condition map.
				if(StringUtils.isNotBlank(MapUtils.getString(condition, "MC"))) {
					SQLUtils.fillLike(condition, "MC");
				}
				if(StringUtils.isNotBlank(MapUtils.getString(condition, "PZKEY"))) {
					SQLUtils.fillLike(condition, "PZKEY");
				}
			}
			List<Map<String, Object>> lstConfigs = configDAO.getConfigList(condition);
			return new PlatformPageInfo<Map<String, Object>>(lstConfigs);
		} catch (Exception ex) {
			String msg = "查询配置列表异常：" + condition;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
	public List<Map<String, Object>> getTreeData(Map<String, Object> params) throws ConfigException {
		try{
			// A synthetic root node with id ROOT, an empty pId and the configured system name is
			// placed first, and the DAO tree rows follow it.
			Map<String, Object> systemMap = new HashMap<>();
			String systemName = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemName");
			systemMap.put("id", "ROOT");
			systemMap.put("pId", "");
			systemMap.put("name", systemName);
			systemMap.put("KEY", "bd.sys");
			systemMap.put("MS", systemName);
			systemMap.put("TYPE", "sys");
			systemMap.put("open", "true");
			systemMap.put("isParent", "true");
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			result.add(systemMap);
			result.addAll(configDAO.getConfigTree());
			return result;
		}catch(Exception ex){
			String msg = "获取配置项树组件数据异常：" + params;
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	@Override
    public int deleteConfigByPid(Map<String, Object> data) throws ConfigException {
	    try {
            // The children's ids are read first, so that a delete notice drops them from the cache too.
            List<Object> childIds = new ArrayList<Object>();
            // XHList is cast to a list of parent ids. Each parent's children are found by FPZXID
            // through the DAO query directly, which skips the service's LIKE filling. A missing
            // XHList throws and is wrapped.
            for (Object pid : (List<?>) data.get("XHList")) {
                for (Map<String, Object> child : configDAO.getConfigList(Collections.singletonMap("FPZXID", pid))) {
                    childIds.add(child.get("PZXID"));
                }
            }
            int count = configDAO.deleteConfigByPid(data);
            // The notice lists only the children's ids under XHList, the key that
            // SystemConfigCache.deleteCache iterates. The parents' own entries are not included.
            noticeService.notice("NOTICE_DELETE", Collections.<String, Object>singletonMap("XHList", childIds));
            return count;
        } catch (Exception ex) {
            String msg = "获取配置项树组件数据异常：" + data;
            LoggerUtil.error(getClass(), msg, ex);
            throw new ConfigException(msg, ex);
        }
    }

    @Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Both hooks return each bean unchanged, so this BeanPostProcessor alters no bean.
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public Map<String, Object> getSystemConfig() throws ConfigException {
		try {
			//系统配置项
			Map<String, Object> systemConfig = new HashMap<>();
			systemConfig.put("systemConfig", cache.getAll());
			//数据库配置
			DatabaseConfig databaseConfig = (DatabaseConfig) Toolkit.getSpringBean("DatabaseConfig");
			// The DatabaseConfig bean is serialized to JSON and parsed back into a map, and its
			// password entry is removed before the map is returned.
			Map<String, Object> jdbcConfig = JsonHelper.jsonString2Map(JsonHelper.parseObject(databaseConfig));
			jdbcConfig.remove("password");
			systemConfig.put("jdbcConfig", jdbcConfig);
			//SSO单点登录
			String isUsedSSO = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.sso.isused", "false");
			List<Map<String, Object>> ssoProperties = loadProperties("/conf/cassso/cas-config.properties");
			if(Boolean.valueOf(isUsedSSO) && ssoProperties != null){
				systemConfig.put("ssoConfig", ssoProperties);
			}
			//Redis
			List<Map<String, Object>> redisProperties = loadProperties("/conf/redis.properties");
			// Redis settings appear only when a Cache4RedisImpl bean is found and the file exists.
			if(Toolkit.getSpringBean(Cache4RedisImpl.class) != null && redisProperties != null){
				systemConfig.put("redisConfig", loadProperties("/conf/redis.properties"));
			}
			//Mongo
			Class<?> mongoClass = null;
			// The lookup sits in its own try, so when the class is absent mongoClass stays null
			// and the Mongo section is skipped without failing the whole method.
			try{
				mongoClass =Class.forName("com.fenrito.platform.file.service.impl.FileServiceMongoImpl");
			}catch (ClassNotFoundException ignored){
			}
			List<Map<String, Object>> mongoProperties = loadProperties("/conf/mongo.properties");
			if(mongoClass != null  && Toolkit.getSpringBean(mongoClass) != null && mongoProperties != null){
				systemConfig.put("mongoConfig", mongoProperties);
			}
			return systemConfig;
		} catch (Exception ex) {
			String msg = "获取管理员配置项异常";
			LoggerUtil.error(getClass(), msg, ex);
			throw new ConfigException(msg, ex);
		}
	}

	private List<Map<String, Object>> loadProperties(String resourceName){
		// Returns null when the resource is absent or when reading fails before the list is
		// created. A file whose keys are all filtered out yields an empty list.
		List<Map<String, Object>> reusltList = null;
		ClassPathResource classPathResource = new ClassPathResource(resourceName);
		if(classPathResource.exists()){
			Properties properties = new OrderedProperties();
			try {
				PropertiesUtils.fillProperties(properties, new EncodedResource(new ClassPathResource(resourceName), "UTF-8"));
				reusltList = new ArrayList<>();
				for(String key : properties.stringPropertyNames()){
					// Only key endings are checked: redis.password and db.pwd are dropped, while
					// redis.host and passwordHint are kept. Each kept key becomes a map with name
					// and value.
					if(!key.endsWith("password") && !key.endsWith("pwd")){
						Map<String, Object> map = new HashMap<>();
						map.put("name", key);
						map.put("value", properties.getProperty(key));
						reusltList.add(map);
					}
				}
			} catch (IOException e) {
				LoggerUtil.error(ConfigServiceImpl.class, e.getMessage(), e);
			}
		}
		return reusltList;
	}
}
