/*
 * Holds one system parameter row as a plain serializable bean: a name (csm), its value (csz),
 * extra info (fjxx), a remark (bz) and an organization id (orgid). SystemParametersLoader fills
 * one instance per query row and hands it to the shared parameter cache.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.dao.NonMappingField;

import java.io.Serializable;

/**
  * 系统参数
 * 
 */
public class SystemParameter implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = 4063680588951685835L;

	/** 参数名称 */
	private String csm;
	/** 参数值 */
	private String csz;
	/** 附加信息 */
	private String fjxx;
	/** 备注信息 */
	private String bz;
	/** 机构ID */
	private String orgid;

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getCsm() {
		return csm;
	}

	public void setCsm(String csm) {
		this.csm = csm;
	}

	public String getCsz() {
		return csz;
	}

	public void setCsz(String csz) {
		this.csz = csz;
	}

	public String getFjxx() {
		return fjxx;
	}

	public void setFjxx(String fjxx) {
		this.fjxx = fjxx;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

}
