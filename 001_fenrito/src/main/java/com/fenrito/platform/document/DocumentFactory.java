package com.fenrito.platform.document;

import com.fenrito.platform.config.businessconfig.utils.BusinessConfigurationFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.impl.MultipartFormDataImpl;
import com.fenrito.platform.util.interfaces.IMultipartFormData;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;

public class DocumentFactory {

	/**
	 * Created eagerly, so reload() queries the database as soon as the class is initialised; an
	 * exception thrown there makes class initialisation fail.
	 */
	private static final DocumentFactory INSTANCE = new DocumentFactory();

	/**
	 * Maps a type code (LXBH) to its BusinessType. reloadBusinessType refills it and
	 * getBusinessTypeByType reads it, and both are synchronized on this instance, so that reader
	 * never sees the map half rebuilt.
	 */
	private Map<String, BusinessType> businessTypes = new HashMap<String, BusinessType>();

	/**
	 * Maps a file suffix (WDHZM) to its Icon. renderFile reads it to attach an icon to each file,
	 * and reloadIcons refills it without synchronization.
	 */
	private Map<String, Icon> icons = new HashMap<String, Icon>();

	/**
	 * Private so that INSTANCE stays the only instance; it fills both caches before getInstance
	 * can hand it out.
	 */
	private DocumentFactory() {
		reload();
	}

	public static DocumentFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Rebuilds both caches, business types first and icons second; neither depends on the other.
	 */
	public void reload() {
		reloadBusinessType();
		reloadIcons();
	}

	/**
	 * 重新加载业务类型
	 */
	public synchronized void reloadBusinessType() {
		// Clearing first makes types deleted in the database disappear from the cache; if the
		// query then returns nothing, the cache stays empty.
		businessTypes.clear();
		// 读取业务类型信息
		IDocumentManager iDocumentManager = getDocumentManager();
		List<DynaBean> list = iDocumentManager.queryAllBusinessType(null);
		if (list == null || list.size() <= 0) {
			return;
		}
		// Runs two extra queries per type, one for the parent and one for the sub-types, so N
		// types cost 1 + 2N queries. The parent and sub-type objects are fresh copies built by
		// renderBusinessType, so they carry no links of their own; only one level is linked.
		// Example: type B with parent A and sub-types B1 and B2 gets parentType A and subTypes
		// [B1, B2], while that copy of A has no parent and no sub-types set.
		for (DynaBean bean : list) {
			// 生成业务类型
			BusinessType businessType = renderBusinessType(bean);
			// The parent row is found by passing this type's parentId (FLXBH) to
			// queryBusinessTypeByType; when no row matches, parentType stays null.
			DynaBean parBean = iDocumentManager.queryBusinessTypeByType(null,
					businessType.getParentId());
			// 生成父业务类型
			BusinessType parBusinessType = null;
			// Stays null, not an empty list, when the type has no sub-types.
			List<BusinessType> subTypes = null;

			if (parBean != null) {
				parBusinessType = renderBusinessType(parBean);
			}

			List<DynaBean> subList = iDocumentManager
					.querySubBusinessTypeByParentType(null,
							businessType.getType());
			if (subList != null && subList.size() > 0) {
				subTypes = new ArrayList<BusinessType>();
				for (DynaBean subDynabean : subList) {
					BusinessType subBusinessType = renderBusinessType(subDynabean);
					subTypes.add(subBusinessType);
				}
			}

			businessType.setParentType(parBusinessType);
			businessType.setSubTypes(subTypes);
			// Keyed by type code, so when two rows share a code the later row replaces the earlier
			// one.
			businessTypes.put(businessType.getType(), businessType);
		}
	}

	/**
	 * 重新加载图标映射
	 */
	public void reloadIcons() {
		// Unlike reloadBusinessType this method is not synchronized. A concurrent renderFile can
		// find no icon while the map is being refilled.
		icons.clear();
		List<DynaBean> list = getDocumentManager().queryAllIcons(null);
		if (list == null || list.size() <= 0) {
			return;
		}
		// 生成图标对象
		for (DynaBean bean : list) {
			Icon icon = renderIcon(bean);
			// When two rows share a suffix the later one wins. renderFile looks icons up with the
			// raw WJHZM value, so the stored suffixes have to match that text exactly, including
			// case.
			icons.put(icon.getSuffix(), icon);
		}
	}

	/**
	 * 根据业务类型查找业务类型对象（缓存中没有时重新加载一次业务类型，类型可能是加载之后新增的）
	 * 
	 * @param type
	 * @return
	 */
	public synchronized BusinessType getBusinessTypeByType(String type) {
		// A non-empty type that is not cached triggers a full reload, so types added after startup
		// are found. A type that is missing from the database reloads the whole cache on every
		// call. An empty or null type never reloads and returns null unless a type with exactly
		// that key was cached.
		BusinessType businessType = null;
		if (!StringUtils.isEmpty(type) && !businessTypes.containsKey(type)) {
			reloadBusinessType();
		}
		if (businessTypes.containsKey(type)) {
			businessType = businessTypes.get(type);
		}
		return businessType;
	}

	/**
	 * 查询所有的文件夹
	 * 
	 * @return
	 */
	public Map<String, Folder> queryAllFolder() {
		// LinkedHashMap keeps the order the query returned. Every folder is built in the first
		// pass and linked in the second, so a child listed before its parent is still linked.
		Map<String, Folder> foldersMap = new LinkedHashMap<String, Folder>();
		List<DynaBean> list = getDocumentManager().loadAllFolder(null);
		if (list == null || list.size() <= 0) {
			return foldersMap;
		}
		for (DynaBean bean : list) {
			Folder folder = renderFolder(bean);
			foldersMap.put(folder.getId(), folder);
		}
		for (Folder folder : foldersMap.values()) {
			String parentId = folder.getParentId();
			// An empty parent id or the literal "ROOT" marks a top-level folder, which gets no
			// parent link.
			if (StringUtils.isEmpty(parentId) || "ROOT".equals(parentId))
				continue;
			// The parent is looked up only among the folders loaded in this call.
			Folder parentFolder = foldersMap.get(parentId);
			folder.setParentFolder(parentFolder);
			parentFolder.addFolder(folder);
		}
		return foldersMap;
	}
	
	/**
	 * Returns the folders as a flat list in query order, with no parent or child links;
	 * getInstance() here is this same singleton.
	 */
	public List<Folder> queryAllFolders() {
		List<Folder> folders = new ArrayList<Folder>();
		List<DynaBean> list = getDocumentManager().loadAllFolder(null);
		if (list == null || list.size() <= 0) {
			return folders;
		}
		for (DynaBean bean : list) {
			Folder folder = getInstance().renderFolder(bean);
			folders.add(folder);
		}
		return folders;
	}

	/**
	 * Builds a new RdbmsDocumentManager on every call and caches none, so a method that calls this
	 * several times works with separate manager instances.
	 */
	public IDocumentManager getDocumentManager() {
		return new RdbmsDocumentManager();
	}

	/**
	 * 生成图标对象
	 * 
	 * @param bean
	 * @return
	 */
	private Icon renderIcon(DynaBean bean) {

		// Copies the four icon columns as strings; the result is stored under its suffix by
		// reloadIcons.
		Icon icon = new Icon();
		icon.setId(BeanUtils.getProperty(bean, "XH"));
		icon.setSuffix(BeanUtils.getProperty(bean, "WDHZM"));
		icon.setBigIconPath(BeanUtils.getProperty(bean, "DTBLJ"));
		icon.setSmallIconPath(BeanUtils.getProperty(bean, "XTBLJ"));
		return icon;
	}

	/**
	 * 生成业务类型对象
	 * 
	 * @param bean
	 * @return
	 */
	private BusinessType renderBusinessType(DynaBean bean) {
		// Sets only the scalar fields; reloadBusinessType sets the parent and sub-type links
		// afterwards.
		BusinessType businessType = new BusinessType();
		businessType.setId(BeanUtils.getProperty(bean, "XH"));
		businessType.setType(BeanUtils.getProperty(bean, "LXBH"));
		businessType.setTitle(BeanUtils.getProperty(bean, "LXMC"));
		businessType.setFolderId(BeanUtils.getProperty(bean, "WJJXH"));
		businessType.setFolderPath(BeanUtils.getProperty(bean, "WJJLJ"));
		businessType.setOrder(BeanUtils.getProperty(bean, "PXH"));
		businessType.setParentId(BeanUtils.getProperty(bean, "FLXBH"));
		businessType.setRemark(BeanUtils.getProperty(bean, "BZ"));
		return businessType;
	}

