/*
 * Records one data-exchange run as a row of T_TABLE_LOG keyed by XH, together with its detail rows
 * and the request it handled. A run is timed by calling start() and then end(result). When result
 * is true, end() calls count(), which rolls the detail rows up into the overall result code czjg
 * and a summary message in msxx. The three-argument constructor gives the record a random UUID as
 * xh and builds the TComnSjjhQqcs request record from it. addSubLog copies that same xh onto each
 * detail row it adds.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * Title: 数据交换日志表
 * </p>
 * <p>
 * Description: 数据交换日志表
 * </p>
 */
@TableAnnotation(tableName = "T_TABLE_LOG", key = "XH")
public class TComnSjjhLog implements Serializable {
	@NonMappingField
	public static final long serialVersionUID = -6503441261787041296L;
	// 返回结果信息 0: 全部成功 1：部分成功 2: 全部失败
	@NonMappingField
	public static final String CZJG_0 = "0";
	@NonMappingField
	public static final String CZJG_1 = "1";
	@NonMappingField
	public static final String CZJG_2 = "2";

	private String xh;
	private String ip;
	private java.util.Date kssj;
	private java.util.Date jssj;
	private Long zxhms;
	private String czjg;
	private String msxx;
	private String xtlx;
	private String cjr;
	private java.util.Date cjsj;
	private String xgr;
	private java.util.Date xgsj;
	private String orgid;
	private String bz;

	// 计算时间
	private long start;
	private long end;

	@NonMappingField
	protected List<TComnSjjhRzzb> subLogs = new ArrayList<TComnSjjhRzzb>();

	/**
	 * Returns the live list rather than a copy, so rows added or removed through it change what
	 * count() tallies.
	 */
	public List<TComnSjjhRzzb> getTTableRzzbs() {
		return this.subLogs;
	}

	// 单位描述信息
	@NonMappingField
	private String dwmsxx;

	public String getDwmsxx() {
		return dwmsxx;
	}

	public void setDwmsxx(String dwmsxx) {
		this.dwmsxx = dwmsxx;
	}

	public TComnSjjhLog() {
		this.kssj = new java.util.Date();
	}

	/**
	 * Leaves kssj null and the timing fields at zero, so start() has to run before end() for zxhms
	 * to be an elapsed time. The new request record gets this log's xh as its qqbh and the raw XML
	 * as its content.
	 */
	public TComnSjjhLog(String ip, String xml, String msxx) {
		this.xh = UUID.randomUUID().toString();
		this.ip = ip;
		this.msxx = msxx;
		this.tComnSjjhQqcs = new TComnSjjhQqcs(this.xh, xml);
	}

	public void start() {
		this.kssj = new java.util.Date();
		this.start = System.currentTimeMillis();
	}

	public void end(boolean result) {
		this.jssj = new java.util.Date();
		this.end = System.currentTimeMillis();
		// zxhms is the wall-clock difference in milliseconds between the start() and end() calls;
		// for example, starting at 1000 and ending at 1350 stores 350.
		this.zxhms = end - start;
		// With result false, czjg and msxx keep whatever values they already held.
		if (result)
			count();
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXh() {
		return this.xh;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return this.ip;
	}

	public void setKssj(java.util.Date kssj) {
		this.kssj = kssj;
	}

	public java.util.Date getKssj() {
		return this.kssj;
	}

	public void setJssj(java.util.Date jssj) {
		this.jssj = jssj;
	}

	public java.util.Date getJssj() {
		return this.jssj;
	}

	public void setCzjg(String czjg) {
		this.czjg = czjg;
	}

	public String getCzjg() {
		return this.czjg;
	}

	public void setMsxx(String msxx) {
		this.msxx = msxx;
	}

	public String getMsxx() {
		return this.msxx;
	}

	public void setXtlx(String xtlx) {
		this.xtlx = xtlx;
	}

	public String getXtlx() {
		return this.xtlx;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}

	public java.util.Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}

	public java.util.Date getXgsj() {
		return this.xgsj;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgid() {
		return this.orgid;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
	}

	public Long getZxhms() {
		return zxhms;
	}

	public void setZxhms(Long zxhms) {
		this.zxhms = zxhms;
	}

	public void addSubLog(TComnSjjhRzzb subLog) {
		// The row takes the xh current at the time of the call, so rows added before setXh, or
		// before a later change to xh, keep the old value.
		subLog.setXh(xh);
		this.subLogs.add(subLog);
	}

	public void count() {
		int sucessCount = 0, failCount = 0;
		for (TComnSjjhRzzb rzzb : this.subLogs) {
			// A row counts as a success only when both rzlx and czjg equal "1"; a null or any
			// other value in either field makes it a failure.
			if (!"1".equals(rzzb.getRzlx()) || !"1".equals(rzzb.getCzjg()))
				failCount++;
			else
				sucessCount++;
		}
		// An empty list leaves failCount at 0 and so yields CZJG_0. With 2 successes and 1 failure
		// the result is CZJG_1, and with 0 successes and 3 failures it is CZJG_2.
		if (failCount == 0)
			czjg = CZJG_0;
		if (failCount > 0 && sucessCount > 0)
			czjg = CZJG_1;
		if (failCount > 0 && sucessCount == 0)
			czjg = CZJG_2;
		// The existing msxx is appended after the counts. With 2 successes and 1 failure the text
		// reads 本次共处理3条请求，其中处理成功2条，失败1条 followed by the old message. Each further call wraps the
		// previous summary again.
		setMsxx(String.format("本次共处理%1$s条请求，其中处理成功%2$s条，失败%3$s条 %4$s", sucessCount + failCount, sucessCount,
				failCount, msxx));
	}

	/**
	 * Set only by the three-argument constructor; after the no-argument constructor it stays null.
	 */
	@NonMappingField
	private TComnSjjhQqcs tComnSjjhQqcs;

	public TComnSjjhQqcs getTComnSjjhQqcs() {
		return tComnSjjhQqcs;
	}

}
