/*
 * Pairs a ContentTemplate with the document element it configures. The element is typed as Object,
 * so it can hold any kind of node and must be cast when read.
 */
package com.fenrito.platform.wordreport.engine.domain.poi;

/**
 * 配置内容与文档元素的映射关系  
 */
public class ContentElementRelation {
	
	private ContentTemplate content;

	private Object docElement;
	
	public ContentElementRelation() {}

	public ContentElementRelation(ContentTemplate content, Object docElement) {
		this.content = content;
		this.docElement = docElement;
	}
	
	/**
	 * True only when both the content and the document element are set.
	 */
	public boolean checkMyself() {
		if(null == this.content || null == this.docElement) {
			return false;
		}
		return true;
	}

	public ContentTemplate getContent() {
		return content;
	}

	public void setContent(ContentTemplate content) {
		this.content = content;
	}

	public Object getDocElement() {
		return docElement;
	}

	public void setDocElement(Object docElement) {
		this.docElement = docElement;
	}
	
}
