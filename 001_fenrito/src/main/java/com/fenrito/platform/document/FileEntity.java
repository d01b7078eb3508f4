/*
 * Document-center file record implementing IDocument, for which isFolder always returns false.
 * getAbslotePath builds the file's disk location from four parts: the default document path held
 * by the DocumentFactory singleton, the optional stored path, the id and the suffix. Business
 * links accumulate in an internal list that starts empty; the other fields are plain properties.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>文档中心文件（T_XTGL_WDZX_WJ）</p>
 * 文件保存在“文档存放目录/存储路径/文件ID+后缀名”。
 */
public class FileEntity implements IDocument {

	/** 文件ID */
	private String id;
	/** 文件名称 */
	private String name;
	/** 所属文件夹ID */
	private String folderId;
	/** 存储路径（所属文件夹的存储路径） */
	private String path;
	/** 工作相关路径 */
	private String relationPath;
	/** 文件大小 */
	private long size;
	/** 后缀名（含“.”） */
	private String suffix;
	/** 图标 */
	private Icon icon;
	/** 排序号 */
	private int order;
	/** 备注 */
	private String remark;
	/** 上传人 */
	private String uploadUser;
	/** 上传时间 */
	private Date uploadDate;
	/** 是否受控 */
	private boolean controlled;
	/** 受控编号 */
	private String controledSeq;
	/** 文件与业务的关系 */
	private List<BusinessFile> businessFiles = new ArrayList<BusinessFile>();

	@Override
	public boolean isFolder() {
		return false;
	}

	/**
	 * 添加文件与业务的关系
	 * @param businessFile 业务文件
	 */
	public void addBusinessFiles(BusinessFile businessFile) {
		// Appends without any null or duplicate check, so adding the same BusinessFile twice
		// stores it twice. The list has no getter in this class.
		this.businessFiles.add(businessFile);
	}

	/**
	 * 获取文件在磁盘上的绝对路径
	 * @return 绝对路径
	 */
	public String getAbslotePath() {
		// The base path is fetched from DocumentFactory on every call, so the result follows
		// whatever that factory reports at that moment.
		String basePath = DocumentFactory.getInstance().getDefaultDocumentPath();
		// When StringUtils.isEmpty reports the stored path empty, the file sits directly under the
		// base directory. Otherwise the path is inserted, so with base B, path a/b, id 123 and
		// suffix .pdf the result is B/a/b/123.pdf where the separator is a slash.
		if (!StringUtils.isEmpty(this.path)) {
			basePath += File.separator + this.path;
		}
		// A null suffix is dropped rather than printed as null. No dot is added, so the suffix
		// must already include its leading dot.
		return basePath + File.separator + this.id + (this.suffix == null ? "" : this.suffix);
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRelationPath() {
		return relationPath;
	}

	public void setRelationPath(String relationPath) {
		this.relationPath = relationPath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUploadUser(String uploadUser) {
		this.uploadUser = uploadUser;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public boolean isControlled() {
		return controlled;
	}

	public void setControlled(boolean controlled) {
		this.controlled = controlled;
	}

	public String getControledSeq() {
		return controledSeq;
	}

	public void setControledSeq(String controledSeq) {
		this.controledSeq = controledSeq;
	}
}
