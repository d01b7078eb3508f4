package com.fenrito.mobile.server.datasync;

import com.fenrito.platform.util.exception.PlatformException;

/**
 * 数据提交数据处理器
 * 
 * 
 */
public interface IDataCommitProcesser {
	
	/**
	 * Returns the type this processor handles.
	 */
	public String getProcesserType();
	
	/**
	 * 处理程序
	 * 
	 * @param item
	 *        提交数据项
	 * @throws PlatformException
	 */
	public void process(CommitItem item) throws PlatformException;

}
