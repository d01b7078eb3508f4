package com.fenrito.platform.file.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.file.exception.BigClassifyException;

import java.util.Map;

/**
 * File-classification records are passed as column-keyed maps. Save returns a status count, not
 * the stored record. Delete takes one map, which in BigClassifyServiceImpl holds the target
 * records as a list under "models".
 */
public interface IBigClassifyService {
	
	 /**
     * 查询「文件分类」业务集合
     *
     * @param pageNum
     * @param pageSize
     * @param modelInfo
     * @return
     * @throws BigClassifyException
     */
	PageInfo<Map<String,Object>> queryBigClassifys(int pageNum, int pageSize, Map<String, Object> modelInfo)throws BigClassifyException;

	 /**
     * 查询「文件分类」业务一条记录
     *
     * @param modelInfo
     * @return
     * @throws BigClassifyException
     */
	Map<String, Object> getBigClassify(Map<String, Object> modelInfo) throws BigClassifyException;

	  /**
     * 保存「文件分类」业务一条记录
     *
     * @param modelInfo
     * @return
     * @throws BigClassifyException
     */
	int saveBigClassify(Map<String, Object> modelInfo) throws BigClassifyException;

	/**
     * 删除「文件分类」业务记录
     *
     * @param modelInfo
     * @return
     * @throws BigClassifyException
     */
	int deleteBigClassify(Map<String, Object> modelInfo) throws BigClassifyException;

}
