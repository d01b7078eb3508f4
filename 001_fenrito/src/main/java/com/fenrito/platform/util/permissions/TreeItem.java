/*
 * Serializable node of the permission directory tree holding an item's attributes, its parent id
 * and parent reference, and a mutable child list; RightManager walks parentId upward when
 * resolving inherited permissions.
 */
package com.fenrito.platform.util.permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeItem implements Serializable{

	/**
	 * Fixed so serialized nodes stay readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 8118434564939636008L;
	private String id;					// 节点编号
	private String name;				// 节点名称
	private Integer pxh;				// 排序号
	private String zylx;				// 专业类型
	private String sjjzcx; 				// 涉及加载程序
	private String sjlburl; 			// 涉及类别URL
	private String sjnrurl; 			// 涉及内容URL
	private String fjghsjurl; 			// 附加关联事件URL
	private String sjwhgnsxcx; 			// 涉及维护功能属性程序
	private String sfyx;				// 是否有效
	private String fjghsjxh;			// 附加关联事件序号
	private String sjwhgnxh;			// 涉及维护功能序号
	private String tzfs;				// 跳转方式
	private String orgid;				// 机构编号
	/**
	 * Empty or null marks a root, where RightManager's upward walk stops.
	 */
	private String parentId;			// 父结点编号	
	/**
	 * Set separately from the child list; addChildren does not set the child's parent.
	 */
	private TreeItem parent;			// 父结点
    /**
     * Initialized so addChildren works without setChildrens being called first.
     */
    private List<TreeItem> childrens = new ArrayList<TreeItem>();
	
	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getParentId() {
		return parentId;
	}

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public final TreeItem getParent() {
		return parent;
	}

	public final void setParent(TreeItem parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this node.
	 */
	public final List<TreeItem> getChildrens() {
		return childrens;
	}

	public final void addChildren(TreeItem children) {
		this.childrens.add( children );
	}
	
	/**
	 * Clears in place, so a list obtained earlier from getChildrens empties too.
	 */
	public void clearChildrens(){
		this.childrens.clear();		// 清除子目录
	}

	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	/**
	 * Replaces the list outright; hasChildrens tolerates a null list.
	 */
	public void setChildrens(List<TreeItem> childrens) {
		this.childrens = childrens;
	}

	public String getZylx() {
		return zylx;
	}

	public void setZylx(String zylx) {
		this.zylx = zylx;
	}

	public String getSjjzcx() {
		return sjjzcx;
	}

	public void setSjjzcx(String sjjzcx) {
		this.sjjzcx = sjjzcx;
	}

	public String getSjlburl() {
		return sjlburl;
	}

	public void setSjlburl(String sjlburl) {
		this.sjlburl = sjlburl;
	}

	public String getSjnrurl() {
		return sjnrurl;
	}

	public void setSjnrurl(String sjnrurl) {
		this.sjnrurl = sjnrurl;
	}

	public String getFjghsjurl() {
		return fjghsjurl;
	}

	public void setFjghsjurl(String fjghsjurl) {
		this.fjghsjurl = fjghsjurl;
	}

	public String getSjwhgnsxcx() {
		return sjwhgnsxcx;
	}

	public void setSjwhgnsxcx(String sjwhgnsxcx) {
		this.sjwhgnsxcx = sjwhgnsxcx;
	}

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getFjghsjxh() {
		return fjghsjxh;
	}

	public void setFjghsjxh(String fjghsjxh) {
		this.fjghsjxh = fjghsjxh;
	}

	public String getSjwhgnxh() {
		return sjwhgnxh;
	}

	public void setSjwhgnxh(String sjwhgnxh) {
		this.sjwhgnxh = sjwhgnxh;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getTzfs() {
		return tzfs;
	}

	public void setTzfs(String tzfs) {
		this.tzfs = tzfs;
	}

	/**
	 * <p>Description: 判断是否有下级的目录 </p>
	 */
	public boolean hasChildrens(){
		// False for both a null and an empty child list.
		return childrens != null && childrens.size()>0;
	}

}
