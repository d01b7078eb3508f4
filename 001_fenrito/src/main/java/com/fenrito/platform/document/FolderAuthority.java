/*
 * Holds the access settings for one document folder as a plain mutable bean: an id, the folder id,
 * and two parallel sets of eight boolean permissions, one granted to all users and one granted to
 * a designated role, plus a separate parentAuthority flag. Every boolean starts false, so a
 * freshly constructed instance grants nothing until setters are called. The class has no logic
 * that combines the sets, so callers decide how they interact.
 */
package com.fenrito.platform.document;

/**
 * <p>文档中心授权信息</p>
 */
public class FolderAuthority {
    
	/** 授权编号 **/
	private String id;
    /** 文档夹ID**/
    private String folderId;
    /** 允许所有用户创建子节点**/
    private boolean allCanCreate;
    /** 允许所有用户上传文件**/
    private boolean allCanUpload;
    /** 允许所有用户查看**/
    private boolean allCanLook;
    /** 允许所有用户下载**/
    private boolean allCanDownload;
    /** 允许所有用户编辑**/
    private boolean allCanEdit;
    /** 允许所有用户删除**/
    private boolean allCanDelete;
    /** 允许所有用户移动**/
    private boolean allCanMove;
    /** 允许所有用户重新授权**/
    private boolean allCanReAuthorize;
    
    /** 允许指定角色创建子节点**/
    private boolean canCreate;
    /** 允许指定角色上传文件**/
    private boolean canUpload;
    /** 允许指定角色查看**/
    private boolean canLook;
    /** 允许指定角色下载**/
    private boolean canDownload;
    /** 允许指定角色编辑**/
    private boolean canEdit;
    /** 允许指定角色删除**/
    private boolean canDelete;
    /** 允许指定角色移动**/
    private boolean canMove;
    /** 允许指定角色重新授权**/
    private boolean canReAuthorize;
    
    /** 授权 **/
    private boolean parentAuthority;
    
    /**
     * Returns null until setId is called, because nothing here generates an id.
     */
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Links this record to its folder; the value is stored as given, with no check that it is
	 * non-null or refers to an existing folder.
	 */
	public String getFolderId() {
        return folderId;
    }
    
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Each allCan getter has a matching can getter for the role-based set, such as isCanCreate
     * here. Both are read independently, and a true value in one set does not change the other.
     */
    public boolean isAllCanCreate() {
        return allCanCreate;
    }

    public void setAllCanCreate(boolean allCanCreate) {
        this.allCanCreate = allCanCreate;
    }

    public boolean isAllCanUpload() {
        return allCanUpload;
    }

    public void setAllCanUpload(boolean allCanUpload) {
        this.allCanUpload = allCanUpload;
    }

    public boolean isAllCanLook() {
        return allCanLook;
    }

    public void setAllCanLook(boolean allCanLook) {
        this.allCanLook = allCanLook;
    }

    public boolean isAllCanDownload() {
        return allCanDownload;
    }

    public void setAllCanDownload(boolean allCanDownload) {
        this.allCanDownload = allCanDownload;
    }

    public boolean isAllCanEdit() {
        return allCanEdit;
    }

    public void setAllCanEdit(boolean allCanEdit) {
        this.allCanEdit = allCanEdit;
    }

    public boolean isAllCanDelete() {
		return allCanDelete;
	}
	
    /**
     * Setters only assign the field, so changing one permission never touches its counterpart in
     * the other set.
     */
    public void setAllCanDelete(boolean allCanDelete) {
		this.allCanDelete = allCanDelete;
	}
	
    public boolean isAllCanMove() {
		return allCanMove;
	}
	
    public void setAllCanMove(boolean allCanMove) {
		this.allCanMove = allCanMove;
	}
	
    public boolean isAllCanReAuthorize() {
		return allCanReAuthorize;
	}
	
    public void setAllCanReAuthorize(boolean allCanReAuthorize) {
		this.allCanReAuthorize = allCanReAuthorize;
	}
	
    /**
     * Only the on or off state for the role is stored; which role it applies to is not held in
     * this class.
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
    
    public boolean isCanReAuthorize() {
		return canReAuthorize;
	}
    public void setCanReAuthorize(boolean canReAuthorize) {
		this.canReAuthorize = canReAuthorize;
	}
    
    /**
     * A plain flag like the others: nothing in this class reads it to override or fill in the
     * sixteen permission flags.
     */
    public boolean isParentAuthority() {
		return parentAuthority;
	}
    public void setParentAuthority(boolean parentAuthority) {
		this.parentAuthority = parentAuthority;
	}
    
    
}
