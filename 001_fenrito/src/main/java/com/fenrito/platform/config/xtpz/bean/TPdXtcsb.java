/*
 * Mutable bean for rows of table T_PD_XTCSB, whose TableAnnotation key CSBH matches the field csbh
 * by name. It offers a no-argument constructor and an unchecked getter and setter per field.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 系统参数（T_PD_XTCSB）。
 */
@TableAnnotation(tableName="T_PD_XTCSB" ,key ="CSBH")
public class TPdXtcsb {

	private String csbh;
	private String csm;
	/**
	 * csz is kept as a String whatever it holds. This bean performs no conversion, so any typed
	 * use of the value needs its own parsing.
	 */
	private String csz;
	private String fjxx;
	private String bz;
	private String orgid;
	private String cjr;
	/**
	 * cjsj and xgsj are mutable java.util.Date objects, kept and returned by reference.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public TPdXtcsb(){}

	public void setCsbh(String csbh){
		this.csbh = csbh;
	}

	public String getCsbh(){
		return csbh;
	}

	public void setCsm(String csm){
		this.csm = csm;
	}

	public String getCsm(){
		return csm;
	}

	public void setCsz(String csz){
		this.csz = csz;
	}

	public String getCsz(){
		return csz;
	}

	public void setFjxx(String fjxx){
		this.fjxx = fjxx;
	}

	public String getFjxx(){
		return fjxx;
	}

	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
	}

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return cjr;
	}

	public void setCjsj(Date cjsj){
		this.cjsj = cjsj;
	}

	public Date getCjsj(){
		return cjsj;
	}

	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return xgr;
	}

	public void setXgsj(Date xgsj){
		this.xgsj = xgsj;
	}

	public Date getXgsj(){
		return xgsj;
	}

}
