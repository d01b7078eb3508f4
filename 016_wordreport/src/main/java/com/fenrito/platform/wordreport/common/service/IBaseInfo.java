/*
 * Contract for supplying the server directory that holds uploaded files.
 */
package com.fenrito.platform.wordreport.common.service;

public interface IBaseInfo {
	
	/**
	 *  @Title: getFileStoragePath
	 *  @Description:获取服务器上文件的上传目录
	 */
	String getFileStoragePath();
}
