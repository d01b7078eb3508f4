/*
 * Declares a contract for reading multipart form data: named text fields, uploaded parts as
 * Commons FileUpload FileItem objects, and saving those parts under given directories. Several
 * overloads differ only by extra arguments such as a default value, a file name, a long size
 * argument or a model ID, while implementations supply the parsing and storage.
 */
package com.fenrito.platform.util.interfaces;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * <p>
 * <b>类 IMultipartFormData 定义</b>
 * </p>
 *
 * 描述: 多部分表单数据的读取及文件保存
 *
 */
public interface IMultipartFormData {

	public String getParameter(String name);

	public String getParameter(String name, String defValue);

	public String[] getParameters(String name);

	public String[] getParameters(String name, String defValue);

	public FileItem getFile(String name);

	public FileItem[] getFiles(String name);

	public FileItem[] getFiles(String[] names);

	/**
	 * This is the only member that takes the servlet request, and it returns a List of FileItem.
	 */
	public List<FileItem> getFileItems(HttpServletRequest request);

	public void saveFile(String dir, String name);

	public void saveFile(String dir, String name, String fileName);

	public void saveFiles(String root, String dir);

	public void saveFiles(String[] dirs, String root);

	public void saveFile(String dir, String name, long maxSize);

	public void saveFile(String root, String name, String fileName, long maxSize);

	public void saveFiles(String dirs, String names, long maxSize);

	public void saveFiles(String[] root, String dir, long maxSize);

	public void saveFile(String root, String name, String fileName,
			String modelID);
}
