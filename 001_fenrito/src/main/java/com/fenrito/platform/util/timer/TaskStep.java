/*
 * Instance of one step of a timed task, holding its identifiers, start and end times, elapsed days
 * and audit fields. checkStart collects every missing start prerequisite into one TaskCheckResult
 * at once rather than stopping at the first.
 */
package com.fenrito.platform.util.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务步骤实例（T_WORKFLOW_BZB）
 */
public class TaskStep {

	/** 步骤实例编号 */
	private String bzbh;

	/** 任务编号 */
	private String rwbh;

	/** 步骤定义编号 */
	private String bzdybh;

	/** 开始时间 */
	private Date kssj;

	/** 期限 */
	private Integer qx;

	/** 结束时间 */
	private Date jssj;

	/** 处理耗时（天） */
	private Integer clhs;

	/** 状态 */
	private String zt;

	/** 操作者 */
	private String czz;

	/** 组织机构编号 */
	private String orgid;

	/** 创建人 */
	private String cjr;

	/** 创建时间 */
	private Date cjsj;

	/** 修改人 */
	private String xgr;

	/** 修改时间 */
	private Date xgsj;

	/** 状态变更记录 */
	private List<TaskChangeInfo> changeInfo = new ArrayList<TaskChangeInfo>();

	public String getBzbh() {
		return bzbh;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getRwbh() {
		return rwbh;
	}

	public void setRwbh(String rwbh) {
		this.rwbh = rwbh;
	}

	public String getBzdybh() {
		return bzdybh;
	}

	public void setBzdybh(String bzdybh) {
		this.bzdybh = bzdybh;
	}

	public Date getKssj() {
		return kssj;
	}

	public void setKssj(Date kssj) {
		this.kssj = kssj;
	}

	public Integer getQx() {
		return qx;
	}

	public void setQx(Integer qx) {
		this.qx = qx;
	}

	public Date getJssj() {
		return jssj;
	}

	public void setJssj(Date jssj) {
		this.jssj = jssj;
	}

	public Integer getClhs() {
		return clhs;
	}

	public void setClhs(Integer clhs) {
		this.clhs = clhs;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getCzz() {
		return czz;
	}

	public void setCzz(String czz) {
		this.czz = czz;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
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

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public void setChangeInfo(List<TaskChangeInfo> changeInfo) {
		this.changeInfo = changeInfo;
	}

	/**
	 * Overload for long values: the cast to int wraps anything outside the int range, so
	 * 2147483648L becomes -2147483648. A call with a plain int argument picks this overload over
	 * setClhs(Integer), since Java prefers widening to boxing.
	 */
	public void setClhs(long clhs) {
		this.clhs = Integer.valueOf((int) clhs);
	}

	/**
	 * 检查步骤是否具备开始计时的条件：任务编号、步骤定义编号和开始时间须已设置
	 */
	public TaskCheckResult checkStart() {
		StringBuilder buffer = new StringBuilder();
		// trim makes a value of only spaces count as missing too.
		if (rwbh == null || rwbh.trim().length() == 0) {
			buffer.append("没有设置任务编号;");
		}
		if (bzdybh == null || bzdybh.trim().length() == 0) {
			buffer.append("没有设置步骤定义编号;");
		}
		if (kssj == null) {
			buffer.append("没有设置开始时间;");
		}
		// valid is true only when no message was appended; with only kssj missing the result is
		// false with 没有设置开始时间; as description, and with all three set it is true with an empty
		// string.
		return new TaskCheckResult(buffer.length() == 0, buffer.toString());
	}

}
