package com.fenrito.platform.document;

public interface IDocument {
	
	/**
	 * 获取文档唯一标识
	 * @return String
	 */
	public String getId();
	
	/**
	 * 获取文档名称
	 * @return String
	 */
	public String getName();
	
	/**
	 * 是否文件夹类型
	 * @return boolean
	 */
	public boolean isFolder();
}
