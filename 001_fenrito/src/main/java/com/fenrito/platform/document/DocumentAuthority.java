/*
 * Holds one grant of document permissions. It records the document (docId, docType), the subject
 * it applies to (userId, deptId with deptRole, or roleId), the grantor and eight boolean
 * permission flags. It is a plain holder with no logic. It does not check that only the subject
 * fields matching authType are filled.
 */
package com.fenrito.platform.document;

/**
 * <p>文档权限：用户、部门角色或系统角色对某个文档的各项操作权限</p>
 */
public class DocumentAuthority {

	/** 权限序号 */
	private String id;
	/** 权限类型：userAuthority、deptAuthority、roleAuthority */
	private String authType;
	/** 文档ID */
	private String docId;
	/** 文档类型 */
	private String docType;
	/** 用户ID */
	private String userId;
	/** 部门编码 */
	private String deptId;
	/** 部门角色编码 */
	private String deptRole;
	/** 角色ID */
	private String roleId;
	/** 授权者 */
	private String authUserId;
	/** 创建权限 */
	private boolean canCreate;
	/** 上传文件权限 */
	private boolean canUpload;
	/** 查看权限 */
	private boolean canLook;
	/** 下载权限 */
	private boolean canDownload;
	/** 编辑权限 */
	private boolean canEdit;
	/** 删除权限 */
	private boolean canDelete;
	/** 移动权限 */
	private boolean canMove;
	/** 二次分发权限 */
	private boolean canReAuthorize;

	/**
	 * id, authType, docType and authUserId have setters but no getters, so they cannot be read
	 * back through this class's methods.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptRole() {
		return deptRole;
	}

	public void setDeptRole(String deptRole) {
		this.deptRole = deptRole;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setAuthUserId(String authUserId) {
		this.authUserId = authUserId;
	}

	/**
	 * The eight can flags are primitive booleans, so each defaults to false. A freshly created
	 * authority grants nothing until its setters are called.
	 */
	public boolean isCanCreate() {
		return canCreate;
	}

	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	public boolean isCanUpload() {
		return canUpload;
	}

	public void setCanUpload(boolean canUpload) {
		this.canUpload = canUpload;
	}

	public boolean isCanLook() {
		return canLook;
	}

	public void setCanLook(boolean canLook) {
		this.canLook = canLook;
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isCanMove() {
		return canMove;
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	/**
	 * canReAuthorize is stored like the other flags, and no rule in this class ties it to them.
	 */
	public boolean isCanReAuthorize() {
		return canReAuthorize;
	}

	public void setCanReAuthorize(boolean canReAuthorize) {
		this.canReAuthorize = canReAuthorize;
	}
}
