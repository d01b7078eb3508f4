/*
 * Holds one row of the T_PORTAL_PZJBXX table as a mutable bean whose key column PBH is the
 * upper-cased name of field pbh. Each public accessor reads or writes one private field directly,
 * with no validation, conversion or copying. Two String fields start with values, sfyx at "1" and
 * sfdssx at "0", so a new object carries them until a setter replaces them; every other field
 * starts null. The one derived value is isNeeRight, which is computed from qxlx on each call
 * rather than stored.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * @description：门户配置bean对象
 * @bussiness：门户配置
 */
@TableAnnotation(tableName = "T_PORTAL_PZJBXX", key = "PBH") 
public class PortalConfig {	
	/**
	 * 配置编号
	 */
	private String pbh;
	
	/**
	 * 所属编号
	 */
	private String ssbh;
	
	/**
	 * 所属类型
	 */
	private String sslx;
	
	/**
	 * 链接名称
	 */
	private String ljmc;
	
	/**
	 * 链接编号
	 */
	private String ljbh;
	
	/**
	 * 排序号
	 */
	private Integer pxh;
	
	/**
	 * 所占列
	 */
	private Integer szl;
	
	/**
	 * 所占行
	 */
	private Integer szh;
	
	/**
	 * 是否有效
	 */
	private String sfyx = "1";
	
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
	
	/**
	 * 组织id
	 */
	private String orgid;
	
	/**
	 * 所属系统
	 */
	private String ssxt;
	
	/**
	 * 链接地址
	 */
	private String ljdz;
	
	/**
	 * 链接类型
	 */
	private String ljlx;
	
	/**
	 * 所属模板
	 */
	private String ssmb;
	
	/**
	 * 链接自定义地址
	 */
	private String ljzdydz;
	
	/**
	 * 是否定时刷新
	 */
	private String sfdssx="0";
	
	/**
	 * 定时刷新频率
	 */
	private String dssxpl;
	
	/**
	 * 匹配信息
	 */
	private String ppxx;
	
	/**
	 * 宽度
	 */
	private Integer kd;
	
	/**
	 * 高度
	 */
	private Integer gd;
	
	/**
	 * 权限类型
	 */
	private String qxlx;

	/**
	 * Stores the key as given; nothing here checks for null, blank or duplicate values, so keeping
	 * pbh unique rests with whoever writes the row.
	 */
	public void setPbh(String pbh){
			this.pbh = pbh;
	}

	public String getPbh(){
			return pbh;
	}
	public void setSsbh(String ssbh){
			this.ssbh = ssbh;
	}

	public String getSsbh(){
			return ssbh;
	}
	public void setSslx(String sslx){
			this.sslx = sslx;
	}

	public String getSslx(){
			return sslx;
	}
	public void setLjmc(String ljmc){
			this.ljmc = ljmc;
	}

	public String getLjmc(){
			return ljmc;
	}
	public void setLjbh(String ljbh){
			this.ljbh = ljbh;
	}

	public String getLjbh(){
			return ljbh;
	}
	/**
	 * pxh, szl, szh, kd and gd are boxed Integers that start null, so a caller that unboxes them
	 * into int before any setter runs gets a NullPointerException.
	 */
	public void setPxh(Integer pxh){
			this.pxh = pxh;
	}

	public Integer getPxh(){
			return pxh;
	}
	public void setSzl(Integer szl){
			this.szl = szl;
	}

	public Integer getSzl(){
			return szl;
	}
	public void setSzh(Integer szh){
			this.szh = szh;
	}

	public Integer getSzh(){
			return szh;
	}
	/**
	 * Passing null here replaces the "1" default with null, because the field keeps whatever
	 * String it is given.
	 */
	public void setSfyx(String sfyx){
			this.sfyx = sfyx;
	}

	public String getSfyx(){
			return sfyx;
	}
	public void setCjr(String cjr){
			this.cjr = cjr;
	}

	public String getCjr(){
			return cjr;
	}
	/**
	 * The Date reference is kept as is, so later changes to that Date object show through getCjsj;
	 * the same holds for xgsj.
	 */
	public void setCjsj(Date cjsj){
			this.cjsj = cjsj;
	}

	public Date getCjsj(){
			return cjsj;
	}
	public void setXgr(String xgr){
			this.xgr = xgr;
	}

	public String getXgr(){
			return xgr;
	}
	public void setXgsj(Date xgsj){
			this.xgsj = xgsj;
	}

	public Date getXgsj(){
			return xgsj;
	}
	public void setOrgid(String orgid){
			this.orgid = orgid;
	}

	public String getOrgid(){
			return orgid;
	}
	public void setSsxt(String ssxt){
			this.ssxt = ssxt;
	}

	public String getSsxt(){
			return ssxt;
	}

	public String getLjdz() {
		return ljdz;
	}

	public void setLjdz(String ljdz) {
		this.ljdz = ljdz;
	}

	public String getLjlx() {
		return ljlx;
	}

	public void setLjlx(String ljlx) {
		this.ljlx = ljlx;
	}

	public String getSsmb() {
		return ssmb;
	}

	public void setSsmb(String ssmb) {
		this.ssmb = ssmb;
	}

	public String getLjzdydz() {
		return ljzdydz;
	}

	public void setLjzdydz(String ljzdydz) {
		this.ljzdydz = ljzdydz;
	}

	public String getSfdssx() {
		return sfdssx;
	}

	public void setSfdssx(String sfdssx) {
		this.sfdssx = sfdssx;
	}

	public String getDssxpl() {
		return dssxpl;
	}

	public void setDssxpl(String dssxpl) {
		this.dssxpl = dssxpl;
	}

	public String getPpxx() {
		return ppxx;
	}

	public void setPpxx(String ppxx) {
		this.ppxx = ppxx;
	}

	public Integer getKd() {
		return kd;
	}

	public void setKd(Integer kd) {
		this.kd = kd;
	}

	public Integer getGd() {
		return gd;
	}

	public void setGd(Integer gd) {
		this.gd = gd;
	}

	public String getQxlx() {
		return qxlx;
	}

	public void setQxlx(String qxlx) {
		this.qxlx = qxlx;
	}
	
	/**
	 * 权限类型为"P"时需要权限控制
	 */
	public boolean isNeeRight(){
		// Calling "P".equals rather than qxlx.equals means a null qxlx returns false instead of
		// throwing. The match is case-sensitive and exact, so "p" or " P" also give false.
		return "P".equals(qxlx);
	}
}
