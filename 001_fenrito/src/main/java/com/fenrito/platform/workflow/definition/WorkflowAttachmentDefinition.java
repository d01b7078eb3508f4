/*
 * Mutable bean for one attachment that a workflow definition declares: its name and storage path,
 * three independent boolean flags, and the audit fields cjsj, xgsj, cjr and xgr. Nothing here
 * keeps the flags consistent with each other, so a record can hold must=false together with
 * mustUpload=true; consumers must read each flag on its own.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Date;

/**
 * 流程附件定义（T_WORKFLOW_FJDY）：附件名称、存放路径、是否必须、是否可编辑、是否必须上传
 */
public class WorkflowAttachmentDefinition {

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 流程定义编号
	 */
	private String workflowID;

	/**
	 * 附件名称
	 */
	private String attachmentName;

	/**
	 * 附件存放路径
	 */
	private String attachmentPath;

	/**
	 * 是否必须
	 */
	private boolean must;

	/**
	 * 是否可以编辑
	 */
	private boolean edit;

	/**
	 * 是否必须上传
	 */
	private boolean mustUpload;

	/**
	 * 创建时间
	 */
	private Date cjsj;

	/**
	 * 修改时间
	 */
	private Date xgsj;

	/**
	 * 创建人
	 */
	private String cjr;

	/**
	 * 修改人
	 */
	private String xgr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowID(String workflowID) {
		this.workflowID = workflowID;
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
	 * Primitive boolean flags start as false, so an attachment is optional, not editable and not
	 * upload-required until a setter says otherwise.
	 */
	public boolean isMust() {
		return must;
	}

	public void setMust(boolean must) {
		this.must = must;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isMustUpload() {
		return mustUpload;
	}

	public void setMustUpload(boolean mustUpload) {
		this.mustUpload = mustUpload;
	}

	public Date getCjsj() {
		return cjsj;
	}

	/**
	 * The Date reference itself is stored, so mutating the passed object later also changes this
	 * record.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
}
