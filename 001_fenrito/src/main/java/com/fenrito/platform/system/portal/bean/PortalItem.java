/*
 * Holds one entry shown in a portal window after parsing a feed or page: link, author, category,
 * content, date and description. It is a plain bean whose methods are all getters and setters.
 */
package com.fenrito.platform.system.portal.bean;

/**
 * 门户窗口中的一条内容（从RSS或网页中解析得到）：链接、作者、分类、内容、日期、描述
 */
public class PortalItem {

	private String link;// 链接
	private String author;// 作者
	private String category;// 分类
	/**
	 * Holds the full body, separate from the shorter description.
	 */
	private String content;// 内容
	/**
	 * Kept as text, in whatever form the source supplied; nothing here parses it.
	 */
	private String date;// 日期
	private String description;// 描述

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
