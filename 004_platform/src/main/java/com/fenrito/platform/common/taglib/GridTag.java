/*
 * Renders a grid container div for a JSP page. Each of the four attributes that is set is copied
 * onto the div, and a top margin plus the ng-transclude and grid-directive attributes are always
 * added. No defaults are filled in, and the fields are never changed.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridTag extends BodyTagSupport {
	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;
	private String gridId;// 表格的id
	private String className;// 表格的样式类名
	private String paginationText;// 分页条的描述
	private String options;// 表格的配置项
	
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer(64);
		
		sb.append("<div ");
		if (StringUtils.isNotEmpty(gridId)) {
			sb.append("data-id=\"").append( gridId).append("\" ");
		}
		
		if (StringUtils.isNotEmpty(className)) {
			sb.append("data-classname=\"").append( className).append("\" ");
		}
		
		if (StringUtils.isNotEmpty(paginationText)) {
			// Unlike the attributes above, this one has no data- prefix and is written under the
			// exact name paginationText.
			sb.append("paginationText=\"").append(paginationText).append("\" ");
		}
	
		if (StringUtils.isNotEmpty(options)) {
			sb.append("options=\"").append(options).append("\" ");
		}
		
		// This trailer is written on every render, so with no attributes set the output is <div
		// style="margin-top: 5px" ng-transclude grid-directive></div>.
		sb.append("style=\"margin-top: 5px\" ng-transclude grid-directive></div>");
		
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "列表Grid标签使用异常", e);
		}
		
		// The tag body is not evaluated, so nothing from the JSP body ends up inside the div.
		return SKIP_BODY;
	}

	
	
	public String getGridId() {
		return gridId;
	}



	public void setGridId(String gridId) {
		this.gridId = gridId;
	}



	public String getClassName() {
		return className;
	}



	public void setClassName(String className) {
		this.className = className;
	}



	public String getPaginationText() {
		return paginationText;
	}



	public void setPaginationText(String paginationText) {
		this.paginationText = paginationText;
	}



	public String getOptions() {
		return options;
	}



	public void setOptions(String options) {
		this.options = options;
	}



	

	
}
