/*
 * Carries one item a user saved to favourites: the folder and folder type it belongs to, when it
 * was saved, its title, description and link, six free extra-information slots, an update counter,
 * organisation and type. It is a plain bean whose methods are all getters and setters, and it does
 * no validation or conversion. It implements Serializable, and each field it holds is a String, a
 * Date or an int, all of which are serializable too.
 */
package com.fenrito.platform.favorites;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户收藏的一条内容（收藏内容表，默认T_FAVORITES_CONTENT）
 */
public class FavoriteContent implements Serializable {

	private String xh;// 序号
	/**
	 * Folder type reference, stored separately from the folder reference below, so the two are set
	 * independently.
	 */
	private String scjlxxh;// 收藏夹类型序号
	private String scjxh;// 收藏夹序号
	/**
	 * Kept as java.util.Date; no conversion to or from text happens here.
	 */
	private Date scsj;// 收藏时间
	private String yhxh;// 用户序号
	private String bt;// 标题
	private String ms;// 描述
	/**
	 * Stored exactly as given, with no checks on format.
	 */
	private String nrlj;// 内容链接
	/**
	 * The six fjxx slots are untyped text and carry no meaning inside this class.
	 */
	private String fjxx1;// 附加信息1
	private String fjxx2;// 附加信息2
	private String fjxx3;// 附加信息3
	private String fjxx4;// 附加信息4
	private String fjxx5;// 附加信息5
	private String fjxx6;// 附加信息6
	/**
	 * An int, so a new instance starts at 0.
	 */
	private int gxcs;// 更新次数
	private String orgId;// 组织机构
	private String lx;// 类型

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getScjlxxh() {
		return scjlxxh;
	}

	public void setScjlxxh(String scjlxxh) {
		this.scjlxxh = scjlxxh;
	}

	public String getScjxh() {
		return scjxh;
	}

	public void setScjxh(String scjxh) {
		this.scjxh = scjxh;
	}

	public Date getScsj() {
		return scsj;
	}

	public void setScsj(Date scsj) {
		this.scsj = scsj;
	}

	public String getYhxh() {
		return yhxh;
	}

	public void setYhxh(String yhxh) {
		this.yhxh = yhxh;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public String getNrlj() {
		return nrlj;
	}

	public void setNrlj(String nrlj) {
		this.nrlj = nrlj;
	}

	public String getFjxx1() {
		return fjxx1;
	}

	public void setFjxx1(String fjxx1) {
		this.fjxx1 = fjxx1;
	}

	public String getFjxx2() {
		return fjxx2;
	}

	public void setFjxx2(String fjxx2) {
		this.fjxx2 = fjxx2;
	}

	public String getFjxx3() {
		return fjxx3;
	}

	public void setFjxx3(String fjxx3) {
		this.fjxx3 = fjxx3;
	}

	public String getFjxx4() {
		return fjxx4;
	}

	public void setFjxx4(String fjxx4) {
		this.fjxx4 = fjxx4;
	}

	public String getFjxx5() {
		return fjxx5;
	}

	public void setFjxx5(String fjxx5) {
		this.fjxx5 = fjxx5;
	}

	public String getFjxx6() {
		return fjxx6;
	}

	public void setFjxx6(String fjxx6) {
		this.fjxx6 = fjxx6;
	}

	public int getGxcs() {
		return gxcs;
	}

	public void setGxcs(int gxcs) {
		this.gxcs = gxcs;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

}
