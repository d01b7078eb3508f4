package com.fenrito.platform.v3.system.bean;

import com.fenrito.platform.v3.util.dao.NonMappingField;

import java.io.Serializable;
import java.util.Date;

/**
 * 类名： UserSystemConfig
 * 描述: 用户系统配置属性
 */
public class UserSystemConfig implements Serializable {
	/**
	 * Kept out of field mapping by NonMappingField; changing the number stops older serialized
	 * instances from deserializing.
	 */
	@NonMappingField
	private static final long serialVersionUID = 307322728358905107L;
	//主键ID
	private String bh;
	//用户表编号
	private String yhbh;
	//查询备用参数  (类似可存储该用户的各种信息) 
	private String yhcw;
	//用户选择的系统皮肤  
	private String xtpf = "default";
	//用户主题样式
	private String yhzt;
	//其他配置信息
	private String qtxx;
	//用户桌面头像 
	private String yhtx; 
	//用户登陆编辑状态
	private String yhbj; 
	//用户当前主题样式
	private String yhdqzt;
	/**
	 * All fields are String or Date, so the whole object can be serialized.
	 */
	private Date cjsj; 
	private String cjr; 
	private Date xgsj;
	private String xgr; 
	private String orgid; 
	//系统名称
	private String xtmc;
	//用户字样查询
	private String yhzy;
	//系统字样
	private String xtzy;
	//是否应用户颜色
	private String sfyyhyym;
	//字体样式
	private String fontstyle;
	/**
	 * 获取字段值:主键ID
	 * @return 主键ID
	 */
	public String getBh() {
		return bh;
	}
	/**
	 * 设置[主键ID]字段值:主键ID。
	 * @param bh 主键ID。
	 */
	public void setBh(String bh) {
		this.bh = bh;
	}
	/**
	 * 获取字段值:用户表编号
	 * @return 用户表编号
	 */
	public String getYhbh() {
		return yhbh;
	}
	/**
	 * 设置[用户表编号]字段值:用户表编号。
	 * @param yhbh 用户表编号。
	 */
	public void setYhbh(String yhbh) {
		this.yhbh = yhbh;
	}
	/**
	 * 获取字段值:用户选择的系统皮肤  
	 * @return 用户选择的系统皮肤  
	 */
	public String getXtpf() {
		return xtpf;
	}
	/**
	 * 设置[用户选择的系统皮肤  ]字段值:用户选择的系统皮肤  。
	 * @param xtpf 用户选择的系统皮肤  。
	 */
	public void setXtpf(String xtpf) {
		// Accepts any value, including null, which replaces the "default" start value.
		this.xtpf = xtpf;
	}
	/**
	 * 获取字段值:用户主题样式
	 * @return 用户主题样式
	 */
	public String getYhzt() {
		return yhzt;
	}
	/**
	 * 设置[用户主题样式]字段值:用户主题样式。
	 * @param yhzt 用户主题样式。
	 */
	public void setYhzt(String yhzt) {
		this.yhzt = yhzt;
	}
	/**
	 * 获取字段值:其他配置信息
	 * @return 其他配置信息
	 */
	public String getQtxx() {
		return qtxx;
	}
	/**
	 * 设置[其他配置信息]字段值:其他配置信息。
	 * @param qtxx 其他配置信息。
	 */
	public void setQtxx(String qtxx) {
		this.qtxx = qtxx;
	}
	/**
	 * 获取字段值:用户桌面头像 
	 * @return 用户桌面头像 
	 */
	public String getYhtx() {
		return yhtx;
	}
	/**
	 * 设置[用户桌面头像 ]字段值:用户桌面头像 。
	 * @param yhtx 用户桌面头像 。
	 */
	public void setYhtx(String yhtx) {
		this.yhtx = yhtx;
	}
	/**
	 * 获取字段值:用户登陆编辑状态
	 * @return 用户登陆编辑状态
	 */
	public String getYhbj() {
		return yhbj;
	}
	/**
	 * 设置[用户登陆编辑状态]字段值:用户登陆编辑状态。
	 * @param yhbj 用户登陆编辑状态。
	 */
	public void setYhbj(String yhbj) {
		this.yhbj = yhbj;
	}
	/**
	 * 获取字段值:用户当前主题样式
	 * @return 用户当前主题样式
	 */
	public String getYhdqzt() {
		return yhdqzt;
	}
	/**
	 * 设置[用户当前主题样式]字段值:用户当前主题样式。
	 * @param yhdqzt 用户当前主题样式。
	 */
	public void setYhdqzt(String yhdqzt) {
		this.yhdqzt = yhdqzt;
	}
	public Date getCjsj() {
		// Returns the stored Date itself, so callers can change this object through it.
		return cjsj;
	}
	public void setCjsj(Date cjsj) {
		// Stored by reference, not copied.
		this.cjsj = cjsj;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public Date getXgsj() {
		// Returns the stored Date itself, so callers can change this object through it.
		return xgsj;
	}
	public void setXgsj(Date xgsj) {
		// Stored by reference, not copied.
		this.xgsj = xgsj;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	/**
	 * 获取字段值:系统名称
	 * @return 系统名称
	 */
	public String getXtmc() {
		return xtmc;
	}
	/**
	 * 设置[系统名称]字段值:系统名称。
	 * @param xtmc 系统名称。
	 */
	public void setXtmc(String xtmc) {
		this.xtmc = xtmc;
	}
	public String getYhcw() {
		return yhcw;
	}
	public void setYhcw(String yhcw) {
		this.yhcw = yhcw;
	}
	/**
	 * @return the yhzy
	 */
	public String getYhzy() {
		return yhzy;
	}
	/**
	 * @param yhzy the yhzy to set
	 */
	public void setYhzy(String yhzy) {
		this.yhzy = yhzy;
	}
	/**
	 * @return the xtzy
	 */
	public String getXtzy() {
		return xtzy;
	}
	/**
	 * @param xtzy the xtzy to set
	 */
	public void setXtzy(String xtzy) {
		this.xtzy = xtzy;
	}
	/**
	 * @return the sfyyhyym
	 */
	public String getSfyyhyym() {
		return sfyyhyym;
	}
	/**
	 * @param sfyyhyym the sfyyhyym to set
	 */
	public void setSfyyhyym(String sfyyhyym) {
		this.sfyyhyym = sfyyhyym;
	}
	/**
	 * @return the fontstyle
	 */
	public String getFontstyle() {
		return fontstyle;
	}
	/**
	 * @param fontstyle the fontstyle to set
	 */
	public void setFontstyle(String fontstyle) {
		this.fontstyle = fontstyle;
	}
	

}
