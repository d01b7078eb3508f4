/*
 * Wraps the tag's body in a region-select element. doStartTag writes the opening tag and includes
 * the body unbuffered, and doEndTag writes the closing tag before the rest of the page continues.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 区域选择标签
 *
 */
public class RegionSelectTag extends BodyTagSupport {

	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 标签开始使用的事件<br/>
	 * 比如说生成对应的HTML标签内容
	 */
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();

		try {
			out.write("<region-select>");
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "区域标签使用异常", e);
		}

		// EVAL_BODY_INCLUDE sends the body straight to the same output, so it lands between the
		// two tags.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签结束使用的事件
	 */
	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();

		try {
			out.write("</region-select>");
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "区域标签使用异常", e);
		}
		return EVAL_PAGE;
	}
}
