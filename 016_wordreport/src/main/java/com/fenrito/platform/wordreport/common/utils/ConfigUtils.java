/*
 * Loads a properties file from the classpath root, trying the thread's context class loader and
 * then the loader of ConfigUtils. It throws FileNotFoundException when neither finds the file, and
 * closes the stream even when loading fails.
 */
package com.fenrito.platform.wordreport.common.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件读取工具：从类路径根目录读取属性文件
 */
public class ConfigUtils {

	/**
	 * 读取类路径下的属性文件（如 fileupload.properties），文件不存在时抛出 FileNotFoundException
	 */
	public static Properties getProperties(String fileName) throws IOException {
		// A thread can have no context loader, in which case this class's own loader is used from
		// the start.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (null == loader) {
			loader = ConfigUtils.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(fileName);
		if (null == in) {
			in = ConfigUtils.class.getClassLoader().getResourceAsStream(fileName);
		}
		if (null == in) {
			throw new FileNotFoundException("类路径下找不到配置文件：" + fileName);
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}
}
