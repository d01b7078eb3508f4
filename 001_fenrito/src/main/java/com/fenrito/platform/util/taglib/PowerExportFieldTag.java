/*
 * Copies one export column's attribute values into an ExcelFieldModel and appends it to the field
 * list of the enclosing PowerExportTag. All the work happens in doStartTag, which then resets the
 * attributes to their defaults through release.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.taglib.soaoffice.bean.ExcelFieldModel;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 定义输出字段信息
 * @see PowerExportTag
 */
public class PowerExportFieldTag extends TagSupport{
	private static final long serialVersionUID = 4120209658376152209L;
	private int index;
	private String headChar;
	private String property;
	/**
	 * Default date pattern; release restores this same value.
	 */
	private String format = "yyyy-MM-dd HH:mm:ss";
	private String title;
	private String titlePosition;
	
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getHeadChar() {
		return headChar;
	}

	public void setHeadChar(String headChar) {
		this.headChar = headChar;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlePosition() {
		return titlePosition;
	}

	public void setTitlePosition(String titlePosition) {
		this.titlePosition = titlePosition;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int doStartTag() throws JspException {
		// Walks up the parent tags; null means this tag is not nested inside an export tag.
		PowerExportTag parentTag = (PowerExportTag)TagSupport.findAncestorWithClass(this,PowerExportTag.class);
		
		if (parentTag==null){
			throw new JspTagException("exportfield 标签必须在[<nbean:export></nbean:export>]标签中才能使用");
		}
		try{			
			ExcelFieldModel field = new ExcelFieldModel();
			field.setHeadChar(this.headChar);
			field.setProperty(this.property);
			field.setTitle(this.title);
			field.setIndex(this.index);
			field.setTitlePosition(this.titlePosition);
			field.setFormat(this.format);
			// Fields are added in the order their tags appear on the page; index is only carried
			// along in the model.
			parentTag.getFields().add(field);
			// The model has already copied the values, so resetting here does not affect it.
			this.release();
			return SKIP_BODY;
		}catch(Exception ex){
			// Any failure while building or adding the model is rethrown with the original
			// exception as its cause.
			throw new JspTagException("生成查询字段信息出错：",ex);
		}
	}

	public void release() {
		title="";
		headChar = "";
		titlePosition = "";
		index = 0;
		property = "";
		format = "yyyy-MM-dd HH:mm:ss";
	}

}
