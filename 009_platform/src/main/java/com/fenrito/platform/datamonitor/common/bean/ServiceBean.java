/*
 * Mutable holder for one service: its string identifiers and flags, the DataBean items it exposes,
 * a service address and a parameter list. Together with DataBean, SqlConfiguration and BranchBean
 * it forms a tree that runs from the service to its data items, then to the SQL configuration and
 * finally to the branches.
 */
package com.fenrito.platform.datamonitor.common.bean;

import java.util.List;

public class ServiceBean {
	private String xh;
	private String fwdm;
	private String fwmc;
	private String sfyx;
	private String qxkz;
	private List<DataBean> datas;
	
	
	/**服务地址*/
	private String serviceUrl;
	private List<String> params;
	
	
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getFwdm() {
		return fwdm;
	}
	public void setFwdm(String fwdm) {
		this.fwdm = fwdm;
	}
	public String getFwmc() {
		return fwmc;
	}
	public void setFwmc(String fwmc) {
		this.fwmc = fwmc;
	}
	public String getSfyx() {
		return sfyx;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getQxkz() {
		return qxkz;
	}
	public void setQxkz(String qxkz) {
		this.qxkz = qxkz;
	}
	
	
	/**
	 * These accessors are named for dataList but read and write the datas field. A JavaBeans-based
	 * mapper therefore sees a property called dataList, not datas.
	 */
	public List<DataBean> getDataList() {
		return datas;
	}
	
	public void setDataList(List<DataBean> dataList) {
		this.datas = dataList;
	}
		
	
	public String getServiceUrl() {
		return serviceUrl;
	}
	
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public List<String> getParams() {
		return params;
	}
	public void setParams(List<String> params) {
		this.params = params;
	}
	
	
	
	
	
}
