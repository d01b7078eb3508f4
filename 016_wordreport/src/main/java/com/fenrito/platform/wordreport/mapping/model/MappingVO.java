/*
 * Mutable value object for one template's mapping record: its id, template number, the list of
 * dataset numbers it uses, and audit fields. The list starts empty, and addMapping keeps it free
 * of duplicates.
 */
package com.fenrito.platform.wordreport.mapping.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 模板与数据集的映射关系VO（T_PLATFORM_BGDC_MBYSJJGX）：一个模板编号及其使用的数据集序号列表
 */
public class MappingVO extends WordReportBaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 映射关系ID主键
	 */
	private String id;
	/**
	 * 模板编号
	 */
	private String mbbh;
	/**
	 * 数据集序号列表
	 */
	private List<String> sjjxhList = new ArrayList<String>();
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	private String orgid;

	/**
	 * 添加一个数据集序号，已存在的不重复添加
	 */
	public void addMapping(String sjjxh) {
		// setSjjxhList can store null, so the list is recreated before adding.
		if (null == sjjxhList) {
			sjjxhList = new ArrayList<String>();
		}
		// contains uses equals, so a number passed twice is stored once, and the order of first
		// addition is kept.
		if (!sjjxhList.contains(sjjxh)) {
			sjjxhList.add(sjjxh);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMbbh() {
		return mbbh;
	}

	public void setMbbh(String mbbh) {
		this.mbbh = mbbh;
	}

	/**
	 * Returns the field itself, so a caller's changes to the list change this object.
	 */
	public List<String> getSjjxhList() {
		return sjjxhList;
	}

	public void setSjjxhList(List<String> sjjxhList) {
		this.sjjxhList = sjjxhList;
	}

	public String getCjr() {
		return cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public String getOrgid() {
		return orgid;
	}
}
