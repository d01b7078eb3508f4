/*
 * Holds one business reminder for a user: the pollution source number, reminder title, business
 * type, content and number, a read flag, the business time, the user id and a remark. All members
 * are plain getters and setters with no logic.
 */
package com.fenrito.platform.taskengine.bean;

import java.util.Date;

/**
 * 业务提醒信息（U_GZFW.T_GZFW_QYMH_YWTX）
 */
public class WorkNoticeInfo {

	private String xh;// 序号
	private String wrybh;// 污染源编号
	private String xtbt;// 提醒标题
	private String ywlx;// 业务类型
	private String ywnr;// 业务内容
	private String ywbh;// 业务编号
	/**
	 * Kept as text, so whatever value the caller stores is not checked or converted.
	 */
	private String sfyd;// 是否已读
	/**
	 * java.util.Date; stays null until set.
	 */
	private Date ywsj;// 业务时间
	/**
	 * Identifies the user who should see the reminder.
	 */
	private String yhid;// 用户ID
	private String bz;// 备注

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getWrybh() {
		return wrybh;
	}

	public void setWrybh(String wrybh) {
		this.wrybh = wrybh;
	}

	public String getXtbt() {
		return xtbt;
	}

	public void setXtbt(String xtbt) {
		this.xtbt = xtbt;
	}

	public String getYwlx() {
		return ywlx;
	}

	public void setYwlx(String ywlx) {
		this.ywlx = ywlx;
	}

	public String getYwnr() {
		return ywnr;
	}

	public void setYwnr(String ywnr) {
		this.ywnr = ywnr;
	}

	public String getYwbh() {
		return ywbh;
	}

	public void setYwbh(String ywbh) {
		this.ywbh = ywbh;
	}

	public String getSfyd() {
		return sfyd;
	}

	public void setSfyd(String sfyd) {
		this.sfyd = sfyd;
	}

	public Date getYwsj() {
		return ywsj;
	}

	public void setYwsj(Date ywsj) {
		this.ywsj = ywsj;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

}
