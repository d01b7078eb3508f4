/*
 * A row holder for T_COMN_WRWDM, keyed on WRWDM by its TableAnnotation, with a getter and setter
 * for each of its twenty-one fields and no logic; every field is null until set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 污染物代码（T_COMN_WRWDM）。
 */
@TableAnnotation(tableName="T_COMN_WRWDM" ,key ="WRWDM")
public class TComnWrwdm {

	private String wrwlb;
	/**
	 * The key wrwdm is a plain String here; nothing in this class keeps it unique or non-null.
	 */
	private String wrwdm;
	private String wrwdw;
	private String wrw;
	private String wrwfl;
	private String jc;
	private String sfyx;
	/**
	 * pxm is an Integer, so it stays null until set, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	private Integer pxm;
	private String cgfxr;
	private String bxff;
	/**
	 * dlz is a BigDecimal, so it keeps the exact scale it was set with: equals treats 1.0 and 1.00
	 * as different, while compareTo treats them as equal. dlzdw is a separate String that this
	 * class does not tie to it.
	 */
	private BigDecimal dlz;
	private String dlzdw;
	private String cjr;
	/**
	 * cjsj and xgsj store the caller's Date objects, so later changes to those Dates show in the
	 * bean.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;
	/**
	 * sfynjc, sfxyfx and sfzjfx, like sfyx, are Strings rather than booleans, so each can hold any
	 * text or null.
	 */
	private String sfynjc;
	private String sfxyfx;
	private String sfzjfx;
	private String wrwfz;

	public TComnWrwdm(){}

	public void setWrwlb(String wrwlb){
		this.wrwlb = wrwlb;
	}

	public String getWrwlb(){
		return wrwlb;
	}

	public void setWrwdm(String wrwdm){
		this.wrwdm = wrwdm;
	}

	public String getWrwdm(){
		return wrwdm;
	}

	public void setWrwdw(String wrwdw){
		this.wrwdw = wrwdw;
	}

	public String getWrwdw(){
		return wrwdw;
	}

	public void setWrw(String wrw){
		this.wrw = wrw;
	}

	public String getWrw(){
		return wrw;
	}

	public void setWrwfl(String wrwfl){
		this.wrwfl = wrwfl;
	}

	public String getWrwfl(){
		return wrwfl;
	}

	public void setJc(String jc){
		this.jc = jc;
	}

	public String getJc(){
		return jc;
	}

	public void setSfyx(String sfyx){
		this.sfyx = sfyx;
	}

	public String getSfyx(){
		return sfyx;
	}

	public void setPxm(Integer pxm){
		this.pxm = pxm;
	}

	public Integer getPxm(){
		return pxm;
	}

	public void setCgfxr(String cgfxr){
		this.cgfxr = cgfxr;
	}

	public String getCgfxr(){
		return cgfxr;
	}

	public void setBxff(String bxff){
		this.bxff = bxff;
	}

	public String getBxff(){
		return bxff;
	}

	public void setDlz(BigDecimal dlz){
		this.dlz = dlz;
	}

	public BigDecimal getDlz(){
		return dlz;
	}

	public void setDlzdw(String dlzdw){
		this.dlzdw = dlzdw;
	}

	public String getDlzdw(){
		return dlzdw;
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

	public void setOrgid(String orgid){
		this.orgid = orgid;
	}

	public String getOrgid(){
		return orgid;
	}

	public void setSfynjc(String sfynjc){
		this.sfynjc = sfynjc;
	}

	public String getSfynjc(){
		return sfynjc;
	}

	public void setSfxyfx(String sfxyfx){
		this.sfxyfx = sfxyfx;
	}

	public String getSfxyfx(){
		return sfxyfx;
	}

	public void setSfzjfx(String sfzjfx){
		this.sfzjfx = sfzjfx;
	}

	public String getSfzjfx(){
		return sfzjfx;
	}

	public void setWrwfz(String wrwfz){
		this.wrwfz = wrwfz;
	}

	public String getWrwfz(){
		return wrwfz;
	}

}
