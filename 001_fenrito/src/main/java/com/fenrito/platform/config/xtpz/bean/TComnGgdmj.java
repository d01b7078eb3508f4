/*
 * A row holder for T_COMN_GGDMJ, keyed on DMJBH by its TableAnnotation, with a getter and setter
 * for each of its eleven fields and no logic; every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 公共代码集（T_COMN_GGDMJ）。
 */
@TableAnnotation(tableName="T_COMN_GGDMJ" ,key ="DMJBH")
public class TComnGgdmj {

	/**
	 * A field of the same name is kept by TComnGgdmz, whose TableAnnotation also names DMJBH as
	 * its key.
	 */
	private String dmjbh;
	private String dmjmc;
	private String lx;
	private String sxmk;
	private String cjr;
	/**
	 * cjsj and xgsj store the caller's Date objects, so later changes to those Dates show in the
	 * bean.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	/**
	 * sfyxzjxg is a String, not a boolean, so it can hold any text or null, and this class does
	 * not limit it to two values.
	 */
	private String sfyxzjxg;
	private String orgid;
	private String pyjx;

	public TComnGgdmj(){}

	public void setDmjbh(String dmjbh){
		this.dmjbh = dmjbh;
	}

	public String getDmjbh(){
		return dmjbh;
	}

	public void setDmjmc(String dmjmc){
		this.dmjmc = dmjmc;
	}

	public String getDmjmc(){
		return dmjmc;
	}

	public void setLx(String lx){
		this.lx = lx;
	}

	public String getLx(){
		return lx;
	}

	public void setSxmk(String sxmk){
		this.sxmk = sxmk;
	}

	public String getSxmk(){
		return sxmk;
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

	public void setSfyxzjxg(String sfyxzjxg){
		this.sfyxzjxg = sfyxzjxg;
	}

	public String getSfyxzjxg(){
		return sfyxzjxg;
	}

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

	public void setPyjx(String pyjx){
		this.pyjx = pyjx;
	}

	public String getPyjx(){
		return pyjx;
	}

}
