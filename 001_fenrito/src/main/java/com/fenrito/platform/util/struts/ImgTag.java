/*
 * Struts image tag that can leave out its output inside a read-only form.
 */
package com.fenrito.platform.util.struts;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.FormTag;

/**
 * 图片（代码生成器在日期输入框旁生成的日历按钮）：hiddenInView 为 true 时，所在表单只读（查看）时不输出
 */
public class ImgTag extends org.apache.struts.taglib.html.ImgTag {

	private static final long serialVersionUID = 4309187662391578520L;

	private boolean hiddenInView;

	/**
	 * With hiddenInView set and an enclosing Struts FormTag in read-only mode, returns EVAL_PAGE
	 * without calling the parent doEndTag, so no image is written; outside a form it renders
	 * normally.
	 */
	public int doEndTag() throws JspException {
		FormTag form = (FormTag) findAncestorWithClass(this, FormTag.class);
		if (hiddenInView && form != null && form.isReadonly()) {
			return EVAL_PAGE;
		}
		return super.doEndTag();
	}

	public boolean isHiddenInView() {
		return hiddenInView;
	}

	public void setHiddenInView(boolean hiddenInView) {
		this.hiddenInView = hiddenInView;
	}
}
