package com.fenrito.platform.file.constants;

/**
 * 
 * 功能说明：文件系统常量
 */
public class FileConstant {
	
	/**
	 * 临时文件
	 */
	public static final String TEMP_FILE = "TEMP_FILE";
	
	/**
	 * MONGO文件
	 */
	public static final String MONGO_FILE = "MONGO_FILE";
}
