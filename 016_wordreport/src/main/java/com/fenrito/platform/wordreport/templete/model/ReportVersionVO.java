/*
 * Holds one template version as a plain serializable bean. It carries a key, the owning template's
 * key, a validity flag, the stored file name, a version label, an export counter, audit times and
 * users, and an organisation id, each behind a plain getter and setter. When
 * ReportTempleteServiceImpl creates one for an uploaded .docx, it sets only the key, the template
 * key, the file name and the label V1.0. It then writes the version through the version DAO and
 * saves it in the version cache.
 */
package com.fenrito.platform.wordreport.templete.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.Date;

/**
 * 模板版本信息VO
 */
public class ReportVersionVO extends WordReportBaseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 序号主键
	 */
	private String xh;
	/**
	 * 模板序号外键
	 */
	private String mbxh;
	/**
	 * 是否有效
	 */
	private Integer sfyx;
	/**
	 * 模板文件
	 */
	private String mbwj;
	/**
	 * 模板版本号
	 */
	private String bbh;
	/**
	 * 导出次数
	 */
	private Integer dccs;
	/**
	 * 创建时间
	 */
	private Date cjsj;
	/**
	 * 创建人
	 */
	private String cjr;
	/**
	 * 修改时间
	 */
	private Date xgsj;
	/**
	 * 修改人
	 */
	private String xgr;
	private String orgId;
	
	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getMbxh() {
		return mbxh;
	}

	public void setMbxh(String mbxh) {
		this.mbxh = mbxh;
	}

	public Integer getSfyx() {
		return sfyx;
	}

	public void setSfyx(Integer sfyx) {
		this.sfyx = sfyx;
	}

	public String getMbwj() {
		return mbwj;
	}

	public void setMbwj(String mbwj) {
		this.mbwj = mbwj;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	/**
	 * The counter is a boxed Integer, so a counter that was never set reads as null rather than 0,
	 * and arithmetic on it must check for null first.
	 */
	public Integer getDccs() {
		return dccs;
	}

	public void setDccs(Integer dccs) {
		this.dccs = dccs;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

}
