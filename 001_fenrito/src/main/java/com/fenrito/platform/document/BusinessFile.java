/*
 * Holds five String fields that link a business record to a file, with setters only. With no
 * getters, other classes cannot read the values back through ordinary method calls.
 * FileEntity.addBusinessFiles collects instances of it.
 */
package com.fenrito.platform.document;

/**
 * <p>文件与业务记录的关系（T_XTGL_WDZX_WDXX）</p>
 */
public class BusinessFile {

	/** 文档信息序号 */
	private String id;
	/** 业务记录ID */
	private String businessId;
	/** 文件ID */
	private String fileId;
	/** 业务类型 */
	private String type;
	/** 子业务类型 */
	private String subType;

	public void setId(String id) {
		this.id = id;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}
