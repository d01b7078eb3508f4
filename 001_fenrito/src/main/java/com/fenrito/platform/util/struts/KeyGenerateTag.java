/*
 * Adds one primary-key generation rule to the FormConfig that the enclosing FormConfigTag holds in
 * the request. Column names the key field, and type and value are passed with it into a
 * FormConfig.KeyGenerateConfig.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.exception.PlatformException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 主键生成规则，须在FormConfigTag内使用
 */
public class KeyGenerateTag extends TagSupport {

	/**
	 * 字段
	 */
	private String column;
	
	/**
	 * 类型，assign(直接赋值),defined(定义表达式,通过表达式解析得到),generate(自动生成,通过ＩＤ生成器生成)
	 */
	private String type = FormConfig.KeyGenerateConfig.DEFINED;
	
	/**
	 * 值或表达式
	 */
	private String value;

	private static final long serialVersionUID = -8919950011868803601L;

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		FormConfigTag formTag = (FormConfigTag)TagSupport.findAncestorWithClass(this,FormConfigTag.class);
		FormConfig config = (FormConfig)request.getAttribute(FormConfigTag.FORM_CONFIG_TAG);
		// The rule is added only when the tag is nested in a FormConfigTag and that tag's config
		// is in the request. Otherwise a PlatformException ends the tag.
		if (formTag!=null && config!=null){
			FormConfig.KeyGenerateConfig keyGenerate = new FormConfig.KeyGenerateConfig(this.column,this.type,this.value);
			config.addGenerateConfig(keyGenerate);
		}else {
			throw new PlatformException(
				"KeyGenerateTag[keyGenerate]必须在[FormConfigTag]中使用!");
		}
		// Attributes alone define the rule, so the body is skipped.
		return SKIP_BODY;
	}

	/**
	 * 获得字段名
	 * 
	 * @return
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * 设置字段名
	 * 
	 * @param column
	 */
	public void setColumn(String column) {
		this.column = column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
