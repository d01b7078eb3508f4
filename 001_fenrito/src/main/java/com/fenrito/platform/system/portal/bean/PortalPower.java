/*
 * Holds one row of the T_PORTAL_LJYYHGXB table, keyed by GXBH, the upper-cased name of field gxbh,
 * as a plain mutable bean. Each accessor pair reads or writes one private field directly, and
 * every field starts null, with no defaults or derived values.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @description：门户权限bean对象
 * @bussiness：门户权限
 */
@TableAnnotation(tableName = "T_PORTAL_LJYYHGXB", key = "GXBH") 
public class PortalPower {	
	/**
	 * 关系编号
	 */
	private String gxbh;
	
	/**
	 * 关联编号
	 */
	private String glbh;
	
	/**
	 * 关联类型
	 */
	private String gllx;
	
	/**
	 * 用户编号
	 */
	private String yhbh;
	
	/**
	 * 创建人
	 */
	private String cjr;
	
	/**
	 * 修改人
	 */
	private String xgr;
	
	/**
	 * 修改时间
	 */
	private Date xgsj;
	
	/**
	 * 创建时间
	 */
	private Date cjsj;
	
	/**
	 * 组织id
	 */
	private String orgid;
	
	/**
	 * 所属系统
	 */
	private String ssxt;

	public void setGxbh(String gxbh){
			this.gxbh = gxbh;
	}

	public String getGxbh(){
			return gxbh;
	}
	public void setGlbh(String glbh){
			this.glbh = glbh;
	}

	public String getGlbh(){
			return glbh;
	}
	public void setGllx(String gllx){
			this.gllx = gllx;
	}

	public String getGllx(){
			return gllx;
	}
	/**
	 * yhbh and glbh are stored independently, with no check that either refers to an existing row,
	 * so a bean can hold any pairing, including nulls.
	 */
	public void setYhbh(String yhbh){
			this.yhbh = yhbh;
	}

	public String getYhbh(){
			return yhbh;
	}
	public void setCjr(String cjr){
			this.cjr = cjr;
	}

	public String getCjr(){
			return cjr;
	}
	public void setXgr(String xgr){
			this.xgr = xgr;
	}

	public String getXgr(){
			return xgr;
	}
	/**
	 * Keeps the caller's Date reference rather than a copy, so changing that Date afterwards
	 * changes what getXgsj returns.
	 */
	public void setXgsj(Date xgsj){
			this.xgsj = xgsj;
	}

	public Date getXgsj(){
			return xgsj;
	}
	public void setCjsj(Date cjsj){
			this.cjsj = cjsj;
	}

	public Date getCjsj(){
			return cjsj;
	}
	public void setOrgid(String orgid){
			this.orgid = orgid;
	}

	public String getOrgid(){
			return orgid;
	}
	public void setSsxt(String ssxt){
			this.ssxt = ssxt;
	}

	public String getSsxt(){
			return ssxt;
	}
}
