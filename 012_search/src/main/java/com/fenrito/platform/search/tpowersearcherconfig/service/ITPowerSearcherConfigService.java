package com.fenrito.platform.search.tpowersearcherconfig.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.search.tpowersearcherconfig.exception.TPowerSearcherConfigException;

import java.util.Map;

public interface ITPowerSearcherConfigService{

    /**
	 * 查询索引配置表列表
	 * @param pageNum
	 * @param pageSize
	 * @param modelInfo
	 * @return PageInfo<Map<String,Object>>
	 * @throws TPowerSearcherConfigException
	 */
    public PageInfo<Map<String, Object>> queryTPowerSearcherConfigs(int pageNum, int pageSize,
			Map<String, Object> modelInfo) throws TPowerSearcherConfigException;

    /**
	 * 根据ID查询索引配置表实体
	 * @param modelInfo
	 * @return Map<String,Object>
	 * @throws TPowerSearcherConfigException
	 */
    public Map<String, Object> getTPowerSearcherConfigById(Map<String, Object> modelInfo) throws TPowerSearcherConfigException;

    /**
	 * 保存索引配置表实体
	 * @param model
	 * @return int
	 * @throws TPowerSearcherConfigException
	 */
    public int saveTPowerSearcherConfig(Map<String, Object> model) throws TPowerSearcherConfigException;

    /**
	 * 删除索引配置表实体
	 * @param infos
	 * @return int
	 * @throws TPowerSearcherConfigException
	 */
    public int deleteTPowerSearcherConfig(Map<String, Object> infos) throws TPowerSearcherConfigException;
    
    /**
     * 重建索引
     * @param params
     * @return Map<String,Object>
     * @throws TPowerSearcherConfigException
     */
    public Map<String, Object> reloadIndex(Map<String, Object> params) throws TPowerSearcherConfigException;
    
    /**
     * 索引sql验证
     * @param params
     * @return Map<String,Object>
     * @throws TPowerSearcherConfigException
     */
    public Map<String, Object> validationSysql(Map<String, Object> params) throws TPowerSearcherConfigException;
	
}
