package com.fenrito.platform.file.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.file.exception.PaperInfoException;

import java.util.Map;

/**
 * Batch-number records. The paged query, single fetch, save and delete all pass column-keyed maps
 * and fail with PaperInfoException.
 */
public interface IPaperInfoService {
	  
    /**
     * 查询「批次号」业务集合
     *
     * @param pageNum
     * @param pageSize
     * @param modelInfo
     * @return
     * @throws PaperInfoException
     */
	PageInfo<Map<String,Object>> queryPaperInfos(int pageNum, int pageSize, Map<String, Object> modelInfo) throws PaperInfoException;
	
	
	
    /**
     * 查询「批次号」业务一条记录
     *
     * @param modelInfo
     * @return
     * @throws PaperInfoException
     */
	Map<String, Object> getPaperInfo(Map<String, Object> modelInfo) throws PaperInfoException;

	
    /**
     * 保存「批次号」业务一条记录
     *
     * @param modelInfo
     * @return
     * @throws PaperInfoException
     */
	int savePaperInfo(Map<String, Object> modelInfo) throws PaperInfoException;

	/**
     * 删除「批次号」业务记录
     *
     * @param modelInfos
     * @return
     * @throws PaperInfoException
     */
	
	int deletePaperInfo(Map<String, Object> modelInfos) throws PaperInfoException;

	

}
