/*
 * Mutable bean describing one field: its name, query and display flags with the qpxh and tpxh
 * integers, alignments, format, type and dbType strings, a length limit, required and key flags,
 * and related strings. Defaults come partly from field initializers and partly from the only
 * constructor, which takes no arguments. No setter validates its input, so any string or int, null
 * or negative included, is stored as passed.
 */
package com.fenrito.platform.devtools.bean;

public class ModelProperty {
	private String name;
	private boolean query = false;
	private int qpxh = 0;
	private String match;
	private String desc;
	private boolean show = false;
	private int tpxh = 0;
	private String align;
	private String format;
	private String type;
	/**
	 * labelAlign starts "right" and valueAlign starts "left"; these set the starting values for
	 * these two fields only, while align gets its value from the constructor.
	 */
	private String labelAlign = "right";
	private String valueAlign = "left";
	/**
	 * Starts at 0. Nothing in this class treats 0 or negative values specially.
	 */
	private int limitLength;
	private boolean must = false;
	private boolean key = false;
	private String dbType;
	private String subject;
	private String fdm;
	/**
	 * The only boolean here that starts true; query, show, must, key and update all start false.
	 */
	private boolean typeCodeId = true;
	private String queryType;
	private String viewFormat;
	private boolean update = false;
	/**
	 * Starts as an empty string, so getComments returns a non-null value until setComments(null)
	 * is called.
	 */
	private String comments = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Field initializers run before this body, so a new instance starts with align "left" and
	 * format "". For example, new ModelProperty().getFormat() returns "" rather than null.
	 */
	public ModelProperty() {
		align = "left";
		format = "";
	}

	// getter and setter for fields
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getQuery and getShow use the get prefix while must, key, typeCodeId and update use is.
	 * JavaBeans introspection accepts either prefix for a primitive boolean, so these still form
	 * properties named query and show.
	 */
	public boolean getQuery() {
		return query;
	}

	public void setQuery(boolean isQuery) {
		query = isQuery;
	}

	public int getQpxh() {
		return qpxh;
	}

	public void setQpxh(int qpxh) {
		this.qpxh = qpxh;
	}

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean isShow) {
		show = isShow;
	}

	public int getTpxh() {
		return tpxh;
	}

	public void setTpxh(int tpxh) {
		this.tpxh = tpxh;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLabelAlign() {
		return labelAlign;
	}

	public void setLabelAlign(String labelAlign) {
		this.labelAlign = labelAlign;
	}

	public String getValueAlign() {
		return valueAlign;
	}

	public void setValueAlign(String valueAlign) {
		this.valueAlign = valueAlign;
	}

	public int getLimitLength() {
		return limitLength;
	}

	public void setLimitLength(int limitLength) {
		this.limitLength = limitLength;
	}

	public boolean isMust() {
		return must;
	}

	public void setMust(boolean must) {
		this.must = must;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFdm() {
		return fdm;
	}

	public void setFdm(String fdm) {
		this.fdm = fdm;
	}

	public boolean isTypeCodeId() {
		return typeCodeId;
	}

	public void setTypeCodeId(boolean typeCodeId) {
		this.typeCodeId = typeCodeId;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getViewFormat() {
		return viewFormat;
	}

	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
