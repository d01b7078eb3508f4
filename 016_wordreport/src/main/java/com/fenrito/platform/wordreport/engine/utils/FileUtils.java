/*
 * Static helpers that check, prepare, copy and delete files by path string. copyFile relies on
 * checkFilePath to create the destination's missing parent directories before it copies.
 */
package com.fenrito.platform.wordreport.engine.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 报表引擎用到的文件工具
 */
public class FileUtils {

	/**
	 * 文件是否存在（且不是目录）；路径首尾的空白不计（命令行片段如 "xx.exe " 也可直接检查）
	 */
	public static boolean checkFileExist(String filePath) {
		if (null == filePath || filePath.trim().length() == 0) {
			return false;
		}
		File file = new File(filePath.trim());
		return file.exists() && file.isFile();
	}

	/**
	 * 确保文件所在目录存在，不存在时逐级创建
	 */
	public static void checkFilePath(String filePath) {
		// Unlike checkFileExist, this method does not trim the path.
		if (null == filePath || filePath.length() == 0) {
			return;
		}
		// getAbsoluteFile makes a bare file name resolve its parent to the working directory
		// instead of null.
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		if (null != parent && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * 复制文件，目标已存在时覆盖
	 */
	public static void copyFile(String srcPath, String destPath) throws IOException {
		checkFilePath(destPath);
		Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * 删除文件，路径为空或文件不存在时不做处理；返回是否删除
	 */
	public static boolean deleteFile(String filePath) {
		if (null == filePath || filePath.length() == 0) {
			return false;
		}
		File file = new File(filePath);
		// isFile is tested first, so a directory is never deleted and gives false, as does a file
		// whose delete fails.
		return file.isFile() && file.delete();
	}
}
