/*
 * Fills a caller's Properties from a Spring EncodedResource by delegating to
 * PropertiesLoaderUtils, which reads through the resource's encoding when one is set.
 */
package com.fenrito.platform.common.utils.io;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * <p>
 * 类说明：properties 文件读取工具（按资源指定的编码读入）
 * </p>
 */
public final class PropertiesUtils {

	private PropertiesUtils() {
	}

	/**
	 * 把资源中的属性读入 props
	 */
	public static void fillProperties(Properties props, EncodedResource resource) throws IOException {
		PropertiesLoaderUtils.fillProperties(props, resource);
	}
}
