/*
 * Holds one recorded upgrade entry for a system type: version number, name, script result, upgrade
 * time and system type.
 */
package com.fenrito.platform.common.component.dbmanage.model;

import com.fenrito.platform.common.base.BaseVO;

import java.util.Date;

/**
 * 功能定义：表示app版本信息的数据对象
 */
public class VersionInfoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	/** 版本号 */
	private int bbh;

	/** 名称 */
	private String mc;

	/** 脚本执行结果 */
	private int jbzxjg;

	/** 升级时间 */
	private Date sjsj;

	/** 系统类型 */
	private String xtlx;
	
	public int getBbh() {
		return bbh;
	}

	public void setBbh(int bbh) {
		this.bbh = bbh;
	}

	/**
	 * The service sets this to "V" followed by the version, so version 3 is named V3.
	 */
	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	/**
	 * The service stores 1 when the script ran without error and 2 when it failed.
	 */
	public int getJbzxjg() {
		return jbzxjg;
	}

	public void setJbzxjg(int jbzxjg) {
		this.jbzxjg = jbzxjg;
	}

	public Date getSjsj() {
		return sjsj;
	}

	public void setSjsj(Date sjsj) {
		this.sjsj = sjsj;
	}

	public String getXtlx() {
		return xtlx;
	}

	public void setXtlx(String xtlx) {
		this.xtlx = xtlx;
	}

}
