/*
 * Carries one user-defined function: its number, scope, name, author, body text, validity flag,
 * sort order and remark. Only id, scope, name and body have getters, so author, validity, order
 * and remark can be set on an instance but not read back through this class.
 */
package com.fenrito.platform.script;

/**
 * 自定义函数（T_COMN_ZDYHSXX）：函数编号、作用域、函数名、作者、函数内容
 */
public class IFunction {

	/** 函数编号 HSBH */
	private String functionId;

	/** 函数作用域 HSZYY */
	private String domain;

	/** 函数名 HSMC */
	private String functionName;

	/** 作者 ZZ */
	private String author;

	/** 函数内容 HSNR */
	private String function;

	/** 是否有效 SFYX */
	private boolean valid;

	/** 排序号 PXH */
	private int order;

	/** 备注 BZ */
	private String remark;

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * Write-only here: no getter exists for author, valid, order or remark.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * A boolean, so a new instance counts as not valid until this is called.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
