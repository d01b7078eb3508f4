/*
 * Declares one column for an enclosing export tag: its attributes (column letter, bean property,
 * title, title position, index and date format) are copied into an ExcelFieldModel that is
 * appended to the ancestor's field list. Fields therefore accumulate in the order the tags appear
 * in the page, and the tag's own body is never evaluated.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.taglib.pageoffice.ExcelFieldModel;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * 导出字段信息配置标签
 * </p>
 */
public class PowerExportFieldTag extends TagSupport {

	private static final long serialVersionUID = 4120209658376152209L;
	/**
	 * 导出文件的时候字段在指定位置显示
	 */
	private int index;
	// 导出文件的时候字段对应的列标
	private String headChar;
	// 数据配置的属性名称
	private String property;
	// 显示的标题
	private String title;
	// 标题显示的位置
	private String titlePosition;
	// 要显示的日期格式
	private String format = "yyyy-MM-dd HH:mm:ss";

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

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// 判断本标签是否使用在export标签中
		PowerExportTag exportTag = (PowerExportTag) TagSupport.findAncestorWithClass(this,
				PowerExportTag.class);
		// Used outside a PowerExportTag, the tag fails at once with a JspTagException.
		if (exportTag == null) {
			throw new JspTagException("exportfield 标签必须在[<nbean:export></nbean:export>]标签中才能使用");
		}
		try {
			ExcelFieldModel fieldModel = new ExcelFieldModel();
			fieldModel.setHeadChar(headChar);
			fieldModel.setProperty(property);
			fieldModel.setTitle(title);
			fieldModel.setIndex(index);
			fieldModel.setTitlePosition(titlePosition);
			fieldModel.setFormat(format);
			//添加配置的导出信息.
			exportTag.getFields().add(fieldModel);
			// Attributes are reset after each field is recorded so one column's values do not leak
			// into the next use of this instance.
			release();
			return SKIP_BODY;
		} catch (Exception ex) {
			// 包装为JspTagException抛出
			throw new JspTagException("生成查询字段信息出错：", ex);
		}
	}

	/**
	 * 释放全部的属性信息
	 */
	public void release() {
		this.title = "";
		this.headChar = "";
		this.titlePosition = "";
		this.index = 0;
		this.property = "";
		// format returns to its default pattern rather than to empty, matching the field
		// initializer.
		this.format = "yyyy-MM-dd HH:mm:ss";
	}
}
