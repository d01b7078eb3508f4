/*
 * Collects the inputs for issuing a dispatch document through the workflow, then judges them in
 * checkValid, which returns a WorkflowCheckResult carrying an overall valid flag and a readable
 * summary of each check. Callers fill the fields through the setters first and call checkValid
 * last, since it reads the current field values and keeps no state of its own. send starts true,
 * so an untouched instance needs a processor to pass.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkflowBusinessDispatch {
	private String dispatchId; // 发文编号
	private String dispatchTitle; // 发文标题
	private String dispatchKeyWord; // 发文关键字
	private boolean publicity = true; // 是否公开
	private String diapathFilePath; // 发文正文文件路径
	/**
	 * setAttachments replaces this list with the caller's own list, null included; checkValid does
	 * not look at attachments.
	 */
	private List<File> attachments = new ArrayList<File>(); // 发文附件文件
	private String remark; // 备注
	private String linkman; // 联系人
	private String creater; // 创建者(登录用户)
	private String createPartment; // 创建部门(创办部门)
	private String linkTel; // 联系电话
	private String processor; // 当前处理人
	/**
	 * Because this defaults to true, checkValid demands a processor unless setSend(false) is
	 * called.
	 */
	private boolean send = true; // 是否发送
	private String dispatchReferenceId; // 引用Id
	private String dispatchReferenceType; // 引用类型

	public String getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(String dispatchId) {
		this.dispatchId = dispatchId;
	}

	public String getDispatchTitle() {
		return dispatchTitle;
	}

	public void setDispatchTitle(String dispatchTitle) {
		this.dispatchTitle = dispatchTitle;
	}

	public String getDispatchKeyWord() {
		return dispatchKeyWord;
	}

	public void setDispatchKeyWord(String dispatchKeyWord) {
		this.dispatchKeyWord = dispatchKeyWord;
	}

	public boolean isPublicity() {
		return publicity;
	}

	public void setPublicity(boolean publicity) {
		this.publicity = publicity;
	}

	public String getDiapathFilePath() {
		return diapathFilePath;
	}

	public void setDiapathFilePath(String diapathFilePath) {
		this.diapathFilePath = diapathFilePath;
	}

	public List<File> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<File> attachments) {
		this.attachments = attachments;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getDispatchReferenceId() {
		return dispatchReferenceId;
	}

	public void setDispatchReferenceId(String dispatchReferenceId) {
		this.dispatchReferenceId = dispatchReferenceId;
	}

	public String getDispatchReferenceType() {
		return dispatchReferenceType;
	}

	public void setDispatchReferenceType(String dispatchReferenceType) {
		this.dispatchReferenceType = dispatchReferenceType;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreatePartment() {
		return createPartment;
	}

	public void setCreatePartment(String createPartment) {
		this.createPartment = createPartment;
	}

	public String getProcessor() {
		return processor;
	}

	public void setProcessor(String processor) {
		this.processor = processor;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	/**
	 * Valid only when the title and body path are set, the file at that path exists, both
	 * reference fields are set and, if sending, a processor is named. For example, with the title
	 * and an existing path set, the reference id set but the type empty, send true and a processor
	 * set, validref is false, so valid is false and the message reports true, true, false, true.
	 * The declared PlatformException is not caught here and reaches the caller.
	 */
	public WorkflowCheckResult checkValid() throws PlatformException {
		WorkflowCheckResult workCheckResult = new WorkflowCheckResult();
		boolean validbase = (StringUtils.isNotEmpty(this.dispatchTitle) && StringUtils.isNotEmpty(this.diapathFilePath));
		boolean validfile = FileUtils.isExists(this.diapathFilePath);
		boolean validref = (StringUtils.isNotEmpty(this.dispatchReferenceId) && StringUtils.isNotEmpty(this.dispatchReferenceType));
		// vaildsend is true for the failing case, sending with no processor, so it is negated both
		// in the valid flag and in the fourth report slot.
		boolean vaildsend = this.isSend() && StringUtils.isEmpty(this.processor);
		workCheckResult.setValid(validbase && validfile && validref && !vaildsend);

		// 转换成描述
		StringBuffer des = new StringBuffer();
		des.append("数据校验：[");
		des.append("1.基本信息必须值是否设置：%1$s,");
		des.append("2.发文文件是否存在：%2$s,");
		des.append("3.引用值与引用类型是否设置：%3$s,");
		des.append("4.需要发送审批时是否设置处理人：%4$s]");
		// The %n$s placeholders bind by index to the four booleans, so reordering the appended
		// clauses keeps each value attached to its own label.
		String msg = String.format(des.toString(), validbase, validfile, validref, !vaildsend);
		workCheckResult.setDescription(msg);
		return workCheckResult;
	}

}
