/*
 * Plain data holder for one row of T_WORKFLOW_YWLCJTCXDY: eight private fields, each with a public
 * getter and setter that store or return the value as given with no checks, so null is accepted
 * for every field.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_YWLCJTCXDY", key = "BH")
public class TWorkflowYwlcjtcxdy {

	/**
	 * 编号
	 */
	private String bh;
	
	/**
	 * 流程序号
	 */
	private String lcxh;
	
	/**
	 * 集团层系编号
	 */
	private String jtcxbh;
	
	/**
	 * 排序号
	 */
	private Integer pxh;
	
	/**
	 * 创建人
	 */
	private String cjr;
	
	/**
	 * 创建时间
	 */
	private Date cjsj;
	
	/**
	 * 修改人
	 */
	private String xgr;
	
	/**
	 * 修改时间
	 */
	private Date xgsj;
	
	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return this.bh;
	}
	
	public void setLcxh(String lcxh){
		this.lcxh = lcxh;
	}

	public String getLcxh(){
		return this.lcxh;
	}
	
	public void setJtcxbh(String jtcxbh){
		this.jtcxbh = jtcxbh;
	}

	public String getJtcxbh(){
		return this.jtcxbh;
	}
	
	/**
	 * pxh is a boxed Integer, so a null stays null rather than becoming 0.
	 */
	public void setPxh(Integer pxh){
		this.pxh = pxh;
	}

	public Integer getPxh(){
		return this.pxh;
	}
	
	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return this.cjr;
	}
	
	/**
	 * Stores the caller's Date reference, not a copy, so later changes to that object show through
	 * getCjsj; the same holds for xgsj.
	 */
	public void setCjsj(Date cjsj){
		this.cjsj = cjsj;
	}

	public Date getCjsj(){
		return this.cjsj;
	}
	
	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return this.xgr;
	}
	
	public void setXgsj(Date xgsj){
		this.xgsj = xgsj;
	}

	public Date getXgsj(){
		return this.xgsj;
	}
}
