/*
 * A row holder for T_ADMIN_XTGL_XTXH, keyed on XH by its TableAnnotation, with a getter and setter
 * for each of its fourteen fields and no logic; every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 系统编号当前值（T_ADMIN_XTGL_XTXH）。
 */
@TableAnnotation(tableName="T_ADMIN_XTGL_XTXH" ,key ="XH")
public class TAdminXtglXtbh {

	private String xh;
	/**
	 * sxbh is an ordinary field here, while a field of the same name is the key of
	 * TAdminXtglSxhdy.
	 */
	private String sxbh;
	private String bhlx;
	/**
	 * zxz, zdz and dqz are nullable Integer values. Nothing here compares dqz with the other two
	 * or changes it except its setter, and a null one throws NullPointerException when unboxed to
	 * int.
	 */
	private Integer zxz;
	private Integer zdz;
	private Integer dqz;
	private String qz;
	private String hz;
	private String bz;
	private String orgid;
	private String cjr;
	/**
	 * cjsj and xgsj keep the caller's Date objects, not copies.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public TAdminXtglXtbh(){}

	public void setXh(String xh){
		this.xh = xh;
	}

	public String getXh(){
		return xh;
	}

	public void setSxbh(String sxbh){
		this.sxbh = sxbh;
	}

	public String getSxbh(){
		return sxbh;
	}

	public void setBhlx(String bhlx){
		this.bhlx = bhlx;
	}

	public String getBhlx(){
		return bhlx;
	}

	public void setZxz(Integer zxz){
		this.zxz = zxz;
	}

	public Integer getZxz(){
		return zxz;
	}

	public void setZdz(Integer zdz){
		this.zdz = zdz;
	}

	public Integer getZdz(){
		return zdz;
	}

	public void setDqz(Integer dqz){
		this.dqz = dqz;
	}

	public Integer getDqz(){
		return dqz;
	}

	public void setQz(String qz){
		this.qz = qz;
	}

	public String getQz(){
		return qz;
	}

	public void setHz(String hz){
		this.hz = hz;
	}

	public String getHz(){
		return hz;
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
