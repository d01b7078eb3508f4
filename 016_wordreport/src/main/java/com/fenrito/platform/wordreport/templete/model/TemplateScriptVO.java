/*
 * Mutable value object for one template script record: its key, the number of the template it
 * belongs to, the script text and audit fields. Its getters and setters do no checking, and
 * nothing in this class runs the script.
 */
package com.fenrito.platform.wordreport.templete.model;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.io.Serializable;
import java.util.Date;

/**
 * 模板脚本VO（T_PLATFORM_BGDC_MBSCRIPT），报表填充后执行的JavaScript
 */
public class TemplateScriptVO extends WordReportBaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 序号主键
	 */
	private String xh;
	/**
	 * 模板序号
	 */
	private String mbxh;
	/**
	 * 脚本内容
	 */
	private String jbnr;
	/**
	 * 创建人
	 */
	private String cjr;
	/**
	 * 创建时间
	 */
	private Date cjsj;
	/**
	 * 修改人
	 */
	private String xgr;
	/**
	 * 修改时间
	 */
	private Date xgsj;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	/**
	 * Links the script to a template only by number; nothing here checks that the template exists.
	 */
	public String getMbxh() {
		return mbxh;
	}

	public void setMbxh(String mbxh) {
		this.mbxh = mbxh;
	}

	/**
	 * The script text is returned as stored, without parsing.
	 */
	public String getJbnr() {
		return jbnr;
	}

	public void setJbnr(String jbnr) {
		this.jbnr = jbnr;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
}
