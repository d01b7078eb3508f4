/*
 * Writes an iOS property-list manifest for one app package to disk, and clears the files out of a
 * directory tree. The three constants are read once, when the class loads, from the ios.*
 * configuration keys and default to empty. They fill the manifest's fixed metadata fields,
 * alongside the package URL and the version taken from the bean.
 */
package com.fenrito.platform.mobile.util;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.beanutils.DynaBean;

/**
 * 对XML格式访问封装
 */
public class XMLUtil {

	/** IOS默认属性值：identifier */
	public static final String IDENTIFIER = Configuration.getProperty("ios.identifier", "");
	/** IOS默认属性值：subtitle */
	public static final String SUBTITLE = Configuration.getProperty("ios.subtitle", "");
	/** IOS默认属性值：title */
	public static final String TITLE = Configuration.getProperty("ios.title", "");

	/**
	 * 将DynaBean实例写到plist文件
	 * @param bean
	 */
	public static void createPlistFromData(DynaBean bean, String url,
			String path) throws IOException {
		// The whole document is assembled in memory first, so nothing is written if building it
		// fails.
		String plist = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		buffer.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n");
		buffer.append("<plist version=\"1.0\">\r\n");
		buffer.append("<dict>\r\n");
		buffer.append("<key>items</key>\r\n");
		buffer.append("<array>\r\n");
		buffer.append("<dict>\r\n");
		buffer.append("<key>assets</key>\r\n");
		buffer.append("<array>\r\n");
		buffer.append("<dict>\r\n");
		buffer.append("<key>kind</key>\r\n");
		buffer.append("<string>software-package</string>\r\n");
		buffer.append("<key>url</key>\r\n");
		buffer.append("<string>").append(url).append("</string>\r\n");
		buffer.append("</dict>\r\n");
		buffer.append("</array>\r\n");
		buffer.append("<key>metadata</key>\r\n");
		buffer.append("<dict>\r\n");
		buffer.append("<key>bundle-identifier</key>\r\n");
		buffer.append("<string>").append(IDENTIFIER).append("</string>\r\n");
		buffer.append("<key>bundle-version</key>\r\n");
		// The bean must hold a non-null BBMC, which becomes bundle-version; otherwise a
		// NullPointerException is thrown before any file is opened.
		buffer.append("<string>").append(bean.get("BBMC").toString())
				.append("</string>\r\n");
		buffer.append("<key>kind</key>\r\n");
		buffer.append("<string>software</string>\r\n");
		buffer.append("<key>subtitle</key>\r\n");
		buffer.append("<string>").append(SUBTITLE).append("</string>\r\n");
		buffer.append("<key>title</key>\r\n");
		buffer.append("<string>").append(TITLE).append("</string>\r\n");
		buffer.append("</dict>\r\n");
		buffer.append("</dict>\r\n");
		buffer.append("</array>\r\n");
		buffer.append("</dict>\r\n");
		buffer.append("</plist>\r\n");
		plist = buffer.toString();
		OutputStreamWriter osw = null;
		try {
			// Any existing file at path is overwritten. The text is encoded as UTF-8 to match the
			// declaration in the header.
			osw = new OutputStreamWriter(
					new FileOutputStream(path), "utf-8");
			osw.write(plist, 0, plist.length());
			osw.flush();
			SysLog.info(XMLUtil.class, "plist保存到{}", path);
		} catch (FileNotFoundException e) {
			SysLog.error(XMLUtil.class, e.getMessage());
			throw e;
		} catch (IOException e) {
			SysLog.error(XMLUtil.class, e.getMessage());
			throw e;
		} finally {
			if (null != osw) {
				osw.close();
			}
		}
	}

	/**
	 * 删除文件；若为目录，则递归删除其中的所有文件（目录本身保留）
	 * 
	 * @param oldPath
	 *            需要删除的文件或目录
	 */
	public static void deleteFile(File oldPath) {
		// Recurses depth-first through subdirectories and deletes only files. A failed delete is
		// ignored, and listFiles returns null when a directory cannot be read.
		if (oldPath.isDirectory()) {
			File[] files = oldPath.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteFile(file);// 递归处理子项
				}
			}
		} else {
			oldPath.delete();// 删除文件
		}
	}
}
