/*
 * Node in a tree of business types. Each node has its own fields plus three links: a parentId
 * string, an optional parentType reference and a list of subTypes. The two predicates report
 * whether those links are present. The class never sets parentType or subTypes itself, so both
 * stay null until set. Its setters do not keep parentId and parentType consistent with each other.
 */
package com.fenrito.platform.document;

import java.util.List;

/**
 * <p>文档业务类型（T_XTGL_WDZX_YWLX）</p>
 * 业务类型可以有父类型和子类型，文件按业务类型（或其父类型）存放到对应的文件夹。
 */
public class BusinessType {

	/** 序号 */
	private String id;
	/** 类型编号 */
	private String type;
	/** 类型名称 */
	private String title;
	/** 父类型编号 */
	private String parentId;
	/** 父类型 */
	private BusinessType parentType;
	/** 子类型 */
	private List<BusinessType> subTypes;
	/** 存放文件夹ID */
	private String folderId;
	/** 存放文件夹路径 */
	private String folderPath;
	/** 排序号 */
	private String order;
	/** 备注 */
	private String remark;

	/**
	 * 是否有父类型
	 */
	public boolean containParentType() {
		// Checks only the object link. A type whose parentId is set but whose parentType was never
		// assigned still reports false.
		return this.parentType != null;
	}

	/**
	 * 是否有子类型
	 */
	public boolean containSubTypes() {
		// Both a null list and an empty list report false. When this returns true, getSubTypes is
		// guaranteed to return a non-null list with at least one entry.
		return this.subTypes != null && this.subTypes.size() > 0;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public BusinessType getParentType() {
		return parentType;
	}

	public void setParentType(BusinessType parentType) {
		this.parentType = parentType;
	}

	public List<BusinessType> getSubTypes() {
		return subTypes;
	}

	public void setSubTypes(List<BusinessType> subTypes) {
		this.subTypes = subTypes;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
