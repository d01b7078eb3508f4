/*
 * Caches the document folder tree in memory, along with the user, role and department-role
 * permission records. It answers, per user, whether that user may create, upload, look, download,
 * edit, delete, move or re-authorize a folder or file. reloadFolders fills the folder map first,
 * then attaches each folder-authority row to its folder by ID, then links parents to children.
 * Each permission check follows one order: an administrator or maintainer shortcut, a
 * controlled-folder veto for some actions, the folder's own flags, then department-role, role and
 * user records, and the first grant wins. The on* and single-item reload methods patch these
 * caches after database changes.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.PermissionsRole;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.DynaBean;

/**
 * 
 * <p>注释: 业务文档权限工厂
 */
public class DocumentAuthorityFactory {
	
	/**
	 * All caches are static, so every caller shares them. reload() clears and refills the folder
	 * map in place and builds each authority map afresh before swapping it in.
	 */
	private static DocumentAuthorityFactory INSTANCE = null;
	/**
	 * Keyed by folder ID. The Folder objects here are the same ones held in parents' child lists,
	 * so changing a cached folder in place also changes the tree. reloadFolders empties and
	 * refills this map rather than replacing it.
	 */
	private static Map<String,Folder> foldersMap = new LinkedHashMap<String,Folder>();
	/**
	 * Keyed by each record's XH column. The full reload swaps in a new map, while reloadUserAuth
	 * and onDelete put or remove single entries in whichever map is current.
	 */
	private static volatile Map<String,DocumentAuthority> userAuthsMap = new ConcurrentHashMap<String,DocumentAuthority>();
	/**
	 * Role permission records keyed by XH. getRoleAuthByRole matches them against the role IDs
	 * that UserRolesFactory returns for a user.
	 */
	private static volatile Map<String,DocumentAuthority> roleAuthsMap = new ConcurrentHashMap<String,DocumentAuthority>();
	/**
	 * Department-role records keyed by XH. getDeptAuthByDeptRole matches them on document ID,
	 * department code and department-role code together.
	 */
	private static volatile Map<String,DocumentAuthority> deptRoleAuthsMap = new ConcurrentHashMap<String,DocumentAuthority>();
	
