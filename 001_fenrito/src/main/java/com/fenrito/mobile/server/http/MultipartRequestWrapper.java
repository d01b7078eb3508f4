/*
 * Wraps a servlet request so its multipart form fields and uploaded files are read through
 * IMultipartFormData. The constructor builds one MultipartFormDataImpl from the request, and each
 * overridden method forwards its arguments to that instance unchanged. Parameter lookups, file
 * lookups and file saves therefore share whatever state impl holds. Methods not overridden here
 * still reach the wrapped request through HttpServletRequestWrapper.
 */
package com.fenrito.mobile.server.http;

import com.fenrito.platform.util.impl.MultipartFormDataImpl;
import com.fenrito.platform.util.interfaces.IMultipartFormData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;

public class MultipartRequestWrapper extends HttpServletRequestWrapper
		implements IMultipartFormData {
	/**
	 * Set once in the constructor; every delegated call goes through this single instance.
	 */
	private MultipartFormDataImpl impl = null;

	public MultipartRequestWrapper(HttpServletRequest request) {
		super(request);
		// Runs after super(request), so getRequest() still returns the original request while impl
		// reads from it.
		impl = new MultipartFormDataImpl(request);
	}

	@Override
	public String getParameter(String name) {
		return impl.getParameter(name);
	}

	@Override
	public String getParameter(String name, String encode) {
		return impl.getParameter(name, encode);
	}

	@Override
	public String[] getParameters(String name) {
		return impl.getParameters(name);
	}

	@Override
	public String[] getParameters(String name, String encode) {
		return impl.getParameters(name, encode);
	}

	@Override
	public FileItem getFile(String name) {
		return impl.getFile(name);
	}

	@Override
	public FileItem[] getFiles(String name) {
		return impl.getFiles(name);
	}

	@Override
	public FileItem[] getFiles(String[] names) {
		return impl.getFiles(names);
	}

	@Override
	public List<FileItem> getFileItems(HttpServletRequest request) {
		return impl.getFileItems(request);
	}

	@Override
	public void saveFile(String name, String filePath) {
		impl.saveFile(name, filePath);
	}

	@Override
	public void saveFile(String name, String filePath, String rename) {
		impl.saveFile(name, filePath, rename);
	}

	@Override
	public void saveFiles(String name, String filePath) {
		impl.saveFiles(name, filePath);
	}

	@Override
	public void saveFiles(String[] names, String filePath) {
		impl.saveFiles(names, filePath);
	}

	@Override
    public void saveFile(String name, String filePath, long size){
		impl.saveFile(name, filePath, size);
	}

	@Override
    public void saveFile(String name, String filePath,String rename, long size){
		impl.saveFile(name, filePath, rename, size);
	}

	@Override
    public void saveFiles(String name, String filePath, long size){
		impl.saveFiles(name, filePath, size);
	}

	@Override
    public void saveFiles(String[] names, String filePath, long size){
		impl.saveFiles(names, filePath, size);
	}

	@Override
    public void saveFile(String name, String filePath, String rename, String suffix) {
		impl.saveFile(name, filePath, rename, suffix);
	}
}
