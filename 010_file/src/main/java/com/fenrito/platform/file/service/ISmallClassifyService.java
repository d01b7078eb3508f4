package com.fenrito.platform.file.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.file.exception.SmallClassifyException;

import java.util.Map;

/**
 * Attachment types within a file classification, passed as column-keyed maps. Every method fails
 * with SmallClassifyException, not the parent classification's exception.
 */
public interface ISmallClassifyService {

	 /**
     * 查询「文件分类」附件类型
     *
     * @param pageNum
     * @param pageSize
     * @param modelInfo
     * @return
     * @throws SmallClassifyException
     */
	  PageInfo<Map<String, Object>> querySmallClassifys(int pageNum, int pageSize, Map<String, Object> modelInfo) throws SmallClassifyException;
	
    /**
     * 查询「文件分类」附件类型记录
     *
     * @param modelInfo
     * @return
     * @throws SmallClassifyException
     */
	  Map<String, Object> getSmallClassify(Map<String, Object> modelInfo) throws SmallClassifyException;

	
    /**
     * 保存「文件分类」附件类型记录
     *
     * @param modelInfo
     * @return
     * @throws SmallClassifyException
     */
	  int saveSmallClassify(Map<String, Object> modelInfo) throws SmallClassifyException;

	/**
     * 删除「文件分类」附件类型记录
     *
     * @param modelInfos
     * @return
     * @throws SmallClassifyException
     */
	  int deleteSmallClassify(Map<String, Object> modelInfos) throws SmallClassifyException;

}
