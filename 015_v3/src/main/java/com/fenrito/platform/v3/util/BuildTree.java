/*
 * Turns a flat list of PermissionsMenu rows into a parent/child tree, and flattens such a tree
 * back into a list. buildTree and findChildrenNode start from a root menu, then recursively
 * collect every row whose parentId matches the current menuId and attach them with setParent and
 * setChildrens. Only buildTree also sets levels, from 1 at the root upward. Children at each level
 * are found by scanning the whole input list and are ordered by serialno. The menu objects passed
 * in are modified in place, so the input list and the returned tree share the same instances.
 */
package com.fenrito.platform.v3.util;

import com.fenrito.platform.v3.util.permissions.PermissionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuildTree {

	/**
	 * 由树结构构建树的扁平线性表
	 * @param cdxx
	 * @return
	 */
	public List<PermissionsMenu> buildTreeList(PermissionsMenu cdxx) {
		List<PermissionsMenu> list = new ArrayList<PermissionsMenu>();
		// The root is added before the null check, so a null cdxx still yields a one-element list
		// holding null.
		list.add(cdxx);
		if (cdxx != null && cdxx.hasChildrens()) {
			for (PermissionsMenu ccdxx : cdxx.getChildrens()) {
				list.add(ccdxx);
				// This gives pre-order: each child comes right before its own whole subtree. For
				// root A with children B (child C) and D, the result is A, B, C, D.
				appendChildrens(ccdxx, list);
			}
		}
		return list;
	}
	
	/**
	 * Appends to the caller's list rather than a copy and returns that same list, so the recursion
	 * fills one shared list.
	 */
	public List<PermissionsMenu> appendChildrens(PermissionsMenu cdxx, List<PermissionsMenu> list) {
		if (cdxx != null && cdxx.hasChildrens()) {
			for (PermissionsMenu ccdxx : cdxx.getChildrens()) {
				list.add(ccdxx);
				appendChildrens(ccdxx, list);
			}
		}
		return list;
	}
	
	/**
	 * 由数据库中得到的一个平级信息表，依据其父子关系，构建树结构。
	 *
	 * @param cdxxs 平级信息表数据
	 * @param rootCdbh 根菜单ID, 如果无特别需要则用 "ROOT" ；
	 * @return
	 * @throws Exception
	 */
	public PermissionsMenu buildTree(List<PermissionsMenu> cdxxs, String rootCdbh) throws Exception {
		// Level numbering starts at 1 for the root, and each recursion depth adds one. Direct
		// children get 2 and grandchildren get 3.
		int cdjb = 1;
		// Returns null and leaves the list untouched when no menuId matches. rootCdbh must be
		// non-null whenever the list has entries, because equalsIgnoreCase is called on it.
		PermissionsMenu root = findItemByCdbh(cdxxs, rootCdbh);
		if (root != null) {
			root.setParent(null);
			root.setLevel(cdjb);
			root.setChildrens(findChildren(cdxxs, root, (cdjb + 1)));
		}
		return root;
	}

	/**
	 * 递归查找
	 * @param cdxxs 平级信息表
	 * @param cdxx 需要查找其子菜单的菜单项
	 * @param cdjb 当前递归的需要设置的层级
	 * @return
	 */
	private List<PermissionsMenu> findChildren(List<PermissionsMenu> cdxxs, PermissionsMenu cdxx, int cdjb) {
		// Recursion stops at a menu that no row names as its parent. That menu then gets an empty,
		// non-null children list.
		List<PermissionsMenu> childrens = findItemsByFcdbh(cdxxs, cdxx.getMenuId());
		if (childrens != null && childrens.size() > 0) {
			for (PermissionsMenu ccdxx : childrens) {
				ccdxx.setParent(cdxx);
				ccdxx.setLevel(cdjb);
				List<PermissionsMenu> ccildrens = findChildren(cdxxs, ccdxx, cdjb + 1);
				ccdxx.setChildrens(ccildrens);
			}
		}
		return childrens;
	}

	/**
	 * 找出所有其父菜单ID为 cdbh 的菜单并将之按菜单顺序号排序
	 * @param cdxxs 平级菜单表
	 * @param cdbh 父菜单ID
	 * @return
	 */
	private List<PermissionsMenu> findItemsByFcdbh(List<PermissionsMenu> cdxxs, String cdbh) {
		List<PermissionsMenu> childrens = new ArrayList<PermissionsMenu>();
		if (cdxxs != null && cdxxs.size() > 0) {
			for (PermissionsMenu cdxx : cdxxs) {
				// The parent match ignores case. A row with a null parentId never matches, because
				// equalsIgnoreCase returns false for null.
				if (cdbh.equalsIgnoreCase(cdxx.getParentId())) {
					childrens.add(cdxx);
				}
			}
		}
		// The sort is stable and treats a null serialno as 0. Rows with serialno 3, null and 1
		// come out in the order null, 1, 3.
		Collections.sort(childrens, new Comparator<PermissionsMenu>() {
			/*
			 * 按顺序号排序
			 */
			@Override
			public int compare(PermissionsMenu o1, PermissionsMenu o2) {
				int pxh1 = (o1.getSerialno() == null ? 0 : o1.getSerialno().intValue());
				int pxh2 = (o2.getSerialno() == null ? 0 : o2.getSerialno().intValue());
				return pxh1 - pxh2;
			}
		});
		return childrens;
	}

	/**
	 * Public entry to the private menuId lookup, with the same case-insensitive match.
	 */
	public PermissionsMenu findItemByFbh(List<PermissionsMenu> cdxxs, String cdbh) {
		return findItemByCdbh(cdxxs, cdbh);
	}

	/**
	 * Public entry to the private parentId lookup, which returns the sorted children of cdbh.
	 */
	public List<PermissionsMenu> findItemsByFbh(List<PermissionsMenu> cdxxs, String cdbh) {
		return findItemsByFcdbh(cdxxs, cdbh);
	}
	/**
	 * 在指定的列表中匹配给定的菜单编号对应的菜单。
	 * @param cdxxs
	 * @param cdbh
	 * @return
	 */
	private PermissionsMenu findItemByCdbh(List<PermissionsMenu> cdxxs, String cdbh) {
		if (cdxxs != null && cdxxs.size() > 0) {
			for (PermissionsMenu cdxx : cdxxs) {
				if (cdbh.equalsIgnoreCase(cdxx.getMenuId())) {
					return cdxx;
				}
			}
		}
		return null;
	}

	/**
	 * 由平级表中查找"根"节点
	 * @param cdxxList
	 * @return
	 * @throws Exception
	 */
	public PermissionsMenu findParentNode(List<PermissionsMenu> cdxxList) throws Exception {
		// A null or empty list throws instead of returning null, unlike the other lookups here.
		if (cdxxList == null || cdxxList.size() <= 0) {
			throw new Exception("菜单信息列表为空");
		}
		for (PermissionsMenu cdxx : cdxxList) {
			// This compares case-sensitively against the literal "ROOT" and returns the first hit.
			// buildTree's lookup ignores case instead. A row with a null menuId here throws
			// NullPointerException.
			if (cdxx.getMenuId().equals("ROOT")) {
				return cdxx;
			}
		}
		return null;
	}

	/**
	 * 由平级表查找子节点
	 * @param cdxxList
	 * @param rootNode
	 * @return
	 */
	public PermissionsMenu findChildrenNode(List<PermissionsMenu> cdxxList, PermissionsMenu rootNode) {
		// It links parents and children like buildTree but never calls setLevel, so levels keep
		// whatever values the objects already had.
		if (rootNode != null) {
			rootNode.setParent(null);
			rootNode.setChildrens(findChildren(cdxxList, rootNode));
		}
		return rootNode;
	}

	/**
	 * 查找子节点
	 * @param cdxxs
	 * @param cdxx
	 * @return
	 */
	private List<PermissionsMenu> findChildren(List<PermissionsMenu> cdxxs, PermissionsMenu cdxx) {
		List<PermissionsMenu> childrens = findItemsByFcdbh(cdxxs, cdxx.getMenuId());
		if (childrens != null && childrens.size() > 0) {
			for (PermissionsMenu ccdxx : childrens) {
				ccdxx.setParent(cdxx);
				ccdxx.setChildrens(findChildren(cdxxs, ccdxx));
			}
		}
		return childrens;
	}
}
