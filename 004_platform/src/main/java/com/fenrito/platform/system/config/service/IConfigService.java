package com.fenrito.platform.system.config.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.config.exception.ConfigException;

import java.util.List;
import java.util.Map;

/**
 * 配置项服务接口
 *
 */
public interface IConfigService {

	/**
	 * 新增配置项
	 * @param configInfo 配置项数据
	 * @return 配置项ID
	 * @throws ConfigException
	 */
	public String addConfig(Map<String, Object> configInfo) throws ConfigException;

	/**
	 * 更新配置项数据
	 * @param configInfo 配置项数据
	 * @return
	 * @throws ConfigException
	 */
	public int updateConfig(Map<String, Object> configInfo) throws ConfigException;

	/**
	 * 批量更新配置项
	 * @param configList 配置项数据
	 * @return
	 * @throws ConfigException
	 */
	public int updateConfigList(List<Map<String, Object>> configList) throws ConfigException;
	
	/**
	 * 根据ID删除配置项
	 * @param data 配置项ID数组
	 * @return
	 * @throws ConfigException
	 */
	public int deleteConfig(Map<String, Object> data) throws ConfigException;
	
	/**
	 * 根据ID获取配置项
	 * @param data 配置项ID
	 * @return
	 * @throws ConfigException
	 */
	public List<Map<String, Object>> getConfigById(Map<String, Object> data) throws ConfigException;
	
	/**
	 * 根据键值获取配置项
	 * @param key 键值
	 * @return
	 */
	public Map<String, Object> getConfigByKey(String key) throws ConfigException;
	
	/**
	 * 根据条件获取配置项列表，可指定分页信息
	 * @param condition 查询条件
	 * @param pageNum 页码
	 * @param pageSize 每页数量
	 * @return
	 * @throws ConfigException
	 */
	public PageInfo<Map<String, Object>> getConfigList(Map<String, Object> condition, int pageNum,
			int pageSize) throws ConfigException;


	/**
	 * 根据父ID删除配置项
	 * @param data 父ID
	 * @return
	 * @throws ConfigException
	 */
	public int deleteConfigByPid(Map<String, Object> data) throws ConfigException;

	/**
	 * 获取管理员维护的系统配置项
	 * @return
	 * @throws ConfigException
	 */
	public Map<String, Object> getSystemConfig() throws ConfigException;
	
}
