package com.fenrito.platform.file.service;

import com.fenrito.platform.file.exception.FileException;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Content storage for files, keyed by file ID. addFile accepts a stream, a File or a byte array,
 * each with a metadata map, and returns the resulting record as a map. Files can be removed by ID
 * or by the dm and ywsjid pair. Reads return a stream, a File or metadata.
 */
public interface IFileService {

	/**
	 * 添加文件
	 * 
	 * @param inputStream
	 *            输入流
	 * @param fileInfo
	 *            文件信息
	 * @return Map<String,Object>
	 * @throws FileException
	 */
	public Map<String, Object> addFile(InputStream inputStream, Map<String, Object> fileInfo) throws FileException;

	/**
	 * 添加文件
	 * @param inputFile  文件
	 * @param fileInfo   文件信息
	 * @return
	 * @throws FileException
	 */
	public Map<String, Object> addFile(File inputFile, Map<String, Object> fileInfo) throws FileException;

	  /**
     * 添加文件
     *
     * @param bytes    文件二进制
     * @param fileInfo 文件信息
     * @return
     * @throws FileException
     */
    public Map<String, Object> addFile(byte[] bytes, Map<String, Object> fileInfo) throws FileException;
    
    /**
     * 更新文件
     *
     * @param inputFile  文件
     * @param id         文件ID
     * @return
     * @throws FileException
     */
    public int updateFile(File inputFile, String id) throws FileException;
    
    /**
     * 通过ID删除文件
     *
     * @param id
     * @throws FileException
     */
    public int deleteFileById(String id) throws FileException;
    
    /**
     * 通过业务Id删除文件
     * @param dm
     * @param ywsjid
     * @throws FileException
     */
    public int deleteFileByDmYwsjId(String dm, String ywsjid) throws FileException;
    
    /**
     * 获取文件input流
     *
     * @param id
     * @throws FileException
     */
    public InputStream getFileInputStream(String id) throws FileException;
    
    /**
     * 文件下载
     *
     * @param id
     * @throws FileException
     */
    public File downloadFile(String id) throws FileException;
    
    /**
     * 获取文件基本信息
     *
     * @param id
     * @throws FileException
     */
    public Map<String, Object> getFileInfo(String id) throws FileException;
    
    /**
     * 根据ywsjid获取文件基本信息
     *
     * @param ywsjid
     * @throws FileException
     */
    public List<Map<String,Object>> queryFileInfoByYwsjid(String ywsjid) throws FileException;
}
