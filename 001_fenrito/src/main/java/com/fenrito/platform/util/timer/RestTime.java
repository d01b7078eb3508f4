/*
 * Record for one rest-time row with setters only; values are kept as given, the date range as Date
 * objects held by reference and the four morning and afternoon time bounds as unparsed strings,
 * with no check that begin precedes end.
 */
package com.fenrito.platform.util.timer;

import java.util.Date;

/**
 * 周休时间（T_COMN_ZXSJ）
 */
public class RestTime {

	/** 编号 XH */
	private String id;

	/** 休息时间类别 LX */
	private RestTimeType type;

	/** 开始日期 KSRQ */
	private Date beginDate;

	/** 结束日期 JSRQ */
	private Date endDate;

	/** 上午开始时间 SWKSSJ */
	private String amBeginTime;

	/** 上午结束时间 SWJSSJ */
	private String amEndTime;

	/** 下午开始时间 XWKSSJ */
	private String pmBeginTime;

	/** 下午结束时间 XWJSSJ */
	private String pmEndTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(RestTimeType type) {
		this.type = type;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setAmBeginTime(String amBeginTime) {
		this.amBeginTime = amBeginTime;
	}

	public void setAmEndTime(String amEndTime) {
		this.amEndTime = amEndTime;
	}

	public void setPmBeginTime(String pmBeginTime) {
		this.pmBeginTime = pmBeginTime;
	}

	public void setPmEndTime(String pmEndTime) {
		this.pmEndTime = pmEndTime;
	}

}
