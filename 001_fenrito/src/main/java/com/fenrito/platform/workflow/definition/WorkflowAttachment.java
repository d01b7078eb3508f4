/*
 * Holds one attachment record tied to a workflow instance and a step instance, together with its
 * definition, step definition, uploader, path and the cjsj/cjr/xgsj/xgr fields. Every accessor
 * reads or writes its field directly with no checks, so unset strings and dates stay null, the two
 * flags start false and size starts at 0.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Date;

public class WorkflowAttachment {

	/**
	 * Stored and returned unchanged through setBh and getBh; nothing in this class gives it a
	 * value on its own.
	 */
	private String bh;

	/** 流程实例编号 **/
	private String workflowID;

	/** 步骤实例编号 **/
	private String workflowStepID;

	/** 附件名称 **/
	private String attachmentName;

	/** 是否禁止编辑 **/
	private boolean eidt;

	/** 是否必须要上传 **/
	private boolean mustUpload;

	/** 附件路径 **/
	private String attachmentPath;

	/** 附件标识 **/
	private String atatchmentFlag;

	/**
	 * cjsj and xgsj are the only Date fields; like cjr and xgr they are plain values set from
	 * outside, never filled in by this class.
	 */
	private Date cjsj;

	private String cjr;

	private Date xgsj;

	private String xgr;

	/**
	 * Kept as a long with no unit applied here; it stays 0 until setSize is called.
	 */
	private long size;

	/** 附件定义编号 */
	private String attachmentDefineId;
	/** 所属流程步骤定义编号 */
	private String stepDefId;

	/** 上传人员 */
	private String uploadUserId;
	
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getBh() {
		return bh;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return cjr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}

	public String getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowID(String workflowID) {
		this.workflowID = workflowID;
	}

	public String getWorkflowStepID() {
		return workflowStepID;
	}

	public void setWorkflowStepID(String workflowStepID) {
		this.workflowStepID = workflowStepID;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	/**
	 * Returns eidt exactly as stored, so its meaning is the one given in the field comment above.
	 */
	public boolean isEidt() {
		return eidt;
	}

	public void setEidt(boolean eidt) {
		this.eidt = eidt;
	}

	public String getAtatchmentFlag() {
		return atatchmentFlag;
	}

	public void setAtatchmentFlag(String atatchmentFlag) {
		this.atatchmentFlag = atatchmentFlag;
	}

	public boolean isMustUpload() {
		return mustUpload;
	}

	public void setMustUpload(boolean mustUpload) {
		this.mustUpload = mustUpload;
	}

	public String getAttachmentDefineId() {
		return attachmentDefineId;
	}

	public void setAttachmentDefineId(String attachmentDefineId) {
		this.attachmentDefineId = attachmentDefineId;
	}
	public String getStepDefId() {
		return stepDefId;
	}
	public void setStepDefId(String stepDefId) {
		this.stepDefId = stepDefId;
	}
	public String getUploadUserId() {
		return uploadUserId;
	}
	public void setUploadUserId(String uploadUserId) {
		this.uploadUserId = uploadUserId;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
}
