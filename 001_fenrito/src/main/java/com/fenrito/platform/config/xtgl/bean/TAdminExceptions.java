/*
 * Plain data holder tied by @TableAnnotation to table T_ADMIN_EXCEPTIONS with key column BH. Each
 * of its ten private fields has a matching getter and setter and nothing more, with no checks on
 * the values.
 */
package com.fenrito.platform.config.xtgl.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @介绍 	：异常处理
 */
@TableAnnotation(tableName="T_ADMIN_EXCEPTIONS" ,key ="BH")
public class TAdminExceptions {

	/**
	 * This is the key field named in the annotation.
	 */
	private String bh;           		// 异常编号
	private String ecbh;       		// 异常分类
	private String ecmc;         	// 异常名称
	private String xxms;         	// 详细描述
	private String clfs;         	// 处理方式
	private String zxfs;        	// 执行方式
	private String jr;        		// 接入
	/**
	 * This bean has a creation time and a modifier but no creator field, unlike the other beans in
	 * this package.
	 */
	private java.util.Date cjsj;        	// 创建时间
	private String xgr;        		// 修改人
	private java.util.Date xgsj;        	// 修改时间


	public TAdminExceptions(){}

	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return bh;
	}
	public void setEcbh(String ecbh){
		this.ecbh = ecbh;
	}

	public String getEcbh(){
		return ecbh;
	}
	public void setEcmc(String ecmc){
		this.ecmc = ecmc;
	}

	public String getEcmc(){
		return ecmc;
	}
	public void setXxms(String xxms){
		this.xxms = xxms;
	}

	public String getXxms(){
		return xxms;
	}
	public void setClfs(String clfs){
		this.clfs = clfs;
	}

	public String getClfs(){
		return clfs;
	}
	public void setZxfs(String zxfs){
		this.zxfs = zxfs;
	}

	public String getZxfs(){
		return zxfs;
	}
	public void setJr(String jr){
		this.jr = jr;
	}

	public String getJr(){
		return jr;
	}
	/**
	 * Stores the given Date object itself, not a copy, so later changes the caller makes to it
	 * show up here; setXgsj behaves the same way.
	 */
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
