package com.fenrito.platform.common.component.dynaform.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;

import java.util.Map;

/**
 * @function: 动态表单
 */
public interface IDynamicFormService {
    /**
     * @param data 对象参数
     * @功能:动态表单单条数据插入
     */
    public void add(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单多条数据插入
     */
    public void addBatch(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单数据更新
     */
    public void update(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单多条数据更新
     */
    public void updateBatch(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单删除
     */
    public void delete(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单多条数据删除
     */
    public boolean deleteBatch(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单查询
     */
    public Map<String, Object> get(Map<String, Object> data) throws DynamicFormException;

    /**
     * @param data 对象参数
     * @功能:动态表单列表查询
     */
    public PageInfo<Map<String, Object>> getList(Map<String, Object> data, int pageNum, int pageSize) throws DynamicFormException;

}
