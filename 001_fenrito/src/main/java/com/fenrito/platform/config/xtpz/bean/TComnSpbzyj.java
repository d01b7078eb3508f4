/*
 * A row holder for T_COMN_SPBZYJ with a getter and setter for each of its eleven fields. The
 * TableAnnotation names LB as the key column, while dm and lxdm are plain fields here.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 审批标准意见（T_COMN_SPBZYJ）。
 */
@TableAnnotation(tableName="T_COMN_SPBZYJ" ,key ="LB")
public class TComnSpbzyj {

	private String lb;
	private String dm;
	private String lxdm;
	private String mc;
	private String xz;
	private String bz;
	/**
	 * xgsj and cjsj keep the caller's Date objects, not copies, so changing such a Date later
	 * changes the bean.
	 */
	private Date xgsj;
	private String xgr;
	private Date cjsj;
	private String cjr;
	private String orgid;

	/**
	 * Leaves every field null, so a new bean holds no row data until its setters run.
	 */
	public TComnSpbzyj(){}

	public void setLb(String lb){
		this.lb = lb;
	}

	public String getLb(){
		return lb;
	}

	public void setDm(String dm){
		this.dm = dm;
	}

	public String getDm(){
		return dm;
	}

	public void setLxdm(String lxdm){
		this.lxdm = lxdm;
	}

	public String getLxdm(){
		return lxdm;
	}

	public void setMc(String mc){
		this.mc = mc;
	}

	public String getMc(){
		return mc;
	}

	public void setXz(String xz){
		this.xz = xz;
	}

	public String getXz(){
		return xz;
	}

	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
	}

	public void setXgsj(Date xgsj){
		this.xgsj = xgsj;
	}

	public Date getXgsj(){
		return xgsj;
	}

	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return xgr;
	}

	public void setCjsj(Date cjsj){
		this.cjsj = cjsj;
	}

	public Date getCjsj(){
		return cjsj;
	}

	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return cjr;
	}

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

}
