package com.fenrito.platform.system.config.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 配置项DAO
 *
 */
@AutoLoadDAO
public interface ConfigDAO extends BaseDAO {

	/**
	 * 新增配置项
	 * @param configInfo 配置项
	 */
	public void addConfig(Map<String, Object> configInfo);

	/**
	 * 更新配置项
	 * @param configInfo 配置项
	 * @return
	 */
	public int updateConfig(Map<String, Object> configInfo);

	/**
	 * 根据主键删除配置项，可删除多记录
	 * @param data 主键ID
	 * @return
	 */
	public int deleteConfig(Map<String, Object> data);

	/**
	 * 根据配置项主键查询配置项，返回可能为多记录
	 * @param data 主键ID
	 * @return
	 */
	public List<Map<String, Object>> getConfigById(Map<String, Object> data);

	/**
	 * 根据配置项KEY值查询配置项
	 * @param key 配置项KEY值
	 * @return
	 */
	public Map<String, Object> getConfigByKey(String key);


	/**
	 * 根据条件查询配置项列表，可带分页
	 * @param condition 查询条件，条件可以为NULL
	 * @return
	 */
	public List<Map<String, Object>> getConfigList(Map<String, Object> condition);

	/**
	 * 查询树型结构
	 * @return
	 */
	public List<Map<String, Object>> getConfigTree();

    /***
     * 根据父ID批量删除配置项
     * @param data 主键ID
     * @return
     */
    public int deleteConfigByPid(Map<String, Object> data);
}
