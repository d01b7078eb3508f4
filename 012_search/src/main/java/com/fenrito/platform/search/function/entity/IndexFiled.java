/*
 * Holds one full-text index record. Each setter carries SolrJ's @Field with no name, so SolrJ's
 * bean binding fills the property from the Solr field of the same name (id, title, summary,
 * linkurl, type, datarange, keywords, createdate). The getters carry no annotation.
 */
package com.fenrito.platform.search.function.entity;

import java.util.Date;

import org.apache.solr.client.solrj.beans.Field;

/**
 * <pre>
 * Description:数据对象
 * </pre>
 */
public class IndexFiled {
	/**
	 * 记录id
	 */
	private String id;
	/**
	 * 记录标题
	 */
	private String title;
	/**
	 * 记录摘要
	 */
	private String summary;
	/**
	 * 数据链接url
	 */
	private String linkurl;
	/**
	 * 数据类型，可能是来自tpower或者非tpower的文档信息，代表自定义的类型编码
	 */
	private String type;
	/**
	 * 数据控制范围
	 */
	private String datarange;
	/**
	 * 关键字，用分号分开
	 */
	private String keywords;
	
	/**
	 * Has the same name as the "createdate" sort field that the search controller sends for pxfs 1
	 * and 2.
	 */
	private Date createdate;

	/**
	 * SolrJ's bean binding needs this no-argument constructor to create an instance before it
	 * calls the annotated setters.
	 */
	public IndexFiled() {
	}
	
	/**
	 * Leaves datarange, keywords and createdate null. Neither constructor takes keywords, so only
	 * setKeywords sets it.
	 */
	public IndexFiled(String id, String title, String summary, String linkurl, String type) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.linkurl = linkurl;
		this.type = type;
	}
	
	/**
	 * Works like the five-argument form but also sets datarange and createdate, so only keywords
	 * stays null.
	 */
	public IndexFiled(String id, String title, String summary, String linkurl, String type, String datarange,Date createdate) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.linkurl = linkurl;
		this.type = type;
		this.datarange = datarange;
		this.createdate = createdate;
	}

	public String getId() {
		return id;
	}
	
	@Field
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	@Field
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	@Field
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLinkurl() {
		return linkurl;
	}

	@Field
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getType() {
		return type;
	}

	@Field
	public void setType(String type) {
		this.type = type;
	}

	public String getDatarange() {
		return datarange;
	}

	@Field
	public void setDatarange(String datarange) {
		this.datarange = datarange;
	}

	public String getKeywords() {
		return keywords;
	}

	@Field
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Date getCreatedate() {
		return createdate;
	}
	
	@Field
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
}
