/*
 * Carries one user-defined script: its number, the type and id of what it is attached to, its
 * scope, its body, a validity flag and a remark. Scope, validity and remark have setters only, so
 * they cannot be read back through this class.
 */
package com.fenrito.platform.script;

/**
 * 自定义脚本（T_COMN_ZDYJBXX）：脚本编号、引用类型、引用编号、作用域、脚本内容
 */
public class IScript {

	/** 脚本编号 JBBH */
	private String scriptId;

	/** 引用类型 YYLX */
	private String refType;

	/** 引用编号 YYBH */
	private String refId;

	/** 脚本作用域 JBZYY */
	private String domain;

	/** 脚本内容 JBNR */
	private String script;

	/** 是否有效 SFYX */
	private boolean valid;

	/** 备注 BZ */
	private String remark;

	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	public String getRefType() {
		return refType;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * Write-only here, like valid and remark.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * A new instance reads false until set.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
