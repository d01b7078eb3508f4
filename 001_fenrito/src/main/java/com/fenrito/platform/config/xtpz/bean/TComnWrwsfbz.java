/*
 * Plain mutable bean for rows of table T_COMN_WRWSFBZ, which its TableAnnotation names with key
 * column ID. That key matches the field id by name. It has a public no-argument constructor and an
 * unchecked setter and getter for each field, so each field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 污染物收费标准（T_COMN_WRWSFBZ）。
 */
@TableAnnotation(tableName="T_COMN_WRWSFBZ" ,key ="ID")
public class TComnWrwsfbz {

	private String id;
	private String wrwlb;
	private String lbmc;
	private String sfjb;
	/**
	 * sfbz is the only BigDecimal field and keeps an exact decimal value. Compare it with
	 * compareTo rather than equals: under equals 1.0 and 1.00 differ because their scales differ.
	 */
	private BigDecimal sfbz;
	private String gffl;
	private String orgid;
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;

	public TComnWrwsfbz(){}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setWrwlb(String wrwlb){
		this.wrwlb = wrwlb;
	}

	public String getWrwlb(){
		return wrwlb;
	}

	public void setLbmc(String lbmc){
		this.lbmc = lbmc;
	}

	public String getLbmc(){
		return lbmc;
	}

	public void setSfjb(String sfjb){
		this.sfjb = sfjb;
	}

	public String getSfjb(){
		return sfjb;
	}

	public void setSfbz(BigDecimal sfbz){
		this.sfbz = sfbz;
	}

	public BigDecimal getSfbz(){
		return sfbz;
	}

	public void setGffl(String gffl){
		this.gffl = gffl;
	}

	public String getGffl(){
		return gffl;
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
