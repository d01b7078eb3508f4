/*
 * Builds and resolves on-disk paths for uploaded files under the configured store location. Built
 * paths are checked with requireInside so they cannot leave their base directory. MLSY values are
 * converted between the location-relative form and the absolute form.
 */
package com.fenrito.platform.file.utils;

import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;

public class FileUtil {

	/**
	 * 获取文件上传保存文件路径（含文件名）
	 */
	public static String getFilePath(String lxdm, String zlxdm, String ywsjid, String fileName) {
		// 先获取文件上传保存目录
		String diskPath = getFileDiskPath(lxdm, zlxdm, ywsjid);
		// 目录后拼接文件名
		StringBuilder filePath = new StringBuilder(100);
		filePath.append(diskPath);
		filePath.append('/');
		filePath.append(fileName);
		// A fileName such as "../x" normalizes outside diskPath and is rejected; the unnormalized
		// string is what gets returned.
		return requireInside(diskPath, filePath.toString());
	}

	/**
	 * 校验路径位于指定目录之下
	 */
	private static String requireInside(String base, String path) {
		Path basePath = Paths.get(base).normalize();
		// Path.startsWith compares whole name elements, so "/data/platformX" is not inside
		// "/data/platform".
		if (!Paths.get(path).normalize().startsWith(basePath)) {
			throw new IllegalArgumentException("文件路径超出存储目录：" + path);
		}
		return path;
	}

	/**
	 * 获取文件上传保存目录
	 */
	public static String getFileDiskPath(String lxdm, String zlxdm, String ywsjid) {
		String systemType = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.systemType", "platform");// 系统类型
		// 当前日期
		String strCurrDate = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
		// 获取文件上传保存路径
		StringBuilder sbStoreLocation = new StringBuilder(100);
		String location = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation");
		// The layout is location/systemType/lxdm/zlxdm/[ywsjid/]yyyy-MM-dd, and it is checked
		// against location/systemType.
		sbStoreLocation.append(location).append('/').append(systemType).append('/').append(lxdm).append('/').append(zlxdm).append('/');
		if (StringUtils.isNotEmpty(ywsjid)) {
			sbStoreLocation.append(ywsjid).append('/');
		}
		sbStoreLocation.append(strCurrDate);
		return requireInside(location + '/' + systemType, sbStoreLocation.toString());
	}

	/**
	 * 将附件信息对应的文件路径转换为绝对路径
	 */
	public static String getAbsolutelyFilePath(Map<String, Object> modelInfo) throws Exception {
		String location = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation");
		if (StringUtils.isEmpty(location)) {
			throw new IllegalArgumentException("未进行文件存储路径配置！");
		}
		String mlsy = MapUtils.getString(modelInfo, "MLSY");
		// A leading "/" marks a location-relative path: with location "/data", "/platform/a.txt"
		// becomes "/data/platform/a.txt". A null MLSY throws.
		boolean relative = mlsy.startsWith("/");
		boolean mongoFile = mlsy.equals("MONGO_FILE");
		if (relative && !mongoFile) {
			mlsy = location + mlsy;
		}
		return mlsy;
	}

	/**
	 * 将附件信息对应的文件路径转换为相对路径
	 */
	public static String setRelativeFilePath(Map<String, Object> modelInfo) throws Exception {
		String location = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.file.storeLocation");
		if (StringUtils.isEmpty(location)) {
			throw new IllegalArgumentException("未进行文件存储路径配置！");
		}
		String mlsy = MapUtils.getString(modelInfo, "MLSY");
		// Cuts everything up to the end of the first occurrence of location, so
		// "/data/platform/a.txt" becomes "/platform/a.txt"; without a match, MLSY is returned
		// unchanged.
		int index = mlsy.indexOf(location);
		if (index >= 0) {
			mlsy = mlsy.substring(index + location.length(), mlsy.length());
		}
		return mlsy;
	}

}