	/**
	 * 生成文件夹对象
	 * 
	 * @param bean
	 * @return
	 */
	public Folder renderFolder(DynaBean bean) {
		// Uses BeanUtils.getString, getIntValue and getDateValue, so order and upload date come
		// back typed rather than as strings.
		Folder folder = new Folder();
		folder.setId(BeanUtils.getString(bean, "XH"));
		folder.setName(BeanUtils.getString(bean, "WJJMC"));
		folder.setParentId(BeanUtils.getString(bean, "SJWJJXH"));
		// A folder is controlled only when SFSK is exactly "1"; any other value, including null,
		// gives false.
		folder.setControlled("1".equals(BeanUtils.getString(bean, "SFSK")));
		folder.setPath(BeanUtils.getString(bean, "WJJLJ"));
		folder.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		folder.setRemark(BeanUtils.getString(bean, "BZ"));
		folder.setAuthLevel(BeanUtils.getString(bean, "QXJB"));
		
		//快照信息
		folder.setUploadUser(BeanUtils.getString(bean, "SCR"));
		// Snapshot fields: uploader, upload time and the relation path (GXXWJJLJ), which
		// moveDocument and getParents treat as a chain of folder ids.
		folder.setUploadDate(BeanUtils.getDateValue(bean, "SCSJ"));
		folder.setRelationPath(BeanUtils.getString(bean, "GXXWJJLJ"));
		return folder;
	}

	/**
	 * 生成文件对象
	 * 
	 * @param bean
	 * @return
	 */
	public FileEntity renderFile(DynaBean bean) {

		FileEntity fileEntity = new FileEntity();
		fileEntity.setId(BeanUtils.getProperty(bean, "XH"));
		fileEntity.setFolderId(BeanUtils.getProperty(bean, "WJJXH"));
		fileEntity.setName(BeanUtils.getProperty(bean, "WJMC"));
		String wjdx = BeanUtils.getProperty(bean, "WJDX");
		// An empty WJDX gives size 0; otherwise Long.valueOf parses it, so "2048" gives 2048 and a
		// non-numeric value throws NumberFormatException.
		fileEntity.setSize(StringUtils.isEmpty(wjdx) ? 0 : Long.valueOf(wjdx));
		fileEntity.setSuffix(BeanUtils.getProperty(bean, "WJHZM"));
		fileEntity.setPath(BeanUtils.getProperty(bean, "WJLJ"));
		fileEntity.setControlled("1".equals(BeanUtils.getProperty(bean, "SFSK")));
		fileEntity.setOrder(BeanUtils.getIntValue(bean, "PXH"));
		fileEntity.setRemark(BeanUtils.getProperty(bean, "BZ"));
		// The icon comes from the suffix cache and stays null when no icon row matches the suffix.
		fileEntity.setIcon(icons.get(BeanUtils.getProperty(bean, "WJHZM")));
		fileEntity.setControledSeq(BeanUtils.getProperty(bean, "SKBH"));
		
		//快照信息
		fileEntity.setUploadUser(BeanUtils.getString(bean, "SCR"));
		fileEntity.setUploadDate(BeanUtils.getDateValue(bean, "SCSJ"));
		// The file's relation path comes from GXXWJLJ, a different column from the folder's
		// GXXWJJLJ.
		fileEntity.setRelationPath(BeanUtils.getString(bean, "GXXWJLJ"));
		return fileEntity;
	}

	/**
	 * 生成业务文件视图对象
	 * 
	 * @param bean
	 * @return
	 */
	private BusinessFile renderBusinessFile(DynaBean bean) {
		// Reads the relation columns (WDXXXH, YWXH, YWLX, ZYWLX) together with the file's XH from
		// the same row. The query methods call it on the same bean they pass to renderFile.
		BusinessFile businessFile = new BusinessFile();
		businessFile.setId(BeanUtils.getProperty(bean, "WDXXXH"));
		businessFile.setBusinessId(BeanUtils.getProperty(bean, "YWXH"));
		businessFile.setType(BeanUtils.getProperty(bean, "YWLX"));
		businessFile.setSubType(BeanUtils.getProperty(bean, "ZYWLX"));
		businessFile.setFileId(BeanUtils.getProperty(bean, "XH"));
		return businessFile;
	}

	/**
	 * 保存文件信息到数据库
	 * 
	 * @param businessId
	 * @param type
	 * @param fileId
	 */
	public void saveDocumentInfo(Connection connection, String businessId,
			String type, String fileId) {
		// When containParentType() reports a parent, the call stores (sub type, parent type);
		// otherwise it stores ("", type). The last argument therefore always holds the top-level
		// type. Example: B under A stores ("B", file, "A"), and a top-level A stores ("", file,
		// "A"). An unknown type saves nothing and reports nothing.
		IDocumentManager iDocumentManager = getDocumentManager();
		BusinessType businessType = getBusinessTypeByType(type);
		if (businessType != null) {
			if (businessType.containParentType()) {// 如果有父类型
				iDocumentManager.saveDocumentInfo(connection, businessId, type,
						fileId, businessType.getParentId());
			} else {
				iDocumentManager.saveDocumentInfo(connection, businessId, "",
						fileId, type);
			}
		}
	}
	
