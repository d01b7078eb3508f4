/*
 * A row holder for T_COMN_HYLX, keyed on HYLXDM by its TableAnnotation, with a getter and setter
 * for each of its fifteen fields and no logic or validation; every field is null until a setter
 * runs.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 行业类型（T_COMN_HYLX）。
 */
@TableAnnotation(tableName="T_COMN_HYLX" ,key ="HYLXDM")
public class TComnHylx {

	private String hylxdm;
	/**
	 * hylx is separate from the key hylxdm, and setting one does not change the other.
	 */
	private String hylx;
	/**
	 * pxm is an Integer, so it is null until set; unboxing that null into an int throws
	 * NullPointerException.
	 */
	private Integer pxm;
	private String hyml;
	/**
	 * hyjb, dmxz and hydmxz are free strings, and this class imposes no set of allowed values.
	 */
	private String hyjb;
	private String dmxz;
	private String hydmxz;
	private String hyms;
	private String zdhyfl;
	private String zdhymc;
	private String cjr;
	/**
	 * cjsj and xgsj keep the caller's Date objects rather than copies, so later changes to those
	 * Dates show through the getters.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;

	public TComnHylx(){}

	public void setHylxdm(String hylxdm){
		this.hylxdm = hylxdm;
	}

	public String getHylxdm(){
		return hylxdm;
	}

	public void setHylx(String hylx){
		this.hylx = hylx;
	}

	public String getHylx(){
		return hylx;
	}

	public void setPxm(Integer pxm){
		this.pxm = pxm;
	}

	public Integer getPxm(){
		return pxm;
	}

	public void setHyml(String hyml){
		this.hyml = hyml;
	}

	public String getHyml(){
		return hyml;
	}

	public void setHyjb(String hyjb){
		this.hyjb = hyjb;
	}

	public String getHyjb(){
		return hyjb;
	}

	public void setDmxz(String dmxz){
		this.dmxz = dmxz;
	}

	public String getDmxz(){
		return dmxz;
	}

	public void setHydmxz(String hydmxz){
		this.hydmxz = hydmxz;
	}

	public String getHydmxz(){
		return hydmxz;
	}

	public void setHyms(String hyms){
		this.hyms = hyms;
	}

	public String getHyms(){
		return hyms;
	}

	public void setZdhyfl(String zdhyfl){
		this.zdhyfl = zdhyfl;
	}

	public String getZdhyfl(){
		return zdhyfl;
	}

	public void setZdhymc(String zdhymc){
		this.zdhymc = zdhymc;
	}

	public String getZdhymc(){
		return zdhymc;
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

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

}
