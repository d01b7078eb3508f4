/*
 * Holds one row of the T_PORTAL_LJLXB table, keyed by BH, the upper-cased name of field bh, as a
 * mutable bean. Each accessor reads or writes one private field directly, and every field starts
 * null.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @description：链接类型bean对象
 * @bussiness：链接类型
 */
@TableAnnotation(tableName = "T_PORTAL_LJLXB", key = "BH") 
public class PortalUrlType {	
	/**
	 * 编号
	 */
	private String bh;
	
	/**
	 * 链接类型名称
	 */
	private String lxmc;
	
	/**
	 * 备注
	 */
	private String bz;
	
	/**
	 * 排序号
	 */
	private Integer pxh;
	
	/**
	 * 所属系统
	 */
	private String ssxt;
	
	/**
	 * 创建人
	 */
	private String cjr;
	
	/**
	 * 创建时间
	 */
	private Date cjsj;
	
	/**
	 * 修改人
	 */
	private String xgr;
	
	/**
	 * 修改时间
	 */
	private Date xgsj;
	
	/**
	 * 组织id
	 */
	private String orgid;

	/**
	 * No check is made on bh here, so null or repeated values pass straight through.
	 */
	public void setBh(String bh){
			this.bh = bh;
	}

	public String getBh(){
			return bh;
	}
	public void setLxmc(String lxmc){
			this.lxmc = lxmc;
	}

	public String getLxmc(){
			return lxmc;
	}
	public void setBz(String bz){
			this.bz = bz;
	}

	public String getBz(){
			return bz;
	}
	/**
	 * pxh is a boxed Integer, so an unset value comes back as null, and sorting or unboxing code
	 * must handle it.
	 */
	public void setPxh(Integer pxh){
			this.pxh = pxh;
	}

	public Integer getPxh(){
			return pxh;
	}
	public void setSsxt(String ssxt){
			this.ssxt = ssxt;
	}

	public String getSsxt(){
			return ssxt;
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
	/**
	 * Stores the Date reference, not a copy, so the caller and getXgsj share one mutable object.
	 */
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
}
