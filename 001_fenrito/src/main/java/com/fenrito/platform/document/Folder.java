/*
 * Document-center folder implementing IDocument, for which isFolder always returns true. Folders
 * form a tree through parentId, an optional parentFolder reference and the containsFolders child
 * list. getAbslotePath resolves the stored path against the default document path from the
 * DocumentFactory singleton. The class never fills parentFolder or containsFolders by itself;
 * callers build the tree with setParentFolder, setContainsFolders and addFolder.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>文档中心文件夹（T_XTGL_WDZX_WJJ）</p>
 * 存储路径为相对文档存放目录的路径，工作相关路径为各级文件夹ID组成的路径。
 */
public class Folder implements IDocument {

	/** 文件夹ID */
	private String id;
	/** 文件夹名称 */
	private String name;
	/** 上级文件夹ID */
	private String parentId;
	/** 上级文件夹 */
	private Folder parentFolder;
	/** 存储路径 */
	private String path;
	/** 工作相关路径 */
	private String relationPath;
	/** 排序号 */
	private int order;
	/** 备注 */
	private String remark;
	/** 创建人 */
	private String uploadUser;
	/** 创建时间 */
	private Date uploadDate;
	/** 是否受控 */
	private boolean controlled;
	/** 权限级别 */
	private String authLevel;
	/** 文件夹授权信息 */
	private FolderAuthority folderAuthority;
	/** 子文件夹 */
	private List<Folder> containsFolders = new ArrayList<Folder>();

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * 添加子文件夹
	 * @param folder 子文件夹
	 */
	public void addFolder(Folder folder) {
		// setContainsFolders can replace the list with null, so addFolder recreates it before
		// adding. Children are appended without a duplicate check, and the child's own
		// parentFolder and parentId are left unchanged.
		if (this.containsFolders == null) {
			this.containsFolders = new ArrayList<Folder>();
		}
		this.containsFolders.add(folder);
	}

	/**
	 * 获取文件夹在磁盘上的绝对路径（文档存放目录下的存储路径）
	 * @return 绝对路径
	 */
	public String getAbslotePath() {
		String basePath = DocumentFactory.getInstance().getDefaultDocumentPath();
		// When StringUtils.isEmpty reports no stored path, the folder resolves to the base
		// directory itself. Otherwise path a/b under base B gives B/a/b with the platform
		// separator. Unlike FileEntity, no id or suffix is appended.
		return StringUtils.isEmpty(this.path) ? basePath : basePath + File.separator + this.path;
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentFolder(Folder parentFolder) {
		this.parentFolder = parentFolder;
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

	public void setOrder(int order) {
		this.order = order;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUploadUser() {
		return uploadUser;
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

	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}

	public FolderAuthority getFolderAuthority() {
		return folderAuthority;
	}

	public void setFolderAuthority(FolderAuthority folderAuthority) {
		this.folderAuthority = folderAuthority;
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this folder's children
	 * directly.
	 */
	public List<Folder> getContainsFolders() {
		return containsFolders;
	}

	public void setContainsFolders(List<Folder> containsFolders) {
		this.containsFolders = containsFolders;
	}
}
