/*
 * A row holder for T_COMN_GGDMZ with a getter and setter for each of its twelve fields and no
 * logic. Its TableAnnotation names DMJBH as the key column, while dm and orgid are plain fields in
 * this class; every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 公共代码值（T_COMN_GGDMZ），按代码集编号、代码和组织机构区分。
 */
@TableAnnotation(tableName="T_COMN_GGDMZ" ,key ="DMJBH")
public class TComnGgdmz {

	private String dmjbh;
	private String dm;
	private String dmnr;
	private String cjr;
	/**
	 * cjsj and xgsj store the caller's Date objects, so changing such a Date later changes this
	 * bean.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String fdm;
	private String bz;
	private String orgid;
	/**
	 * pxm is an Integer that stays null until set, so code sorting on it meets null for unset
	 * rows, and unboxing that null throws NullPointerException.
	 */
	private Integer pxm;
	private String sfyx;

	public TComnGgdmz(){}

	public void setDmjbh(String dmjbh){
		this.dmjbh = dmjbh;
	}

	public String getDmjbh(){
		return dmjbh;
	}

	public void setDm(String dm){
		this.dm = dm;
	}

	public String getDm(){
		return dm;
	}

	public void setDmnr(String dmnr){
		this.dmnr = dmnr;
	}

	public String getDmnr(){
		return dmnr;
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

	public void setPxm(Integer pxm){
		this.pxm = pxm;
	}

	public Integer getPxm(){
		return pxm;
	}

	public void setSfyx(String sfyx){
		this.sfyx = sfyx;
	}

	public String getSfyx(){
		return sfyx;
	}

}
