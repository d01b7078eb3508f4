/*
 * Builds a menu tree from a flat list of PermissionsMenu records linked by menu id and parent id,
 * and flattens a built tree back into a list. buildTree and findChildrenNode find a node's
 * children with findItemsByParentId, which sorts siblings by serial number, and then recurse into
 * each child. As they go, they set each node's parent and child list directly on the list's own
 * objects; buildTree also numbers levels from 1 at the root. buildTreeList walks a built tree
 * depth-first, putting each node after its parent and before its next sibling.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.permissions.PermissionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuildTree {
	
	/**
	 * 根据已经排序了的树结构重新按照树节点的层级顺序重新组织数据
	 * @param root
	 * @return
	 */
	public List<PermissionsMenu> buildTreeList(PermissionsMenu root) {
		List<PermissionsMenu> list = new ArrayList<PermissionsMenu>();
		// The root is added before the null check, so a null root gives a one-element list holding
		// null.
		list.add(root);
		if(root!=null && root.hasChildrens())
		{
			for(PermissionsMenu children : root.getChildrens())
			{
				list.add(children);
				// Example: root R with children A (which has child A1) and B yields [R, A, A1, B].
				appendChildrens(children, list);
			}
		}
		return list;
	}
	
	/**
	 * 遍历树的每个节点，并把树节点按照层级顺序一字排开，存于List列表中
	 * @param node
	 * @param list
	 * @return
	 */
	public List<PermissionsMenu> appendChildrens(PermissionsMenu node, List<PermissionsMenu> list) {
		// Appends to the caller's list in place and returns that same list.
		if(node!=null && node.hasChildrens())
		{
			for(PermissionsMenu children : node.getChildrens())
			{
				list.add(children);
				appendChildrens(children, list);
			}
		}
		return list;
	}
	
	/**
	 * @param list
	 * @param rootFbh
	 * @return
	 * @throws Exception
	 */
	public PermissionsMenu buildTree(List<PermissionsMenu> list, String rootFbh) throws Exception {
		int level = 1;
		PermissionsMenu root=findItemByFbh(list,rootFbh);
		if(root!=null){
			//获取根的子孙子节点
			root.setParent(null);
			// The root is level 1, its children 2, grandchildren 3, and so on.
			root.setLevel(level);
			root.setChildrens(findChildren(list, root, level+1));
		}
		return root;
	}

	/**
	 * @param list
	 * @param parent
	 * @param level
	 * @return
	 */
	private List<PermissionsMenu> findChildren(List<PermissionsMenu> list, PermissionsMenu parent, int level) {
		// Every call scans the whole input list to find the children of one parent.
		List<PermissionsMenu> subList=findItemsByParentId(list, parent.getMenuId());
		//循环递归遍历子节点
		if(subList!=null && subList.size()>0){
			for(PermissionsMenu item : subList){
				// Writes parent, level and children onto the records of the input list itself, so
				// building again from the same list overwrites them.
				item.setParent(parent);
				item.setLevel(level);
				item.setChildrens(findChildren(list, item, level+1));
			}
		}
		return subList;
	}
	
	/**
	 * 根据部号从列表中找到一条记录
	 * @param list
	 * @param fbh
	 * @return
	 */
	public PermissionsMenu findItemByFbh(List<PermissionsMenu> list, String fbh){
		return findItemByMenuId(list, fbh);
	}
	
	/**
	 * 根据部号从列表中找到所有子记录列表
	 * @param list
	 * @param fbh
	 * @return
	 */
	public List<PermissionsMenu> findItemsByFbh(List<PermissionsMenu> list, String fbh){
		return findItemsByParentId(list, fbh);
	}
	
	/**
	 * 根据主键ID，找到一个记录对象
	 * @param list
	 * @param menuId
	 * @return
	 */
	private PermissionsMenu findItemByMenuId(List<PermissionsMenu> list, String menuId){
		if(list!=null && list.size()>0){
			for(PermissionsMenu menu : list){
				// menuId must not be null, since equalsIgnoreCase is called on it; with duplicate
				// ids the first match in list order wins.
				if(menuId.equalsIgnoreCase(menu.getMenuId())){
					return menu;
				}
			}
		}
		return null;
	}
	
	/**
	 * 找到一个父部号的下一级所有的列表
	 * @param list
	 * @param fbh
	 * @return
	 */
	private List<PermissionsMenu> findItemsByParentId(List<PermissionsMenu> list, String fbh){
		List<PermissionsMenu> subList = new ArrayList<PermissionsMenu>();
		if(list!=null && list.size()>0){
			for(PermissionsMenu menu : list){
				// Records whose parent id is null never match; fbh itself must not be null.
				if(fbh.equalsIgnoreCase(menu.getParentId())){
					subList.add(menu);
				}
			}
		}
		// Siblings are ordered by ascending serialno, with null counted as 0; the sort is stable,
		// so equal numbers keep list order. Example: serials 3, null, 1 give the order null, 1, 3.
		Collections.sort(subList, new Comparator<PermissionsMenu>() {
			public int compare(PermissionsMenu o1, PermissionsMenu o2) {
				int pxh1 = o1.getSerialno() == null ? 0 : o1.getSerialno().intValue();
				int pxh2 = o2.getSerialno() == null ? 0 : o2.getSerialno().intValue();
				return pxh1 - pxh2;
			}
		});
		return subList;
	}
	
	/**
	 * 从一个记录列表中找到一个根节点
	 * @param menuList
	 * @return
	 * @throws Exception
	 */
	public PermissionsMenu findParentNode(List<PermissionsMenu> menuList) throws Exception{
		// A null or empty list throws a checked Exception, while a list without a "ROOT" record
		// returns null.
		if(menuList==null || menuList.size()<=0)
			throw new Exception("菜单信息列表为空");
		for(PermissionsMenu menu : menuList){
			
			// Unlike the other lookups, this match is case-sensitive, and each record's menu id
			// must not be null.
			if(menu.getMenuId().equals("ROOT"))
				return menu;
		}
		return null;
	}
	
	/**
	 * 在菜单信息列表中，从定义的根节点开始，找到所有子级记录列表
	 * @param menuList
	 * @param parent
	 * @return
	 */
	public PermissionsMenu findChildrenNode(List<PermissionsMenu> menuList, PermissionsMenu parent){
		if(parent != null){
			parent.setParent(null);
			// Works like buildTree, but levels are left untouched.
			parent.setChildrens(findChildren(menuList, parent));
		}
		return parent;
	}
	
	private List<PermissionsMenu> findChildren(List<PermissionsMenu> list, PermissionsMenu parent){
		List<PermissionsMenu> subList = findItemsByParentId(list, parent.getMenuId());
		if(subList!=null && subList.size() > 0){
			for(PermissionsMenu item : subList){
				item.setParent(parent);
				item.setChildrens(findChildren(list, item));
			}
		}
		return subList;
	}
}
