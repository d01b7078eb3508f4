/*
 * Serializable bean for one export record. It holds the template id, the version id, the exported
 * file's path, an export count, the exporter, the org id, and the xh, cjsj, xgr and xgsj values.
 * Each field is read and written only through a plain getter and setter, with no checks. Because
 * it extends WordReportBaseVO, it can go wherever that base type is expected.
 */
package com.fenrito.platform.wordreport.exportrecord.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.Date;

public class BaseExportRecord extends WordReportBaseVO implements Serializable {
	/**
	 * Fixed serial version for this class; subclasses such as POIExportRecord declare their own.
	 */
	private static final long serialVersionUID = 1L;
	
	private String xh;
	private String reportTemplateId;
	private String reportVersionId;
	private String exportFilePath;
	/**
	 * Integer rather than int, so an unset count stays null instead of 0, and any code that
	 * increments it must handle null first.
	 */
	private Integer exportTimes;
	private String exportor;
	/**
	 * setCjsj and getCjsj store and return the same Date object, so changing that object elsewhere
	 * also changes this record; the same holds for xgsj.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgId;
	
	
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getReportTemplateId() {
		return reportTemplateId;
	}
	public void setReportTemplateId(String reportTemplateId) {
		this.reportTemplateId = reportTemplateId;
	}
	public String getReportVersionId() {
		return reportVersionId;
	}
	public void setReportVersionId(String reportVersionId) {
		this.reportVersionId = reportVersionId;
	}
	public String getExportFilePath() {
		return exportFilePath;
	}
	public void setExportFilePath(String exportFilePath) {
		this.exportFilePath = exportFilePath;
	}
	public Integer getExportTimes() {
		return exportTimes;
	}
	public void setExportTimes(Integer exportTimes) {
		this.exportTimes = exportTimes;
	}
	public String getExportor() {
		return exportor;
	}
	public void setExportor(String exportor) {
		this.exportor = exportor;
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
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

}
