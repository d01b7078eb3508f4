/*
 * Holds one department record as a serializable bean: text columns as Strings, the sort number as
 * an int, and the modified and created times as Dates. A second group of fields (id, pId, name,
 * isParent, open) sits beside the record columns. Nothing in the class copies values between the
 * two groups, so callers must fill each one themselves. Every accessor reads or writes its field
 * directly, with no checks or conversions.
 */
package com.fenrito.platform.rms.dept.mode;

import java.io.Serializable;
import java.util.Date;

/**
 * 部门信息
 */
public class DepartmentVO implements Serializable{
	/**
	* 序列化
	*/
	private static final long serialVersionUID = 4536102939116528373L;
	//部门序号 XH(vch32)
	/**
	 * 部门序号 vch32
	 */
	private String xh;
	
	//组织编号 ZZBH(vch50)
	/**
	 * 组织编号 vch50
	 */
	private String zzbh;
	
//  组织单位简称 ZZJC(vch50)
	/**
	 * 组织单位简称 vch50
	 */
	private String zzjc;
	//组织单位全称 ZZ_QC(vch50)
	/**
	 *组织单位全称 vch50
	 */
	private String zzqc;
	//组织单位代号	ZZDH(vch30)
	/**
	 * 组织单位代号	vch30
	 */
	private String zzdh;
	//上级组织序号	SJZZXH(vch32)
	/**
	 * 上级组织序号	 vch32
	 */
	private String sjzzxh;
	//是否有效	SF_YX(vch1)
	/**
	 * 是否有效	vch1
	 */
	private String sfyx;
	//排序号	PXH(Int)
	/**
	 * 排序号	Int
	 */
	private int pxh;
	//拼音简写 PYJX(vch30)
	/**
	 * 拼音简写	vch30
	 */
	private String pyjx;
	//法定编码/领导 FGBMLD(vch50)
	/**
	 * 法定编码/领导	vch50
	 */
	private String fgbmld;
	//上级区县 SJQX(vch20)
	/**
	 * 上级区县	 vch20
	 */
	private String sjqx;
	//区县管理人员 QXGLRY(vch30)
	/**
	 * 区县管理人员	 vch30
	 */
	private String qxglry;
	//修改人(vch10)
	/**
	 * 修改人	vch10
	 */
	private String xgr;
	//修改时间
	/**
	 * 修改时间
	 */
	private Date xgsj;
	//创建人(vch10)
	/**
	 * 创建人	vch10
	 */
	private String cjr;
	//创建时间
	/**
	 * 创建时间
	 */
	private Date cjsj;
	//是否节能办(vch1) 
	/**
	 *  是否节能办	vch1
	 */
	private String sfjnbg;
	//组织类型(vch20)
	/**
	 * 组织类型	vch20
	 */
	private String zzlx;
	//部门级别(vch20)
	/**
	 * 部门级别	vch20
	 */
	private String bmjb;
	//是否外销单位(vch1)
	/**
	 * 是否外销单位	vch1
	 */
	private String sfwxdw;
	//是否有效2(vch1) 
	private String sfyx2;
	//上级组织简称(vch50) 
	private String sjzzjc;
	//id 
	private String id;
	//pid 
	private String pId;
	/**
	 * name
	 */
	private String name;
	
	/**
	 * Kept as a String, not a boolean, so whatever text the caller sets is stored and returned as
	 * is.
	 */
	private String isParent;
	
	/**
	 * Also a String; an unset value stays null rather than false.
	 */
	private String open;
	
	public String getXh() {
		return xh;
	}
	public void setXh(String xh) {
		this.xh = xh;
	}
	public String getZzbh() {
		return zzbh;
	}
	public void setZzbh(String zzbh) {
		this.zzbh = zzbh;
	}
	public String getZzjc() {
		return zzjc;
	}
	public void setZzjc(String zzjc) {
		this.zzjc = zzjc;
	}
	public String getZzqc() {
		return zzqc;
	}
	public void setZzqc(String zzqc) {
		this.zzqc = zzqc;
	}
	public String getZzdh() {
		return zzdh;
	}
	public void setZzdh(String zzdh) {
		this.zzdh = zzdh;
	}
	public String getSjzzxh() {
		return sjzzxh;
	}
	public void setSjzzxh(String sjzzxh) {
		this.sjzzxh = sjzzxh;
	}
	public String getSfyx() {
		return sfyx;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	/**
	 * Because pxh is a primitive int, an unset sort number reads as 0, never null.
	 */
	public int getPxh() {
		return pxh;
	}
	/**
	 * Any int is accepted, including negative values and duplicates across departments.
	 */
	public void setPxh(int pxh) {
		this.pxh = pxh;
	}
	public String getPyjx() {
		return pyjx;
	}
	public void setPyjx(String pyjx) {
		this.pyjx = pyjx;
	}
	public String getFgbmld() {
		return fgbmld;
	}
	public void setFgbmld(String fgbmld) {
		this.fgbmld = fgbmld;
	}
	public String getSjqx() {
		return sjqx;
	}
	public void setSjqx(String sjqx) {
		this.sjqx = sjqx;
	}
	public String getQxglry() {
		return qxglry;
	}
	public void setQxglry(String qxglry) {
		this.qxglry = qxglry;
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
	/**
	 * Stores the caller's Date reference itself, so later changes to that Date object show through
	 * getXgsj.
	 */
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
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
	/**
	 * Like setXgsj, keeps the passed Date reference rather than a copy.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public String getSfjnbg() {
		return sfjnbg;
	}
	public void setSfjnbg(String sfjnbg) {
		this.sfjnbg = sfjnbg;
	}
	public String getZzlx() {
		return zzlx;
	}
	public void setZzlx(String zzlx) {
		this.zzlx = zzlx;
	}
	public String getBmjb() {
		return bmjb;
	}
	public void setBmjb(String bmjb) {
		this.bmjb = bmjb;
	}
	public String getSfwxdw() {
		return sfwxdw;
	}
	public void setSfwxdw(String sfwxdw) {
		this.sfwxdw = sfwxdw;
	}
	public String getSfyx2() {
		return sfyx2;
	}
	public void setSfyx2(String sfyx2) {
		this.sfyx2 = sfyx2;
	}
	public String getSjzzjc() {
		return sjzzjc;
	}
	public void setSjzzjc(String sjzzjc) {
		this.sjzzjc = sjzzjc;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * JavaBeans introspection strips "get" and decapitalizes "pId", which leaves "pId", so the
	 * bean property matches the field name; renaming this to getPId would turn the property into
	 * "PId".
	 */
	public String getpId() {
		return pId;
	}
	/**
	 * Must keep the same lower-case "p" as getpId so both accessors map to the one property "pId".
	 */
	public void setpId(String pId) {
		this.pId = pId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsParent() {
		return isParent;
	}
	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}
	public String getOpen() {
		return open;
	}
	/**
	 * Last accessor; like the rest, it only assigns and does no validation.
	 */
	public void setOpen(String open) {
		this.open = open;
	}
	
	
	
}
