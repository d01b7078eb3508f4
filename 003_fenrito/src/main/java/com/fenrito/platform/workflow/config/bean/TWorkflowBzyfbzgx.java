/*
 * Maps one row of T_WORKFLOW_BZYFBZGX, whose key column BH is named by the TableAnnotation,
 * holding the bzbh and fbzbh step numbers with a sort number pxh. bzmc and sfkyhbbx are marked
 * @NonMappingField and are set only by calling code.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

/**
 * DESCRIPTION:运行前步骤关系
 *
 */

@TableAnnotation(tableName = "T_WORKFLOW_BZYFBZGX", key = "BH")
public class TWorkflowBzyfbzgx {
	private String bh;// 编号
	private String bzbh;// 步骤编号
	private String fbzbh;// 前一个步骤编号
	/**
	 * pxh starts at 10 rather than null, so a new instance has a sort number even if setPxh is
	 * never called.
	 */
	private Integer pxh = 10;// 排序号
	@NonMappingField
	private String bzmc;// 步骤名称
	@NonMappingField
	private String sfkyhbbx;// 非数据库持久化字段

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

	public void setFbzbh(String fbzbh) {
		this.fbzbh = fbzbh;
	}

	public String getFbzbh() {
		return this.fbzbh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public Integer getPxh() {
		return this.pxh;
	}

	public String getBzmc() {
		return bzmc;
	}

	public void setBzmc(String bzmc) {
		this.bzmc = bzmc;
	}

	public String getSfkyhbbx() {
		return sfkyhbbx;
	}

	public void setSfkyhbbx(String sfkyhbbx) {
		this.sfkyhbbx = sfkyhbbx;
	}

}
