/*
 * Holds one row of the T_PORTAL_MBYLXGXB table, keyed by GXBH, as a mutable bean that pairs an
 * mbbh with an lxbh and adds audit fields. Each accessor touches one private field, and every
 * field starts null.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @description：门户关系bean对象
 * @bussiness：门户关系
 */
@TableAnnotation(tableName = "T_PORTAL_MBYLXGXB", key = "GXBH") 
public class PortalRelation {	
	/**
	 * 关系编号
	 */
	private String gxbh;
	
	/**
	 * 模板编号
	 */
	private String mbbh;
	
	/**
	 * 类型编号
	 */
	private String lxbh;
	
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

	public void setGxbh(String gxbh){
			this.gxbh = gxbh;
	}

	public String getGxbh(){
			return gxbh;
	}
	/**
	 * Setting mbbh or lxbh performs no lookup, so the pair is only as consistent as the values the
	 * caller supplies.
	 */
	public void setMbbh(String mbbh){
			this.mbbh = mbbh;
	}

	public String getMbbh(){
			return mbbh;
	}
	public void setLxbh(String lxbh){
			this.lxbh = lxbh;
	}

	public String getLxbh(){
			return lxbh;
	}
	public void setCjr(String cjr){
			this.cjr = cjr;
	}

	public String getCjr(){
			return cjr;
	}
	/**
	 * The Date is stored by reference, so getCjsj and the caller share one mutable object.
	 */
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
}
