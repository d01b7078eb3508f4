/*
 * Opens a resource as a stream. It tries the servlet context (second overload only), then the
 * thread context class loader, then this class's loader, then the file system. Each step runs only
 * when the one before gave null, and null comes back if all of them fail.
 */
package com.fenrito.platform.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * 资源文件加载：按类路径（线程上下文类加载器、本类的类加载器）、再按文件系统路径查找
 */
public final class FileLoader {

	private FileLoader() {
	}

	/**
	 * 加载类路径或文件系统中的文件，找不到时返回null
	 * 
	 * @param path 类路径中的相对路径，或文件系统路径
	 * @return 文件的输入流
	 */
	public static InputStream loadFile(String path) {
		if (path == null) {
			return null;
		}
		// Class loaders take names without a leading slash, so it is stripped here. It is added
		// back for Class.getResourceAsStream, which treats a leading slash as absolute.
		String name = path.startsWith("/") ? path.substring(1) : path;
		InputStream is = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			is = loader.getResourceAsStream(name);
		}
		if (is == null) {
			is = FileLoader.class.getResourceAsStream("/" + name);
		}
		if (is == null) {
			// The file-system step uses the original path, so "/data/a.xml" stays absolute.
			File file = new File(path);
			if (file.isFile()) {
				try {
					is = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					is = null;
				}
			}
		}
		return is;
	}

	/**
	 * 加载Web应用中的文件（相对应用根目录），找不到时按类路径和文件系统路径查找
	 * 
	 * @param context Web应用上下文
	 * @param path 相对应用根目录的路径，如/WEB-INF/config/a.xml
	 * @return 文件的输入流，找不到时返回null
	 */
	public static InputStream loadFile(ServletContext context, String path) {
		InputStream is = null;
		if (context != null && path != null) {
			is = context.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		}
		if (is == null) {
			is = loadFile(path);
		}
		return is;
	}
}
