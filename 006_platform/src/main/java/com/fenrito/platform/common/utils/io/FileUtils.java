/*
 * Copies, reads, writes and deletes files with plain java.io. Every copy ends in copy(InputStream,
 * OutputStream), which always closes both streams. The file-based methods therefore open their
 * streams and then hand them over to it. The string readers either close the Reader themselves or
 * read the whole file at once with Files.readAllBytes.
 */
package com.fenrito.platform.common.utils.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * <p>
 * 类说明：文件读写、复制、删除工具类
 * </p>
 */
public final class FileUtils {

	private static final int BUFFER_SIZE = 4096;

	private FileUtils() {
	}

	/**
	 * 把输入流全部复制到输出流，复制后关闭两个流
	 *
	 * @return 复制的字节数
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		// The count is an int, so a copy of more than Integer.MAX_VALUE bytes wraps to a negative
		// value.
		try {
			int count = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
			}
			out.flush();
			return count;
		} finally {
			// Both streams are closed here even when reading or writing throws. Close errors are
			// ignored, so the flush above is what reports a failed final write.
			CloseUtils.closeInputStream(in);
			CloseUtils.closeOutputStream(out);
		}
	}

	/**
	 * 把文件 in 的内容复制到文件 out（覆盖）
	 *
	 * @return 复制的字节数
	 */
	public static int copy(File in, File out) throws IOException {
		// If the output file can't be opened, the input stream is closed before the exception is
		// rethrown. Otherwise copy takes over closing both streams.
		InputStream input = new FileInputStream(in);
		OutputStream output;
		try {
			output = new FileOutputStream(out);
		} catch (IOException e) {
			CloseUtils.closeInputStream(input);
			throw e;
		}
		return copy(input, output);
	}

	/**
	 * 读出 Reader 的全部内容，读后关闭
	 */
	public static String copyToString(Reader in) throws IOException {
		StringWriter out = new StringWriter();
		try {
			char[] buffer = new char[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString();
		} finally {
			CloseUtils.close(in);
		}
	}

	/**
	 * 以指定编码读出文件的全部内容
	 */
	public static String getFileContext(String path, String encoding) throws IOException {
		// Charset.forName throws an unchecked exception for an unknown encoding name. The whole
		// file is held in memory.
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
	}

	/**
	 * 把输入流写入文件 path（覆盖，缺少的上级目录会被创建），写后关闭输入流
	 */
	public static void createFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// The result of mkdirs isn't checked. A failure shows up as FileNotFoundException when
		// FileOutputStream is opened.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			CloseUtils.closeInputStream(in);
			throw e;
		}
		// The byte count returned by copy is dropped, and copy also closes in.
		copy(in, out);
	}

	/**
	 * 把字节写入文件 path（覆盖，缺少的上级目录会被创建）
	 */
	public static void createFile(byte[] bytes, String path) throws IOException {
		createFile(new ByteArrayInputStream(bytes), path);
	}

	/**
	 * 删除文件（不删目录），文件不存在时返回 false
	 */
	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	/**
	 * 删除文件（不删目录），文件不存在时返回 false
	 */
	public static boolean deleteFile(File file) {
		// isFile makes directories and missing paths return false without deleting anything.
		return file != null && file.isFile() && file.delete();
	}

	/**
	 * 删除文件或整个目录树
	 *
	 * @return 原先存在且已删除时返回 true
	 */
	public static boolean deleteRecursively(File root) {
		if (root == null || !root.exists()) {
			return false;
		}
		// listFiles returns null for a plain file, so a file goes straight to delete. Children are
		// removed first because File.delete only removes empty directories.
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		// Failures on children are not checked, so a directory that still holds an undeletable
		// child returns false here.
		return root.delete();
	}
}
