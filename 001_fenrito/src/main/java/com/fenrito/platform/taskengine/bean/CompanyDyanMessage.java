/*
 * Holds one company activity message produced from business data: the business type, number, title
 * and content, the pollution source number, company name, user id, creator, another reference
 * number and a handling time. All members are plain getters and setters with no logic.
 */
package com.fenrito.platform.taskengine.bean;

import java.util.Date;

/**
 * 企业动态信息（U_GZFW.T_GZFW_QYMH_QYDTXX）：由业务数据生成的一条企业动态
 */
public class CompanyDyanMessage {

	private String xh;// 序号
	/**
	 * Together with ywbh this identifies the business record the message came from.
	 */
	private String ywlx;// 业务类型
	private String ywbh;// 业务编号
	private String ywbt;// 业务标题
	private String ywnr;// 业务内容
	/**
	 * Links the message to a pollution source; nothing here checks that it exists.
	 */
	private String wrybh;// 污染源编号
	private String dwmc;// 单位名称
	private String yhid;// 用户ID
	private String cjr;// 创建人
	/**
	 * An extra reference kept apart from ywbh.
	 */
	private String qtbh;// 其他编号
	/**
	 * java.util.Date; stays null until set.
	 */
	private Date clsj;// 处理时间

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getYwlx() {
		return ywlx;
	}

	public void setYwlx(String ywlx) {
		this.ywlx = ywlx;
	}

	public String getYwbh() {
		return ywbh;
	}

	public void setYwbh(String ywbh) {
		this.ywbh = ywbh;
	}

	public String getYwbt() {
		return ywbt;
	}

	public void setYwbt(String ywbt) {
		this.ywbt = ywbt;
	}

	public String getYwnr() {
		return ywnr;
	}

	public void setYwnr(String ywnr) {
		this.ywnr = ywnr;
	}

	public String getWrybh() {
		return wrybh;
	}

	public void setWrybh(String wrybh) {
		this.wrybh = wrybh;
	}

	public String getDwmc() {
		return dwmc;
	}

	public void setDwmc(String dwmc) {
		this.dwmc = dwmc;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getQtbh() {
		return qtbh;
	}

	public void setQtbh(String qtbh) {
		this.qtbh = qtbh;
	}

	public Date getClsj() {
		return clsj;
	}

	public void setClsj(Date clsj) {
		this.clsj = clsj;
	}

}
