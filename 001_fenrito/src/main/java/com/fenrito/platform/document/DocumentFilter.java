/*
 * Narrows a list of IDocument entries either by file suffix or by the current user's look or
 * download rights, depending on which fields are set. The static factories each preset one mode.
 * filter takes the first mode that applies: a non-empty suffix set, then canLook, then
 * canDownload. Rights checks ask DocumentAuthorityFactory, using the share id from ActionHelper,
 * about each entry. With no mode set, or with null or empty input, filter returns an empty new
 * list.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.helper.ActionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文档过滤器
 */
public class DocumentFilter {
	
	
	/**
	 * 是否要过滤掉文件夹
	 */
	private boolean onlyFile = false;
	
	/**
	 * 是否要过滤掉文件
	 */
	private boolean onlyFolder = false;
	
	/**
	 * 文件后缀名
	 */
	private Set<String> suffixs = new HashSet<String>();
	
	/**
	 * 是否要过滤授创建权限
	 */
	private boolean canCreate = false;
	
	/**
	 * 是否要过滤授上传权限
	 */
	private boolean canUpload = false;
	
	/**
	 * 是否要过滤授查看权限
	 */
	private boolean canLook = false;
	
	/**
	 * 是否要过滤授下载权限
	 */
	private boolean canDownload = false;
	
	/**
	 * 是否要过滤授编辑权限
	 */
	private boolean canEdit = false;
	
	/**
	 * 是否要过滤授删除权限
	 */
	private boolean canDelete = false;
	
	/**
	 * 是否要过滤授移动权限
	 */
	private boolean canMove = false;
	
	/**
	 * 是否要过滤授重新授权权限
	 */
	private boolean canReAuthorize = false;
	
	
	/**
	 * Suffixes match by exact, case-sensitive string equality against FileEntity.getSuffix. The
	 * factories below add them with a leading dot, so getSuffix must yield the same form to match.
	 * Duplicates collapse in the set.
	 */
	public void addSuffix(String suffix) {
		suffixs.add(suffix);
	}
	
	/**
	 * 过滤文档列表
	 * @param documents 待过滤文档列表
	 * @return 过滤后的文档列表
	 */
	public List<IDocument> filter(List<IDocument> documents) {
		List<IDocument> results = new ArrayList<IDocument>();
		// A non-empty suffix set takes precedence, so the permission flags are then ignored. In
		// this mode folders are always dropped.
		if(this.suffixs.size() > 0) {
			if(documents != null && documents.size() > 0) {
				for(IDocument document :documents) {
					if(!document.isFolder()) {
						// Every non-folder entry is cast to FileEntity, so any other non-folder
						// IDocument type throws ClassCastException here.
						FileEntity f = (FileEntity)document;
						if(suffixs.contains(f.getSuffix())) {
							results.add(f);
						}
					}
				}
			}
		} else if(this.canLook) {
			if(documents != null && documents.size() > 0) {
				boolean flag = false;
				for(IDocument document : documents) {
					if(!document.isFolder()) {
						// The "file" or "folder" string tells the authority check which kind of id
						// it receives. Each entry costs one lookup.
						flag = DocumentAuthorityFactory.getInstance().canLook(ActionHelper.getShareId(), "file", document.getId());
					} else {
						flag = DocumentAuthorityFactory.getInstance().canLook(ActionHelper.getShareId(), "folder", document.getId());
					}
					if(flag) {
						results.add(document);
					}
				}
			}
		} else if(this.canDownload) {
			// Reached only when no suffix is set and canLook is false.
			if(documents != null && documents.size() > 0) {
				boolean flag = false;
				for(IDocument document : documents) {
					if(!document.isFolder()) {
						flag = DocumentAuthorityFactory.getInstance().canDownload(ActionHelper.getShareId(), "file", document.getId());
					} else {
						flag = DocumentAuthorityFactory.getInstance().canDownload(ActionHelper.getShareId(), "folder", document.getId());
					}
					if(flag) {
						results.add(document);
					}
				}
			}
		}
		return results;
	}
	
	public static DocumentFilter getImageFilter() {
		DocumentFilter filter = new DocumentFilter();
		filter.addSuffix(".jpeg");
		filter.addSuffix(".jpg");
		filter.addSuffix(".png");
		filter.addSuffix(".bmp");
		filter.addSuffix(".gif");
		return filter;
	}
	
	public static DocumentFilter getOfficeFilter() {
		DocumentFilter filter = new DocumentFilter();
		filter.addSuffix(".xls");
		filter.addSuffix(".xlsx");
		filter.addSuffix(".ppt");
		filter.addSuffix(".pptx");
		filter.addSuffix(".doc");
		filter.addSuffix(".docx");
		return filter;
	}
	
	/**
	 * Sets all eight flags, but filter reads only canLook and canDownload, and canLook wins when
	 * both are true.
	 */
	public static DocumentFilter getAuthFilter(
			boolean canCreate,
			boolean canUpload,
			boolean canLook,
			boolean canDownload,
			boolean canEdit,
			boolean canDelete,
			boolean canMove,
			boolean canReAuthorize
			) {
		DocumentFilter filter = new DocumentFilter();
		filter.canCreate = canCreate;
		filter.canUpload = canUpload;
		filter.canLook = canLook;
		filter.canDownload = canDownload;
		filter.canEdit = canEdit;
		filter.canDelete = canDelete;
		filter.canMove = canMove;
		filter.canReAuthorize = canReAuthorize;
		return filter;
	}
	
	/**
	 * Shortcut that enables only the look check. getCanDownloadFilter does the same for download.
	 */
	public static DocumentFilter getCanLookFilter() {
		DocumentFilter filter = new DocumentFilter();
		filter.canLook = true;
		return filter;
	}
	
	public static DocumentFilter getCanDownloadFilter() {
		DocumentFilter filter = new DocumentFilter();
		filter.canDownload = true;
		return filter;
	}
}