	//文档维护人员，多个用户ID以#分隔
	private static final String DOCUMENT_MANAGER = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "DM", "Y1");
	//是否开启集团文档业务办理
	private static final String CONTROL_DOCUMENT_WORKFLOW = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "CDW", "Y1");
	
	/**
	 * 私有构造方法
	 */
	private DocumentAuthorityFactory(){
		// Loads all four caches eagerly, so the instance that getInstance hands out is already
		// filled.
		this.reload();
	}
	
	/**
	 * 获取单例的实例
	 * @return
	 */
	public static synchronized DocumentAuthorityFactory getInstance(){
		// getInstance is synchronized, so concurrent first callers build only one instance and
		// trigger only one full reload.
		if (INSTANCE == null) {
			INSTANCE = new DocumentAuthorityFactory();
		}
		return INSTANCE;
	}
	
	/**
	 * 加载文件夹、用户权限、角色权限、部门角色权限
	 */
	public void reload() {
		// The four loaders each replace their own cache. Folders come first, but none of the
		// authority loaders reads the folder map.
		this.reloadFolders();
		this.reloadUserAuths();
		this.reloadRoleAuths();
		this.reloadDeptRoleAuths();
	}
	
	/**
	 * 获取文档管理器
	 * @return 文档管理器
	 */
	public IDocumentManager getDocumentManager() {
		// Returns a new manager on every call, so each database step in this class uses its own
		// instance.
		return new RdbmsDocumentManager();
	}
	
	/**
	 * 加载文件夹
	 */
	public void reloadFolders() {
		// Cleared in place, so every Folder object from the previous load drops out of the tree,
		// and rebuilt below from fresh query results.
		foldersMap.clear();
		List<Folder> folders = DocumentFactory.getInstance().queryAllFolders();
		if (folders != null && folders.size() > 0) {
			for (Folder folder : folders) {
				foldersMap.put(folder.getId(), folder);
			}
			// Authority rows are loaded only when at least one folder exists. A row whose folder
			// ID is not in the map is skipped.
			List<FolderAuthority> folderAuthorities = this.queryAllFolderAuthorities();
			if (folderAuthorities != null && folderAuthorities.size() > 0) {
				for (FolderAuthority folderAuthority : folderAuthorities) {
					String folderId = folderAuthority.getFolderId();
					if (foldersMap.containsKey(folderId)) {
						foldersMap.get(folderId).setFolderAuthority(folderAuthority);
					}
				}
			}
			// Parents are linked in a second pass after every folder is in the map, so a child is
			// linked even when it appears in the query before its parent. A folder whose parent is
			// empty, "ROOT" or not loaded keeps no parent link; getAuthFolders finds ROOT children
			// by scanning the map instead.
			for (Folder folder : foldersMap.values()) {
				String parentId = folder.getParentId();
				if (!StringUtils.isEmpty(parentId) && !"ROOT".equals(parentId) && foldersMap.containsKey(parentId)) {
					Folder parentFolder = foldersMap.get(parentId);
					folder.setParentFolder(parentFolder);
					parentFolder.addFolder(folder);
				}
			}
		}
		
	}
	
	/**
	 * 加载用户权限
	 */
	public void reloadUserAuths() {
		// Builds into a local map and assigns the volatile field once, so readers never see a
		// half-filled map.
		Map<String,DocumentAuthority> map = new ConcurrentHashMap<String,DocumentAuthority>();
		List<DynaBean> list = this.getDocumentManager().queryAllUserAuthority(null);
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"userAuthority");
				// Keyed by XH. If two rows share an XH, the later row replaces the earlier one.
				map.put(BeanUtils.getProperty(bean, "XH"), documentAuthority);
			}
		}
		userAuthsMap = map;
	}
	
	/**
	 * 加载角色权限
	 */
	public void reloadRoleAuths() {
		// Same swap-in pattern as reloadUserAuths, applied to role records rendered with the
		// "roleAuthority" type.
		Map<String,DocumentAuthority> map = new ConcurrentHashMap<String,DocumentAuthority>();
		List<DynaBean> list = this.getDocumentManager().queryAllRoleAuthority(null);
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"roleAuthority");
				map.put(BeanUtils.getProperty(bean, "XH"), documentAuthority);
			}
		}
		roleAuthsMap = map;
	}
	
	/**
	 * 加载部门角色权限
	 */
	public void reloadDeptRoleAuths() {
		// Same swap-in pattern, applied to department-role records rendered with the
		// "deptAuthority" type so department and role codes are filled.
		Map<String,DocumentAuthority> map = new ConcurrentHashMap<String,DocumentAuthority>();
		List<DynaBean> list = this.getDocumentManager().queryAllDepartmentAuthority(null);
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"deptAuthority");
				map.put(BeanUtils.getProperty(bean, "XH"), documentAuthority);
			}
		}
		deptRoleAuthsMap = map;
	}
	
	/**
	 * 加载文件夹到权限缓存池
	 * @param connection
	 * @param id
	 */
	public void reloadFolder(Connection connection,String id) {
		// If the folder row no longer exists, nothing in the cache is changed, and any stale entry
		// stays.
		DynaBean folderBean = this.getDocumentManager().loadFolder(connection, id);
		if (folderBean == null) {
			return;
		}
		Folder folder = DocumentFactory.getInstance().renderFolder(folderBean);
		// A new Folder object replaces the cached one, so the old child list is copied across to
		// keep existing subfolders reachable from it.
		if (foldersMap.containsKey(id)) { //保留原有的子文件夹
			folder.setContainsFolders(foldersMap.get(id).getContainsFolders());
		}
		DynaBean folderAuthBean = this.getDocumentManager().queryFolderAuthorityByFolderId(connection, id);
		FolderAuthority folderAuthority = this.renderFolderAuthority(folderAuthBean);
		folder.setFolderAuthority(folderAuthority);
		String parentId = folder.getParentId();
		if (!StringUtils.isEmpty(parentId) && !"ROOT".equals(parentId) && foldersMap.containsKey(parentId)) {
			Folder parentFolder = foldersMap.get(parentId);
			folder.setParentFolder(parentFolder);
			// Replaces the old object in the parent's child list by removing it and appending the
			// new one, so the folder moves to the end. Example: children [A, B, C] and reloading B
			// gives [A, C, B].
			List<Folder> subFolders = parentFolder.getContainsFolders();
			if (subFolders != null && subFolders.size() > 0) {
				for (int i = 0; i < subFolders.size(); i++) {
					Folder subFolder =  subFolders.get(i);
					if (subFolder.getId().equals(id)) {
						subFolders.remove(i);
						subFolders.add(folder);
						break;
					}
				}
			}
		}
		// Put runs whether or not a parent was found, so a top-level folder is also refreshed.
		foldersMap.put(id, folder);
	}
	
	/**
	 * 加载用户权限到权限缓存池
	 * @param id
	 */
	public void reloadUserAuth(String id) {
		// Presence in the database decides the result: a found record is put or replaced under the
		// given id, and a missing one is evicted. The id must be the record's XH to line up with
		// the keys from reloadUserAuths.
		DynaBean bean = this.getDocumentManager().queryUserAuthorityById(null,id);
		if (bean != null) {
			DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"userAuthority");
			userAuthsMap.put(id, documentAuthority);
		} else {
			if (userAuthsMap.containsKey(id)) {
				userAuthsMap.remove(id);
			}
		}
	}
	
	/**
	 * 加载角色权限到权限缓存池
	 * @param id
	 */
	public void reloadRoleAuth(String id) {
		// Same found-put, missing-evict rule as reloadUserAuth, for role records.
		DynaBean bean = this.getDocumentManager().queryRoleAuthorityById(null,id);
		if (bean != null) {
			DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"roleAuthority");
			roleAuthsMap.put(id, documentAuthority);
		} else {
			if (roleAuthsMap.containsKey(id)) {
				roleAuthsMap.remove(id);
			}
		}
	}
	
	/**
	 * 加载部门角色权限到权限缓存池
	 * @param id
	 */
	public void reloadDeptRoleAuth(String id) {
		// Same found-put, missing-evict rule, for department-role records.
		DynaBean bean = this.getDocumentManager().queryDeptAuthorityById(null,id);
		if (bean != null) {
			DocumentAuthority documentAuthority = this.renderDocumentAuthority(bean,"deptAuthority");
			deptRoleAuthsMap.put(id, documentAuthority);
		} else {
			if (deptRoleAuthsMap.containsKey(id)) {
				deptRoleAuthsMap.remove(id);
			}
		}
	}
	
	/**
	 * 对应同步业务权限池进行新增
	 * @param connection
	 * @param docType 文档类型：folder 或 file
	 * @param docId 文档ID
	 */
	public void onCreate(Connection connection,String docType,String docId) {
		// Only folders change the cache here. Any other docType, including "file", returns without
		// doing anything.
		if ("folder".equals(docType)) {
			DynaBean folderBean = this.getDocumentManager().loadFolder(connection, docId);
			if (folderBean == null) {
				return;
			}
			Folder folder = DocumentFactory.getInstance().renderFolder(folderBean);
			// A folder created without an authority row keeps no FolderAuthority. The can* checks
			// then skip its folder flags and rely only on department, role and user records.
			DynaBean bean = this.getDocumentManager().queryFolderAuthorityByFolderId(connection, docId);
			if (bean != null) {
				FolderAuthority folderAuthority = this.renderFolderAuthority(bean);
				folder.setFolderAuthority(folderAuthority);
			}
			String parentId = folder.getParentId();
			if (!StringUtils.isEmpty(parentId) && !"ROOT".equals(parentId) && foldersMap.containsKey(parentId)) {
				Folder parentFolder = foldersMap.get(parentId);
				folder.setParentFolder(parentFolder);
				// Appended to the parent's child list. Folders under "ROOT" get no list entry,
				// because getAuthFolders finds them by scanning foldersMap.
				parentFolder.addFolder(folder);
			}
			// Added last, so the folder is visible to permission checks only after its authority
			// and parent link are set.
			foldersMap.put(docId, folder);
		}
	}
	
	/**
	 * 对应同步业务权限池进行删除
	 * @param connection
	 * @param docType 文档类型：folder 或 file
	 * @param docId 文档ID
	 */
	public void onDelete(Connection connection,String docType,String docId) {
		//先从权限表中删除数据和权限池中删除
		List<DynaBean> userBeans = this.getDocumentManager().queryUserAuthorityByDocId(connection, docId);
		List<DynaBean> deptBeans = this.getDocumentManager().queryDeptAuthorityByDocId(connection, docId);
		List<DynaBean> roleBeans = this.getDocumentManager().queryRoleAuthorityByDocId(connection, docId);
		
		if (userBeans != null && userBeans.size() > 0) {
			for (DynaBean userBean : userBeans) {
				String userXh = BeanUtils.getProperty(userBean, "XH");
				if (userAuthsMap.containsKey(userXh)) {
					userAuthsMap.remove(userXh);
				}
			}
		}
		
		if (deptBeans != null && deptBeans.size() > 0) {
			for (DynaBean deptBean : deptBeans) {
				String deptXh = BeanUtils.getProperty(deptBean, "XH");
				if (deptRoleAuthsMap.containsKey(deptXh)) {
					deptRoleAuthsMap.remove(deptXh);
				}
			}
		}
		
		if (roleBeans != null && roleBeans.size() > 0) {
			for (DynaBean roleBean : roleBeans) {
				String roleXh = BeanUtils.getProperty(roleBean, "XH");
				if (roleAuthsMap.containsKey(roleXh)) {
					roleAuthsMap.remove(roleXh);
				}
			}
		}
		// The database rows are removed only after the cache entries for the same rows have been
		// evicted.
		this.getDocumentManager().deleteUserAuthorityByDocId(connection, docId);
		this.getDocumentManager().deleteDeptAuthorityByDocId(connection, docId);
		this.getDocumentManager().deleteRoleAuthorityByDocId(connection, docId);
		if ("folder".equals(docType)) { //如果是文件夹
			this.getDocumentManager().deleteFolderAuthorityByFolderId(connection, docId);
			// This reads the folder row to find its parent. It must therefore run before the
			// folder row itself is deleted; if the row is already gone, this returns early and the
			// folder stays in foldersMap.
			DynaBean folderBean = this.getDocumentManager().loadFolder(connection, docId);
			if (folderBean == null) {
				return;
			}
			Folder folder = DocumentFactory.getInstance().renderFolder(folderBean);
			String parentId = folder.getParentId();
			// Removes the folder from its parent's child list by ID, stopping at the first match.
			if (!StringUtils.isEmpty(parentId) && !"ROOT".equals(parentId) && foldersMap.containsKey(parentId)) {
				Folder parentFolder = foldersMap.get(parentId);
				List<Folder> subFolders = parentFolder.getContainsFolders();
				if (subFolders != null && subFolders.size() > 0) {
					for (int i = 0; i < subFolders.size(); i++) {
						if (docId.equals(subFolders.get(i).getId())) {
							subFolders.remove(i);
							break;
						}
					}
				}
			}
			// Only the folder's own entry is removed here.
			foldersMap.remove(docId);
		}
	}
	
	/**
	 * 对应同步业务权限池进行移动
	 * @param connection
	 * @param docType 文档类型：folder 或 file
	 * @param docId 文档ID
	 */
	public void onMove(Connection connection,String docType,String docId) {
		// docId must already be in foldersMap, because mapFolder is used without a null check. The
		// cached parent ID is still the old one, while loadFolder below returns the moved
		// location, so this must run after the move is written.
		if ("folder".equals(docType)) { //如果是文件夹
			Folder mapFolder = foldersMap.get(docId);
			String mapParentId = mapFolder.getParentId();
			// Detaches the folder from its old parent. "ROOT" is never a map key, so a top-level
			// folder skips this.
			if (foldersMap.containsKey(mapParentId)) {
				Folder mapParentFolder = foldersMap.get(mapParentId);
				List<Folder> subMapFolders = mapParentFolder.getContainsFolders();
				if (subMapFolders != null && subMapFolders.size() > 0) {
					for (int j = 0; j < subMapFolders.size(); j++) {
						Folder subMapFolder = subMapFolders.get(j);
						if (docId.equals(subMapFolder.getId())) {
							subMapFolders.remove(j);
							break;
						}
					}
				}
			}
			// Refreshes the stored path of the folder's direct children only, copying each path
			// from the database row onto the cached object.
			List<DynaBean> folderList = this.getDocumentManager().queryFoldersByParentId(connection, docId);
			if (folderList != null && folderList.size() > 0) {
				for (int i = 0; i < folderList.size(); i++) {
					DynaBean bean = folderList.get(i);
					Folder folder = DocumentFactory.getInstance().renderFolder(bean);
					if (foldersMap.containsKey(folder.getId())) {
						foldersMap.get(folder.getId()).setPath(folder.getPath());
					}
				}
			}
			// Stops after detaching if the folder row cannot be loaded, which leaves the folder
			// cached but attached to no parent.
			DynaBean folderBean = this.getDocumentManager().loadFolder(connection, docId);
			if (folderBean == null) {
				return;
			}
			Folder currFolder = DocumentFactory.getInstance().renderFolder(folderBean);
			String currParentId = currFolder.getParentId();
			// The cached object is updated in place rather than replaced. References held in child
			// lists and in children's parent links therefore stay valid.
			mapFolder.setParentId(currParentId);
			mapFolder.setPath(currFolder.getPath());
			if (!StringUtils.isEmpty(currParentId) && !"ROOT".equals(currParentId) && foldersMap.containsKey(currParentId)) { 
				Folder parentFolder = foldersMap.get(currParentId);
				mapFolder.setParentFolder(parentFolder);
				// Reattached to the new parent's child list, so a folder moved under "ROOT" is
				// listed only through the ROOT scan in getAuthFolders.
				parentFolder.addFolder(mapFolder);
			}
		}
	}
	
	/**
	 * 获取父栏目下面的所有子文件夹（未实现，始终返回null）
	 * @param parentId 父文件夹的ID
	 * @return null
	 */
	public List<Folder> getFolders(String parentId) {
		return null;
	}
	
	/**
	 * 获取父文件夹下面有权限的所有子文件夹
	 * @param userId 用户ID
	 * @param parentId 父文件夹的ID
	 * @return 文件夹列表
	 */
	public List<Folder> getAuthFolders(String userId,String parentId){
		// Returns an empty list when a non-ROOT parentId is not cached.
		List<Folder> folders = new ArrayList<Folder>();
		boolean isCanLook = false;
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		if (!"ROOT".equals(parentId)) {
			if (foldersMap.containsKey(parentId)) {
				Folder parentFolder = foldersMap.get(parentId);
				List<Folder> subFolders = parentFolder.getContainsFolders();
				// For administrators and maintainers, this hands back the parent's list as
				// getContainsFolders returns it, with no copy and no canLook filter.
				if (isAdministrator || isDocumentManager) {
					return subFolders;
				}
				// Everyone else gets a new list of the children that canLook allows, in the
				// parent's list order.
				for (Folder subFolder : subFolders) {
					isCanLook = this.canLook(userId, "folder", subFolder.getId());
					if (isCanLook) {
						folders.add(subFolder);
					}
				}
			}
		} else {
			if (!(foldersMap == null || foldersMap.size() <= 0)) {
				for (Folder folder : foldersMap.values()) {
					// Only folders whose stored parent ID is exactly "ROOT" are treated as top
					// level. Folders with an empty parent ID are not returned for any parent.
					if ("ROOT".equals(folder.getParentId())) {
						if (isAdministrator || isDocumentManager) {
							isCanLook = true;
						} else {
							isCanLook = this.canLook(userId, "folder", folder.getId());
						}
						if (isCanLook) {
							//该文件夹仅管理员可见
							if (!(!"20140627185714943acec82b5644c6906324e46940c6e4".equals(folder.getId()) || isAdministrator)) {
								continue;
							}
							folders.add(folder);
						}
					}
				}
			}
		}
		return folders;
	}
	
	/**
	 * 获取父文件夹下面有权限的所有文件
	 * @param userId 用户ID
	 * @param parentId 父文件夹的ID
	 * @return 文件实体列表
	 */
	public List<FileEntity> getAuthFiles(String userId,String parentId){
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		List<FileEntity> fileEntities = new ArrayList<FileEntity>();
		// null is passed where other manager calls take a Connection.
		List<IDocument> iDocuments = DocumentFactory.getInstance().getFileByFolder(null, parentId);
		boolean isCanLook = false;
		if (iDocuments != null && iDocuments.size() > 0) {
			for (IDocument iDocument : iDocuments) {
				// Each item is cast to FileEntity, so getFileByFolder must return only FileEntity
				// instances.
				FileEntity fileEntity = (FileEntity)iDocument;
				if (isAdministrator || isDocumentManager) {
					isCanLook = true;
				} else {
					isCanLook = this.canLook(userId, "file", fileEntity.getId());
				}
				if (isCanLook) {
					fileEntities.add(fileEntity);
				}
			}
		}
		return fileEntities;
	}
	
	/**
	 * 获取父文件夹下面有权限的所有文档
	 * @param userId 用户ID
	 * @param parentId 父文件夹的ID
	 * @return 文档列表
	 */
	public List<IDocument> getAuthDocuments(String userId,String parentId){
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		// Mixes folders and files from one query, and picks the canLook type for each item from
		// isFolder.
		List<IDocument> iDocuments = DocumentFactory.getInstance().getDocumentByFolder(null, parentId);
		List<IDocument> docList = new ArrayList<IDocument>();
		boolean isCanLook = false;
		if (iDocuments != null && iDocuments.size() > 0) {
			for (IDocument iDocument : iDocuments) {
				if (isAdministrator || isDocumentManager) {
					isCanLook = true;
				} else {
					if (iDocument.isFolder()) {
						isCanLook = this.canLook(userId, "folder", iDocument.getId());
					} else {
						isCanLook = this.canLook(userId, "file", iDocument.getId());
					}
				}
				if (isCanLook) {
					docList.add(iDocument);
				}
			}
		}
		return docList;
	}
	
	/**
	 * 判断用户是否具有文件夹的创建权限
	 * @param userId 用户ID
	 * @param folderId 文件夹ID
	 * @return 创建权限
	 */
	public boolean canCreate(String userId,String folderId) {
		// Administrators and maintainers pass before any folder is looked up, so for them the
		// folder need not be cached.
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		if (isAdministrator) { //如果是管理员
			return true;
		}
		if (isDocumentManager) { //如果是文档维护人员
			return true;
		}
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if (foldersMap.containsKey(folderId)) {
			Folder folder = foldersMap.get(folderId);
			FolderAuthority folderAuthority = folder.getFolderAuthority();
			if (folderAuthority != null) {
				String parentFolderId = folder.getParentId();
				// Folder flags run from widest to narrowest: all users, then the folder's uploader
				// when the creator flag is set, then inheritance from the parent.
				if (folderAuthority.isAllCanCreate()) { //如果所有用户都有创建权
					return true;
				}
				if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanCreate()) { //如果设置了创建人有创建权
					return true;
				}
				// Inheritance needs this folder's own create flag plus look access, not create
				// access, on the parent. Example: folder F has SJQX=1 and CJ=1, and the user can
				// look at F's parent through a department record, so canCreate returns true.
				if (folderAuthority.isParentAuthority() && folderAuthority.isCanCreate() && StringUtils.isNotEmpty(parentFolderId)
						&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
					return true;
				}
			}
			//部门角色权限
			if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(folderId,department,"WORKER", "create") ) {
				return true;
			}
			if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_SPEAKER", "create")) {
				return true;
			}
			if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADERS", "create")) {
				return true;
			}
			if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADER", "create")) {
				return true;
			}
			if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADERS", "create")) {
				return true;
			}
			if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADER", "create")) {
				return true;
			}
			//角色权限
			if (this.getRoleAuthByRole(folderId,userId, "create")) {
				return true;
			}
			//用户权限
			if (this.getUserAuthByYhid(folderId,userId, "create")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文件夹的上传文件权限
	 * @param userId 用户ID
	 * @param folderId 文件夹ID
	 * @return 上传文件权限
	 */
	public boolean canUpload(String userId,String folderId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		// The user is looked up even when the administrator shortcut will apply.
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if (foldersMap.containsKey(folderId)) {
			Folder folder = foldersMap.get(folderId);
			// The controlled-folder veto comes before the administrator shortcut. When
			// CONTROL_DOCUMENT_WORKFLOW is "1", even administrators cannot upload into a
			// controlled folder.
			if ("1".equals(CONTROL_DOCUMENT_WORKFLOW) && folder.isControlled()) { //如果为受控文件夹
				return false;
			}
			if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
				return true;
			}
			FolderAuthority folderAuthority = folder.getFolderAuthority();
			if (folderAuthority != null) {
				String parentFolderId = folder.getParentId();
				// Same flag order as canCreate, using the upload flags (SYYHSZ for all users, SZ
				// for the creator).
				if (folderAuthority.isAllCanUpload()) { //如果所有用户都有上传权
					return true;
				}
				if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanUpload()) { //如果设置了创建人有上传权
					return true;
				}
				if (folderAuthority.isParentAuthority() && folderAuthority.isCanUpload() && StringUtils.isNotEmpty(parentFolderId)
						&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
					return true;
				}
			}
			//部门角色权限
			if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(folderId,department,"WORKER", "upload") ) {
				return true;
			}
			if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_SPEAKER", "upload")) {
				return true;
			}
			if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADERS", "upload")) {
				return true;
			}
			if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADER", "upload")) {
				return true;
			}
			if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADERS", "upload")) {
				return true;
			}
			if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADER", "upload")) {
				return true;
			}
			//角色权限
			if (this.getRoleAuthByRole(folderId,userId, "upload")) {
				return true;
			}
			//用户权限
			if (this.getUserAuthByYhid(folderId,userId, "upload")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断用户是否有查看权限
	 * @param userId 用户ID
	 * @param docId 文档ID
	 * @param docType 文档类型
	 * @return 查看权限
	 */
	public boolean canLook(String userId,String docType,String docId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		//该文件夹仅管理员可见
		if ("20140627185714943acec82b5644c6906324e46940c6e4".equals(docId) && !isAdministrator) {
			return false;
		}
		if (isAdministrator || isDocumentManager) {
			return true;
		}
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if ("folder".equals(docType)) {
			if (foldersMap.containsKey(docId)) { //文件夹的权限
				Folder folder = foldersMap.get(docId);
				FolderAuthority folderAuthority = folder.getFolderAuthority();
				if (folderAuthority != null) {
					String parentFolderId = folder.getParentId();
					if (folderAuthority.isAllCanLook()) { //如果所有用户都有查看权
						return true;
					}
					if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanLook()) { //如果设置了创建人有查看权
						return true;
					}
					// Calls itself on the parent, so inheritance climbs the tree while each level
					// has SJQX and CK set. Example: in C under B under A, with C and B inheriting
					// and A having SYYHCK=1, looking at C returns true.
					if (folderAuthority.isParentAuthority() && folderAuthority.isCanLook() && StringUtils.isNotEmpty(parentFolderId)
							&& !"ROOT".equals(parentFolderId) && canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
						return true;
					}
				}
			}
		}
		//部门角色权限
		if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(docId,department,"WORKER", "look") ) {
			return true;
		}
		if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_SPEAKER", "look")) {
			return true;
		}
		if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADERS", "look")) {
			return true;
		}
		if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADER", "look")) {
			return true;
		}
		if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADERS", "look")) {
			return true;
		}
		if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADER", "look")) {
			return true;
		}
		//角色权限
		if (this.getRoleAuthByRole(docId,userId, "look")) {
			return true;
		}
		//用户权限
		if (this.getUserAuthByYhid(docId,userId, "look")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文档的下载权限
	 * @param userId 用户ID
	 * @param docId 文档ID
	 * @param docType 文档类型
	 * @return 下载权限
	 */
	public boolean canDownload(String userId,String docType,String docId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		// There is no controlled-folder check here, so administrators and maintainers can always
		// download.
		if (isAdministrator || isDocumentManager) {
			return true;
		}
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if ("folder".equals(docType)) {
			if (foldersMap.containsKey(docId)) { //文件夹的权限
				Folder folder = foldersMap.get(docId);
				FolderAuthority folderAuthority = folder.getFolderAuthority();
				if (folderAuthority != null) {
					String parentFolderId = folder.getParentId();
					if (folderAuthority.isAllCanDownload()) { //如果所有用户都有下载权
						return true;
					}
					if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanDownload()) { //如果设置了创建人有下载权
						return true;
					}
					// Parent inheritance again needs look access to the parent, not download
					// access to it.
					if (folderAuthority.isParentAuthority() && folderAuthority.isCanDownload() && StringUtils.isNotEmpty(parentFolderId)
							&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
						return true;
					}
				}
			}
		}
		//部门角色权限
		if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(docId,department,"WORKER", "download") ) {
			return true;
		}
		if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_SPEAKER", "download")) {
			return true;
		}
		if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADERS", "download")) {
			return true;
		}
		if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADER", "download")) {
			return true;
		}
		if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADERS", "download")) {
			return true;
		}
		if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADER", "download")) {
			return true;
		}
		//角色权限
		if (this.getRoleAuthByRole(docId,userId, "download")) {
			return true;
		}
		//用户权限
		if (this.getUserAuthByYhid(docId,userId, "download")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文档的编辑权限
	 * @param userId 用户ID
	 * @param docId 文档ID
	 * @param docType 文档类型
	 * @param parFolderId 父级文件夹ID
	 * @return 编辑权限
	 */
	public boolean canEdit(String userId,String docType,String docId,String parFolderId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if ("folder".equals(docType)) {
			if (foldersMap.containsKey(docId)) { //文件夹的权限
				Folder folder = foldersMap.get(docId);
				// The veto applies only while CONTROL_DOCUMENT_WORKFLOW is "1", and it comes
				// before the administrator shortcut.
				if ("1".equals(CONTROL_DOCUMENT_WORKFLOW) && folder.isControlled()) { //如果为受控文件夹
					return false;
				}
				if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
					return true;
				}
				FolderAuthority folderAuthority = folder.getFolderAuthority();
				if (folderAuthority != null) {
					String parentFolderId = folder.getParentId();
					if (folderAuthority.isAllCanEdit()) { //如果所有用户都有编辑权
						return true;
					}
					if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanEdit()) { //如果设置了创建人有编辑权
						return true;
					}
					if (folderAuthority.isParentAuthority() && folderAuthority.isCanEdit() && StringUtils.isNotEmpty(parentFolderId)
							&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
						return true;
					}
				}
			}
		} else { //文件的权限
			// For a file, the veto reads the parent folder passed in. A parFolderId of "ROOT" or
			// one that is not cached skips the veto.
			if (!"ROOT".equals(parFolderId) && foldersMap.containsKey(parFolderId)) {
				Folder parFolder = foldersMap.get(parFolderId);
				if (parFolder.isControlled() && "1".equals(CONTROL_DOCUMENT_WORKFLOW)) {
					return false;
				}
			}
			// Reached only for files. Administrators and maintainers pass once the parent-folder
			// veto has not applied.
			if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
				return true;
			}
		}
		//部门角色权限
		if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(docId,department,"WORKER", "edit") ) {
			return true;
		}
		if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_SPEAKER", "edit")) {
			return true;
		}
		if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADERS", "edit")) {
			return true;
		}
		if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADER", "edit")) {
			return true;
		}
		if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADERS", "edit")) {
			return true;
		}
		if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADER", "edit")) {
			return true;
		}
		//角色权限
		if (this.getRoleAuthByRole(docId,userId, "edit")) {
			return true;
		}
		//用户权限
		if (this.getUserAuthByYhid(docId,userId, "edit")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文档的删除权限
	 * @param userId 用户ID
	 * @param docId 文档ID
	 * @param docType 文档类型
	 * @param parFolderId 父级文件夹ID
	 * @return 删除权限
	 */
	public boolean canDelete(String userId,String docType,String docId,String parFolderId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if ("folder".equals(docType)) {
			if (foldersMap.containsKey(docId)) { //文件夹的权限
				Folder folder = foldersMap.get(docId);
				// Here a controlled folder cannot be deleted whatever CONTROL_DOCUMENT_WORKFLOW
				// holds, whereas files below are vetoed only when that setting is "1".
				if (folder.isControlled()) { //如果为受控文件夹
					return false;
				}
				if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
					return true;
				}
				FolderAuthority folderAuthority = folder.getFolderAuthority();
				if (folderAuthority != null) {
					String parentFolderId = folder.getParentId();
					// Folder flags use the delete columns (SYYHSC, SC), in the same order as the
					// other checks.
					if (folderAuthority.isAllCanDelete()) { //如果所有用户都有删除权
						return true;
					}
					if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanDelete()) { //如果设置了创建人有删除权
						return true;
					}
					if (folderAuthority.isParentAuthority() && folderAuthority.isCanDelete() && StringUtils.isNotEmpty(parentFolderId)
							&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
						return true;
					}
				}
			}
		} else { //文件的权限
			// A file's veto depends on the parent folder being cached and controlled, and on the
			// setting being "1".
			if (!"ROOT".equals(parFolderId) && foldersMap.containsKey(parFolderId)) {
				Folder parFolder = foldersMap.get(parFolderId);
				if (parFolder.isControlled() && "1".equals(CONTROL_DOCUMENT_WORKFLOW)) {
					return false;
				}
			}
			if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
				return true;
			}
		}
		//部门角色权限
		if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(docId,department,"WORKER", "delete") ) {
			return true;
		}
		if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_SPEAKER", "delete")) {
			return true;
		}
		if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADERS", "delete")) {
			return true;
		}
		if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADER", "delete")) {
			return true;
		}
		if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADERS", "delete")) {
			return true;
		}
		if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADER", "delete")) {
			return true;
		}
		//角色权限
		if (this.getRoleAuthByRole(docId,userId, "delete")) {
			return true;
		}
		//用户权限
		if (this.getUserAuthByYhid(docId,userId, "delete")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文档的移动权限
	 * @param userId 用户ID
	 * @param docId 文档ID
	 * @param docType 文档类型
	 * @param parFolderId 父级文件夹ID
	 * @return 移动权限
	 */
	public boolean canMove(String userId,String docType,String docId,String parFolderId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if ("folder".equals(docType)) {
			if (foldersMap.containsKey(docId)) { //文件夹的权限
				Folder folder = foldersMap.get(docId);
				// As in canDelete, the folder veto ignores CONTROL_DOCUMENT_WORKFLOW, while the
				// file veto below needs the setting to be "1".
				if (folder.isControlled()) { //如果为受控文件夹
					return false;
				}
				if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
					return true;
				}
				FolderAuthority folderAuthority = folder.getFolderAuthority();
				if (folderAuthority != null) {
					String parentFolderId = folder.getParentId();
					// Folder flags use the move columns (SYYHYD, YD).
					if (folderAuthority.isAllCanMove()) { //如果所有用户都有移动权
						return true;
					}
					if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanMove()) { //如果设置了创建人有移动权
						return true;
					}
					if (folderAuthority.isParentAuthority() && folderAuthority.isCanMove() && StringUtils.isNotEmpty(parentFolderId)
							&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
						return true;
					}
				}
			}
		} else { //文件的权限
			// A file's move veto comes from its parent folder when that folder is cached and not
			// "ROOT".
			if (!"ROOT".equals(parFolderId) && foldersMap.containsKey(parFolderId)) {
				Folder parFolder = foldersMap.get(parFolderId);
				if (parFolder.isControlled() && "1".equals(CONTROL_DOCUMENT_WORKFLOW)) {
					return false;
				}
			}
			if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
				return true;
			}
		}
		//部门角色权限
		if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(docId,department,"WORKER", "move") ) {
			return true;
		}
		if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_SPEAKER", "move")) {
			return true;
		}
		if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADERS", "move")) {
			return true;
		}
		if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(docId,department,"DEPT_LEADER", "move")) {
			return true;
		}
		if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADERS", "move")) {
			return true;
		}
		if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(docId,department,"ORG_LEADER", "move")) {
			return true;
		}
		//角色权限
		if (this.getRoleAuthByRole(docId,userId, "move")) {
			return true;
		}
		//用户权限
		if (this.getUserAuthByYhid(docId,userId, "move")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断用户是否具有文件夹的二次分发权限
	 * @param userId 用户ID
	 * @param folderId 文件夹ID
	 * @return 二次分发权限
	 */
	public boolean canReAuthorize(String userId,String folderId) {
		boolean isAdministrator = UserRolesFactory.getInstance().hasRole(userId, "administrator");
		boolean isDocumentManager = this.isDocumentManager(userId);
		// Administrators and maintainers pass first; there is no controlled-folder veto for
		// re-authorizing.
		if (isAdministrator || isDocumentManager) { //如果是管理员或者文档维护人员
			return true;
		}
		IUser iUser = JDBCUsersCache.getInstance().getUser(userId);
		String department = iUser.getDepartment();
		/* 开始鉴权 */
		if (foldersMap.containsKey(folderId)) {
			Folder folder = foldersMap.get(folderId);
			FolderAuthority folderAuthority = folder.getFolderAuthority();
			if (folderAuthority != null) {
				String parentFolderId = folder.getParentId();
				// Folder flags use the SYYHECFQ and ECFQ columns.
				if (folderAuthority.isAllCanReAuthorize()) { //如果所有用户都有二次分发权
					return true;
				}
				if (userId.equals(folder.getUploadUser()) && folderAuthority.isCanReAuthorize()) { //如果设置了创建人有二次分发权
					return true;
				}
				if (folderAuthority.isParentAuthority() && folderAuthority.isCanReAuthorize() && StringUtils.isNotEmpty(parentFolderId)
						&& !"ROOT".equals(parentFolderId) && this.canLook(userId, "folder", parentFolderId)) { //如果父级文件夹有效，且父级文件夹设置有权限
					return true;
				}
			}
			//部门角色权限
			if (iUser.isWorker(department) && this.getDeptAuthByDeptRole(folderId,department,"WORKER", "reAuthorize") ) {
				return true;
			}
			if (iUser.isSpeaker(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_SPEAKER", "reAuthorize")) {
				return true;
			}
			if (iUser.isDeptLeaders(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADERS", "reAuthorize")) {
				return true;
			}
			if (iUser.isDeptLeader(department) && this.getDeptAuthByDeptRole(folderId,department,"DEPT_LEADER", "reAuthorize")) {
				return true;
			}
			if (iUser.isOrgLeaders() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADERS", "reAuthorize")) {
				return true;
			}
			if (iUser.isOrgLeader() && this.getDeptAuthByDeptRole(folderId,department,"ORG_LEADER", "reAuthorize")) {
				return true;
			}
			//角色权限
			if (this.getRoleAuthByRole(folderId,userId, "reAuthorize")) {
				return true;
			}
			//用户权限
			if (this.getUserAuthByYhid(folderId,userId, "reAuthorize")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 渲染对象
	 * @param bean
	 * @param authType 权限类型
	 * @return 权限实体
	 */
	public DocumentAuthority renderDocumentAuthority(DynaBean bean,String authType) {
		DocumentAuthority documentAuthority = new DocumentAuthority();
		// Every record keeps its XH as its ID, which matches the key the cache maps use.
		documentAuthority.setId(BeanUtils.getProperty(bean, "XH"));
		documentAuthority.setAuthType(authType);
		documentAuthority.setDocId(BeanUtils.getProperty(bean, "WJXH")); //文档ID
		documentAuthority.setDocType(BeanUtils.getProperty(bean, "LX")); //文档类型
		// authType decides which owner columns are read. Any other value leaves user, department
		// and role all unset, so no lookup method will ever match the record.
		if ("userAuthority".equals(authType)) {
			documentAuthority.setUserId(BeanUtils.getProperty(bean, "YHID")); //用户ID
		} else if ("deptAuthority".equals(authType)) {
			documentAuthority.setDeptId(BeanUtils.getProperty(bean, "BMBH")); //部门编码
			documentAuthority.setDeptRole(BeanUtils.getProperty(bean, "BMJSBH")); //部门角色编码
		} else if ("roleAuthority".equals(authType)) {
			documentAuthority.setRoleId(BeanUtils.getProperty(bean, "JSXH")); //角色ID
		}
		documentAuthority.setAuthUserId(BeanUtils.getProperty(bean, "FQZ")); //授权者
		// A flag is true only when its column is exactly "1"; a null or "0" gives false.
		documentAuthority.setCanCreate("1".equals(BeanUtils.getProperty(bean, "CJ"))); //创建权限
		documentAuthority.setCanUpload("1".equals(BeanUtils.getProperty(bean, "SZ"))); //上传文件权限
		documentAuthority.setCanLook("1".equals(BeanUtils.getProperty(bean, "CK"))); //查看权限
		documentAuthority.setCanDownload("1".equals(BeanUtils.getProperty(bean, "XZ"))); //下载权限
		documentAuthority.setCanEdit("1".equals(BeanUtils.getProperty(bean, "XD"))); //编辑权限
		documentAuthority.setCanDelete("1".equals(BeanUtils.getProperty(bean, "SC"))); //删除权限
		documentAuthority.setCanMove("1".equals(BeanUtils.getProperty(bean, "YD"))); //移动权限
		documentAuthority.setCanReAuthorize("1".equals(BeanUtils.getProperty(bean, "ECFQ"))); //二次分发权限
		return documentAuthority;
	}
	
	/**
	 * 渲染对象
	 * @param bean
	 * @return 权限实体
	 */
	public FolderAuthority renderFolderAuthority(DynaBean bean) {
		FolderAuthority folderAuthority = new FolderAuthority();
		// Each authority row carries two flag sets: the SYYH* columns grant an action to all
		// users, and the plain columns grant it only to the folder's uploader.
		folderAuthority.setId(BeanUtils.getProperty(bean, "XH"));
		folderAuthority.setFolderId(BeanUtils.getProperty(bean, "WJJXH"));
		folderAuthority.setAllCanCreate("1".equals(BeanUtils.getProperty(bean, "SYYHCJ"))); //所有用户创建权限
		folderAuthority.setAllCanUpload("1".equals(BeanUtils.getProperty(bean, "SYYHSZ"))); //所有用户上传文件权限
		folderAuthority.setAllCanLook("1".equals(BeanUtils.getProperty(bean, "SYYHCK"))); //所有用户查看权限
		folderAuthority.setAllCanDownload("1".equals(BeanUtils.getProperty(bean, "SYYHXZ"))); //所有用户下载权限
		folderAuthority.setAllCanEdit("1".equals(BeanUtils.getProperty(bean, "SYYHXD"))); //所有用户编辑权限
		folderAuthority.setAllCanDelete("1".equals(BeanUtils.getProperty(bean, "SYYHSC"))); //所有用户删除权限
		folderAuthority.setAllCanMove("1".equals(BeanUtils.getProperty(bean, "SYYHYD"))); //所有用户移动权限
		folderAuthority.setAllCanReAuthorize("1".equals(BeanUtils.getProperty(bean, "SYYHECFQ"))); //所有用户二次分发权限
		folderAuthority.setCanCreate("1".equals(BeanUtils.getProperty(bean, "CJ"))); //创建者创建权限
		folderAuthority.setCanUpload("1".equals(BeanUtils.getProperty(bean, "SZ"))); //创建者上传文件权限
		folderAuthority.setCanLook("1".equals(BeanUtils.getProperty(bean, "CK"))); //创建者查看权限
		folderAuthority.setCanDownload("1".equals(BeanUtils.getProperty(bean, "XZ"))); //创建者下载权限
		folderAuthority.setCanEdit("1".equals(BeanUtils.getProperty(bean, "XD"))); //创建者编辑权限
		folderAuthority.setCanDelete("1".equals(BeanUtils.getProperty(bean, "SC"))); //创建者删除权限
		folderAuthority.setCanMove("1".equals(BeanUtils.getProperty(bean, "YD"))); //创建者移动权限
		folderAuthority.setCanReAuthorize("1".equals(BeanUtils.getProperty(bean, "ECFQ"))); //创建者二次分发权限
		// SJQX turns on parent inheritance, which the can* methods combine with look access on the
		// parent.
		folderAuthority.setParentAuthority("1".equals(BeanUtils.getProperty(bean, "SJQX"))); //同步父级权限
		return folderAuthority;
	}
	
	/**
	 * 获取所有的文件夹权限列表，用于缓存
	 * @return 所有的文件夹权限列表
	 */
	public List<FolderAuthority> queryAllFolderAuthorities(){
		// Returns an empty list, never null, when there are no rows.
		List<FolderAuthority> folderAuthorities = new ArrayList<FolderAuthority>();
		List<DynaBean> list = this.getDocumentManager().queryAllFolderAuthority(null);
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FolderAuthority folderAuthority = this.renderFolderAuthority(bean);
				folderAuthorities.add(folderAuthority);
			}
		}
		return folderAuthorities;
	}
	
	/**
	 * 通过部门角色代码来获取权限
	 * @param docId 当前文档ID
	 * @param department 部门编号
	 * @param deptRole 部门角色编号
	 * @param type 权限类型
	 * @return 对应类型的权限
	 */
	public boolean getDeptAuthByDeptRole(String docId,String department,String deptRole,String type) {
		// Scans every record, since the map is keyed by XH and not by document. It returns the
		// flag of the first record matching document, department and role, even when that flag is
		// false. Which record is first among duplicates depends on ConcurrentHashMap iteration
		// order.
		if (!(deptRoleAuthsMap.values() == null || deptRoleAuthsMap.size() <= 0)) {
			for (DocumentAuthority documentAuthority : deptRoleAuthsMap.values()) {
				if (docId.equals(documentAuthority.getDocId())
						&& department.equals(documentAuthority.getDeptId()) && deptRole.equals(documentAuthority.getDeptRole())) {
					// If type is not one of the eight names, a matching record falls through and
					// the scan goes on, ending in false.
					if ("create".equals(type)) {
						return documentAuthority.isCanCreate();
					} else if ("upload".equals(type)) {
						return documentAuthority.isCanUpload();
					} else if ("look".equals(type)) {
						return documentAuthority.isCanLook();
					} else if ("download".equals(type)) {
						return documentAuthority.isCanDownload();
					} else if ("edit".equals(type)) {
						return documentAuthority.isCanEdit();
					} else if ("delete".equals(type)) {
						return documentAuthority.isCanDelete();
					} else if ("move".equals(type)) {
						return documentAuthority.isCanMove();
					} else if ("reAuthorize".equals(type)) {
						return documentAuthority.isCanReAuthorize();
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 通过用户所属角色来获取权限
	 * @param folderId 当前文档ID
	 * @param userId 用户ID
	 * @param type 权限类型
	 * @return 对应类型的权限
	 */
	public boolean getRoleAuthByRole(String folderId,String userId,String type) {
		// For each role, the scan stops at the first record for this document and role, takes its
		// flag, and moves to the next role if the flag is false. Example: role R1 has look=0 and
		// role R2 has look=1, so the result is true.
		List<PermissionsRole> roles = UserRolesFactory.getInstance().getRolesByUserId(userId);
		String xh; //角色ID
		boolean flag = false;
		if (roles != null && roles.size() > 0) {
			for (PermissionsRole role : roles) {
				xh = role.getRoleId();
				if (roleAuthsMap.values() == null || roleAuthsMap.size() <= 0) { 
					continue;
				}
				for (DocumentAuthority documentAuthority : roleAuthsMap.values()) {
					if (folderId.equals(documentAuthority.getDocId()) && xh.equals(documentAuthority.getRoleId())) {
						if ("create".equals(type)) {
							flag = documentAuthority.isCanCreate();
						} else if ("upload".equals(type)) {
							flag = documentAuthority.isCanUpload();
						} else if ("look".equals(type)) {
							flag = documentAuthority.isCanLook();
						} else if ("download".equals(type)) {
							flag = documentAuthority.isCanDownload();
						} else if ("edit".equals(type)) {
							flag = documentAuthority.isCanEdit();
						} else if ("delete".equals(type)) {
							flag = documentAuthority.isCanDelete();
						} else if ("move".equals(type)) {
							flag = documentAuthority.isCanMove();
						} else if ("reAuthorize".equals(type)) {
							flag = documentAuthority.isCanReAuthorize();
						}
						// Stops scanning records for this role after its first match, whatever the
						// flag.
						break;
					}
				}
				// The first role that grants ends the outer loop. flag stays false only if no role
				// grants.
				if (flag) {
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 通过用户ID来获取权限
	 * @param docId 当前文档ID
	 * @param yhid 用户ID
	 * @param type 权限类型
	 * @return 对应类型的权限
	 */
	public boolean getUserAuthByYhid(String docId,String yhid,String type) {
		// Same first-match rule as getDeptAuthByDeptRole, matching the document ID and the user
		// ID.
		if (!(userAuthsMap.values() == null || userAuthsMap.size() <= 0)) {
			for (DocumentAuthority documentAuthority : userAuthsMap.values()) {
				if (docId.equals(documentAuthority.getDocId()) && yhid.equals(documentAuthority.getUserId())) {
					if ("create".equals(type)) {
						return documentAuthority.isCanCreate();
					} else if ("upload".equals(type)) {
						return documentAuthority.isCanUpload();
					} else if ("look".equals(type)) {
						return documentAuthority.isCanLook();
					} else if ("download".equals(type)) {
						return documentAuthority.isCanDownload();
					} else if ("edit".equals(type)) {
						return documentAuthority.isCanEdit();
					} else if ("delete".equals(type)) {
						return documentAuthority.isCanDelete();
					} else if ("move".equals(type)) {
						return documentAuthority.isCanMove();
					} else if ("reAuthorize".equals(type)) {
						return documentAuthority.isCanReAuthorize();
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 插入创建者配置权限到当前表
	 * @param connection
	 * @param wjxh 文件ID
	 * @return
	 */
	public String insertUserAuthAfterUpload(Connection connection,String wjxh) {
		// The creator permission string is read on every call, not cached like the static
		// settings.
		String creatorPermission = BusinessConfigurationFactory.getInstance().getConfig("WDZX", "FCP", "Y1");
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("WJXH", wjxh);
		// Both the grantee and the grantor are the current user from ActionHelper.getShareId.
		map.put("YHID", ActionHelper.getShareId());
		map.put("LX", "0");
		// Each flag is "1" when the configured string contains the keyword anywhere. Example:
		// "view#download" gives CK=1, XZ=1 and every other flag 0. No create or upload columns are
		// set.
		map.put("CK", creatorPermission.indexOf("view") != -1 ? "1" : "0");
		map.put("XZ", creatorPermission.indexOf("download") != -1 ? "1" : "0");
		map.put("XD", creatorPermission.indexOf("update") != -1 ? "1" : "0");
		map.put("SC", creatorPermission.indexOf("delete") != -1 ? "1" : "0");
		map.put("YD", creatorPermission.indexOf("move") != -1 ? "1" : "0");
		map.put("ECFQ", creatorPermission.indexOf("second") != -1 ? "1" : "0");
		map.put("FQZ", ActionHelper.getShareId());
		// The new row is written only to the database; userAuthsMap is not updated here.
		return this.getDocumentManager().insertYhqx(connection, map);
	}
	
	/**
	 * 判断用户是否为集团文档维护人员
	 * @param userId 用户ID
	 * @return 是否为集团文档维护人员
	 */
	public boolean isDocumentManager(String userId) {
		// The maintainer list is split on "#" and must match a user ID exactly. Example: "u1#u2"
		// makes u1 and u2 maintainers.
		String[] userIds = DOCUMENT_MANAGER.split("#");
		if (userIds != null && userIds.length > 0) {
			for (int i = 0; i < userIds.length; i++) {
				if (userId.equals(userIds[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
}
