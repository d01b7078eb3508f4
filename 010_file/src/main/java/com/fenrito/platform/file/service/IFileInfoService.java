package com.fenrito.platform.file.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.file.exception.FileException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Metadata operations for stored files, all passing column-keyed maps. queryFileInfos has a paged
 * overload driven by pageNum and pageSize, and an unpaged one that returns every match. The batch
 * methods take one map per record. downloadAllFile returns nothing and writes its output into the
 * supplied response.
 */
public interface IFileInfoService {

	 /**
     * 查询文件信息列表（分页）
     *
     * @param pageNum
     * @param pageSize
     * @param modelInfo
     * @return
     * @throws FileException
     */
    PageInfo<Map<String, Object>> queryFileInfos(int pageNum, int pageSize, Map<String, Object> modelInfo) throws FileException;

    /**
     * 查询文件信息列表
     *
     * @param modelInfo
     * @return
     */
    List<Map<String, Object>> queryFileInfos(Map<String, Object> modelInfo) throws FileException;

    /**
     * 读取文件信息
     *
     * @param modelInfo
     * @return
     * @throws FileException
     */
    Map<String, Object> getFileInfo(Map<String, Object> modelInfo) throws FileException;
    
    /**
     * 读取未上传文件列表
     *
     * @param modelInfo
     * @return
     * @throws FileException
     */
    List<Map<String, Object>> statisNoUploadFile(Map<String, Object> modelInfo) throws FileException;

    /**
     * 保存文件信息
     *
     * @param modelInfo
     * @return
     */
    int saveFileInfo(Map<String, Object> modelInfo) throws FileException;
    
    /**
     * 新增文件信息
     * 
     * @param modelInfo
     * @return
     * @throws FileException
     */
    int addFileInfo(Map<String, Object> modelInfo) throws FileException;
    
    /**
     * 新增虚拟文件
     * @param modelInfo
     * @return
     * @throws FileException
     */
    int addVirtualfile(Map<String, Object> modelInfo) throws FileException;

    /**
     * 删除文件
     *
     * @param modelInfo
     * @return
     * @throws FileException
     */
    int deleteFileInfo(Map<String, Object> modelInfo) throws FileException;

    /**
     * 批量删除
     *
     * @param modelInfos
     * @return
     * @throws FileException
     */
    int batchDeleteFileInfo(List<Map<String, Object>> modelInfos) throws FileException;

    /**
     * 更新文件信息
     *
     * @param modelInfo
     * @return
     * @throws FileException
     */
    int updateFileInfo(Map<String, Object> modelInfo) throws FileException;

    /**
     * 批量更新文件
     *
     * @param modelInfos
     * @return
     * @throws FileException
     */
    int batchUpdateFileInfo(List<Map<String, Object>> modelInfos) throws FileException;
    
    /**
     * 文件批量下载
     * @param modelInfo
     */
    void downloadAllFile(HttpServletResponse response,Map<String, Object> modelInfo) throws FileException;
}
