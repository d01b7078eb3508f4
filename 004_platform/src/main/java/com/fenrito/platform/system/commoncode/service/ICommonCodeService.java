package com.fenrito.platform.system.commoncode.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.commoncode.exception.CommonCodeException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>Application name:</b> 编码服务接口 <br>
 * */
public interface ICommonCodeService {

    /**
     * 获取编码分类
     * @param map
     * @return List<Map<String,Object>>
     * @throws CommonCodeException
     */
    public List<Map<String,Object>> getCommonCodeTypes(Map<String,Object> map) throws CommonCodeException;
    
    /**
     * 分页获取编码分类
     * @param map
     * @param pageNum 页码
     * @param pageSize  每页显示数量
     * @return
     * @throws CommonCodeException 
     */
    public PageInfo<Map<String,Object>> findCommonCodeTypes(Map<String,Object> map, Integer pageNum, Integer pageSize) throws CommonCodeException;
    
    /**
     * 获取编码表记录
     * @param map
     * @return
     * @throws CommonCodeException 
     */
    public List<Map<String,Object>> getCommonCodes(Map<String,Object> map) throws CommonCodeException;
    
    /**
     * 分页获取编码表记录
     * @param map
     * @param pageNum
     * @param pageSize
     * @return
     * @throws CommonCodeException 
     */
    public PageInfo<Map<String,Object>> findCommonCodes(Map<String,Object> map, Integer pageNum, Integer pageSize) throws CommonCodeException;
    
    /**
     * 保存编码分类
     * @param data
     * @return
     * @throws CommonCodeException 
     */
    public int saveCommonCodeType(Map<String,Object> data) throws CommonCodeException;
    
    /**
     * 新增编码分类
     * @param addDataList
     * @return
     * @throws CommonCodeException 
     */
    public int addCommonCodeTypes(List<Map<String,Object>> addDataList) throws CommonCodeException;
    
    /**
     * 修改编码分类
     * @param updateDataList
     * @return
     * @throws CommonCodeException 
     */
    public int updateCommonCodeTypes(List<Map<String,Object>> updateDataList) throws CommonCodeException;
    
    /**
     * 删除编码分类
     * @param DMJBHList
     * @return
     * @throws CommonCodeException 
     */
    public int deleteCommonCodeTypes(List<String> DMJBHList) throws CommonCodeException;
    
    /**
     * 保存编码
     * @param data
     * @return
     * @throws CommonCodeException 
     */
    public int saveCommonCode(Map<String,Object> data) throws CommonCodeException;
    
    /**
     * 新增编码
     * @param addDataList
     * @return
     * @throws CommonCodeException 
     */
    public int addCommonCodes(List<Map<String,Object>> addDataList) throws CommonCodeException;
    
    /**
     * 修改编码
     * @param updateDataList
     * @return
     * @throws CommonCodeException 
     */
    public int updateCommonCodes(List<Map<String,Object>> updateDataList) throws CommonCodeException;
    
    /**
     * 删除编码
     * @param DMJBH 编码表名
     * @param DMList 编码列表
     * @return
     * @throws CommonCodeException 
     */
    public int deleteCommonCodes(String DMJBH, List<String> DMList) throws CommonCodeException;
    
    /**
     * 检测编码是否存在
     * @param data
     * @return
     * @throws CommonCodeException
     */
    public Set<String> checkCodeExist(Map<String, Object> data) throws CommonCodeException;
    
    /**
     * 从缓存获取编码
     * @param data
     * @return
     * @throws CommonCodeException
     */
    public List<Map<String,Object>> getCommonCodesFromCache(Map<String, Object> data) throws CommonCodeException;
    
    /**
     * 根据编码及其类型获取编码表中的记录
     * @param dmjbh
     * @param code
     * @return
     * @throws CommonCodeException
     */
    public Map<String, Object> getCommonCodeByCode(String dmjbh, String code) throws CommonCodeException;
    
}
