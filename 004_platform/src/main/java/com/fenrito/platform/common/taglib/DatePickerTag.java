/*
 * Renders a date-picker element for a JSP page by turning the tag's attributes into attributes on
 * a single div. doStartTag writes divid, ng-model and ng-config only when they are set. It fills
 * in defaults for width, type, validation rules, placeholder and format, always writes the
 * writable flag and skips the tag body. The defaults are stored back into the fields, so the
 * getters return them after rendering.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 日期对应的标签类
 */
public class DatePickerTag extends BodyTagSupport {

	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * div Id对应的属性
	 */
	private String divId;

	/**
	 * 日期控件的模型
	 */
	private String model;

	/**
	 * div所占的栅格的宽度
	 */
	private String dataWidth;

	/**
	 * 日期类型<br/>
	 * date，表示年月日<br>
	 * datetime，日期和时间<br>
	 * time，表示时分秒<br>
	 * datetime-local，日期和时间<br>
	 * month，表示年月
	 */
	private String type;

	/**
	 * 时间配置项<br>
	 * <br/>
	 * 配置范例：<br/>
	 * 1、最小日期最大日期范围配置： constraintFrom: '1991-01-01',constraintTo:
	 * '2991-01-01' <br/>
	 * 2、禁止可选中日期： disabled : ['2006-06-07', '2006-10-09'] 或者： disabled :
	 * [ {from : '2006-05-05', to : '2006-10-09'}, {from : '2010-05-18' in [2},
	 * {from : '2017-06-09', to : '2017-08-09'}] <br/>
	 * 3、禁止可选中的星期（0~6 日~六）： preventDayRepeater:[[0,5],[1,5]] <br/>
	 * 4、日期禁止修改<br/>
	 * editable:false
	 */
	private String config;

	/**
	 * 日期校验规则
	 */
	private String validateOptions;

	/**
	 * 是否支持编辑，默认不可编辑
	 */
	private boolean writable;

	/**
	 * 日期控件占位内容
	 */
	private String placeholder;

	/**
	 * 日期结果格式化模板 例如要返回 yyyy-MM格式，则直接传入此字符串即可<br/>
	 * yyyy 表示年，MM表示月，dd表示日，hh表示时，mm表示分，ss表示秒
	 */
	private String format;

	/**
	 * 标签开始使用的事件<br/>
	 * 比如说生成对应的HTML标签内容
	 */
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();

		StringBuffer sb = new StringBuffer(64);

		sb.append("<div date-picker ");

		if (StringUtils.isNotEmpty(divId)) {
			sb.append("divid=\"").append(divId).append("\" ");
		}

		if (StringUtils.isNotEmpty(model)) {
			sb.append("ng-model=\"").append(model).append("\" ");
		}

		// An unset width becomes the grid class col-xs-9; type, validation options, placeholder
		// and format below follow the same fill-in-and-store pattern.
		dataWidth = StringUtils.isEmpty(dataWidth) ? "col-xs-9" : dataWidth;
		sb.append("data-width=\"").append(dataWidth).append("\" ");

		type = StringUtils.isEmpty(type) ? "date" : type;
		sb.append("ng-type=\"").append(type).append("\" ");

		if (StringUtils.isNotEmpty(config)) {
			sb.append("ng-config=\"").append(config).append("\" ");
		}

		// The Java escapes put a backslash before each inner quote, so the rendered default reads
		// validType:'date[\'yyyy-MM-dd\']',required:true,tipPosition:'bottom', which matches the
		// default format set below.
		validateOptions = StringUtils.isEmpty(validateOptions) ? "validType:'date[\\'yyyy-MM-dd\\']',required:true,tipPosition:'bottom'"
				: validateOptions;
		sb.append("validateoptions=\"").append(validateOptions).append("\" ");

		// Written as true or false on every render; a tag that never sets writable gives
		// ng-write-able="false".
		sb.append("ng-write-able=\"").append(writable).append("\" ");

		placeholder = StringUtils.isEmpty(placeholder) ? "请选择日期,如:2016-10-01" : placeholder;
		sb.append("placeholder=\"").append(placeholder).append("\" ");
		
		format = StringUtils.isEmpty(format) ? "yyyy-MM-dd" : format;
		sb.append("ng-format=\"").append(format).append("\" ");

		// With only model set to entity.rq, the output is <div date-picker ng-model="entity.rq"
		// data-width="col-xs-9" ng-type="date" validateoptions="..." ng-write-able="false"
		// placeholder="..." ng-format="yyyy-MM-dd" ></div>, with a space after each attribute.
		sb.append("></div>");

		// A write failure is logged and not rethrown, so the page keeps rendering and the method
		// still returns SKIP_BODY.
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "日期标签使用异常", e);
		}

		// Content placed between the tag's start and end is never evaluated.
		return SKIP_BODY;
	}

	public String getDivId() {
		return divId;
	}

	public void setDivId(String divId) {
		this.divId = divId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDataWidth() {
		return dataWidth;
	}

	public void setDataWidth(String dataWidth) {
		this.dataWidth = dataWidth;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getValidateOptions() {
		return validateOptions;
	}

	public void setValidateOptions(String validateOptions) {
		this.validateOptions = validateOptions;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
