/*
 * Serializable bean for one administrative region. It carries two parallel sets of fields: the
 * data columns (code, name, parent code, level, abbreviation, postal code, order, validity,
 * organisation) and tree-node fields (id, pId, name, open) for a tree widget. Filling one set does
 * not fill the other. children holds the codes of direct subordinate regions.
 */
package com.fenrito.platform.system.administrativeregion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行政区划VO（数据行及树组件节点）
 */
public class AdministrativeRegionVO implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 行政区划代码
	 */
	private String xzqhdm;

	/**
	 * 行政区划名称
	 */
	private String xzqh;

	/**
	 * 父代码
	 */
	private String fdm;

	/**
	 * 行政级别
	 */
	private String xzjb;

	/**
	 * 简称
	 */
	private String jc;

	/**
	 * 邮政编码
	 */
	private String yzbm;

	/**
	 * 序号
	 */
	private int xzh;

	/**
	 * 是否有效
	 */
	private String sfyx;

	/**
	 * 组织机构ID
	 */
	private String orgid;

	/**
	 * 用于树状结构展示的属性：节点ID
	 */
	private String id;

	/**
	 * 父节点ID
	 */
	private String pId;

	/**
	 * 节点名称
	 */
	private String name;

	/**
	 * 节点是否展开
	 */
	private boolean open;

	/**
	 * 直接下级行政区划代码
	 */
	private List<String> children = new ArrayList<String>();

	public String getXzqhdm() {
		return xzqhdm;
	}

	public void setXzqhdm(String xzqhdm) {
		this.xzqhdm = xzqhdm;
	}

	public String getXzqh() {
		return xzqh;
	}

	public void setXzqh(String xzqh) {
		this.xzqh = xzqh;
	}

	public String getFdm() {
		return fdm;
	}

	public void setFdm(String fdm) {
		this.fdm = fdm;
	}

	public String getXzjb() {
		return xzjb;
	}

	public void setXzjb(String xzjb) {
		this.xzjb = xzjb;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public String getYzbm() {
		return yzbm;
	}

	public void setYzbm(String yzbm) {
		this.yzbm = yzbm;
	}

	/**
	 * Primitive int, so an unset order number reads as 0.
	 */
	public int getXzh() {
		return xzh;
	}

	public void setXzh(int xzh) {
		this.xzh = xzh;
	}

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	/**
	 * Tree-node ID, independent of xzqhdm; setting the region code does not set it.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Uses the is-prefix getter, so the bean property is open; it is false until set.
	 */
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * Starts as an empty list, and the getter returns the live list, so adding to the result
	 * changes this object.
	 */
	public List<String> getChildren() {
		return children;
	}

	/**
	 * Stores the given reference without copying; passing null makes getChildren return null.
	 */
	public void setChildren(List<String> children) {
		this.children = children;
	}

}
