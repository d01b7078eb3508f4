package com.fenrito.platform.common.component.queryservice.design.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * Method names mirror DynamicQueryDAO, but getFormConfig returns a PageInfo page here.
 * getCloumnInfo keeps its spelling, so a rename must change both layers.
 */
public interface IDynamicQueryService {

    List<Map<String,Object>> dynamicQueryForSql(@RequestBody Map<String, Object> params) throws DynamicQueryException;

    /**
     * 保存组件配置
     * @param params
     * @return
     * @throws DynamicQueryException
     */
    public Map<String,Object> saveFormConfig(Map<String,Object> params) throws DynamicQueryException;

    /**
     * 根据 动态查询配置 主键获取 动态查询配置
     * @param xh
     * @return
     */
    public ConfigVO findQueryConfigByXh(String xh);

    /**
     * 获取所有的动态查询配置信息
     * @return
     */
    public List<ConfigVO> getAllQueryConfig();

    /**
     * 更新组件配置
     * @param params
     * @return
     * @throws DynamicQueryException
     */
    public int updateFormConfig(Map<String,Object> params) throws DynamicQueryException;

    /**
     * 查询配置 分页信息
     * @param params
     * @return
     * @throws DynamicQueryException
     */
    public PageInfo<Map<String, Object>> getFormConfig(Map<String,Object> params) throws DynamicQueryException;

    /**
     * 根据表名获取字段信息
     * @param params
     * @return
     * @throws DynamicQueryException
     */
    public List<Map<String, Object>> getCloumnInfo(Map<String, Object> params) throws DynamicQueryException;

    /**
     * 删除组件配置
     * @param params
     * @return
     * @throws DynamicQueryException
     */
    public int delDynamicQueryInfo(Map<String,Object> params) throws DynamicQueryException;

    /**
     * 动查导出
     * @param formList
     * @return
     * @throws DynamicQueryException
     */
    public List<Map<String, Object>> exports(List<Map<String, Object>> formList) throws DynamicQueryException;
}
