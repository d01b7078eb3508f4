/*
 * Holds a logged-in user's profile as filled from the user query's columns, plus a system id and a
 * system account number. Only id, name, skin, orgid, systemId and xtzh have setters here. The
 * other fields are read-only in this class, so they must be filled by means other than these
 * accessors.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
 * 权限用户：登录用户的基本信息（由用户查询SQL的列 ID、NAME、DEPARTMENT、TELEPHONE、MOBILE、JOB、SKIN、YHJB、YHCW、ORGID、SJQX 填充）
 */
public class PermissionsUser implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = -6312548208760431552L;

	/** 用户编号 */
	private String id;

	/** 用户名称 */
	private String name;

	/** 所在部门 */
	private String department;

	/** 办公电话 */
	private String telephone;

	/** 手机 */
	private String mobile;

	/** 职务 */
	private String job;

	/** 皮肤 */
	private String skin;

	/** 用户级别 */
	private String yhjb;

	/** 用户层级 */
	private String yhcw;

	/** 组织机构编号 */
	private String orgid;

	/** 数据权限 */
	private String sjqx;

	/** 所属系统 */
	private String systemId;

	/** 系统账号 */
	private String xtzh;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getJob() {
		return job;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getYhjb() {
		return yhjb;
	}

	public String getYhcw() {
		return yhcw;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getSjqx() {
		return sjqx;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getXtzh() {
		return xtzh;
	}

	/**
	 * xtzh is not among the query columns the class comment lists, so it stays null unless it is
	 * set here.
	 */
	public void setXtzh(String xtzh) {
		this.xtzh = xtzh;
	}
}
