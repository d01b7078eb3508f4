/*
 * Holds one registered mobile client from T_EMOP_KHDGLB, keyed by KHDBH. It records the phone
 * number, device type, owning user and department, current version and its update time, whether
 * the client may send requests, and audit fields. MobileClientService maps each property to the
 * column of the same name.
 */
package com.fenrito.platform.mobile.server.system.bean;

import com.fenrito.platform.v3.generator.TableAnnotation;

import java.util.Date;

/**
 * 功能说明: 移动客户端管理实体类
 */
@TableAnnotation(tableName = "T_EMOP_KHDGLB", key = "KHDBH")
public class MobileClient {
	
	/**
	 * MobileClientService.insert replaces an empty value with a random UUID.
	 */
	private String khdbh; //客户端编号
	private String sjh;//手机号
	private String yhmc;//用户名称
	/**
	 * On insert, when this id, trimmed, matches a user in the user cache, it is replaced by that
	 * user's id, and yhmc and bmbh are overwritten from the same user.
	 */
	private String yhbh;//用户编号
	private String bmbh;//部门编号
	private String dqbb;//当前版本
	private Date bbgxsj;//版本更新时间
	/**
	 * Defaults to "1", so a new client is allowed to send requests unless a caller sets another
	 * value.
	 */
	private String sfyxqq = "1";//是否允许请求
	private Date cjsj;//创建时间
	private String cjr;//创建人
	private Date xgsj;//修改时间
	private String xgr;//修改人
	private String orgid;//机构ID
	private String sblx;//设备类型
	
	public void setKhdbh(String khdbh) {
		this.khdbh = khdbh;
	}
	public String getKhdbh() {
		return khdbh;
	}
	public void setSjh(String sjh) {
		this.sjh = sjh;
	}
	public String getSjh() {
		return sjh;
	}
	public void setYhmc(String yhmc) {
		this.yhmc = yhmc;
	}
	public String getYhmc() {
		return yhmc;
	}
	public void setYhbh(String yhbh) {
		this.yhbh = yhbh;
	}
	public String getYhbh() {
		return yhbh;
	}
	public void setBmbh(String bmbh) {
		this.bmbh = bmbh;
	}
	public String getBmbh() {
		return bmbh;
	}
	public void setDqbb(String dqbb) {
		this.dqbb = dqbb;
	}
	public String getDqbb() {
		return dqbb;
	}
	public void setBbgxsj(Date bbgxsj) {
		this.bbgxsj = bbgxsj;
	}
	public Date getBbgxsj() {
		return bbgxsj;
	}
	public void setSfyxqq(String sfyxqq) {
		this.sfyxqq = sfyxqq;
	}
	public String getSfyxqq() {
		return sfyxqq;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return cjr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getOrgid() {
		return orgid;
	}
	public boolean isCanRequest(){
		// Only the exact string "1" counts as allowed; null, "0" or any other value gives false.
		return "1".equals(sfyxqq) ? true:false;
	}
	public String getSblx() {
		return sblx;
	}
	public void setSblx(String sblx) {
		this.sblx = sblx;
	}

	
}
