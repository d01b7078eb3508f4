/*
 * Plain mutable bean for rows of table T_PD_HOLIDAY, whose TableAnnotation key RQ is held in the
 * field rq. It has a no-argument constructor and unchecked getter and setter pairs.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 节假日（T_PD_HOLIDAY）。
 */
@TableAnnotation(tableName="T_PD_HOLIDAY" ,key ="RQ")
public class TPdHoliday {

	/**
	 * The key rq is a mutable java.util.Date. setRq and getRq share one reference, so changing
	 * that Date after storing it also changes the key this bean carries.
	 */
	private Date rq;
	private String sfxx;
	private String orgid;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public TPdHoliday(){}

	public void setRq(Date rq){
		this.rq = rq;
	}

	public Date getRq(){
		return rq;
	}

	public void setSfxx(String sfxx){
		this.sfxx = sfxx;
	}

	public String getSfxx(){
		return sfxx;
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
