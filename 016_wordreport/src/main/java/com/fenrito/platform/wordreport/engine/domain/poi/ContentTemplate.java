/*
 * Getter/setter holder for one configured content item of a template: its type, index, raw
 * configuration string, a set of dataset strings and its copy number. It does no validation;
 * dataset and the strings stay null and the ints stay 0 until set.
 */
package com.fenrito.platform.wordreport.engine.domain.poi;

import java.util.Set;

/**
 * 模板内容模型
 */
public class ContentTemplate {
	/**
	 * None of these constants is read by this class, so changing one affects only code that refers
	 * to it.
	 */
	public static final String CTTYPE = "cttype";
	public static final String CONFIG = "config";
	public static final String DATASET = "ds";
	public static final String COPYIDEX = "copyindex";
	private String contentType;
    private int contentIndex;
    /**
     * The setter stores the caller's set by reference, so later changes to that set show through
     * here.
     */
    private Set<String> dataset;
    private String contentConfig;
    /**
     * 记录当前配置项 是第几个拷贝  ，非拷贝的 值为0
     */
    private int copyIndex;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getContentIndex() {
		return contentIndex;
	}

	public void setContentIndex(int contentIndex) {
		this.contentIndex = contentIndex;
	}

	public String getContentConfig() {
		return contentConfig;
	}

	public void setContentConfig(String contentConfig) {
		this.contentConfig = contentConfig;
	}

	public Set<String> getDataset() {
		return dataset;
	}

	public void setDataset(Set<String> dataset) {
		this.dataset = dataset;
	}

	public int getCopyIndex() {
		return copyIndex;
	}

	public void setCopyIndex(int copyIndex) {
		this.copyIndex = copyIndex;
	}
}
