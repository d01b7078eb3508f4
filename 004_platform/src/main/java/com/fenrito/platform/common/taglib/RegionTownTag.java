/*
 * Renders a town selector for a JSP page as an outer div with the layout class and the fixed id
 * town, wrapping a town element. doStartTag fills in defaults for the class and the disabled mode,
 * always writes the show-gljg and validate flags, adds the model only when it is set, and skips
 * the tag body.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 区域选择标签（乡镇）
 */
public class RegionTownTag extends BodyTagSupport {

	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 区域选择样式
	 */
	private String className;

	/**
	 * 是否根据管理机构进行展示省级下拉框(省级一般不用，查询为了方便全展示了)<br/>
	 * 参数范例：show-gljg="true"或者show-gljg="false"
	 */
	private boolean showGljg;

	/**
	 * 是否需要校验<br/>
	 * 范例：validate="true"或者validate="false"
	 */
	private boolean validate;

	/**
	 * 参数范例：ng-disabled="AutoViewPage"（即自动跟随对应页面的下拉框禁用）<br/>
	 * ng-disabled="true" 或者 ng-disabled="false"
	 */
	private String disabled;

	/**
	 * 赋值的目标对象省市区参数，默认为entity,范例：entity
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

		// An unset class becomes col-xs-3 and is written back into the field, so the getter
		// returns the default afterwards.
		className = StringUtils.isEmpty(className) ? "col-xs-3" : className;
		sb.append("<div class=\"").append(className).append("\" style=\"padding: 0px;\" id=\"town\">");
		// The two flags are written unconditionally, as false when they were never set.
		sb.append("<town ng-show-gljg=\"").append(showGljg).append("\" ng-validate=\"").append(validate)
				.append("\" ");

		// AutoViewPage is the fallback when no disabled value is given, and it is also kept in the
		// field.
		disabled = StringUtils.isEmpty(disabled) ? "AutoViewPage" : disabled;
		sb.append("ng-disabled=\"").append(disabled).append("\" ");

		if (StringUtils.isNotEmpty(model)) {
			sb.append("ng-model=\"").append(model).append("\" ");
		}

		// With only model set to entity, the output is <div class="col-xs-3" style="padding: 0px;"
		// id="town"><town ng-show-gljg="false" ng-validate="false" ng-disabled="AutoViewPage"
		// ng-model="entity" ></town></div>.
		sb.append("></town></div>");

		try {
			out.write(sb.toString());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "区域选择使用异常", e);
		}

		// The tag body is never evaluated.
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
