/*
 * Maps one row of T_WORKFLOW_BZDYDZ, whose key column GXBH is named by the TableAnnotation, onto
 * private fields with plain getters and setters. Ten fields carry no extra marking. lcbh is marked
 * @NonMappingField and stays null unless calling code sets it.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_BZDYDZ", key = "GXBH")
public class TWorkflowBzdydz {

	private String gxbh;// 关系编号
	private String bzbh;// 步骤编号
	private String dzbh;// 对象编号
	/**
	 * Neither flag field here has a default, so an unset value stays null instead of "1" or "0".
	 */
	private String sfbxcl;// 是否必须处理
	private String sfzd;// 是否执行所有用户
	/**
	 * Because pxh is an Integer, an unset sort number is null rather than 0.
	 */
	private Integer pxh;// 排序号
	private String cjr;// 创建人
	private java.util.Date cjsj;// 创建时间
	private String xgr;// 修改人
	private java.util.Date xgsj;// 修改时间
	@NonMappingField
	private String lcbh;// 流程编号，非数据库持久化字段

	public void setGxbh(String gxbh) {
		this.gxbh = gxbh;
	}

	public String getGxbh() {
		return this.gxbh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzbh() {
		return this.bzbh;
	}

	public void setDzbh(String dzbh) {
		this.dzbh = dzbh;
	}

	public String getDzbh() {
		return this.dzbh;
	}

	public void setSfbxcl(String sfbxcl) {
		this.sfbxcl = sfbxcl;
	}

	public String getSfbxcl() {
		return this.sfbxcl;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj() {
		return this.xgsj;
	}

	public String getLcbh() {
		return lcbh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getSfzd() {
		return sfzd;
	}

	public void setSfzd(String sfzd) {
		this.sfzd = sfzd;
	}


}
