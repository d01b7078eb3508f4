package com.fenrito.platform.file.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.file.exception.FileException;

import java.util.List;
import java.util.Map;

/**
 * File records as maps keyed by column name. Every method takes a single param map that carries
 * filters or column values.
 */
@AutoLoadDAO
public interface FileInfoDAO extends BaseDAO {
	
	 /**
     * 查询文件信息
     * @param param 查询参数
     * @return List<Map<String, Object>>
     * @throws FileException
     */
    List<Map<String, Object>> queryFileInfos(Map<String, Object> param) throws FileException;
    
	/**
	 * 获取文件信息
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws FileException
	 */
    Map<String, Object> getFileInfo(Map<String, Object> param) throws FileException;
    
    /**
     * 按实体类型或按实体统计未上传的文件数量
     * @param param 查询参数
     * @return List<Map<String, Object>>
     * @throws FileException
     */
    List<Map<String, Object>> statisNoUploadFile(Map<String, Object> param) throws FileException;
    
    /**
	 * 保存文件信息
	 * @param param 保存参数
	 * @return int
	 * @throws FileException
	 */
    int addFileInfo(Map<String, Object> param) throws FileException;
    
    /**
	 * 修改文件信息
	 * @param param 保存参数
	 * @return int
	 * @throws FileException
	 */
    int updateFileInfo(Map<String, Object> param) throws FileException;
	 
	/**
	 * 删除文件信息
	 * @param param 删除参数
	 * @return int
	 * @throws FileException
	 */
    int deleteFileInfo(Map<String, Object> param) throws FileException;
}
