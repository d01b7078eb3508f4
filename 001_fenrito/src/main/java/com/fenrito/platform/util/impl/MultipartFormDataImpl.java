/*
 * Wraps one multipart servlet request so that form fields and uploaded files can be read by field
 * name and written to disk. The constructor parses the request once and keeps the resulting item
 * list, which every lookup and save method then scans. Text lookups decode matching form fields,
 * optionally in a given encoding. File lookups return only non-field items that carry a non-empty
 * file name. The save methods find the file, ensure the target folder exists, and stream the
 * upload into it, with optional renaming, suffix choice and byte-size limits checked before any
 * writing.
 */
package com.fenrito.platform.util.impl;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.IOUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.interfaces.IMultipartFormData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MultipartFormDataImpl implements IMultipartFormData {
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Multipart/form-data对象
	 */
	private List<FileItem> items;

	/**
	 * The field is still null when the constructor runs, so getFileItems takes its parsing branch
	 * here. If the request is not multipart or fails to parse, the list stays null and every later
	 * lookup finds nothing.
	 */
	public MultipartFormDataImpl(HttpServletRequest request) {
		items = this.getFileItems(request);
	}

	/**
	 * 获取上传文件名中不含目录部分的文件名（同时识别"/"与"\"分隔符）
	 */
	private static String getBaseName(String path) {
		// lastIndexOf gives -1 when a separator is absent, so the max of both is -1 and
		// substring(0) keeps the whole name. For example, "C:\docs\a.txt" becomes "a.txt", and
		// "a.txt" stays "a.txt".
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/**
	 * 获取文档项
	 * 
	 * @param request
	 *            请求
	 * @return 文档项集合，非上传请求或解析失败时为null
	 */
	@Override
	public List<FileItem> getFileItems(HttpServletRequest request) {
		// Once items are set, the cached list is returned whatever request is passed, so the
		// request body is parsed at most once per instance.
		if (this.items != null) {
			return this.items;
		}
		// 判断提交上来的数据是否是上传请求表单的内容
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (isMultipart) {
			try {
				FileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload upload = new ServletFileUpload(factory);
				// 调用parseRequest（request）方法 获得上传文件 FileItem 的集合list 可实现多文件上传
				return upload.parseRequest(request);
			} catch (FileUploadException e) {
				e.printStackTrace();
			}
		}
		// Reached both for non-multipart requests and after a parse failure, which is only
		// printed.
		return null;
	}

	/**
	 * 获取参数值
	 * 
	 * @param name
	 *            参数名
	 * @return String
	 */
	@Override
	public String getParameter(String name) {
		if (StringUtils.isNotEmpty(name)) {
			if (null != items && items.size() > 0) {
				for (FileItem item : items) {
					// The first matching form field wins, and it is decoded with the item's
					// default charset. Uploaded-file items with the same field name are ignored
					// here.
					if (item.isFormField() && name.equals(item.getFieldName())) {
						return item.getString();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取参数值
	 * 
	 * @param name
	 *            参数名
	 * @param encode
	 *            编码
	 * @return String
	 */
	@Override
	public String getParameter(String name, String encode) {
		String parameter = null;
		// An empty or null encoding falls back to the default-decoding overload.
		if (StringUtils.isNotEmpty(encode)) {
			if (StringUtils.isNotEmpty(name)) {
				if (null != items && items.size() > 0) {
					for (FileItem item : items) {
						if (item.isFormField() && name.equals(item.getFieldName())) {
							try {
								parameter = item.getString(encode);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The loop stops at the first matching field even when decoding
							// failed, so an unsupported encoding yields null rather than trying
							// later duplicates.
							break;
						}
					}
				}
			}
		} else {
			parameter = this.getParameter(name);
		}
		return parameter;
	}

	/**
	 * 获取参数值
	 * 
	 * @param name
	 *            参数名
	 * @return String[]
	 */
	@Override
	public String[] getParameters(String name) {
		List<String> values = new ArrayList<String>();
		if (StringUtils.isNotEmpty(name)) {
			if (null != items && items.size() > 0) {
				for (FileItem item : items) {
					if (item.isFormField() && name.equals(item.getFieldName())) {
						values.add(item.getString());
					}
				}
			}
		}
		// Returns an empty array, never null, when the name is empty or nothing matches. Values
		// keep the order in which the fields were posted.
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 获取参数值
	 * 
	 * @param name
	 *            参数名
	 * @param encode
	 *            编码
	 * @return String[]
	 */
	@Override
	public String[] getParameters(String name, String encode) {
		List<String> values = new ArrayList<String>();
		if (StringUtils.isNotEmpty(encode)) {
			if (StringUtils.isNotEmpty(name)) {
				if (null != items && items.size() > 0) {
					for (FileItem item : items) {
						if (item.isFormField() && name.equals(item.getFieldName())) {
							try {
								values.add(item.getString(encode));
							} catch (UnsupportedEncodingException e) {
								// The same encoding is used for every match, so an unsupported one
								// drops each value and the result is an empty array.
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else {
			return this.getParameters(name);
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 获取文件
	 * 
	 * @param name
	 *            参数名
	 * @return FileItem
	 */
	@Override
	public FileItem getFile(String name) {
		if (StringUtils.isNotEmpty(name)) {
			if (null != items && items.size() > 0) {
				for (FileItem item : items) {
					if (!item.isFormField() && name.equals(item.getFieldName())) {
						// A file input left blank still arrives as an item with an empty file
						// name. Skipping it lets the search continue to a later item with the same
						// field name.
						if (StringUtils.isNotEmpty(item.getName())) {
							return item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取文件
	 * 
	 * @param name
	 *            参数名
	 * @return FileItem[]
	 */
	@Override
	public FileItem[] getFiles(String name) {
		// This local list shadows the parsed-items field, so the loop below must read this.items
		// explicitly.
		List<FileItem> items = new ArrayList<FileItem>();
		if (StringUtils.isNotEmpty(name)) {
			if (null != this.items && this.items.size() > 0) {
				for (FileItem item : this.items) {
					if (!item.isFormField() && name.equals(item.getFieldName())) {
						if (StringUtils.isNotEmpty(item.getName())) {
							items.add(item);
						}
					}
				}
			}
		}
		return items.toArray(new FileItem[items.size()]);
	}

	/**
	 * 获取文件
	 * 
	 * @param names
	 *            参数名
	 * @return FileItem[]
	 */
	@Override
	public FileItem[] getFiles(String[] names) {
		List<FileItem> files = new ArrayList<FileItem>();
		if (null != names && names.length > 0) {
			for (String name : names) {
				// Only the first usable file per name is collected, and null, empty or unknown
				// names are skipped silently. A name repeated in the array adds the same item
				// twice.
				FileItem file = this.getFile(name);
				if (null != file) {
					files.add(file);
				}
			}
		}
		return files.toArray(new FileItem[files.size()]);
	}

	/**
	 * 保存文件
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 */
	@Override
	public void saveFile(String name, String filePath) {
		this.saveFile(this.getFile(name), name, filePath);
	}

	private void saveFile(FileItem file, String name, String filePath) {
		// A missing file is only printed and no exception is raised, so callers get no signal that
		// nothing was saved.
		if (null == file) {
			System.out.println(String.format("找不到参数：[%1$s]", name));
		} else {
			// 判断文件夹是否存在，不存在创建
			File dir = new File(filePath);
			if (!dir.exists()) {
				System.out.println(String.format("文件夹不存在，创建该文件夹：[%1$s]", dir.getAbsolutePath()));
				dir.mkdirs();
			}
			// This catches both a failed mkdirs and a path that names an existing regular file. In
			// either case the method prints a message and returns without saving.
			if (!dir.isDirectory()) {
				System.out.println(String.format("路径不是一个文件夹：[%1$s]", filePath));
			} else {
				String _filePath = file.getName();
				// Dropping any client-side directory keeps the saved file inside dir under its
				// bare upload name.
				String fileName = getBaseName(_filePath);

				File target = new File(dir.getAbsolutePath() + File.separatorChar + fileName);
				if (!target.exists()) {
					System.out.println(String.format("目标文件不存在，创建该文件：[%1$s]", target.getAbsolutePath()));
					try {
						target.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						throw new PlatformException(e);
					}
				}
				InputStream is = null;
				OutputStream os = null;
				try {
					is = file.getInputStream();
					// FileOutputStream truncates an existing target, so a file with the same name
					// in dir is overwritten.
					os = new FileOutputStream(target);
					IOUtils.copy(is, os);
					log.info(String.format("文件已经保存完毕：[%1$s]", target.getAbsolutePath()));
				} catch (IOException e) {
					e.printStackTrace();
					throw new PlatformException(e);
				} finally {
					// Runs in finally so both streams are handed to the close helpers even when
					// the copy fails.
					CloseUtils.closeOutputStream(os);
					CloseUtils.closeInputStream(is);
				}
			}
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 * @param rename
	 *            新文件名
	 */
	@Override
	public void saveFile(String name, String filePath, String rename) {
		this.saveFile(name, filePath, rename, null);
	}

	/**
	 * 保存文件
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 * @param rename
	 *            新文件名
	 * @param suffix
	 *            新后缀名(不包含".")
	 */
	@Override
	public void saveFile(String name, String filePath, String rename, String suffix) {
		FileItem file = this.getFile(name);
		if (null == file) {
			System.out.println(String.format("找不到参数：[%1$s]", name));
		} else {
			// 判断文件夹是否存在，不存在创建
			File dir = new File(filePath);
			if (!dir.exists()) {
				System.out.println(String.format("文件夹不存在，创建该文件夹：[%1$s]", dir.getAbsolutePath()));
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				System.out.println(String.format("路径不是一个文件夹：[%1$s]", filePath));
			} else {
				String _filePath = getBaseName(file.getName());
				// The suffix keeps the last extension of the upload when none is given. For
				// example, "photo.tar.gz" with rename "x" is saved as "x.gz", while a suffix of "
				// png " gives "x.png" and an upload named "README" gives plain "x".
				if (null == suffix || "".equals(suffix.trim())) {
					// 沿用原文件的后缀名，原文件无后缀时不加后缀
					int dotIndex = _filePath.lastIndexOf('.');
					suffix = dotIndex >= 0 ? _filePath.substring(dotIndex) : "";
				} else {
					suffix = ("." + suffix.trim());
				}
				File target = new File(dir.getAbsolutePath() + File.separatorChar + rename + suffix);
				if (!target.exists()) {
					System.out.println(String.format("目标文件不存在，创建该文件：[%1$s]", target.getAbsolutePath()));
					try {
						// Unlike the two-argument save, a creation failure here is only printed,
						// and any resulting error surfaces when the output stream is opened below.
						target.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				InputStream is = null;
				OutputStream os = null;
				try {
					is = file.getInputStream();
					os = new FileOutputStream(target);
					IOUtils.copy(is, os);
					log.info(String.format("文件已经保存完毕：[%1$s]", target.getAbsolutePath()));
				} catch (IOException e) {
					e.printStackTrace();
					throw new PlatformException(e);
				} finally {
					CloseUtils.closeOutputStream(os);
					CloseUtils.closeInputStream(is);
				}
			}
		}
	}

	/**
	 * 保存文件组
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 */
	@Override
	public void saveFiles(String name, String filePath) {
		FileItem[] files = this.getFiles(name);
		if (0 < files.length) {
			for (int i = 0; i < files.length; i++) {
				// Each file is saved under its own base name, so two uploads with the same base
				// name leave only the later one on disk.
				this.saveFile(files[i], name, filePath);
			}
		} else {
			log.info(String.format("获取不到指定参数的文件：[%1$s]", name));
		}
	}

	/**
	 * 保存文件组
	 * 
	 * @param names
	 *            参数组
	 * @param filePath
	 *            保存路径
	 */
	@Override
	public void saveFiles(String[] names, String filePath) {
		FileItem[] files = this.getFiles(names);
		if (0 < files.length) {
			for (int i = 0; i < files.length; i++) {
				// Saving by field name looks the file up again, which finds the same first usable
				// item that getFiles(names) returned for that name.
				this.saveFile(files[i].getFieldName(), filePath);
			}
		} else {
			log.info(String.format("获取不到指定参数的文件：%1$s", Arrays.toString(names)));
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 * @param size
	 *            文件最大大小
	 */
	@Override
	public void saveFile(String name, String filePath, long size) {
		FileItem file = this.getFile(name);
		if (null != file) {
			// getSize is in bytes, and a file exactly at the limit is accepted. With size 1024, a
			// 1025-byte upload throws before anything is written.
			if (file.getSize() <= size) {
				this.saveFile(name, filePath);
			} else {
				throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
			}
		} else {
			log.info(String.format("获取不到指定参数的文件：%1$s", name));
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 * @param rename
	 *            新文件名
	 * @param size
	 *            文件最大大小
	 */
	@Override
	public void saveFile(String name, String filePath, String rename, long size) {
		FileItem file = this.getFile(name);
		if (null != file) {
			if (file.getSize() <= size) {
				this.saveFile(name, filePath, rename);
			} else {
				throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
			}
		} else {
			log.info(String.format("获取不到指定参数的文件：%1$s", name));
		}
	}

	/**
	 * 保存文件组
	 * 
	 * @param name
	 *            File参数名
	 * @param filePath
	 *            保存路径
	 * @param size
	 *            文件最大大小
	 */
	@Override
	public void saveFiles(String name, String filePath, long size) {
		FileItem[] files = this.getFiles(name);
		// All files are checked before any is saved, so a single oversized file means none of them
		// reach the disk.
		for (FileItem file : files) {
			if (file.getSize() > size) {
				throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
			}
		}
		this.saveFiles(name, filePath);
	}

	/**
	 * 保存文件组
	 * 
	 * @param names
	 *            参数组
	 * @param filePath
	 *            保存路径
	 * @param size
	 *            文件最大大小
	 */
	@Override
	public void saveFiles(String[] names, String filePath, long size) {
		FileItem[] files = this.getFiles(names);
		// As with the single-name variant, the limit is enforced on every collected file before
		// saveFiles writes anything.
		for (FileItem file : files) {
			if (file.getSize() > size) {
				throw new PlatformException(String.format("文件的大小不能大于%1$s：[%2$s(实际大小：%3$s)]", size, file.getName(), file.getSize()));
			}
		}
		this.saveFiles(names, filePath);
	}
}
