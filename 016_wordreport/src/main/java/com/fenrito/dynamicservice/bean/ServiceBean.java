/*
 * Holds one dynamic service row together with its data items and the request parameter names those
 * items need.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

/**
 * 动态服务（T_PLATFORM_DTCXFW 的一行）及其数据项；SFYX 为 Y/N
 */
public class ServiceBean {
	private String xh;
	private String fwdm;
	private String fwmc;
	private String sfyx;
	private List<DataBean> datas;

	/** 服务需要的请求参数名，由 ServletHelper.calculateParams 计算 */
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

	/**
	 * The accessors are named dataList while the field is datas, so bean property mapping sees a
	 * property called dataList, not datas.
	 */
	public List<DataBean> getDataList() {
		return datas;
	}

	public void setDataList(List<DataBean> dataList) {
		this.datas = dataList;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
}