	/**
	 * 保存历史文件信息到数据库
	 * 
	 * @param businessId
	 * @param type
	 * @param fileId
	 */
	public void saveHistoryDocumentInfo(Connection connection, String businessId,
			String type, String fileId) {
		// Uses the same split of sub type and top-level type as saveDocumentInfo, but writes to
		// the history table through saveHistoryDocumentInfo.
		IDocumentManager iDocumentManager = getDocumentManager();
		BusinessType businessType = getBusinessTypeByType(type);
		if (businessType != null) {
			if (businessType.containParentType()) {// 如果有父类型
				iDocumentManager.saveHistoryDocumentInfo(connection, businessId, type,
						fileId, businessType.getParentId());
			} else {
				iDocumentManager.saveHistoryDocumentInfo(connection, businessId, "",
						fileId, type);
			}
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param request
	 * @return
	 */
	public List<FileEntity> uploadFile(HttpServletRequest request) {
		// 读取文件项
		IMultipartFormData partFormadate = new MultipartFormDataImpl(request);
		// Only real file parts are kept; form fields are skipped. id, type and folderId are then
		// read from the parsed multipart data.
		List<FileItem> tempItems = partFormadate.getFileItems(request);
		List<FileItem> items = new ArrayList<FileItem>();
		for (FileItem item : tempItems) {
			if (!item.isFormField()) {
				items.add(item);
			}
		}
		String id = partFormadate.getParameter("id");
		String type = partFormadate.getParameter("type");
		String folderId = partFormadate.getParameter("folderId");
		return uploadFile(items, id, type, folderId);
	}

	/**
	 * 上传文件
	 * 
	 * @param items
	 * @return
	 */
	public List<FileEntity> uploadFile(List<FileItem> items, String id,
			String type, String folderId) {
		// Every item is written on one connection and committed together, so a failure on any item
		// rolls back the database rows of every item in the call.
		IDocumentManager iDocumentManager = getDocumentManager();
		List<String> authXhs = new ArrayList<String>();
		List<FileEntity> files = new ArrayList<FileEntity>();
		Connection connection = null;
		try {
			// With no folder given, the folder bound to the business type is used; for a sub-type
			// that is its parent's folder, as getFolderByType shows.
			if (StringUtils.isEmpty(folderId) && !StringUtils.isEmpty(type)) {
				folderId = getFolderByType(null, type).getId();
			}
			connection = new JdbcDAO().getConnection();
			// 保存文件记录
			if (items != null && items.size() > 0) {
				for (FileItem item : items) {
					// 生成文件对象
					FileEntity file = parseFileItem(item, folderId);
					// 保存文件记录
					iDocumentManager.saveFile(connection, file);
					// Example: default path "D:/docs" and folder path "a" give "D:/docs" +
					// separator + "document" + separator + "a". An empty folderId or "ROOT" keeps
					// the file directly under the document directory.
					String path = getDefaultDocumentPath();
					if (!StringUtils.isEmpty(folderId)
							&& !"ROOT".equals(folderId)) {
						path += File.separator
								+ getFolder(folderId).getPath();
					}
					// 生成文件
					FileUtils.createNoExists(path);// 确保文件夹创建成功
					// The file on disk is named by the generated ID plus the lower-cased suffix,
					// which already has its leading dot, for example "<id>.pdf", never by the
					// uploaded name.
					FileUtils.createFile(item.getInputStream(), path
							+ File.separator + file.getId() + file.getSuffix());
					files.add(file);
					// 保存文件与业务对象的关系记录
					if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
						saveDocumentInfo(connection, id, type, file.getId());
					}
					//文件上传，更改管理权限到数据库
					String xh = DocumentAuthorityFactory.getInstance().insertUserAuthAfterUpload(connection, file.getId());
					// 保存操作历史记录
					getDocumentManager().saveHistoryOperation(connection, "2", file.getId(), file.getName(), "上传文件", "", file.getName());
					authXhs.add(xh);
				}
			}
			connection.commit();
			return files;
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错!" + e.getMessage(), e);
		} finally {
			// Runs after the commit or after the rollback, so the authority cache is reloaded for
			// each record inserted before any failure.
			if (authXhs != null && authXhs.size() > 0) {
				for (String xh : authXhs) {
					DocumentAuthorityFactory.getInstance().reloadUserAuth(xh);
				}
			}
			CloseUtils.close(connection);
		}
	}

	/**
	 * 自动上传文件：文档中心指定磁盘位置的文件
	 * @param filePath 文件路径（要确定文件存在：File.exists）
	 * @param id 业务模块记录ID
	 * @param type 业务模块类型
	 * @param folderId 文档分类（文件夹ID）
	 * @return
	 */
	public FileEntity uploadFile(String filePath, String id,
			String type, String folderId) {
		// Copies a file that already exists on disk into the document store under a new ID; the
		// source file is left where it is.
		IDocumentManager iDocumentManager = getDocumentManager();
		List<String> authXhs = new ArrayList<String>();
		FileEntity fileEntity = new FileEntity();
		Connection connection = null;
		File file = null;
		try {
			connection = new JdbcDAO().getConnection();
			// Auto-commit is turned off before any writes, so the file row, relation, authority
			// and history are committed together at the end.
			connection.setAutoCommit(false);
			// An empty path or a missing file throws here, and the catch below wraps it again with
			// the upload message prefix.
			if(!StringUtils.isNotEmpty(filePath)){
				throw new PlatformException("文件路径为空！");
			}
			file = new File(filePath);
			if(!file.exists()){
				throw new PlatformException("文件不存在！文件路径为："+filePath);
			}
			
			fileEntity.setId(UniqueIDGenerator.getInstance().generate());
			// The original name is kept unchanged; unlike parseFileItem, only the suffix is
			// lower-cased.
			fileEntity.setName(file.getName());
			fileEntity.setSuffix(FileUtils.getFileFormatter(file.getName()).toLowerCase());
			fileEntity.setSize(file.length());
			
			// With no folderId, the folder comes from the business type; the Folder found here
			// then supplies the path, relation path and controlled flag.
			if (StringUtils.isEmpty(folderId) && !StringUtils.isEmpty(type)) {
				folderId = getFolderByType(null, type).getId();
			}
			Folder folder = getFolder(folderId);
			
			fileEntity.setFolderId(folderId);
			fileEntity.setPath(folder.getPath());
			fileEntity.setRelationPath(folder.getRelationPath());				
			fileEntity.setControlled(folder.isControlled());
			
			// 保存文件记录
			iDocumentManager.saveFile(connection, fileEntity);
			
			// Builds the storage directory the same way as the item-based upload: the document
			// directory plus the folder path unless folderId is empty or "ROOT".
			String path = getDefaultDocumentPath();
			if (!StringUtils.isEmpty(folderId) && !"ROOT".equals(folderId)) {
				path += File.separator + folder.getPath();
			}
			// 生成文件
			FileUtils.createNoExists(path);// 确保文件夹创建成功
			// The bytes are streamed from the source file into <path>/<id><suffix>.
			InputStream in = new FileInputStream(file);
			FileUtils.createFile(in, path+File.separator + fileEntity.getId() + fileEntity.getSuffix());
			
			// 保存文件与业务对象的关系记录
			if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
				saveDocumentInfo(connection, id, type, fileEntity.getId());
			}
			//文件上传，更改管理权限到数据库
			String xh = DocumentAuthorityFactory.getInstance().insertUserAuthAfterUpload(connection, fileEntity.getId());
			// 保存操作历史记录
			getDocumentManager().saveHistoryOperation(connection, "2", fileEntity.getId(), fileEntity.getName(), "上传文件", "", fileEntity.getName());
			authXhs.add(xh);

			connection.commit();
			return fileEntity;
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错!" + e.getMessage(), e);
		} finally {
			if (authXhs != null && authXhs.size() > 0) {
				for (String xh : authXhs) {
					DocumentAuthorityFactory.getInstance().reloadUserAuth(xh);
				}
			}
			CloseUtils.close(connection);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param request
	 * @param response
	 */
	public void uploadImage(HttpServletRequest request,
			HttpServletResponse response) {
		// 读取文件项
		Connection connection = null;
		// Runs the same per-item steps as uploadFile, then redirects the browser back to
		// uploadImage.jsp.
		IDocumentManager iDocumentManager = getDocumentManager();
		List<String> authXhs = new ArrayList<String>();
		try {
			List<FileEntity> files = new ArrayList<FileEntity>();
			IMultipartFormData partFormadate = new MultipartFormDataImpl(
					request);
			List<FileItem> tempItems = partFormadate.getFileItems(request);
			List<FileItem> items = new ArrayList<FileItem>();
			for (FileItem item : tempItems) {
				if (!item.isFormField()) {
					items.add(item);
				}
			}
			String id = partFormadate.getParameter("id");
			String type = partFormadate.getParameter("type");
			String folderId = partFormadate.getParameter("folderId");

			// Resolves the folder from the business type when the form sends no folderId, as the
			// other upload paths do.
			if (StringUtils.isEmpty(folderId) && !StringUtils.isEmpty(type)) {
				folderId = getFolderByType(null, type).getId();
			}

			connection = new JdbcDAO().getConnection();

			// 保存文件记录
			if (items != null && items.size() > 0) {
				for (FileItem item : items) {
					// 生成文件对象
					FileEntity file = parseFileItem(item, folderId);
					// 保存文件记录
					iDocumentManager.saveFile(connection, file);
					String path = getDefaultDocumentPath();
					if (!StringUtils.isEmpty(folderId)
							&& !"ROOT".equals(folderId)) {
						path += File.separator
								+ getFolder(folderId).getPath();
					}
					// 生成文件
					FileUtils.createNoExists(path);// 确保文件夹创建成功
					FileUtils.createFile(item.getInputStream(), path
							+ File.separator + file.getId() + file.getSuffix());
					files.add(file);
					// 保存文件与业务对象的关系记录
					if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
						saveDocumentInfo(connection, id, type, file.getId());
					}
					//文件上传，更改管理权限到数据库
					String xh = DocumentAuthorityFactory.getInstance().insertUserAuthAfterUpload(connection, file.getId());
					// 保存操作历史记录
					getDocumentManager().saveHistoryOperation(connection, "2", file.getId(), file.getName(), "上传文件", "", file.getName());
					authXhs.add(xh);
				}
			}
			// canOperate and flag are read from the multipart data only to be passed on in the
			// redirect query string, together with id and type.
			String canOperate = partFormadate.getParameter("canOperate");
			String flag = partFormadate.getParameter("flag");
			// The values are appended to the URL as they are; the redirect happens inside the try
			// block, so an IOException from sendRedirect goes through the same rollback path.
			response.sendRedirect(request.getContextPath()
					+ "/pages/platform/document/uploadImage.jsp?id=" + id
					+ "&type=" + type + "&canOperate=" + canOperate + "&flag="
					+ flag);
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错", e);
		} finally {
			if (authXhs != null && authXhs.size() > 0) {
				for (String xh : authXhs) {
					DocumentAuthorityFactory.getInstance().reloadUserAuth(xh);
				}
			}
			CloseUtils.close(connection);
		}
	}

	/**
	 * 根据业务类型获取存放的文件夹
	 * 
	 * @param type
	 * @return
	 */
	public Folder getFolderByType(Connection connection, String type) {

		// For a sub-type this returns the parent type's folder, otherwise the type's own folder.
		// Example: B under A returns A's folder. It returns null when the type is unknown or the
		// folder row is missing.
		BusinessType businessType = getBusinessTypeByType(type);
		if (businessType != null) {
			if (businessType.containParentType()) {
				return getFolder(businessType.getParentType().getFolderId());
			} else {
				return getFolder(businessType.getFolderId());
			}
		}
		return null;
	}

	/**
	 * Public entry point to parseFileItem for callers outside this class hierarchy.
	 */
	public FileEntity getFileItem(FileItem item, String folderId) {
		return parseFileItem(item, folderId);
	}

	/**
	 * 解析文件对象
	 * 
	 * @param item
	 * @param folderId
	 * @return
	 */
	protected FileEntity parseFileItem(FileItem item, String folderId) {
		// Builds the file metadata without touching disk or the database; the caller saves the row
		// and writes the bytes.
		FileEntity file = new FileEntity();
		Folder folder = getFolder(folderId);
		// A new unique ID is generated for every item; it becomes both the record key and the file
		// name on disk.
		file.setId(UniqueIDGenerator.getInstance().generate());
		
		String fileName = FileUtils.parseFileName(item.getName());
		
		// 文件名乱码、为空或没有后缀时，改用fieldName获取文件名
		if (fileName.contains("?") || StringUtils.isEmpty(fileName) || !fileName.contains(".")) {
			fileName = FileUtils.parseFileName(item.getFieldName());
		}
		
		// fieldName为Filedata时，仍使用原文件名
		if ("Filedata".equals(fileName)) {
			fileName = FileUtils.parseFileName(item.getName());
		}
		
		// The suffix keeps its leading dot and is lower-cased, as the later ".bmp" comparison in
		// uploadImage shows.
		String suffix = FileUtils.getFileFormatter(fileName).toLowerCase();
		// The suffix is appended to the storage path as <path>/<id><suffix>, so a slash, backslash
		// or NUL in it is rejected before any path is built.
		if (suffix.indexOf('/') >= 0 || suffix.indexOf('\\') >= 0
				|| suffix.indexOf('\0') >= 0) {
			throw new PlatformException("文件名不合法！");
		}
		// Rebuilds the name with the lower-cased suffix: "Report.PDF" becomes "Report.pdf". A name
		// without a dot is used as it is, followed by the suffix.
		fileName = (fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName) + suffix;
		
		// Falls back to the raw item name only when the rebuilt name is empty.
		file.setName(StringUtils.isEmpty(fileName) ? item.getName() : fileName);
		file.setSize(item.getSize());
		file.setSuffix(suffix);
		file.setFolderId(folderId);
		// With an unknown or empty folderId the folder is null, so path, relation path and
		// controlled flag stay unset; the temp-directory uploads set the path themselves.
		if (folder != null) {
			file.setControlled(folder.isControlled());
			file.setPath(folder.getPath());
			file.setRelationPath(folder.getRelationPath());
		}
		return file;
	}

	/**
	 * 删除文件
	 * 
	 * @param connection
	 * @param fileId
	 */
	public void deleteFile(Connection connection, String fileId) {
		// Soft delete: the file row is copied into the recovery tables before it is removed, so
		// recoverFile can restore it. The file on disk is not touched here. An empty id or a
		// missing row is a silent no-op, and the caller owns the transaction.
		if (StringUtils.isEmpty(fileId)) {
			return;
		}
		IDocumentManager iDocumentManager = getDocumentManager();
		// 读取文件信息
		DynaBean bean = iDocumentManager.selectFile(connection, fileId);
		if (bean == null) {
			return;
		}
		// 保存到恢复文件夹信息表
		String id = iDocumentManager.insertTXtglWdzxHsz(connection, "2", bean);
		// 保存恢复文档信息表
		iDocumentManager.insertTXtglWdzxWjHsz(connection, "2", id, fileId);
		// 删除文档信息
		iDocumentManager.deleteFileByFileId(connection, fileId);
		// 保存操作历史记录
		iDocumentManager.saveHistoryOperation(connection, "2", fileId,
				BeanUtils.getProperty(bean, "WJMC"), "删除", "", "");
	}

	/**
	 * 删除文件夹
	 * 
	 * @param connection
	 * @param folderId
	 */
	public void deleteFolder(Connection connection, String folderId) {
		// Same soft delete as deleteFile but with marker "1" for folders. The header is created
		// first, then the contained files and subfolders are copied to recovery, and only then are
		// the files and the folders deleted.
		if (StringUtils.isEmpty(folderId)) {
			return;
		}
		IDocumentManager iDocumentManager = getDocumentManager();
		// 读取文件夹信息
		DynaBean bean = iDocumentManager.loadFolder(connection, folderId);
		if (bean == null) {
			return;
		}
		// 保存到恢复文件夹信息表
		String id = iDocumentManager.insertTXtglWdzxHsz(connection, "1", bean);
		// 递归保存恢复文档信息表
		iDocumentManager.insertTXtglWdzxWjHsz(connection, "1", id, folderId);
		// 递归保存恢复文件夹表
		iDocumentManager.insertTXtglWdzxWjjHsz(connection, id, folderId);
		// 递归删除文档信息
		iDocumentManager.deleteFileByFolderId(connection, folderId);
		// 递归删除文件夹信息
		iDocumentManager.deleteFolderByFolderId(connection, folderId);
		// 保存操作历史记录
		iDocumentManager.saveHistoryOperation(connection, "1", folderId,
				BeanUtils.getProperty(bean, "WJJMC"), "删除", "", "");
	}

	/**
	 * 根据文件夹Id获取文件夹对象
	 * 
	 * @param folderId
	 * @return
	 */
	public Folder getFolder(String folderId) {
		// Queries with a null connection and returns null when no row matches, which several
		// callers use as a stop or skip signal.
		DynaBean bean = getDocumentManager().loadFolder(null, folderId);
		if (bean != null) {
			return renderFolder(bean);
		}
		return null;
	}

	/**
	 * 根据文档信息id删除文档
	 * 
	 * @param id
	 */
	public void deleteDocumentInfo(String id) {
		// Looks up the business-document relation row, soft-deletes the file it points to (WDXH)
		// and then deletes the relation row itself, all in one transaction on its own connection.
		IDocumentManager iDocumentManager = getDocumentManager();
		Connection connection = null;
		try {
			JdbcDAO dao = new JdbcDAO();
			connection = dao.getConnection();
			connection.setAutoCommit(false);
			DynaBean bean = iDocumentManager.selectTXtglWdzxWdxx(connection,
					id);
			if (bean != null) {
				deleteFile(connection, BeanUtils.getString(bean, "WDXH"));
			}
			iDocumentManager.deleteTXtglWdzxWdxx(connection, id);
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("删除文档信息出错了:" + e.getMessage(), e);
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 获取文件绝对路径
	 * 
	 * @param fileId
	 * 
	 * @return
	 */
	public String getFilePath(String fileId) {
		// Returns null for an empty id or an unknown file; otherwise returns the path computed by
		// FileEntity.getAbslotePath.
		if (StringUtils.isEmpty(fileId))
			return null;
		// 读取文件记录
		FileEntity fileEntity = getFile(fileId);
		if (fileEntity != null) {
			return fileEntity.getAbslotePath();
		}
		return null;
	}

	/**
	 * 保存关联文件
	 * 
	 * @param connection
	 * @param id
	 * @param type
	 * @param fileId
	 */
	public void referFile(Connection connection, String id, String type, String fileId,
			String url) {

		// Passes marker "2", so a reference to a file is stored in the same table as folder
		// references, which use "1".
		getDocumentManager().insertTXtglWdzxYywd(connection, id, type, fileId, "2", url);
	}

	public void referFolder(Connection connection, String id, String type,
			String folderId, String url) {

		// Same as referFile but with marker "1", so the stored id is read as a folder id.
		getDocumentManager().insertTXtglWdzxYywd(connection, id, type, folderId, "1", url);
	}

	/**
	 * 根据业务信息ID删除关联文件
	 * 
	 * @param id
	 */
	public void deleteReferDocument(Connection connection, String id) {
		// Removes the reference rows stored by referFile and referFolder for the given business
		// id; the caller commits.
		getDocumentManager().deleteTXtglWdzxYywd(connection, id);
	}
	/**
	 * 上传图片
	 * @param request
	 * @return
	 */
	public List<String> uploadImage(HttpServletRequest request) {
		// 读取文件项
		Connection connection = null;
		// Replaces a business record's image. Old relation rows for (id, type) are removed first,
		// and then only the first file item is stored. The returned list is [fileId, width,
		// height, title, type] in that order, or null when no file items arrive.
		IDocumentManager iDocumentManager = getDocumentManager();
		List<String> authXhs = new ArrayList<String>();
		List<String> list = new ArrayList<String>();
		try {
			IMultipartFormData partFormadate = new MultipartFormDataImpl(request);
			List<FileItem> tempItems = partFormadate.getFileItems(request);
			List<FileItem> items = new ArrayList<FileItem>();
			for (FileItem item : tempItems) {
				if (!item.isFormField()) {
					items.add(item);
				}
			}
			String id = partFormadate.getParameter("id");
			String type = partFormadate.getParameter("type");
			String width = partFormadate.getParameter("width");
			String height = partFormadate.getParameter("height");
			String thumbnailWidth = partFormadate.getParameter("thumbnailWidth");
			String thumbnailHeight = partFormadate.getParameter("thumbnailHeight");
			// Re-decodes the title by taking its ISO-8859-1 bytes and reading them as UTF-8. This
			// recovers UTF-8 text that the multipart parser had read as Latin-1.
			String title = new String(partFormadate.getParameter("title").getBytes("ISO-8859-1"), "UTF-8");

			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			
			// 删除业务已关联的文档信息
			List<IDocument> hisList = queryDocuments(id, type);
			if (hisList != null && hisList.size() > 0) {
				for (IDocument hisIDocument : hisList) {
					// 删除记录
					getDocumentManager().deleteWdxxByFileId(connection, hisIDocument.getId());
				}
			}

			// 没有文件项时直接返回
			if (items == null || items.size() <= 0) {
				return null;
			}

			// 保存文件记录，只处理第一个文件项
			for (FileItem item : items) {
				
				// 生成文件对象
				FileEntity file = parseFileItem(item, "");
				//保存文件在临时目录
				String path = getDefaultTempPath();
				// The path is set to the last segment of the temp directory. Example:
				// ".../document/temporary" stores "temporary".
				file.setPath(path.substring(path.replace("\\", "/").lastIndexOf("/") + 1));
				// 生成文件
				FileUtils.createNoExists(path);// 确保文件夹创建成功
				
				String filePath = path + File.separator + file.getId()
						+ file.getSuffix();
				// A BMP is converted to JPEG while it is written. The name, suffix and target path
				// are switched to ".jpg" first, so the saved row and the file on disk agree.
				// Example: "photo.bmp" becomes "photo.jpg".
				if (StringUtils.isNotEmpty(file.getSuffix()) 
						&& ".bmp".equals(file.getSuffix())) {
					String oldName = file.getName();
					file.setName(oldName.substring(0, oldName.lastIndexOf("."))+".jpg");
					file.setSuffix(".jpg");
					filePath = path + File.separator + file.getId() + file.getSuffix();
					BmpReader.bmpTojpg(item.getInputStream(), filePath);
				}else {
					FileUtils.createFile(item.getInputStream(), filePath);
				}
				//生成缩略图
				if (StringUtils.isNotEmpty(thumbnailWidth) 
						&& StringUtils.isNotEmpty(thumbnailHeight)) {
					createThumbnail(filePath, filePath, thumbnailWidth, thumbnailHeight);
				}
				// 保存文件记录
				iDocumentManager.saveFile(connection, file);
				// 保存文件与业务对象的关系记录
				if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
					saveDocumentInfo(connection, id, type, file.getId());
					// Also records the relation in the history table, which queryHistoryDocuments
					// reads.
					saveHistoryDocumentInfo(connection, id, type, file.getId());
				}
				//文件上传，更改管理权限到数据库
				String xh = DocumentAuthorityFactory.getInstance().insertUserAuthAfterUpload(connection, file.getId());
				// 保存操作历史记录
				getDocumentManager().saveHistoryOperation(connection, "2", file.getId(), file.getName(), "上传文件", "", file.getName());
				authXhs.add(xh);
				list.add(file.getId());
				list.add(width);
				list.add(height);
				list.add(title);
				list.add(type);
				// Stops after the first file item, so any further uploaded files are ignored.
				break;
			}
			connection.commit();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错", e);
		} finally {
			if (authXhs != null && authXhs.size() > 0) {
				for (String xh : authXhs) {
					DocumentAuthorityFactory.getInstance().reloadUserAuth(xh);
				}
			}
			CloseUtils.close(connection);
		}
	}

	/**
	 * 查询文件夹的父级文件夹
	 * 
	 * @param folderId
	 * @return
	 */
	public List<Folder> getParents(String folderId) {
		// Splits the folder's relation path on either separator and loads each segment as a folder
		// id. moveDocument builds that path as the parent's path plus the folder's own id, so the
		// list ends with the folder itself. Example: "f1/f2/f3" gives [f1, f2, f3], and an unknown
		// id adds null.
		List<Folder> folders = new ArrayList<Folder>();
		Folder folder = getFolder(folderId);
		String path = folder.getRelationPath();
		String[] arr = path.replace("\\", "/").split("/");
		for (String id : arr) {
			folder = getFolder(id);
			folders.add(folder);
		}
		return folders;
	}

	/**
	 * 根据业务id和业务类型查询所有文档
	 * 
	 * @return
	 */
	public List<IDocument> queryDocuments(String businessId, String type) {
		// Each row becomes one FileEntity carrying one BusinessFile, since the row holds both the
		// file and its relation columns.
		List<DynaBean> list = getDocumentManager().queryDocument(null,
				businessId, type);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				fileEntity.addBusinessFiles(renderBusinessFile(bean));
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	/**
	 * 根据业务id和业务类型查询所有文档
	 * 
	 * @return
	 */
	public Map<String, List<IDocument>> queryMapDocuments(String businessId,
			String type) {
		// Keys have the form "code#####title". Each sub-type gets its own entry in sub-type order;
		// otherwise there is one entry for the type. Example: sub-type "A1" titled "Photos" gives
		// the key "A1#####Photos" with queryDocuments(businessId, type, "A1").
		BusinessType businessType = getInstance().getBusinessTypeByType(type);
		List<IDocument> docs = null;
		Map<String, List<IDocument>> map = new LinkedHashMap<String, List<IDocument>>();
		String bh = "";
		String mc = "";
		String key = "";
		if (businessType.containSubTypes()) {
			for (BusinessType subBusinessType : businessType.getSubTypes()) {
				bh = subBusinessType.getType();
				mc = subBusinessType.getTitle();
				key = bh + "#####" + mc;// 编号与名称以#####分隔

				docs = queryDocuments(businessId, type, bh);
				map.put(key, docs);
			}
		} else {
			bh = businessType.getType();
			mc = businessType.getTitle();
			key = bh + "#####" + mc;

			docs = queryDocuments(businessId, type);
			map.put(key, docs);
		}

		return map;
	}

	/**
	 * 根据业务id和业务类型查询所有文档
	 * 
	 * @return
	 */
	public Map<String, List<IDocument>> queryMapDocuments(String businessId,
			String type, String userId) {
		// Same layout as the two-argument version. With no sub-types it passes an empty subtype,
		// so the four-argument query chooses its branch by userId alone.
		BusinessType businessType = getInstance().getBusinessTypeByType(type);
		List<IDocument> docs = null;
		Map<String, List<IDocument>> map = new LinkedHashMap<String, List<IDocument>>();
		String bh = "";
		String mc = "";
		String key = "";
		if (businessType.containSubTypes()) {
			for (BusinessType subBusinessType : businessType.getSubTypes()) {
				bh = subBusinessType.getType();
				mc = subBusinessType.getTitle();
				key = bh + "#####" + mc;// 编号与名称以#####分隔

				docs = queryDocuments(businessId, type, bh, userId);
				map.put(key, docs);
			}
		} else {
			bh = businessType.getType();
			mc = businessType.getTitle();
			key = bh + "#####" + mc;

			docs = queryDocuments(businessId, type, "", userId);
			map.put(key, docs);
		}

		return map;
	}

	/**
	 * 根据业务id和业务类型、子类型查询所有文档
	 * 
	 * @param businessId
	 * @param type
	 * @param subtype
	 * @return
	 */
	public List<IDocument> queryDocuments(String businessId, String type,
			String subtype) {
		// Passes the subtype through to the manager and renders each row as in the two-argument
		// version.
		List<DynaBean> list = getDocumentManager().queryDocument(null,
				businessId, type, subtype);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				fileEntity.addBusinessFiles(renderBusinessFile(bean));
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	/**
	 * 根据业务id和业务类型查询所有文档
	 * 
	 * @return
	 */
	public List<IDocument> queryDocuments(String businessId, String type,
			String subtype, String userId) {
		List<DynaBean> list = null;
		// Chooses one of four manager queries by which of subtype and userId are non-empty. Both
		// present calls the five-argument query, only subtype the four-argument one, only userId
		// queryDocuments, and neither the plain three-argument query.
		if (StringUtils.isNotEmpty(subtype) && StringUtils.isNotEmpty(userId)) {
			list = getDocumentManager().queryDocument(null, businessId, type,
					subtype, userId);
		} else if (StringUtils.isNotEmpty(subtype)
				&& StringUtils.isEmpty(userId)) {
			list = getDocumentManager().queryDocument(null, businessId, type,
					subtype);
		} else if (StringUtils.isEmpty(subtype)
				&& StringUtils.isNotEmpty(userId)) {
			list = getDocumentManager().queryDocuments(null, businessId, type,
					userId);
		} else {
			list = getDocumentManager().queryDocument(null, businessId, type);
		}
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				fileEntity.addBusinessFiles(renderBusinessFile(bean));
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	/**
	 * Fixed page path relative to the web application context.
	 */
	public String getShowImagePath() {
		return "/pages/platform/document/showImage.jsp";
	}

	/**
	 * Reads the storage root from business configuration and turns backslashes into slashes. It
	 * requires the first path segment plus "/" to exist. Example: "D:\docs\store" checks "D:/" and
	 * returns "D:/docs/store". For "/data/docs" the first segment is empty, so it checks "/".
	 */
	public String getDefaultPath() {
		String defaultPath = BusinessConfigurationFactory.getInstance()
				.getConfig("WDZX", "DRP", "Y1");
		if (!StringUtils.isEmpty(defaultPath)) {
			defaultPath = defaultPath.replace("\\", "/");
			File file = new File(defaultPath.split("/")[0]+"/");
			if (file.exists()) {
				file = new File(defaultPath);
				if (!file.exists()) {
					// mkdir creates only the last directory level, and its result is not checked.
					file.mkdir();
				}
				return defaultPath;
			} else {
				throw new PlatformException("指定的磁盘盘符不存在，请到系统初始化配置功能中重新指定文档存放的目录！");
			}
		}
		throw new PlatformException("没有指定文档存放目录，请到系统初始化配置功能中指定文档存放的目录！");
	}

	public String getDefaultDocumentPath() {
		// Each sub-directory getter calls getDefaultPath again, so every call re-reads the
		// configuration and re-checks the drive.
		String returnPath = getDefaultPath() + File.separator + "document";
		File file = new File(returnPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return returnPath;
	}
	/*
	 * 图片默认地址
	 * */
	public String getDefaultPicturePath() {
		// Thumbnails from createThumbnail and createThumbnailByPath are stored in this directory.
		String returnPath = getDefaultPath() + File.separator + "picture";
		File file = new File(returnPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return returnPath;
	}
	
	public String getDefaultZipPath() {
		String returnPath = getDefaultPath() + File.separator + "zip";
		File file = new File(returnPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return returnPath;
	}

	/**
	 * Nested inside the document directory; calling getDefaultDocumentPath first creates the
	 * parent, so the single-level mkdir here can succeed.
	 */
	public String getDefaultTempPath() {
		String returnPath = getDefaultDocumentPath() + File.separator
				+ "temporary";
		File file = new File(returnPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return returnPath;
	}

	public String getRecyclePath() {
		// Returns an empty string when the property is not set.
		return Configuration.getProperty("document.recycle.path", "");
	}

	/**
	 * 获取选择路径
	 * 
	 * @param folderId
	 * @return
	 */
	public String getDisplayPosition(String folderId) {
		// Builds the folder chain upward until it reaches a folder whose parent is "ROOT", then
		// removes the trailing "->". Example: B under A, with A under ROOT, gives "B->", then
		// "A->B->", then "文档中心->A->B->", and finally "文档中心->A->B". An unknown folder gives "文档中心".
		Folder folder = getFolder(folderId);
		String display = "";
		if (folder != null) {
			display = folder.getName() + "->";
			while (folder != null && !"ROOT".equals(folder.getParentId())) {
				folder = getFolder(folder.getParentId());
				display = folder.getName() + "->" + display;
			}
		}
		display = "文档中心->" + display;
		display = display.substring(0, display.lastIndexOf("-"));
		return display;
	}

	/**
	 * 根据恢复ID，还原文件夹、子文件夹以及里面的文件
	 */
	public void recoverFolder(Connection connection, String recoverId) {
		// Turns the stored path into a quoted, comma-separated id list before restoring folders.
		// Example: "a\b/c" becomes "'a','b','c'", which is passed to recoverFolderByPath so the
		// ancestor folders are restored.
		if (StringUtils.isEmpty(recoverId))
			return;
		DynaBean bean = getDocumentManager().queryRecoverDocByRecoverId(
				connection, recoverId);
		if (bean != null) {
			String path = BeanUtils.getString(bean, "LJ");
			if (!StringUtils.isEmpty(path)) {
				// 将路径拆分为带引号的文件夹列表
				path = "'" + path.replace("\\", "','").replace("/", "','")
						+ "'";
				// 根据路径恢复文件夹
				getDocumentManager().recoverFolderByPath(connection, path);
			}
		}
		// 根据恢复ID恢复文件夹
		getDocumentManager().recoverFolderByRecoverId(connection, recoverId);
		// 根据恢复ID恢复文件
		getDocumentManager().recoverFileByRecoverId(connection, recoverId);
		// 根据恢复ID删除恢复文件
		getDocumentManager().deleteRecoverFileByRecoverId(connection, recoverId);
		// 根据恢复ID删除恢复的文件夹
		getDocumentManager().deleteRecoverFolderByRecoverId(connection,
				recoverId);
		// 根据回收ID删除回收文档
		getDocumentManager().deleteRecoverDocByRecoverId(connection, recoverId);
	}

	/**
	 * 根据恢复ID，还原文件
	 */
	public void recoverFile(Connection connection, String recoverId) {
		// Restores the file's folder chain from WJLJ using the same quoting as recoverFolder, then
		// the file, then removes its recovery rows.
		if (StringUtils.isEmpty(recoverId))
			return;
		DynaBean bean = getDocumentManager().queryRecoverFileByRecoverId(
				connection, recoverId);
		if (bean != null) {
			String path = BeanUtils.getString(bean, "WJLJ");
			// 将路径拆分为带引号的文件夹列表
			path = "'" + path.replace("\\", "','").replace("/", "','") + "'";
			// 根据路径恢复文件夹
			getDocumentManager().recoverFolderByPath(connection, path);
		}
		// 根据恢复ID恢复文件
		getDocumentManager().recoverFileByRecoverId(connection, recoverId);
		// 根据恢复ID删除恢复文件
		getDocumentManager().deleteRecoverFileByRecoverId(connection, recoverId);
		// 根据回收ID删除回收文档
		getDocumentManager().deleteRecoverDocByRecoverId(connection, recoverId);
	}

	/**
	 * 更改文档名称
	 * 
	 * @param name
	 * @param xh
	 * @param lx
	 */
	public void updateDocumentName(String name, String xh, String lx) {
		// lx "folder" renames a folder under marker "1"; any other value renames a file under
		// marker "2". The old name is read before the update so history records both the old and
		// the new name.
		IDocumentManager iDocumentManager = getDocumentManager();
		String wdlx = "";
		String wdmc = "";
		if ("folder".equals(lx)) {
			wdlx = "1";
			DynaBean bean = iDocumentManager.loadFolder(null, xh);
			if (bean != null) {
				wdmc = BeanUtils.getProperty(bean, "WJJMC");
			}
			iDocumentManager.updateFolderName(null, name, xh);
			// 重新加载该文件夹的权限关系
			DocumentAuthorityFactory.getInstance().reloadFolder(null, xh);
		} else {
			wdlx = "2";
			DynaBean bean = iDocumentManager.selectFile(null, xh);
			if (bean != null) {
				wdmc = BeanUtils.getProperty(bean, "WJMC");
			}
			iDocumentManager.updateFileName(null, name, xh);
		}
		iDocumentManager.saveHistoryOperation(null, wdlx, xh, wdmc, "重命名",
				wdmc, name);
	}

	/**
	 * 将文档移动到目标文件夹下
	 * 
	 * @param curXh
	 * @param parXh
	 * @param lx
	 */
	public void moveDocument(Connection con, String curXh, String parXh,
			String lx) {
		IDocumentManager iDocumentManager = getDocumentManager();
		String newDir = "";
		String srcPath = "";
		String descPath = "";
		// When the move is done, the history entry holds the relation path before and after the
		// move.
		Folder curFolder = null, parFolder = null;
		String wdlx = "";
		String wdmc = "";
		String czqnr = "";
		String czhnr = "";
		if ("folder".equals(lx)) {
			curFolder = getFolder(curXh);
			// Moving a folder to ROOT makes its relation path just its own id. Otherwise the new
			// path is the parent's relation path, a separator and its own id. Example: parent
			// "p1/p2" and folder f give "p1/p2" + separator + "f".
			if ("ROOT".equals(parXh)) {
				newDir = curXh;
			} else {
				parFolder = getFolder(parXh);
				newDir = parFolder.getRelationPath() + File.separator + curXh;

			}
			wdlx = "1";
			wdmc = curFolder.getName();
			czqnr = curFolder.getRelationPath();
			czhnr = newDir;

			// Folder moves update only database rows: the parent id, then the paths of the folder
			// and of its files, each with the old and the new relation path. No file bytes are
			// moved here.
			iDocumentManager.updateFolderParentId(con, parXh, curXh);

			iDocumentManager.updateFolderPath(con, curFolder.getRelationPath(),
					newDir, curXh);

			iDocumentManager.updateFilePath(con, curFolder.getRelationPath(),
					newDir, curXh);
		}
		if ("file".equals(lx)) {
			FileEntity fileEntity = getFile(curXh);
			parFolder = getFolder(parXh);
			// A file move copies the bytes to <target folder>/<id><suffix> and then deletes the
			// source. The row is updated through updateFilePathById before the copy.
			srcPath = fileEntity.getAbslotePath();
			descPath = parFolder.getAbslotePath() + File.separator + curXh
					+ fileEntity.getSuffix();

			wdlx = "2";
			wdmc = fileEntity.getName();
			czqnr = fileEntity.getRelationPath();
			czhnr = parFolder.getRelationPath();
			iDocumentManager.updateFilePathById(con, parXh, curXh);

			FileUtils.copyFile(srcPath, descPath);
			FileUtils.delete(srcPath);
		}
		iDocumentManager.saveHistoryOperation(con, wdlx, curXh, wdmc, "移动",
				czqnr, czhnr);
	}

	/**
	 * 文件对象查看
	 * 
	 * @param xh
	 */
	public FileEntity getFile(String xh) {
		// Queries with a null connection and returns null for an unknown id, which getFilePath and
		// the thumbnail methods depend on.
		DynaBean bean = getDocumentManager().selectFile(null, xh);
		if (bean == null) {
			return null;
		}
		return renderFile(bean);
	}

	/**
	 * 查看指定文件夹下的文件及文件夹列表
	 * 
	 * @param folderId
	 */
	public List<IDocument> getDocumentByFolder(Connection connection,
			String folderId) {
		List<IDocument> documents = new ArrayList<IDocument>();
		List<DynaBean> beans = getDocumentManager().loadAllByFolder(connection,
				folderId);
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				IDocument f = null;
				// A row whose LX is "folder" becomes a Folder and every other row becomes a
				// FileEntity; both kinds are mixed in the query's order.
				if ("folder".equals(BeanUtils.getProperty(bean, "LX"))) {
					f = renderFolder(bean);
				} else {
					f = renderFile(bean);
				}
				documents.add(f);
			}
		}
		return documents;
	}

	public List<IDocument> getFileByFolder(Connection connection,
			String folderId) {
		// Returns only the files directly in the folder, rendered with their icons.
		List<IDocument> documents = new ArrayList<IDocument>();
		List<DynaBean> beans = getDocumentManager().loadFileByFolder(
				connection, folderId);
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				IDocument f = renderFile(bean);
				documents.add(f);
			}
		}
		return documents;
	}

	public List<IDocument> getFolderByParentFolder(Connection connection,
			String folderId) {
		// Returns only the child folders of the given folder, rendered as Folder objects.
		List<IDocument> documents = new ArrayList<IDocument>();
		List<DynaBean> beans = getDocumentManager().loadFolderByParentFolder(
				connection, folderId);
		if (beans != null && beans.size() > 0) {
			for (DynaBean bean : beans) {
				IDocument f = renderFolder(bean);
				documents.add(f);
			}
		}
		return documents;
	}

	/**
	 * 查看指定文件夹下的文件及文件夹列表
	 * 
	 * @param folderId
	 */
	public List<IDocument> getDocumentByFolder(Connection connection,
			String folderId, DocumentFilter filter) {
		// Loads the folder's full mixed listing first and then applies the filter in memory.
		List<IDocument> documents = getDocumentByFolder(connection, folderId);
		return filter.filter(documents);
	}

	/**
	 * 添加缩略图,返回缩略图的物理路径
	 * 
	 * @param id
	 * @param width
	 * @param height
	 */
	public String createThumbnail(String id, String width, String height) {
		String thumbnailPath = "";
		try {
			FileEntity fileEntity = getFile(id);
			// The thumbnail name depends on id, size and suffix. Example: id "abc" at 200x150 with
			// ".jpg" gives <picture>/abc_200x150.jpg. An existing file is returned without
			// regenerating it.
			thumbnailPath = getDefaultPicturePath() + File.separator + id+"_"+width
					+"x"+height+ fileEntity.getSuffix();
			File file = new File(thumbnailPath);
			if(file.exists()){//如果缩略图存在，直接返回
				return thumbnailPath;
			}
			writeThumbnail(fileEntity.getAbslotePath(), thumbnailPath, width, height);
			return thumbnailPath;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	public void createThumbnail(String srcPath, String descPath, 
			String width, String height) {
		try {
			File srcFile = new File(srcPath);
			// Checks that the source exists and that the target's directory exists before scaling.
			// Any failure, including these checks, is wrapped again in a PlatformException.
			if(!srcFile.exists()){
				throw new PlatformException("待缩放的源图片不存在！");
			}
			descPath = descPath.replace("\\", "/");
			File descFile = new File(descPath.substring(0, descPath.lastIndexOf("/")));
			if(!descFile.exists()){
				throw new PlatformException("目标路径不存在！");
			}
			
			writeThumbnail(srcPath, descPath, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}

	private static void writeThumbnail(String srcPath, String descPath,
			String width, String height) throws IOException {
		// The image reader is chosen from the text after the last dot: "x.jpg" looks up "jpg".
		// readers.next() throws NoSuchElementException when no reader supports that format.
		Iterator<ImageReader> readers = ImageIO
				.getImageReadersByFormatName(srcPath.substring(srcPath
						.lastIndexOf(".") + 1));
		ImageReader reader = readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(new File(srcPath));
		try {
			reader.setInput(iis, true);
			//如果图片本身的高度和宽度小于指定宽度和高度则直接以图片本身的宽度和高度作为缩略图的大小
			if(reader.getWidth(0) <= Integer.valueOf(width) 
					&& reader.getHeight(0) <= Integer.valueOf(height)){
				Thumbnails.of(srcPath).size(reader.getWidth(0), reader.getHeight(0))
				.toFile(descPath);
			}else{
				Thumbnails.of(srcPath).size(Integer.valueOf(width), Integer.valueOf(height))
				.toFile(descPath);
			}
		} finally {
			// The reader and the stream are released even when scaling fails.
			reader.dispose();
			if (iis != null) {
				iis.close();
			}
		}
	}
	/*
	 * 根据图片路径生成缩略图，返回缩略图路径
	 * **/
	public String createThumbnailByPath(String path, String width, 
			String height) {
		String thumbnailPath = "";
		try {
			// Names the thumbnail after the source file's base name and suffix. Example:
			// "/img/cat.png" at 100x100 gives <picture>/cat_100x100.png. Because of this, two
			// sources with the same name share one cached thumbnail.
			String fileName = path.substring(path.replace("\\", "/")
					.lastIndexOf("/") + 1);
			String name = fileName.substring(0, fileName.lastIndexOf("."));
			String suffix = fileName.substring(fileName.lastIndexOf("."));
			thumbnailPath = getDefaultPicturePath() + File.separator 
					+ name + "_" + width
					+"x"+height + suffix;
			File file = new File(thumbnailPath);
			if(file.exists()){//如果缩略图存在，直接返回
				return thumbnailPath;
			}
			file = new File(path);
			// Uses the same size rule as writeThumbnail, but writes to the computed thumbnail
			// path, never to the source.
			Iterator<ImageReader> readers = ImageIO
					.getImageReadersByFormatName(path.substring(path
							.lastIndexOf(".") + 1));
			ImageReader reader = readers.next();
			ImageInputStream iis = ImageIO.createImageInputStream(file);
			reader.setInput(iis, true);
			//如果图片本身的高度和宽度小于指定宽度和高度则直接以图片本身的宽度和高度作为缩略图的大小
			if(reader.getWidth(0) <= Integer.valueOf(width) 
					&& reader.getHeight(0) <= Integer.valueOf(height)){
				Thumbnails.of(path).size(reader.getWidth(0), reader.getHeight(0))
				.toFile(thumbnailPath);
			}else{
				Thumbnails.of(path).size(Integer.valueOf(width), Integer.valueOf(height))
				.toFile(thumbnailPath);
			}
			
			return thumbnailPath;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	/**
	 * 获取缩略图宽度高度
	 * @param id
	 * @param width
	 * @param height
	 * @return
	 */
	public String getThumbnailSize(String id, String width, String height) {
		String thumbnailPath = "";
		String size = "";
		try {
			FileEntity fileEntity = getFile(id);
			// Uses the same naming as createThumbnail(id, ...) and returns "" when that thumbnail
			// has not been generated yet.
			thumbnailPath = getDefaultPicturePath() + File.separator + id
					 +"_"+width+"x"+height + fileEntity.getSuffix();
			File file = new File(thumbnailPath);
			if(!file.exists()){//如果缩略图不存在，返回空
				return "";
			}
			
			Iterator<ImageReader> readers = ImageIO
					.getImageReadersByFormatName(thumbnailPath.substring(thumbnailPath
							.lastIndexOf(".") + 1));
			ImageReader reader = readers.next();
			ImageInputStream iis = ImageIO.createImageInputStream(file);
			try {
				reader.setInput(iis, true);
				// Reads only the header dimensions and formats them as "width###height". Example:
				// "200###150".
				size = reader.getWidth(0)+ "###" +reader.getHeight(0);
			} finally {
				reader.dispose();
				if (iis != null) {
					iis.close();
				}
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
	}
	
	/**
	 * 查询所有关联的文档
	 */
	public List<IDocument> queryReferDocuments(String businessId, String type,
			String url) {
		// Reference rows carry no business relation, so no BusinessFile is attached to these
		// entities.
		List<DynaBean> list = queryReferFiles(businessId, type, url);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	public List<DynaBean> queryReferFiles(String id, String type, String url) {
		List<DynaBean> list = null;
		// A non-empty id takes precedence over url; when both are empty the result is null and
		// queryReferDocuments returns an empty list.
		if (StringUtils.isNotEmpty(id)) {
			list = getDocumentManager().queryReferFiles(null, id, type);
		} else if (StringUtils.isNotEmpty(url)) {
			list = getDocumentManager().queryReferFilesByUrl(null, url, type);
		}
		return list;
	}

	/**
	 * 获取左侧导航栏的全路径名称
	 */
	public String getWholeFolderName(String folderId) {
		// Prepends each parent's name until no folder row is found for the parent id. Unlike
		// getDisplayPosition, it does not stop at "ROOT".
		String name = "";
		if (StringUtils.isNotEmpty(folderId)) {
			Folder folder = getFolder(folderId);
			if (folder != null) {
				name = folder.getName();
				String parFolderId = folder.getParentId();
				Folder parFolder = getFolder(parFolderId);
				while (parFolder != null) {
					name = parFolder.getName() + "->" + name;
					parFolderId = parFolder.getParentId();
					parFolder = getFolder(parFolderId);
				}
			}
		}
		return "文档中心->" + name;
	}

	/**
	 * 上传受控文件
	 * 
	 * @param request
	 * @return
	 */
	public List<FileEntity> uploadControledFile(HttpServletRequest request) {
		// 读取文件项
		Connection connection = null;
		// Stores controlled files in the temp directory with an empty folder, so no folder
		// settings apply. Each file is linked to glxh, gllx and rwbh, and moveControledFiles later
		// places it in its real folder. No authority or history is recorded here.
		IDocumentManager iDocumentManager = getDocumentManager();
		try {
			List<FileEntity> files = new ArrayList<FileEntity>();
			IMultipartFormData partFormadate = new MultipartFormDataImpl(
					request);
			List<FileItem> tempItems = partFormadate.getFileItems(request);
			List<FileItem> items = new ArrayList<FileItem>();
			for (FileItem item : tempItems) {
				if (!item.isFormField()) {
					items.add(item);
				}
			}
			String glxh = partFormadate.getParameter("glxh");
			String gllx = partFormadate.getParameter("gllx");
			String rwbh = partFormadate.getParameter("rwbh");

			connection = new JdbcDAO().getConnection();

			// 保存文件记录
			if (items != null && items.size() > 0) {
				for (FileItem item : items) {
					// 生成文件对象
					FileEntity file = parseFileItem(item, "");
					//保存文件在临时目录
					String path = getDefaultTempPath();
					// The path is set to the temp directory's last segment, matching the source
					// path that moveControledFiles rebuilds.
					file.setPath(path.substring(path.replace("\\", "/").lastIndexOf("/") + 1));
					// 保存文件记录
					iDocumentManager.saveFile(connection, file);

					// 生成文件
					FileUtils.createNoExists(path);// 确保文件夹创建成功
					FileUtils.createFile(item.getInputStream(), path
							+ File.separator + file.getId() + file.getSuffix());
					// 保存关联关系
					iDocumentManager.insertTXtglWdzxSkwdylcgxb(connection,
							glxh, gllx, rwbh, file.getId());
					files.add(file);
				}
			}
			connection.commit();
			return files;
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(connection);
			throw new PlatformException("添加上传文件出错!" + e.getMessage(), e);
		} finally {
			CloseUtils.close(connection);
		}
	}

	/**
	 * 将受控文件从临时目录移动到指定文件夹
	 * 
	 * @param connection
	 * @param folderId
	 * @param fileId
	 */
	public void moveControledFiles(Connection connection, String folderId,
			String fileId) {
		// Moves the bytes from <temp>/<id><suffix> into the folder's directory and then points the
		// row at the folder. Nothing happens when either the folder or the file is unknown.
		Folder folder = getFolder(folderId);
		FileEntity fileEntity = getFile(fileId);
		if (folder != null && fileEntity != null) {
			String srcPath = getDefaultTempPath() + File.separator
					+ fileEntity.getId() + fileEntity.getSuffix();
			String descPath = folder.getAbslotePath() + File.separator
					+ fileEntity.getId() + fileEntity.getSuffix();
			FileUtils.moveFile(srcPath, descPath);
			getDocumentManager().updateFilePathById(connection, folderId,
					fileId);
		}
	}

	/**
	 * 获取受控文档序列号
	 * 
	 * @param connection
	 * @param fileType
	 * @return
	 */
	public String getControledFileSeq(Connection connection, String fileType) {
		// Codes "1" to "15" each select a named sequence, which is generated for the shared
		// organisation id on the caller's connection. Any other code, including null, returns
		// null.
		String orgid = ActionHelper.getShareOrgId();
		if ("1".equals(fileType)) {// 管理手册
			return IDGenerator.getInstance().generate(connection, orgid,
					"管理手册", true);
		}
		if ("2".equals(fileType)) {// 程序文件
			return IDGenerator.getInstance().generate(connection, orgid,
					"程序文件", true);
		}
		if ("3".equals(fileType)) {// 编写导则作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"编写导则作业指导书", true);
		}
		if ("4".equals(fileType)) {// 监测细则作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"监测细则作业指导书", true);
		}
		if ("5".equals(fileType)) {// 不确定度分析作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"不确定度分析作业指导书", true);
		}
		if ("6".equals(fileType)) {// 仪器设备操作规程作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"仪器设备操作规程作业指导书", true);
		}
		if ("7".equals(fileType)) {// 设备自校方法作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"设备自校方法作业指导书", true);
		}
		if ("8".equals(fileType)) {// 相关作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"相关作业指导书", true);
		}
		if ("9".equals(fileType)) {// 期间核查作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"期间核查作业指导书", true);
		}
		if ("10".equals(fileType)) {// 环境监测标准分析方法
			return IDGenerator.getInstance().generate(connection, orgid,
					"环境监测标准分析方法", true);
		}
		if ("11".equals(fileType)) {// 环境质量标准
			return IDGenerator.getInstance().generate(connection, orgid,
					"环境质量标准", true);
		}
		if ("12".equals(fileType)) {// 污染源排放标准
			return IDGenerator.getInstance().generate(connection, orgid,
					"污染源排放标准", true);
		}
		if ("13".equals(fileType)) {// 环境监测技术规范
			return IDGenerator.getInstance().generate(connection, orgid,
					"环境监测技术规范", true);
		}
		if ("14".equals(fileType)) {// 环境保护法律法规
			return IDGenerator.getInstance().generate(connection, orgid,
					"环境保护法律法规", true);
		}
		if ("15".equals(fileType)) {// 非标准检验方法作业指导书
			return IDGenerator.getInstance().generate(connection, orgid,
					"非标准检验方法作业指导书", true);
		}
		return null;
	}

	/**
	 * 查询文档中心中受控文档
	 */
	public List<IDocument> queryControlFiles(String businessId, String type) {
		// Rows are rendered as plain files with no business relation attached.
		List<DynaBean> list = getDocumentManager().queryControledFiles(null,
				businessId, type);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	/**
	 * 根据id和type查询信息，根据查出的详细信息，删除其关联的文档
	 */
	public void deleteDocByIdType(String id, String type) {
		// Runs in one transaction on its own connection. For each document linked to (id, type),
		// its authority rows are removed first and then it is soft-deleted.
		Connection connection = null;

		try {
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);

			List<IDocument> docList = queryDocuments(id, type);
			if (docList != null && docList.size() > 0) {
				for (IDocument iDocument : docList) {
					// 删除文档对应的权限信息
					DocumentAuthorityFactory.getInstance().onDelete(connection,
							"file", iDocument.getId());
					// 删除文档
					deleteFile(connection, iDocument.getId());
				}
			}

			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			e.printStackTrace();
			throw new PlatformException(e);
		} finally {
			CloseUtils.close(connection);
		}
	}
	
	/***
	 * 使用给定的数据库连接，删除业务id和业务类型关联的文档
	 * @param id
	 * @param type
	 */
	public void deleteDocByIdType(Connection connection, String id, String type) {
		// Same steps as the two-argument version, but on the caller's connection, so the caller
		// commits or rolls back.
		List<IDocument> docList = queryDocuments(id, type);
		if (docList != null && docList.size() > 0) {
			for (IDocument iDocument : docList) {
				// 删除文档对应的权限信息
				DocumentAuthorityFactory.getInstance().onDelete(connection,
						"file", iDocument.getId());
				// 删除文档
				deleteFile(connection, iDocument.getId());
			}
		}
	}
	
	/**
	 * 根据业务id和业务类型查询所有历史文档
	 * 
	 * @return
	 */
	public List<IDocument> queryHistoryDocuments(String businessId, String type) {
		// Reads the relations written by saveHistoryDocumentInfo and renders each row with its
		// relation, like queryDocuments.
		List<DynaBean> list = getDocumentManager().queryHistoryDocument(null, businessId, type);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				fileEntity.addBusinessFiles(renderBusinessFile(bean));
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}

	/**
	 * 根据业务id、业务类型和日期范围查询历史文档
	 * 
	 * @return
	 */
	public List<IDocument> queryHistoryDocuments(String businessId, String type, 
			String startDate, String endDate) {
		// Passes the start and end dates to the manager as strings, without parsing or checking
		// them here.
		List<DynaBean> list = getDocumentManager().queryHistoryDocumentByDate(null,
				businessId, type, startDate, endDate);
		List<IDocument> iDocuments = new ArrayList<IDocument>();
		if (list != null && list.size() > 0) {
			for (DynaBean bean : list) {
				FileEntity fileEntity = renderFile(bean);
				fileEntity.addBusinessFiles(renderBusinessFile(bean));
				iDocuments.add(fileEntity);
			}
		}
		return iDocuments;
	}
}
