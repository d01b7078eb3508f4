/*
 * Holds one row of the T_PORTAL_LJJBXX table, keyed by LJBH, as a mutable bean. Five fields start
 * with values: sfyx "1", sslx "A", sfdssx "0", zfj "utf-8" and an empty userInfo list; all others
 * start null. users and userInfo carry @NonMappingField, unlike the rest. Each accessor reads or
 * writes its field directly, with no validation or copying, so arrays, lists and Dates are shared
 * with callers. Fields such as ljbh, ljmc, ljdz, ljlx, ppxx, sfdssx, dssxpl, kd and gd have
 * same-named fields in PortalConfig, but nothing in either bean copies values between them.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.permissions.PermissionsUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description：链接bean对象
 * @bussiness：链接
 */
@TableAnnotation(tableName = "T_PORTAL_LJJBXX", key = "LJBH") 
public class PortalUrl {	
	/**
	 * 链接编号
	 */
	private String ljbh;
	
	/**
	 * 链接地址
	 */
	private String ljdz;
	
	/**
	 * 是否有效
	 */
	private String sfyx="1";
	
	/**
	 * 链接名称
	 */
	private String ljmc;
	
	/**
	 * 链接备注
	 */
	private String ljbz;
	
	/**
	 * 所属类型
	 */
	private String sslx="A";
	
	/**
	 * 创建人
	 */
	private String cjr;
	
	/**
	 * 修改人
	 */
	private String xgr;
	
	/**
	 * 创建时间
	 */
	private Date cjsj;
	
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
	 * 链接类型
	 */
	private String ljlx;
	
	/**
	 * 匹配信息
	 */
	private String ppxx;
	
	/**
	 * 匹配值
	 */
	private String ppz;
	
	/**
	 * 日期路径
	 */
	private String rqlj;
	
	/**
	 * 内容路径
	 */
	private String nrlj;
	
	/**
	 * 自定义URL
	 */
	private String zdurl;
	
	/**
	 * 是否定时刷新
	 */
	private String sfdssx="0";
	
	/**
	 * 定时刷新频率
	 */
	private String dssxpl;
	
	/**
	 * 字符集
	 */
	private String zfj="utf-8";
	
	/**
	 * 所属分类
	 */
	private String ssfl;
	
	/**
	 * 宽度
	 */
	private Integer kd;
	
	/**
	 * 高度
	 */
	private Integer gd;
	
	/**
	 * 用户
	 */
	@NonMappingField
	private String[] users;
	
	/**
	 * 用户信息
	 */
	@NonMappingField
	private List<PermissionsUser> userInfo = new ArrayList<PermissionsUser>();
	

	public void setLjbh(String ljbh){
			this.ljbh = ljbh;
	}

	public String getLjbh(){
			return ljbh;
	}
	public void setLjdz(String ljdz){
			this.ljdz = ljdz;
	}

	public String getLjdz(){
			return ljdz;
	}
	public void setSfyx(String sfyx){
			this.sfyx = sfyx;
	}

	public String getSfyx(){
			return sfyx;
	}
	public void setLjmc(String ljmc){
			this.ljmc = ljmc;
	}

	public String getLjmc(){
			return ljmc;
	}
	public void setLjbz(String ljbz){
			this.ljbz = ljbz;
	}

	public String getLjbz(){
			return ljbz;
	}
	public void setCjr(String cjr){
			this.cjr = cjr;
	}

	public String getCjr(){
			return cjr;
	}
	public void setXgr(String xgr){
			this.xgr = xgr;
	}

	public String getXgr(){
			return xgr;
	}
	public void setCjsj(Date cjsj){
			this.cjsj = cjsj;
	}

	public Date getCjsj(){
			return cjsj;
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

	public String getSslx() {
		return sslx;
	}

	public void setSslx(String sslx) {
		this.sslx = sslx;
	}

	/**
	 * Returns the stored array, which is null until setUsers is called, and hands out the same
	 * instance rather than a copy.
	 */
	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public List<PermissionsUser> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(List<PermissionsUser> userInfo) {
		this.userInfo = userInfo;
	}

	public String getLjlx() {
		return ljlx;
	}

	public void setLjlx(String ljlx) {
		this.ljlx = ljlx;
	}

	public String getPpxx() {
		return ppxx;
	}

	public void setPpxx(String ppxx) {
		this.ppxx = ppxx;
	}

	public String getPpz() {
		return ppz;
	}

	public void setPpz(String ppz) {
		this.ppz = ppz;
	}

	public String getRqlj() {
		return rqlj;
	}

	public void setRqlj(String rqlj) {
		this.rqlj = rqlj;
	}

	public String getNrlj() {
		return nrlj;
	}

	public void setNrlj(String nrlj) {
		this.nrlj = nrlj;
	}

	public String getZdurl() {
		return zdurl;
	}

	public void setZdurl(String zdurl) {
		this.zdurl = zdurl;
	}

	public String getZfj() {
		return zfj;
	}

	/**
	 * zfj is stored as any String, so null or a charset name the JVM does not recognise is not
	 * rejected here, and the "utf-8" default is gone once overwritten.
	 */
	public void setZfj(String zfj) {
		this.zfj = zfj;
	}

	public String getSfdssx() {
		return sfdssx;
	}

	/**
	 * Nothing here ties sfdssx to dssxpl, so either can be set or left at its start value without
	 * touching the other.
	 */
	public void setSfdssx(String sfdssx) {
		this.sfdssx = sfdssx;
	}

	public String getDssxpl() {
		return dssxpl;
	}

	public void setDssxpl(String dssxpl) {
		this.dssxpl = dssxpl;
	}

	public String getSsfl() {
		return ssfl;
	}

	public void setSsfl(String ssfl) {
		this.ssfl = ssfl;
	}

	public Integer getKd() {
		return kd;
	}

	/**
	 * kd and gd are boxed Integers that start null, so unboxing them before a setter runs throws a
	 * NullPointerException.
	 */
	public void setKd(Integer kd) {
		this.kd = kd;
	}

	public Integer getGd() {
		return gd;
	}

	public void setGd(Integer gd) {
		this.gd = gd;
	}
}
