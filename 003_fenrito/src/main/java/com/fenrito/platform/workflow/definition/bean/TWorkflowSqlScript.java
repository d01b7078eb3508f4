/*
 * Mutable data holder with no logic. sslx defaults to "TRANSITION", and every other field starts
 * null. sqlParamArray is set on its own: nothing in this class derives it from sqlvalues or keeps
 * the two in step.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 自定义sql脚本实体类
 * 
 * 
 */
public class TWorkflowSqlScript {
	/** 编号BH */
	private String bh;
	/** 步骤编号BZ_BH */
	private String bzbh;
	/**SSLX  所属类型SSLB:STEP:环节，TRANSITION:路由**/
	private String sslx = "TRANSITION";
	/** 流程编码LC_BH */
	private String lcbh;
	/** sqljb包括逻辑关系且含有参数的形式进行保存 */
	private String sqljb;
	/** sqlvalues参数 值 */
	private String sqlvalues;
	/** 创建时间CJSJ */
	private java.util.Date cjsj;
	/** 创建人CJR */
	private String cjr;
	/** 修改时间XGSJ */
	private java.util.Date xgsj;
	/** 修改人XGR */
	private String xgr;
	/** 解析后的参数数组 */
	private String[] sqlParamArray = null;
	
	
	

	public void setBh(String bh) {
		this.bh = bh;
	}

	public String getBh() {
		return this.bh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzbh() {
		return this.bzbh;
	}

	public void setSqljb(String sqljb) {
		this.sqljb = sqljb;
	}

	public String getSqljb() {
		return this.sqljb;
	}

	public void setSqlvalues(String sqlvalues) {
		this.sqlvalues = sqlvalues;
	}

	public String getSqlvalues() {
		return this.sqlvalues;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return this.cjsj;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements also changes what
	 * this object holds.
	 */
	public String[] getSqlParamArray() {
		return sqlParamArray;
	}

	/**
	 * Keeps the caller's array by reference and does not parse or check it against sqlvalues.
	 */
	public void setSqlParamArray(String[] sqlParamArray) {
		this.sqlParamArray = sqlParamArray;
	}

	public String getLcbh() {
		return lcbh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getSslx() {
		return sslx;
	}

	/**
	 * Accepts any String, including null, and does not check it against the values listed in the
	 * field's comment.
	 */
	public void setSslx(String sslx) {
		this.sslx = sslx;
	}

	
}
