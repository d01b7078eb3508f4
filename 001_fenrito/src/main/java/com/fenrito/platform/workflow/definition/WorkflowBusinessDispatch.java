/*
 * Gathers the inputs for one dispatch document, such as title, keywords, file path, attachment
 * files, reference id and type, and the people who create, link and process it. The setters only
 * store values, so checkValid must run after they are filled in; it reads title, file path, the
 * reference pair, send and processor, and returns a WorkflowCheckResult with a pass flag and a
 * text of four per-item results.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkflowBusinessDispatch {

	private String dispatchId;
	private String dispatchTitle;
	private String dispatchKeyWord;
	/**
	 * publicity and send both start true, so checkValid requires a processor on a new object
	 * unless setSend(false) is called.
	 */
	private boolean publicity = true;
	private String diapathFilePath;
	/**
	 * Starts as an empty list; getAttachments returns this same list, so files added to it stay on
	 * the object, while setAttachments replaces it with whatever list is passed.
	 */
	private List<File> attachments = new ArrayList<File>();
	private String remark;
	private String linkman;
	private String creater;
	private String createPartment;
	private String linkTel;
	private String processor;
	private boolean send=true;
	
	
	private String dispatchReferenceId;
	private String dispatchReferenceType;
	
	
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
	public WorkflowCheckResult checkValid() throws PlatformException {
		WorkflowCheckResult workCheckResult = new WorkflowCheckResult();
		boolean validbase = StringUtils.isNotEmpty(this.dispatchTitle)&&StringUtils.isNotEmpty(this.diapathFilePath);
		boolean validfile = FileUtils.isExists(this.diapathFilePath);
		boolean validref = StringUtils.isNotEmpty(this.dispatchReferenceId)&&StringUtils.isNotEmpty(this.dispatchReferenceType);
		// vaildsend is true in the failing case, when sending is requested but no processor is
		// set, which is why it is negated both in the valid flag and in the fourth report item.
		boolean vaildsend  = this.isSend()&&StringUtils.isEmpty(this.processor);
		// All three positive checks must hold and the send check must not fail; for example, send
		// true with a null processor makes vaildsend true, so valid is false even when title, file
		// and reference are all set.
		workCheckResult.setValid(validbase&&validfile&&validref&&!vaildsend);
		StringBuffer des = new StringBuffer();
		des.append("数据校验：[1.基本信息必须值是否设置：%1$s,");
		des.append("2.发文文件是否存在：%2$s,");
		des.append("3.引用值与引用类型是否设置：%3$s,");
		des.append("4.需要发送审批时是否设置处理人：%4$s]");
		// The four booleans fill %1$s to %4$s in order, each printed as true or false, where true
		// means that item passed.
		workCheckResult.setDescription(String.format(des.toString(), validbase,validfile,validref,!vaildsend));
		return workCheckResult;
	}
}
