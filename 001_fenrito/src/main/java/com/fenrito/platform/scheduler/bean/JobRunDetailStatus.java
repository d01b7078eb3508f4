/*
 * Records one business status entry logged while a job runs, tied to a run record through
 * detailid. It stores the task number, name and description, a related link, three spare columns
 * and the creator and creation time. All members are plain getters and setters with no logic.
 */
package com.fenrito.platform.scheduler.bean;

import java.util.Date;

/**
 * 任务运行中登记的一条业务处理状态（T_QUARTZ_JOB_RUN_DTST）
 */
public class JobRunDetailStatus {

	private String xh;// 序号
	/**
	 * Reference to the run record this entry belongs to; nothing here checks that the record
	 * exists.
	 */
	private String detailid;// 运行记录编号
	private String rwbh;// 任务编号
	private String rwmc;// 任务名称
	private String rwms;// 任务描述
	/**
	 * Stored as given; no URL checks are made.
	 */
	private String gllj;// 关联链接
	/**
	 * The three spare columns are free text with no meaning inside this class.
	 */
	private String column1;// 备用字段1
	private String column2;// 备用字段2
	private String column3;// 备用字段3
	private String cjr;// 创建人
	/**
	 * java.util.Date, unlike the Timestamp fields of JobRunDetail.
	 */
	private Date cjsj;// 创建时间

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getRwbh() {
		return rwbh;
	}

	public void setRwbh(String rwbh) {
		this.rwbh = rwbh;
	}

	public String getRwmc() {
		return rwmc;
	}

	public void setRwmc(String rwmc) {
		this.rwmc = rwmc;
	}

	public String getRwms() {
		return rwms;
	}

	public void setRwms(String rwms) {
		this.rwms = rwms;
	}

	public String getGllj() {
		return gllj;
	}

	public void setGllj(String gllj) {
		this.gllj = gllj;
	}

	public String getColumn1() {
		return column1;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public String getColumn2() {
		return column2;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public String getColumn3() {
		return column3;
	}

	public void setColumn3(String column3) {
		this.column3 = column3;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

}
