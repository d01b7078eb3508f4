/*
 * Holds one row of T_WORKFLOW_LCBZCLRY, keyed on BH by the TableAnnotation. The row links dybh to
 * yhzbh and carries an optional mrclr and a pxh ordering number. Beside these it carries two extra
 * Strings, yhzmc and yhmc, both marked NonMappingField to set them apart from the mapped fields.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

/**
 * 流程步骤处理人员
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_LCBZCLRY",key="BH")
public class TWorkflowLcbzclry {
	/**
	 * 编号
	 */
	private String bh;
	/**
	 * 角色定义编号
	 */
	private String dybh;
	/**
	 * 用户组编号
	 */
	private String yhzbh;
	/**
	 * 默认处理人，可为空
	 */
	private String mrclr;
	/**
	 * 排序号
	 */
	private Integer pxh;
	
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getBh() {
		return bh;
	}
	public void setDybh(String dybh) {
		this.dybh = dybh;
	}
	public String getDybh() {
		return dybh;
	}
	public void setYhzbh(String yhzbh) {
		this.yhzbh = yhzbh;
	}
	public String getYhzbh() {
		return yhzbh;
	}
	/**
	 * mrclr may be left null; the setter stores whatever it is given.
	 */
	public void setMrclr(String mrclr) {
		this.mrclr = mrclr;
	}
	public String getMrclr() {
		return mrclr;
	}
	/**
	 * pxh is a boxed Integer and may be null, so sorting rows by it with unboxing or compareTo
	 * throws NullPointerException on such a row.
	 */
	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}
	public Integer getPxh() {
		return pxh;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	
	
	
	@NonMappingField
	private String yhzmc;
	/**
	 * These yhmc accessors come before the field's declaration at the end of the class, which Java
	 * permits; they behave like the other pairs.
	 */
	public String getYhmc() {
		return yhmc;
	}
	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}
	public String getYhzmc() {
		return yhzmc;
	}
	public void setYhzmc(String yhzmc) {
		this.yhzmc = yhzmc;
	}
	@NonMappingField
	private String yhmc;
	
	
}
