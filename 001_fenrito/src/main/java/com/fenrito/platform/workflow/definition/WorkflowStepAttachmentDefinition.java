/*
 * Per-step rule for one workflow attachment. It links a step definition and a workflow attachment
 * definition to an upload requirement, a parallel-handler flag and five separate permission flags:
 * look, edit, upload, download and delete. The references are carried only as string ids, so
 * callers must resolve the definitions they point to. The flags are independent booleans, and
 * nothing stops, for example, canUpload=true together with canLook=false, so readers must evaluate
 * each permission on its own.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Date;

/**
 * 步骤附件定义（T_WORKFLOW_BZFJDY）：步骤对流程附件的上传要求和操作权限
 */
public class WorkflowStepAttachmentDefinition {

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 流程定义编号
	 */
	private String workflowDefId;

	/**
	 * 步骤定义编号
	 */
	private String stepDefId;

	/**
	 * 流程附件定义编号
	 */
	private String workflowAttachmentDefId;

	/**
	 * 是否必须上传
	 */
	private boolean mustUpload;

	/**
	 * 是否要求所有并行办理人都处理
	 */
	private boolean allParallelUserProcess;

	/**
	 * 是否可以查看
	 */
	private boolean canLook;

	/**
	 * 是否可以编辑
	 */
	private boolean canEdit;

	/**
	 * 是否可以上传
	 */
	private boolean canUpload;

	/**
	 * 是否可以下载
	 */
	private boolean canDownload;

	/**
	 * 是否可以删除
	 */
	private boolean canDelete;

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

	public String getWorkflowDefId() {
		return workflowDefId;
	}

	public void setWorkflowDefId(String workflowDefId) {
		this.workflowDefId = workflowDefId;
	}

	public String getStepDefId() {
		return stepDefId;
	}

	public void setStepDefId(String stepDefId) {
		this.stepDefId = stepDefId;
	}

	/**
	 * Id of the WorkflowAttachmentDefinition this rule governs; together with stepDefId it says
	 * which attachment the rule applies to, and at which step.
	 */
	public String getWorkflowAttachmentDefId() {
		return workflowAttachmentDefId;
	}

	public void setWorkflowAttachmentDefId(String workflowAttachmentDefId) {
		this.workflowAttachmentDefId = workflowAttachmentDefId;
	}

	/**
	 * This flag is separate from the mustUpload flag on WorkflowAttachmentDefinition, so a step
	 * can require an upload even when the attachment definition does not, and the reverse.
	 */
	public boolean isMustUpload() {
		return mustUpload;
	}

	public void setMustUpload(boolean mustUpload) {
		this.mustUpload = mustUpload;
	}

	/**
	 * The value is only stored; this class does not check it against any list of handlers.
	 */
	public boolean isAllParallelUserProcess() {
		return allParallelUserProcess;
	}

	public void setAllParallelUserProcess(boolean allParallelUserProcess) {
		this.allParallelUserProcess = allParallelUserProcess;
	}

	public boolean isCanLook() {
		return canLook;
	}

	public void setCanLook(boolean canLook) {
		this.canLook = canLook;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public boolean isCanUpload() {
		return canUpload;
	}

	public void setCanUpload(boolean canUpload) {
		this.canUpload = canUpload;
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public Date getCjsj() {
		return cjsj;
	}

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
