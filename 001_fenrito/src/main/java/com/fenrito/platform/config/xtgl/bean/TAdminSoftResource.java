/*
 * Plain data holder tied by @TableAnnotation to table T_ADMIN_SOFT_RESOURCE with key column BH. It
 * carries gnbh, zylx and zylj along with a description, remarks and creation and modification
 * fields. Each field has a plain getter and setter with no validation.
 */
package com.fenrito.platform.config.xtgl.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @介绍 	：功能对应资源
 */
@TableAnnotation(tableName="T_ADMIN_SOFT_RESOURCE" ,key ="BH")
public class TAdminSoftResource {

	/**
	 * This is the key field named in the annotation.
	 */
	private String bh;           		// 编号
	private String gnbh;       		// 功能编号
	private String zylx;         	// 资源类型
	private String zylj;         	// 资源路径
	private String ms;        		// 描述
	private String bz;        		// 备注
	private String cjr;        		// 创建人
	/**
	 * The setters for cjsj and xgsj store the Date reference they are given, without copying it.
	 */
	private java.util.Date cjsj;        	// 创建时间
	private String xgr;        		// 修改人
	private java.util.Date xgsj;        	// 修改时间


	public TAdminSoftResource(){}

	public void setBh(String bh){
		this.bh = bh;
	}

	public String getBh(){
		return bh;
	}
	public void setGnbh(String gnbh){
		this.gnbh = gnbh;
	}

	public String getGnbh(){
		return gnbh;
	}
	public void setZylx(String zylx){
		this.zylx = zylx;
	}

	public String getZylx(){
		return zylx;
	}
	public void setZylj(String zylj){
		this.zylj = zylj;
	}

	public String getZylj(){
		return zylj;
	}
	public void setMs(String ms){
		this.ms = ms;
	}

	public String getMs(){
		return ms;
	}
	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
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
