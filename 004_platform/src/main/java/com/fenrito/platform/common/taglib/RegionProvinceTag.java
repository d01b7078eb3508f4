/*
 * Renders a province selector for a JSP page as an outer div with the layout class and the fixed
 * id province, wrapping a province element. doStartTag fills in defaults for the class and the
 * disabled mode, always writes the show-gljg and validate flags, adds the model only when it is
 * set, and skips the tag body. The defaults are stored back into the fields.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 区域选择标签，省级
 */
public class RegionProvinceTag extends BodyTagSupport {
	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 区域选择样式
	 */
	private String className;

	/**
	 * 是否根据管理机构进行展示省级下拉框(一般省级都不用，查询为了方便全展示了)<br/>
	 * 范例：show-gljg="true"
	 * 
	 * 或者
	 * 
	 * show-gljg="false"
	 */
	private boolean showGljg;

	/**
	 * 是否需要校验参数，默认不需要<br/>
	 * 范例：validate="true"
	 * 
	 * 或者
	 * 
	 * validate="false"
	 */
	private boolean validate;

	/**
	 * 参数范例：ng-disabled="AutoViewPage"（即自动跟随对应页面的下拉框禁用）<br/>
	 * ng-disabled="true" 或者 ng-disabled="false"<br/>
	 * 默认：AutoViewPage
	 */
	private String disabled;

	/**
	 * 赋值的目标对象省市区参数，默认为entity，如果参数不是entity，则需传入此参数 赋值范例：entity
	 */
	private String model;

	/**
	 * 标签开始使用的事件<br/>
	 * 比如说生成对应的HTML标签内容
	 */
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();

		StringBuffer sb = new StringBuffer(64);

		className = StringUtils.isEmpty(className) ? "col-xs-3" : className;
		// The id is always province, whatever attributes are given, so every instance renders the
		// same id.
		sb.append("<div class=\"").append(className).append("\" style=\"padding: 0px;\" id=\"province\">");
		// Both booleans are written on every render; never set, they produce ng-show-gljg="false"
		// and ng-validate="false".
		sb.append("<province ng-show-gljg=\"").append(showGljg).append("\" ng-validate=\"").append(validate)
				.append("\" ");

		// An unset disabled becomes AutoViewPage, the default stated in the field's note, and that
		// value stays in the field.
		disabled = StringUtils.isEmpty(disabled) ? "AutoViewPage" : disabled;
		sb.append("ng-disabled=\"").append(disabled).append("\" ");

		// ng-model is left out entirely when no model was given.
		if (StringUtils.isNotEmpty(model)) {
			sb.append("ng-model=\"").append(model).append("\" ");
		}

		sb.append("></province></div>");

		// A write failure is logged and not rethrown, so rendering continues.
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "区域选择省份使用异常", e);
		}

		// Content between the start and end tags is never evaluated.
		return SKIP_BODY;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean getShowGljg() {
		return showGljg;
	}

	public void setShowGljg(boolean showGljg) {
		this.showGljg = showGljg;
	}

	public boolean getValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
