/*
 * Plain mutable bean for rows of table T_COMN_WRWSFBZ's neighbour table T_COMN_XZQHDM, whose
 * TableAnnotation key XZQHDM matches the field xzqhdm by name. It offers a no-argument constructor
 * and an unchecked getter and setter per field, none of which copies or checks its value.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 行政区划代码（T_COMN_XZQHDM）。
 */
@TableAnnotation(tableName="T_COMN_XZQHDM" ,key ="XZQHDM")
public class TComnXzqhdm {

	private String xzqhdm;
	private String xzqh;
	/**
	 * xzh and pxm are Integer rather than int, so they may be null. Unboxing a null from getXzh or
	 * getPxm into an int throws NullPointerException.
	 */
	private Integer xzh;
	private String jc;
	private String yzbm;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	/**
	 * fdm is held as a plain String, and this bean keeps no reference to any other TComnXzqhdm
	 * object.
	 */
	private String fdm;
	private String orgid;
	private Integer pxm;

	public TComnXzqhdm(){}

	public void setXzqhdm(String xzqhdm){
		this.xzqhdm = xzqhdm;
	}

	public String getXzqhdm(){
		return xzqhdm;
	}

	public void setXzqh(String xzqh){
		this.xzqh = xzqh;
	}

	public String getXzqh(){
		return xzqh;
	}

	public void setXzh(Integer xzh){
		this.xzh = xzh;
	}

	public Integer getXzh(){
		return xzh;
	}

	public void setJc(String jc){
		this.jc = jc;
	}

	public String getJc(){
		return jc;
	}

	public void setYzbm(String yzbm){
		this.yzbm = yzbm;
	}

	public String getYzbm(){
		return yzbm;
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

	public void setFdm(String fdm){
		this.fdm = fdm;
	}

	public String getFdm(){
		return fdm;
	}

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

	public void setPxm(Integer pxm){
		this.pxm = pxm;
	}

	public Integer getPxm(){
		return pxm;
	}

}
