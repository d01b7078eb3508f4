/*
 * Holds one row of the request log table T_EMOP_QQJLB, keyed by TBBH as the table annotation
 * declares. A row records which user made a data request from which client and phone, and the
 * service, data block and table involved. It also keeps the request and response times, the
 * response size, the time spent and the creation and modification audit fields.
 * DataRequestLogService reads and writes these properties column by column.
 */
package com.fenrito.platform.mobile.server.system.bean;

import com.fenrito.platform.v3.generator.TableAnnotation;

import java.util.Date;

/**
 * 功能说明: 数据请求日志记录表实体类
 */
@TableAnnotation(tableName = "T_EMOP_QQJLB", key = "TBBH")
public class DataRequestLog {
	
	/**
	 * When this is empty at insert, DataRequestLogService.insert assigns a random UUID to it on
	 * this object.
	 */
	private String tbbh; //数据请求编号
	private String dqyh;//当前用户
	private String khdbh;//客户端编号
	private String sjh;//手机号
	private String fwmc;//服务名称
	private String sjkmc;//数据块名称
	private String bm;//表名称
	private Date qqsj;//请求时间
	private Date xysj;//响应时间
	/**
	 * This is an Integer rather than an int, so the response size can be left null.
	 */
	private Integer xydx;//响应大小
	private Date cjsj;//创建时间
	private String cjr;//创建人
	private String xgr;//修改人
	private Date xgsj;//修改时间
	private String orgid;//机构ID
	/**
	 * Only insert writes this value; update leaves HSSJ unchanged and selected does not read it
	 * back.
	 */
	private Integer hssj;//花费时间
	
	public void setTbbh(String tbbh) {
		this.tbbh = tbbh;
	}
	public String getTbbh() {
		return tbbh;
	}
	public void setDqyh(String dqyh) {
		this.dqyh = dqyh;
	}
	public String getDqyh() {
		return dqyh;
	}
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
	public void setFwmc(String fwmc) {
		this.fwmc = fwmc;
	}
	public String getFwmc() {
		return fwmc;
	}
	public void setSjkmc(String sjkmc) {
		this.sjkmc = sjkmc;
	}
	public String getSjkmc() {
		return sjkmc;
	}
	public void setBm(String bm) {
		this.bm = bm;
	}
	public String getBm() {
		return bm;
	}
	public void setXysj(Date xysj) {
		this.xysj = xysj;
	}
	public Date getXysj() {
		return xysj;
	}
	public void setXydx(Integer xydx) {
		this.xydx = xydx;
	}
	public Integer getXydx() {
		return xydx;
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
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getOrgid() {
		return orgid;
	}
	public Integer getHssj() {
		return hssj;
	}
	public void setHssj(Integer hssj) {
		this.hssj = hssj;
	}
	public Date getQqsj() {
		return qqsj;
	}
	public void setQqsj(Date qqsj) {
		this.qqsj = qqsj;
	}

	
}
