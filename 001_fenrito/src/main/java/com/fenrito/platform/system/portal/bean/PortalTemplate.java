/*
 * Holds one row of the T_PORTAL_CKMB table, keyed by MBBH, as a mutable bean that starts with mblb
 * at 3, sslx at "A", sfyx at "1" and an empty userInfo list. Three fields, users, flbhs and
 * userInfo, carry @NonMappingField and are the only ones here that do; they hold arrays and a list
 * of PermissionsUser alongside the column values. Every accessor reads or writes its field
 * directly, so the arrays and the list are shared with callers rather than copied.
 */
package com.fenrito.platform.system.portal.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.permissions.PermissionsUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description：门户模板bean对象
 * @bussiness：门户模板
 */
@TableAnnotation(tableName = "T_PORTAL_CKMB", key = "MBBH") 
public class PortalTemplate {	
	/**
	 * 模板编号
	 */
	private String mbbh;
	
	/**
	 * 模板名称
	 */
	private String mbmc;
	
	/**
	 * 模板描述
	 */
	private String mbms;
	
	/**
	 * 模板类别
	 */
	private Integer mblb=3;
	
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
	 * 是否有效
	 */
	private String sfyx="1";
	
	/**
	 * 链接信息
	 */
	private String lkxx;
	
	/**
	 * 组织id
	 */
	private String orgid;
	
	/**
	 * 所属系统
	 */
	private String ssxt;
	
	/**
	 * 用户
	 */
	@NonMappingField
	private String[] users;
	
	/**
	 * 分类编号
	 */
	@NonMappingField
	private String[] flbhs;
	
	/**
	 * 用户信息
	 */
	@NonMappingField
	private List<PermissionsUser> userInfo = new ArrayList<PermissionsUser>();

	public void setMbbh(String mbbh){
			this.mbbh = mbbh;
	}

	public String getMbbh(){
			return mbbh;
	}
	public void setMbmc(String mbmc){
			this.mbmc = mbmc;
	}

	public String getMbmc(){
			return mbmc;
	}
	public void setMbms(String mbms){
			this.mbms = mbms;
	}

	public String getMbms(){
			return mbms;
	}
	/**
	 * Accepts null, which replaces the default of 3, so a caller that unboxes getMblb must allow
	 * for that.
	 */
	public void setMblb(Integer mblb){
			this.mblb = mblb;
	}

	public Integer getMblb(){
			return mblb;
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
	 * Returns the stored array itself, which is null until setUsers runs, so callers must check
	 * for null, and any element they change alters this bean's state.
	 */
	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	/**
	 * Not null on a new object, because the field starts as an empty ArrayList, but a call to
	 * setUserInfo(null) removes that guarantee.
	 */
	public List<PermissionsUser> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(List<PermissionsUser> userInfo) {
		this.userInfo = userInfo;
	}

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getLkxx() {
		return lkxx;
	}

	public void setLkxx(String lkxx) {
		this.lkxx = lkxx;
	}

	public String[] getFlbhs() {
		return flbhs;
	}

	public void setFlbhs(String[] flbhs) {
		this.flbhs = flbhs;
	}
}
