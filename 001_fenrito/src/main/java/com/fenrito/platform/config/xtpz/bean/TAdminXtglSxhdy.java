/*
 * A row holder for T_ADMIN_XTGL_SXHDY, keyed on SXBH by its TableAnnotation, with a getter and
 * setter for each of its thirteen fields and no logic; every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 顺序号定义（T_ADMIN_XTGL_SXHDY）。
 */
@TableAnnotation(tableName="T_ADMIN_XTGL_SXHDY" ,key ="SXBH")
public class TAdminXtglSxhdy {

	/**
	 * The same field name sxbh appears, as an ordinary field, in TAdminXtglXtbh.
	 */
	private String sxbh;
	private String bhmc;
	private String qzgs;
	private String hzgs;
	private String lshgs;
	/**
	 * zxz and zdz are Integer, not int, so they can be null; unboxing a null one into an int
	 * throws NullPointerException, and nothing here relates the two values.
	 */
	private Integer zxz;
	private Integer zdz;
	private String bz;
	private String orgid;
	private String cjr;
	/**
	 * The Date setters store the caller's object itself, so changing that Date afterwards changes
	 * the bean.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public TAdminXtglSxhdy(){}

	public void setSxbh(String sxbh){
		this.sxbh = sxbh;
	}

	public String getSxbh(){
		return sxbh;
	}

	public void setBhmc(String bhmc){
		this.bhmc = bhmc;
	}

	public String getBhmc(){
		return bhmc;
	}

	public void setQzgs(String qzgs){
		this.qzgs = qzgs;
	}

	public String getQzgs(){
		return qzgs;
	}

	public void setHzgs(String hzgs){
		this.hzgs = hzgs;
	}

	public String getHzgs(){
		return hzgs;
	}

	public void setLshgs(String lshgs){
		this.lshgs = lshgs;
	}

	public String getLshgs(){
		return lshgs;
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
