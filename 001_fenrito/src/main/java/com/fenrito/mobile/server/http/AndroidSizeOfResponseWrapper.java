/*
 * Wraps a servlet response to remember the last status code and to count how many bytes the body
 * carries. The status setters, sendError and sendRedirect pass through to the wrapped response and
 * then record the code. The first call to getWriter or getOutputStream fixes outputType and wraps
 * the real writer or stream in a counting one. Later calls return that same object or throw, so a
 * response uses only one channel. getContentSize reads the count from whichever channel was
 * chosen.
 */
package com.fenrito.mobile.server.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <p>记录响应状态和响应内容长度的响应包装器</p>
 * 包名：  com.fenrito.mobile.server.http
 * 文件名：AndroidSizeOfResponseWrapper.java
 *
 */
public class AndroidSizeOfResponseWrapper extends HttpServletResponseWrapper {
	
	public static final int OUTPUT_NONE = 0;
	public static final int OUTPUT_WRITER = 1;
	public static final int OUTPUT_STREAM = 2;
	
	/**
	 * Moves from OUTPUT_NONE to one of the other two values once and never goes back, since reset
	 * leaves it alone.
	 */
	private int outputType = OUTPUT_NONE;
	private int status = HttpServletResponse.SC_OK;
	private SizeOfServletOutputStream output = null;
	private SizeOfPrintWriter writer = null;

	public AndroidSizeOfResponseWrapper(HttpServletResponse response) {
		super(response);
	}
	
	@Override
	public void setStatus(int sc) {
		super.setStatus(sc);
		status = sc;
	}
	
	public int getStauts() {
		return status;
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		super.sendError(sc, msg);
		status = sc;
	}

	@Override
	public void sendError(int sc) throws IOException {
		super.sendError(sc);
		status = sc;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		super.sendRedirect(location);
		// SC_MOVED_TEMPORARILY is 302, which matches the code that sendRedirect sets on the real
		// response.
		status = SC_MOVED_TEMPORARILY;
	}
	
	
	
	
	@Override
	public PrintWriter getWriter() throws IOException {
		if (outputType == OUTPUT_NONE) {
			outputType = OUTPUT_WRITER;
			writer = new SizeOfPrintWriter(getResponse().getWriter());
			return writer;
		} else if (outputType == OUTPUT_WRITER) {
			return (writer);
		} else if (outputType == OUTPUT_STREAM) {
			throw new IOException("getOutputStream()方法已经被调用，不能在使用getWriter()");
		} else {
			throw new IOException("getOutputStream()方法已经被调用，不能在使用getWriter()");
		}
	}
	
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputType == OUTPUT_NONE) {
			outputType = OUTPUT_STREAM;
			output = new SizeOfServletOutputStream(getResponse().getOutputStream());
			return output;
		} else if (outputType == OUTPUT_STREAM) {
			return (output);
		} else if (outputType == OUTPUT_WRITER) {
			throw new IOException("getWriter()方法已经被调用，不能在使用getOutputStream()");
		} else {
			throw new IOException("getWriter()方法已经被调用，不能在使用getOutputStream()");
		}
	}
	
	
	
	/**
	 * Flushes only the counting writer or stream chosen earlier, and does nothing if neither was
	 * chosen. The values 1 and 2 match OUTPUT_WRITER and OUTPUT_STREAM.
	 */
	public void flushBuffer() throws IOException {
		if (outputType == 1) {
			writer.flush();
		} else if (outputType == 2) {
			output.flush();
		}
	}
	
	
	public void reset() {
		// do nothing
	}
	
	/**
	 * Returns 0 when the body was never requested through this wrapper, for example after a bare
	 * sendError.
	 */
	public int getContentSize() {
		if (outputType == 1) {
			return writer.getDataLength();
		} else if (outputType == 2) {
			return output.getDataLength();
		} else {
			return 0;
		}
	}

	
	public static void main(String[] args) throws Exception {
		File f = new File("E:\\10156.xml");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		StringBuilder buffer = new StringBuilder();
		String temp = null;
		while((temp = reader.readLine()) != null) {
			buffer.append(temp).append('\n');
		}
		reader.close();
		System.out.println("buffer.length:" + buffer.length());
		System.out.println("buffer.getBytes().length:" + buffer.toString().getBytes().length);
		System.out.println("buffer.getBytes('UTF-8').length:" + buffer.toString().getBytes("UTF-8").length);
	}

}
