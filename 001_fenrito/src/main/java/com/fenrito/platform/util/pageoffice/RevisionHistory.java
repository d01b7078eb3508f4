/*
 * Describes one revision of a business document: who revised it and when, the file's name, path
 * and suffix, a remark, and a deleted flag. It also holds the content entries recorded for that
 * revision. The scalar fields are plain accessors with no checks. The content list starts empty
 * and is appended to through addRevisionContents.
 */
package com.fenrito.platform.util.pageoffice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文档修订记录（T_XTGL_WDZX_ZXBJ_WJXDHJ）及其修订内容
 */
public class RevisionHistory {

	/** 修订编号 XH */
	private String id;

	/** 业务编号 YWXH */
	private String businessId;

	/** 修订时间 */
	private Date revisedTime;

	/** 修订人编号 */
	private String revisedUserId;

	/** 修订人名称 */
	private String revisedUserName;

	/** 文件名 */
	private String fileName;

	/** 文件路径 */
	private String filePath;

	/** 文件后缀 */
	private String fileSuffix;

	/** 备注 */
	private String remark;

	/** 是否已删除 */
	private boolean deleted;

	/** 修订内容 */
	private List<RevisionContent> revisionContents = new ArrayList<RevisionContent>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public Date getRevisedTime() {
		return revisedTime;
	}

	/**
	 * The Date is kept by reference, so a caller that later changes it also changes this record's
	 * revision time.
	 */
	public void setRevisedTime(Date revisedTime) {
		this.revisedTime = revisedTime;
	}

	public String getRevisedUserId() {
		return revisedUserId;
	}

	public void setRevisedUserId(String revisedUserId) {
		this.revisedUserId = revisedUserId;
	}

	public String getRevisedUserName() {
		return revisedUserName;
	}

	public void setRevisedUserName(String revisedUserName) {
		this.revisedUserName = revisedUserName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * deleted is a primitive boolean that starts false, so a record counts as not deleted until
	 * this is called with true.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * 增加修订内容
	 */
	public void addRevisionContents(RevisionContent content) {
		// Appends in call order with no null or duplicate check, so adding the same content twice
		// stores it twice.
		this.revisionContents.add(content);
	}

}
