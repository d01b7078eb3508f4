/*
 * Static file helpers: tidying paths and checking containment, testing existence, creating
 * directories, parsing names and suffixes, listing and deleting recursively, and writing, copying
 * and moving files. Every write goes through createFile(InputStream, String). That method creates
 * parent directories, copies in 8 KB chunks, closes both streams and turns IO failures into
 * PlatformException.
 */
package com.fenrito.platform.util.io;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public final class FileUtils {

	/** 图片文件后缀 */
	private static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".ico" };

	private FileUtils() {
	}

	/**
	 * 规整相对路径：统一分隔符为"/"，去掉"."、".."和空的路径段，去掉开头的分隔符，防止跳出指定目录
	 */
	public static String controlPath(String path) {
		if (path == null) {
			return "";
		}
		// Backslashes become slashes before splitting, so both separators are handled alike. For
		// example, "\a\..\b/./c" gives "a/b/c", because ".." is dropped rather than resolved.
		String[] parts = path.replace('\\', '/').split("/");
		StringBuilder buffer = new StringBuilder(path.length());
		for (String part : parts) {
			if (part.length() == 0 || ".".equals(part) || "..".equals(part)) {
				continue;
			}
			if (buffer.length() > 0) {
				buffer.append('/');
			}
			buffer.append(part);
		}
		return buffer.toString();
	}

	/**
	 * 路径是否位于指定目录之下（规整".."后按整段比较，"/data/ab"不在"/data/a"之下）
	 */
	public static boolean isInside(String dir, String path) {
		// Both paths are made absolute and normalized, and Path.startsWith compares whole name
		// elements. Relative paths resolve against the working directory.
		return new File(path).getAbsoluteFile().toPath().normalize().startsWith(new File(dir).getAbsoluteFile().toPath().normalize());
	}

	/**
	 * 文件或目录是否存在
	 */
	public static boolean isExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 目录不存在时创建（含上级目录）
	 */
	public static void createNoExists(String dir) {
		if (dir == null) {
			return;
		}
		File file = new File(dir);
		// An existing path is left alone, even when it is a plain file; otherwise a failed mkdirs
		// throws.
		if (!file.exists() && !file.mkdirs()) {
			throw new PlatformException("无法创建目录[" + dir + "]");
		}
	}

	/**
	 * 取路径中的文件名（最后一个分隔符之后的部分）
	 */
	public static String parseFileName(String path) {
		if (path == null) {
			return null;
		}
		// Uses the later of the last '/' and the last '\', so mixed separators work. For example,
		// "a/b\c.txt" gives "c.txt"; a path with neither separator comes back whole.
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return index > -1 ? path.substring(index + 1) : path;
	}

	/**
	 * 取文件后缀（含"."），没有后缀时返回空串
	 */
	public static String getFileFormatter(String fileName) {
		String name = parseFileName(fileName);
		if (name == null) {
			return "";
		}
		int index = name.lastIndexOf('.');
		// Only the name part is searched, so a dot in a directory is ignored: "dir.v2/readme"
		// gives "" and "x.tar.gz" gives ".gz".
		return index > -1 ? name.substring(index) : "";
	}

	/**
	 * 是否为图片文件（按后缀判断）
	 */
	public static boolean isImgFile(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		// Lower-casing makes the match case-insensitive, so "A.JPG" counts as an image.
		String suffix = getFileFormatter(file.getName()).toLowerCase();
		for (String s : IMAGE_SUFFIXES) {
			if (s.equals(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 列出目录下（含子目录）的所有文件
	 */
	public static List<File> listAllFiles(File dir) {
		List<File> files = new ArrayList<File>();
		// A null directory, or one that listFiles cannot read, yields an empty list.
		// Subdirectories are searched but are not added themselves.
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					files.addAll(listAllFiles(child));
				} else {
					files.add(child);
				}
			}
		}
		return files;
	}

	/**
	 * 把输入流写入文件（自动创建上级目录），写完后关闭输入流
	 */
	public static void createFile(InputStream in, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			// getParentFile is null for a bare name, so no directory is created and the file lands
			// in the working directory.
			if (file.getParentFile() != null) {
				createNoExists(file.getParentFile().getAbsolutePath());
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			throw new PlatformException("写入文件[" + path + "]出错:" + e.getMessage(), e);
		} finally {
			// The input stream is closed here as well, so callers must not reuse it; this also
			// closes the stream that copyFile opens.
			CloseUtils.close(out);
			CloseUtils.close(in);
		}
	}

	/**
	 * 把字节数组写入文件（自动创建上级目录）
	 */
	public static void createFile(byte[] bytes, String path) {
		createFile(new ByteArrayInputStream(bytes == null ? new byte[0] : bytes), path);
	}

	/**
	 * 把字节数组或输入流写入文件
	 */
	public static void createFile(Object content, String path) {
		if (content instanceof InputStream) {
			createFile((InputStream) content, path);
		} else if (content instanceof byte[]) {
			createFile((byte[]) content, path);
		} else {
			// Any other type, including null, is rejected, and the message names the class or
			// null.
			throw new PlatformException("不能把[" + (content == null ? null : content.getClass().getName()) + "]写入文件");
		}
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(String from, String to) {
		try {
			createFile(new FileInputStream(from), to);
		} catch (IOException e) {
			throw new PlatformException("复制文件[" + from + "]出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 移动文件
	 */
	public static void moveFile(String from, String to) {
		File source = new File(from);
		File target = new File(to);
		if (target.getParentFile() != null) {
			createNoExists(target.getParentFile().getAbsolutePath());
		}
		// renameTo can fail, for example across file systems; in that case the file is copied and
		// the source is then deleted.
		if (!source.renameTo(target)) {
			copyFile(from, to);
			delete(from);
		}
	}

	/**
	 * 删除文件或目录（含目录下的内容），不存在时不处理
	 */
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			// Children go first, because File.delete fails on a directory that is not empty.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child.getAbsolutePath());
				}
			}
		}
		// A missing path is skipped silently; an existing one that cannot be removed throws.
		if (file.exists() && !file.delete()) {
			throw new PlatformException("无法删除[" + path + "]");
		}
	}

	/**
	 * 删除文件，不存在时不处理
	 */
	public static void deleteFile(String path) {
		// Only regular files are removed here; a directory path is left untouched.
		if (path != null && new File(path).isFile()) {
			delete(path);
		}
	}
}
