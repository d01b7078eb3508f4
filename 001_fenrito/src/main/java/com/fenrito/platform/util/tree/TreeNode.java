/*
 * Bean for one client-side tree node holding the ten values of the add(...) call in the class
 * comment, all as strings. A node points to its parent only through pid matching another node's
 * id; nothing here checks that the parent exists or that ids are unique.
 */
package com.fenrito.platform.util.tree;

/**
 * dTree树节点：add(id, pid, name, url, title, target, icon, iconOpen, open, hc)
 */
public class TreeNode {

	/** 节点编号 */
	private String id;

	/** 上级节点编号 */
	private String pid;

	/** 显示名称 */
	private String name;

	/** 链接地址 */
	private String url;

	/** 提示文字 */
	private String title;

	/** 链接目标 */
	private String target;

	/** 图标 */
	private String icon;

	/** 展开时的图标 */
	private String iconOpen;

	/** 是否展开 */
	private String open;

	/** 附加信息 */
	private String hc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconOpen() {
		return iconOpen;
	}

	public void setIconOpen(String iconOpen) {
		this.iconOpen = iconOpen;
	}

	public String getOpen() {
		return open;
	}

	/**
	 * open is held as a string rather than a boolean, and its value is not checked here.
	 */
	public void setOpen(String open) {
		this.open = open;
	}

	public String getHc() {
		return hc;
	}

	public void setHc(String hc) {
		this.hc = hc;
	}

}
