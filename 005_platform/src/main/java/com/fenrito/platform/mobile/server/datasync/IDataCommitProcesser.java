package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.platform.v3.util.exception.PlatformException;

/**
 * 数据提交处理接口
 */
public interface IDataCommitProcesser {
	/**
	 * 提交数据的类型
	 * @return
	 */
	public String getProcesserType();
	
	/**
	 * 处理数据 
	 * @param data
	 * @throws PlatformException
	 */
	void process(CommitItem data) throws PlatformException;
}
