/*
 * Mutable value object that holds one report template record: identity, name, category, sort
 * order, description, template file, validity flag, current version and audit fields. Each
 * property has a plain getter and setter with no checks. pxh and sfyx are Integer objects, so an
 * unset value reads as null, not 0.
 */
package com.fenrito.platform.wordreport.templete.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.Date;

/**
 * 报表模板信息VO（T_PLATFORM_BGDC_MB）
 */
public class ReportTempleteVO extends WordReportBaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 模板ID主键
	 */
	private String id;
	/**
	 * 模板名称
	 */
	private String mbmc;
	/**
	 * 模板分类
	 */
	private String mbfl;
	/**
	 * 排序号
	 */
	private Integer pxh;
	/**
	 * 模板说明
	 */
	private String mbsm;
	/**
	 * 模板文件
	 */
	private String mbwj;
	/**
	 * 是否有效 1有效 0无效
	 */
	private Integer sfyx;
	/**
	 * 当前版本（版本序号XH）
	 */
	private String dqbb;
	/**
	 * 创建人
	 */
	private String cjr;
	/**
	 * 创建时间
	 */
	private Date cjsj;
	/**
	 * 修改人
	 */
	private String xgr;
	/**
	 * 修改时间
	 */
	private Date xgsj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMbmc() {
		return mbmc;
	}

	public void setMbmc(String mbmc) {
		this.mbmc = mbmc;
	}

	public String getMbfl() {
		return mbfl;
	}

	public void setMbfl(String mbfl) {
		this.mbfl = mbfl;
	}

	/**
	 * Null when no sort order was set, so any caller that unboxes or compares it has to handle
	 * that.
	 */
	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getMbsm() {
		return mbsm;
	}

	public void setMbsm(String mbsm) {
		this.mbsm = mbsm;
	}

	public String getMbwj() {
		return mbwj;
	}

	public void setMbwj(String mbwj) {
		this.mbwj = mbwj;
	}

	/**
	 * Returns the flag exactly as it was set; nothing limits it to 1 or 0.
	 */
	public Integer getSfyx() {
		return sfyx;
	}

	public void setSfyx(Integer sfyx) {
		this.sfyx = sfyx;
	}

	/**
	 * The version is held as a String sequence number, with no format enforced here.
	 */
	public String getDqbb() {
		return dqbb;
	}

	public void setDqbb(String dqbb) {
		this.dqbb = dqbb;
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
}
