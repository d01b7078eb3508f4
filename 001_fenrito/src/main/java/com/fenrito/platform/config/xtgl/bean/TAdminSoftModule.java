/*
 * Plain data holder tied by @TableAnnotation to table T_ADMIN_SOFT_MODULE with key column BH. It
 * holds a name, a description and creation and last-change fields, each behind a plain getter and
 * setter.
 */
package com.fenrito.platform.config.xtgl.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @介绍 	：模块定义
 */
@TableAnnotation(tableName="T_ADMIN_SOFT_MODULE" ,key ="BH")
public class TAdminSoftModule {

	/**
	 * This is the key field named in the annotation.
	 */
	private String bh;           		// 编号
	private String mkmc;       		// 模块名称
	private String ms;         	// 描述
	private String cjr;         	// 创建人
	/**
	 * The setters for cjsj and xgsj keep the caller's Date object, so changing that object
	 * afterwards also changes this bean.
	 */
	private java.util.Date cjsj;        	// 创建时间
	private String xgr;        		// 最后修改人
	private java.util.Date xgsj;        	// 最后修改时间


	public TAdminSoftModule(){}

	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return bh;
	}
	public void setMkmc(String mkmc){
		this.mkmc = mkmc;
	}

	public String getMkmc(){
		return mkmc;
	}
	public void setMs(String ms){
		this.ms = ms;
	}

	public String getMs(){
		return ms;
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





}
