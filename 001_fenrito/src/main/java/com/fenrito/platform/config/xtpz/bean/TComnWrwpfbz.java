/*
 * Plain mutable bean for rows of table T_COMN_WRWPFBZ, which its TableAnnotation names with key
 * column XH. It holds only state: a public no-argument constructor plus one setter and one getter
 * per field. None of these validates, converts or copies a value, so every field is null until it
 * is set.
 */
package com.fenrito.platform.config.xtpz.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 污染物排放标准（T_COMN_WRWPFBZ）。
 */
@TableAnnotation(tableName="T_COMN_WRWPFBZ" ,key ="XH")
public class TComnWrwpfbz {

	/**
	 * All fields except cjsj and xgsj are Strings. Values such as bzz1, bzz2 and bzz3 therefore
	 * carry no numeric type in this bean, and it never parses or compares them.
	 */
	private String wrwdm;
	private String bzlx;
	private String hy;
	private String sd;
	private String qysx;
	private String bzz1;
	private String bzz2;
	private String bzz3;
	private String bz;
	private String wrwdm2;
	private String wrwlb;
	private String cjr;
	/**
	 * cjsj and xgsj are java.util.Date, which is mutable. setCjsj and getCjsj, like the xgsj pair,
	 * store and return the same reference, so changing a returned Date changes the bean.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;
	/**
	 * xh matches by name the key XH given in the TableAnnotation on this class.
	 */
	private String xh;

	public TComnWrwpfbz(){}

	public void setWrwdm(String wrwdm){
		this.wrwdm = wrwdm;
	}

	public String getWrwdm(){
		return wrwdm;
	}

	public void setBzlx(String bzlx){
		this.bzlx = bzlx;
	}

	public String getBzlx(){
		return bzlx;
	}

	public void setHy(String hy){
		this.hy = hy;
	}

	public String getHy(){
		return hy;
	}

	public void setSd(String sd){
		this.sd = sd;
	}

	public String getSd(){
		return sd;
	}

	public void setQysx(String qysx){
		this.qysx = qysx;
	}

	public String getQysx(){
		return qysx;
	}

	public void setBzz1(String bzz1){
		this.bzz1 = bzz1;
	}

	public String getBzz1(){
		return bzz1;
	}

	public void setBzz2(String bzz2){
		this.bzz2 = bzz2;
	}

	public String getBzz2(){
		return bzz2;
	}

	public void setBzz3(String bzz3){
		this.bzz3 = bzz3;
	}

	public String getBzz3(){
		return bzz3;
	}

	public void setBz(String bz){
		this.bz = bz;
	}

	public String getBz(){
		return bz;
	}

	public void setWrwdm2(String wrwdm2){
		this.wrwdm2 = wrwdm2;
	}

	public String getWrwdm2(){
		return wrwdm2;
	}

	public void setWrwlb(String wrwlb){
		this.wrwlb = wrwlb;
	}

	public String getWrwlb(){
		return wrwlb;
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

	public void setXh(String xh){
		this.xh = xh;
	}

	public String getXh(){
		return xh;
	}

}
