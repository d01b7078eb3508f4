/*
 * Renders a popup-select element for a JSP page by turning the tag's attributes into attributes on
 * a single div. doStartTag writes each string attribute only when it is set, always writes the
 * multi and validate flags, and then skips the tag body. No defaults are filled in here, so an
 * unset title or placeholder is simply absent from the markup, and the fields keep the values they
 * were given.
 */
package com.fenrito.platform.common.taglib;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 弹出数据选择控件类，主要应用于表单有关联关系的数据的录入，
 * 如：根据在输入框中输入内容，查询桥闸基本信息，并将得到的列表翻页展示到界面的modal弹出窗，若是允许多选
 * 最后可以将谋几条数据返回给上一个层级。
 */
public class PopupSelectTag extends BodyTagSupport {

	/**
	 * 默认的一个序列
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 选择控件的模型
	 */
	private String model;
	
	/**
	 * 选择控件的模型名称
	 */
	private String modelName;
	
	/**
	 * 选择控件类型<br/>
	 * 取值范围：<br/>
	 * punit：通用查询（还需要通过class-name参数指定配置类）
	 */
	private String type;

	/**
	 * 执行查询参数
	 */
	private String dataInfo;
	
	/**
	 * 该控件是否可编辑，默认可编辑
	 */
	private String disabled;
	
	/**
	 * 通用查询配置类的类名
	 */
	private String className;
	
	/**
	 * 是否允许多选<br/>
	 * 默认只允许单选
	 */
	private boolean multi;
	
	/**
	 * 弹出窗的标题，默认值：数据检索
	 */
	private String openTitle;
	
	/**
	 * 是否需要校验，默认不需要
	 */
	private boolean validate;
	
	/**
	 * 该控件的提示信息
	 */
	private String placeholder;
	
	/**
	 * 数据选择结束发生的回调函数，例如：cxjs(data)
	 */
	private String callback;

	/**
	 * 标签开始使用的事件<br/>
	 * 比如说生成对应的HTML标签内容
	 */
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();

		StringBuffer sb = new StringBuffer(64);

		sb.append("<div popup-select ");

		if (StringUtils.isNotEmpty(model)) {
			sb.append("ng-model=\"").append(model).append("\" ");
		}

		if (StringUtils.isNotEmpty(modelName)) {
			sb.append("ng-model-name=\"").append(modelName).append("\" ");
		}
		
		if (StringUtils.isNotEmpty(type)) {
			sb.append("ng-type=\"").append(type).append("\" ");
		}
		
		if (StringUtils.isNotEmpty(dataInfo)) {
			sb.append("ng-data-info=\"").append(dataInfo).append("\" ");
		}
		
		// disabled is a string rather than a boolean, so any text given, such as an expression, is
		// copied through as ng-disabled; when unset, the attribute is left out entirely.
		if (StringUtils.isNotEmpty(disabled)) {
			sb.append("ng-disabled=\"").append(disabled).append("\" ");
		}
		
		// Names the query configuration class that the type field's note ties to the punit type.
		if (StringUtils.isNotEmpty(className)) {
			sb.append("ng-class-name=\"").append(className).append("\" ");
		}
		
		// Always written, as true or false; an unset multi yields ng-multi="false", the
		// single-select case.
		sb.append("ng-multi=\"").append(multi).append("\" ");
		
		if (StringUtils.isNotEmpty(openTitle)) {
			sb.append("ng-open-title=\"").append(openTitle).append("\" ");
		}
		
		// Also written on every render; an unset validate gives ng-validate="false".
		sb.append("ng-validate=\"").append(validate).append("\" ");
		
		if (StringUtils.isNotEmpty(placeholder)) {
			sb.append("placeholder=\"").append(placeholder).append("\" ");
		}
		
		if (StringUtils.isNotEmpty(callback)) {
			sb.append("ng-callback=\"").append(callback).append("\" ");
		}
		
		// With model entity.zd and multi true and nothing else set, the output is <div
		// popup-select ng-model="entity.zd" ng-multi="true" ng-validate="false" ></div>.
		sb.append("></div>");

		// A failed write is only logged, so the page continues and the method still returns
		// SKIP_BODY.
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			LoggerUtil.error(this.getClass(), "数据选择使用异常", e);
		}

		// Content between the start and end tags is never evaluated.
		return SKIP_BODY;
	}
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(String dataInfo) {
		this.dataInfo = dataInfo;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean getMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public String getOpenTitle() {
		return openTitle;
	}

	public void setOpenTitle(String openTitle) {
		this.openTitle = openTitle;
	}

	public boolean getValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

}
