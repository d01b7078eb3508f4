/*
 * Holds one revision content row as plain mutable fields: its own number, the number of the
 * revision record it belongs to, the revised text, the revision time and a remark. Instances are
 * gathered under a RevisionHistory through its addRevisionContents method.
 */
package com.fenrito.platform.util.pageoffice;

import java.util.Date;

/**
 * 文档修订内容（T_XTGL_WDZX_ZXBJ_WJXDNR）
 */
public class RevisionContent {

	/** 内容编号 XH */
	private String id;

	/** 修订记录编号 XDXH */
	private String revisionId;

	/** 修订内容 */
	private String content;

	/** 修订时间 */
	private Date revisedTime;

	/** 备注 */
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getRevisedTime() {
		return revisedTime;
	}

	/**
	 * The Date is stored and returned as the same object, so changing it afterwards changes this
	 * row's time.
	 */
	public void setRevisedTime(Date revisedTime) {
		this.revisedTime = revisedTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
