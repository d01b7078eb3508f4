package com.fenrito.platform.v3.util.log;

import java.util.Date;

/**
 * 公用日志
 *
 */
public class LogInfo { 
	/** 序号 */
	private String xh;
	/** 日志级别 */
	private int jkjb;
	/** 日志信息 */
	private String rzxx;
	/** 日志内容 */
	private String rznr;
	/** 操作人 */
	private String czr;
	/** 操作时间 */
	private Date czsj;
	/** 机器IP */
	private String jqip;
	/** 组织代码 */
	private String orgId;
	/** 创建人 */
	private String cjr;
	/** 创建时间 */
	private Date cjsj;
	/** 日志对象地址*/
	private String rzdz;
	
	/**
	 * Module name, printed as the module line in toString.
	 */
	private String mk; 

	/**
	 * Builds a multi-line dump framed by dash lines. Unset object fields print as the text null
	 * and an unset jkjb prints as 0. rzdz is never included.
	 */
	@Override
	public String toString(){
		StringBuffer logInfo = new StringBuffer();
		logInfo.append("-----------------------\n");
		// xh is printed exactly as given; this class never assigns it.
		logInfo.append("日志编号:"+this.xh+"\n");
		logInfo.append("日志级别:"+this.jkjb+"\n");
		logInfo.append("日志消息:"+this.rzxx+"\n");
		logInfo.append("模块:"+this.mk+"\n");
		logInfo.append("错误内容:"+this.rznr+"\n");
		logInfo.append("操作人:"+this.czr+"\n");
		logInfo.append("操作时间:"+this.czsj+"\n");
		logInfo.append("机器IP:"+this.jqip+"\n");
		logInfo.append("组织代码:"+this.orgId+"\n");
		logInfo.append("创建人:"+this.cjr+"\n");
		logInfo.append("创建时间:"+this.cjsj+"\n");
		logInfo.append("-----------------------\n");
		return logInfo.toString();
	}
	
	/**
	 * @return the cjr
	 */
	public String getCjr() {
		return cjr;
	}
	/**
	 * @param cjr the cjr to set
	 */
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	/**
	 * @return the cjsj
	 */
	public Date getCjsj() {
		return cjsj;
	}
	/**
	 * @param cjsj the cjsj to set
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	/**
	 * @return the czr
	 */
	public String getCzr() {
		return czr;
	}
	/**
	 * @param czr the czr to set
	 */
	public void setCzr(String czr) {
		this.czr = czr;
	}
	/**
	 * @return the czsj
	 */
	public Date getCzsj() {
		return czsj;
	}
	/**
	 * @param czsj the czsj to set
	 */
	public void setCzsj(Date czsj) {
		this.czsj = czsj;
	}
	/**
	 * @return the jkjb
	 */
	public int getJkjb() {
		return jkjb;
	}
	/**
	 * @param jkjb the jkjb to set
	 */
	public void setJkjb(int jkjb) {
		this.jkjb = jkjb;
	}
	/**
	 * @return the jqip
	 */
	public String getJqip() {
		return jqip;
	}
	/**
	 * @param jqip the jqip to set
	 */
	public void setJqip(String jqip) {
		this.jqip = jqip;
	}
	/**
	 * @return the orgId
	 */
	public String getOrgId() {
		return orgId;
	}
	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	/**
	 * @return the rzdz
	 */
	public String getRzdz() {
		return rzdz;
	}
	/**
	 * @param rzdz the rzdz to set
	 */
	public void setRzdz(String rzdz) {
		this.rzdz = rzdz;
	}
	/**
	 * @return the rznr
	 */
	public String getRznr() {
		return rznr;
	}
	/**
	 * @param rznr the rznr to set
	 */
	public void setRznr(String rznr) {
		this.rznr = rznr;
	}
	/**
	 * @return the rzxx
	 */
	public String getRzxx() {
		return rzxx;
	}
	/**
	 * @param rzxx the rzxx to set
	 */
	public void setRzxx(String rzxx) {
		this.rzxx = rzxx;
	}
	/**
	 * @return the xh
	 */
	public String getXh() {
		return xh;
	}
	/**
	 * @param xh the xh to set
	 */
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getMk() {
		return mk;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}
}
