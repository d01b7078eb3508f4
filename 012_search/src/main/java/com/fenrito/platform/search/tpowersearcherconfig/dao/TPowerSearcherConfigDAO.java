package com.fenrito.platform.search.tpowersearcherconfig.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.search.tpowersearcherconfig.exception.TPowerSearcherConfigException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface TPowerSearcherConfigDAO extends BaseDAO{

    /**
     * 查询索引配置表列表
     * @param params
     * @return List<Map<String,Object>>
     * @throws TPowerSearcherConfigException
     */
    public List<Map<String, Object>> queryTPowerSearcherConfigs(Map<String, Object> params) throws TPowerSearcherConfigException;
    
    /**
     * 根据ID查询索引配置表实体
     * @param params
     * @return Map<String,Object>
     * @throws TPowerSearcherConfigException
     */
    public Map<String, Object> getTPowerSearcherConfigById(Map<String, Object> params) throws TPowerSearcherConfigException;
    
    /**
     * 添加索引配置表
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    public int addTPowerSearcherConfig(Map<String, Object> params) throws TPowerSearcherConfigException;
    
    /**
     * 修改索引配置表
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    public int updateTPowerSearcherConfig(Map<String, Object> params) throws TPowerSearcherConfigException;
    
    /**
     * 删除索引配置表
     * @param params
     * @return
     * @throws TPowerSearcherConfigException
     */
    public int deleteTPowerSearcherConfig(Map<String, Object> params) throws TPowerSearcherConfigException;
    
}
