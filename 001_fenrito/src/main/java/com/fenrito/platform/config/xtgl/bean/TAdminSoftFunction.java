/*
 * Plain data holder tied by @TableAnnotation to table T_ADMIN_SOFT_FUNCTION with key column BH. It
 * has fourteen private fields, each with a plain getter and setter that do no checks or
 * conversions. Its service is used by MaintTAdminSoftFunctionAction.
 */
package com.fenrito.platform.config.xtgl.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @介绍 	：功能定义
 */
@TableAnnotation(tableName="T_ADMIN_SOFT_FUNCTION" ,key ="BH")
public class TAdminSoftFunction {

	/**
	 * This is the key field named in the annotation.
	 */
	private String bh;           		// 编号
	private String ssxt;       		// 所属系统
	private String ssmk;         	// 所属模块
	private String gnmc;         	// 功能名称
	private String gndz;         	// 功能地址
	private String gnms;        	// 功能描述
	private String bz;        		// 备注
	private String kfr;        		// 开发人
	/**
	 * kfsj, cjsj and xgsj hold java.util.Date references; their setters keep the object passed in
	 * without copying it.
	 */
	private java.util.Date kfsj;        	// 开发时间
	private String cjr;        		// 创建人
	private java.util.Date cjsj;        	// 创建时间
	private String xgr;        		// 修改人
	private java.util.Date xgsj;        	// 修改时间
	/**
	 * sfwc is a String rather than a boolean, and nothing in the class limits which values it may
	 * hold.
	 */
	private String sfwc;				//是否完成

	public TAdminSoftFunction(){}

	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return bh;
	}
	public void setSsxt(String ssxt){
		this.ssxt = ssxt;
	}

	public String getSsxt(){
		return ssxt;
	}
	public void setSsmk(String ssmk){
		this.ssmk = ssmk;
	}

	public String getSsmk(){
		return ssmk;
	}
	public void setGnmc(String gnmc){
		this.gnmc = gnmc;
	}

	public String getGnmc(){
		return gnmc;
	}
	public void setGndz(String gndz){
		this.gndz = gndz;
	}

	public String getGndz(){
		return gndz;
	}
	public void setGnms(String gnms){
		this.gnms = gnms;
	}

	public String getGnms(){
		return gnms;
	}
	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
	}
	public void setKfr(String kfr){
		this.kfr = kfr;
	}

	public String getKfr(){
		return kfr;
	}
	public void setKfsj(java.util.Date kfsj){
		this.kfsj = kfsj;
	}

	public java.util.Date getKfsj(){
		return kfsj;
	}
	public void setCjr(String cjr){
		this.cjr = cjr;
	}

	public String getCjr(){
		return cjr;
	}
	public void setCjsj(java.util.Date cjsj){
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj(){
		return cjsj;
	}
	public void setXgr(String xgr){
		this.xgr = xgr;
	}

	public String getXgr(){
		return xgr;
	}
	public void setXgsj(java.util.Date xgsj){
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj(){
		return xgsj;
	}

	/**
	 * The sfwc accessors come after all the others and put the getter before the setter; they
	 * behave the same as the rest.
	 */
	public String getSfwc() {
		return sfwc;
	}

	public void setSfwc(String sfwc) {
		this.sfwc = sfwc;
	}



}
