/*
 * Serializable holder for a file's name, its path and its content, which is kept as a list of byte
 * arrays.
 */
package com.fenrito.platform.activemq.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileMessageModel implements Serializable {

	private static final long serialVersionUID = -4937669539980200939L;

	private String fileName;

	private String filePath;

	/**
	 * Starts as an empty list and the getter returns this same list, not a copy, so callers can
	 * append chunks to it directly; setBytesContent may replace it with null.
	 */
	private List<byte[]> bytesContent = new ArrayList<byte[]>();

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<byte[]> getBytesContent() {
		return this.bytesContent;
	}

	public void setBytesContent(List<byte[]> bytesContent) {
		this.bytesContent = bytesContent;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
