/*
 * Serializable bean for one menu access: menu number, menu name, relative path and access time.
 * ActionLog.accessMenu passes it to LogRecordWriter.
 */
package com.fenrito.component.log.actionlog.model;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 类说明：菜单访问日志记录
 * </p>
 */
public class AccessMenuLogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 菜单序号 */
	private String cdxh;
	/** 菜单名称 */
	private String cdmc;
	/** 相对路径 */
	private String xdlj;
	/** 访问时间，由 ActionLog 写入 */
	private Date fwsj;

	public String getCdxh() {
		return cdxh;
	}

	public void setCdxh(String cdxh) {
		this.cdxh = cdxh;
	}

	public String getCdmc() {
		return cdmc;
	}

	public void setCdmc(String cdmc) {
		this.cdmc = cdmc;
	}

	public String getXdlj() {
		return xdlj;
	}

	public void setXdlj(String xdlj) {
		this.xdlj = xdlj;
	}

	/**
	 * Null until set; ActionLog.accessMenu fills it with the current time only when it is still
	 * null.
	 */
	public Date getFwsj() {
		return fwsj;
	}

	public void setFwsj(Date fwsj) {
		this.fwsj = fwsj;
	}
}
