/*
 * Mutable record for one workflow step, filled and read through plain accessors. Almost every "sf"
 * flag is a String defaulting to "0"; sfyx alone defaults to "1", and all other fields start null.
 * The only logic is hasParent and hasSon, which test the parentSteps and sonSteps lists with
 * Spring's CollectionUtils.isEmpty. sfzlchbd, bzqxbl, bzbds and pxh are declared lower down,
 * between the methods, but they are still ordinary instance fields set up when the object is
 * constructed.
 */
package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 环节步骤定义bean
 * 
 * 
 */
public class TWorkflowLcbzdy {
	/** 步骤编号 */
	private String bzbh;
	/** 流程编号 */
	private String lcbh;
	/** 步骤名称 */
	private String bzmc;
	/** 步骤期限 */
	private Integer bzqx;
	/** 期限单位 */

	private String qxdw;
	/** 流程状态码 */

	private String lcztm;
	/** 是否有效 */

	private String sfyx = "1";
	/** 是否提醒封装 */

	private String sftxfz = "0";
	/** 是否有效区镇 */

	private String sfyxqz = "0";
	/** 是否有效退回 */
	private String sfyxth = "0";
	/** 是否可用后补补写 */
	private String sfkyhbbx = "0";
	/** 环节类型 */
	private String hblx;
	/** 至临储环节类型 */
	private String zlchblx;
	/** 是否可用结束流程 */
	private String sfkyjslc = "0";
	/** 处理人对应编号 */
	private String clrdybh;
	/** 催收是否提醒 */
	private String cssftz = "0";
	/** 催收时间 */
	private Float cssj;
	/** 催收时间单位 */
	private String cssjdw;
	/** 催收提醒方式 */
	private String cstzfs;
	/** 悬挂任务是否提醒 */
	private String xrwsftz = "0";
	/** 悬挂任务提醒方式 */
	private String xrwtzfs;
	/** 退回是否提醒 */
	private String thsftz = "0";
	/** 退回提醒方式 */
	private String thtzfs;
	/** ch是否提醒 */
	private String chsftz = "0";
	/** ch提醒方式 */
	private String chtzfs;
	/** js是否提醒 */
	private String jssftz = "0";
	/** js提醒方式 */
	private String jstzfs;
	/** bz */
	private String bz;
	/** cjr */
	private String cjr;
	/** cjsj */
	private java.util.Date cjsj;
	/** xgr */
	private String xgr;
	/** xgsj */
	private java.util.Date xgsj;
	/** 是否有效自动流转 */
	private String sfyxzdlz = "0";
	/** 拟由子单名称 */
	private String bldzms;
	/**
	 * 同意子单
	 */
	private String tyzd;
	/**
	 * 不同意子单
	 */
	private String btyzd;
	/**
	 * 墙子子单
	 */
	private String qzzd;
	/**
	 * 是否提前提醒
	 */
	private String sftqtx = "0";
	/**
	 * 提前提醒方式
	 */
	private String tqtxfs;
	/**
	 * 提前提醒时间
	 */
	private Float tqsj;
	/**
	 * 提前提醒时间单位
	 */
	private String tqsjdw;

	/**
	 * These four flags have no descriptive comment. Like the other flags, they are Strings that
	 * default to "0" and come back from their getters unchanged.
	 */
	private String sfyxsjcl = "0";
	private String sfkych = "0";
	private String sfkyclwb = "0";
	private String sfhqbz = "0";
	/**
	 * 是否管理任务
	 */
	private String sfglrw = "0";
	/**
	 * 管理任务形状为功能时，当前功能编号
	 */
	private String glrwxzgn;
	/**
	 * 是否允许单独送交
	 */
	private String sfyxjb = "0";
	/**
	 * Follows the same pattern: a String flag defaulting to "0", with no check on what a setter
	 * may store.
	 */
	private String sfyxfdx = "0";
	/**
	 * 是否允许自动填写（手动输入）流转意见
	 */
	private String sfyxzdylz = "0";

	/**
	 * Both relation lists start as null rather than empty. hasParent and hasSon treat null and
	 * empty alike, but getParentSteps and getSonSteps return null until a setter runs, so code
	 * that iterates them directly needs a null check.
	 */
	private List<TWorkflowBzyfbzgx> parentSteps = null;

	private List<TWorkflowBzyfbzgx> sonSteps = null;

	/**
	 * Returns true only when parentSteps is non-null and holds at least one element: null gives
	 * false, an empty list gives false, a one-item list gives true. The list is read at call time,
	 * so a later setParentSteps call or a change to the list itself changes the answer.
	 */
	public boolean hasParent() {
		if (CollectionUtils.isEmpty(parentSteps)) {
			return false;
		}
		return true;
	}

	/**
	 * Mirrors hasParent for sonSteps: null or empty gives false, and one or more elements gives
	 * true, judged at the moment of the call.
	 */
	public boolean hasSon() {
		if (CollectionUtils.isEmpty(sonSteps)) {
			return false;
		}
		return true;
	}

	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	public String getBzbh() {
		return this.bzbh;
	}

	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	public String getLcbh() {
		return this.lcbh;
	}

	public void setBzmc(String bzmc) {
		this.bzmc = bzmc;
	}

	public String getBzmc() {
		return this.bzmc;
	}

	/**
	 * Accepts null and makes no range check, so zero or negative values are stored exactly as
	 * passed.
	 */
	public void setBzqx(Integer bzqx) {
		this.bzqx = bzqx;
	}

	public Integer getBzqx() {
		return this.bzqx;
	}

	public void setQxdw(String qxdw) {
		this.qxdw = qxdw;
	}

	public String getQxdw() {
		return this.qxdw;
	}

	public void setLcztm(String lcztm) {
		this.lcztm = lcztm;
	}

	public String getLcztm() {
		return this.lcztm;
	}

	/**
	 * No value check is made: any String, including null, replaces the default "1", and every
	 * other flag setter behaves the same way with its "0" default.
	 */
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSfyx() {
		return this.sfyx;
	}

	public void setSftxfz(String sftxfz) {
		this.sftxfz = sftxfz;
	}

	public String getSftxfz() {
		return this.sftxfz;
	}

	public void setSfyxqz(String sfyxqz) {
		this.sfyxqz = sfyxqz;
	}

	public String getSfyxqz() {
		return this.sfyxqz;
	}

	public void setSfyxth(String sfyxth) {
		this.sfyxth = sfyxth;
	}

	public String getSfyxth() {
		return this.sfyxth;
	}

	public void setSfkyhbbx(String sfkyhbbx) {
		this.sfkyhbbx = sfkyhbbx;
	}

	public String getSfkyhbbx() {
		return this.sfkyhbbx;
	}

	public void setHblx(String hblx) {
		this.hblx = hblx;
	}

	public String getHblx() {
		return this.hblx;
	}

	public void setZlchblx(String zlchblx) {
		this.zlchblx = zlchblx;
	}

	public String getZlchblx() {
		return this.zlchblx;
	}

	public void setSfkyjslc(String sfkyjslc) {
		this.sfkyjslc = sfkyjslc;
	}

	public String getSfkyjslc() {
		return this.sfkyjslc;
	}

	public void setClrdybh(String clrdybh) {
		this.clrdybh = clrdybh;
	}

	public String getClrdybh() {
		return this.clrdybh;
	}

	public void setCssftz(String cssftz) {
		this.cssftz = cssftz;
	}

	public String getCssftz() {
		return this.cssftz;
	}

	public Float getCssj() {
		return cssj;
	}

	/**
	 * cssj and tqsj are boxed Floats, so they stay null until set and keep fractional amounts such
	 * as 1.5 as given; unboxing either one while null throws a NullPointerException.
	 */
	public void setCssj(Float cssj) {
		this.cssj = cssj;
	}

	public void setCssjdw(String cssjdw) {
		this.cssjdw = cssjdw;
	}

	public String getCssjdw() {
		return this.cssjdw;
	}

	public void setCstzfs(String cstzfs) {
		this.cstzfs = cstzfs;
	}

	public String getCstzfs() {
		return this.cstzfs;
	}

	public void setXrwsftz(String xrwsftz) {
		this.xrwsftz = xrwsftz;
	}

	public String getXrwsftz() {
		return this.xrwsftz;
	}

	public void setXrwtzfs(String xrwtzfs) {
		this.xrwtzfs = xrwtzfs;
	}

	public String getXrwtzfs() {
		return this.xrwtzfs;
	}

	public void setThsftz(String thsftz) {
		this.thsftz = thsftz;
	}

	public String getThsftz() {
		return this.thsftz;
	}

	public void setThtzfs(String thtzfs) {
		this.thtzfs = thtzfs;
	}

	public String getThtzfs() {
		return this.thtzfs;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return this.bz;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return this.cjr;
	}

	/**
	 * Stores the caller's Date object by reference, so later changes to that object are visible
	 * through getCjsj; setXgsj does the same.
	 */
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	public Date getXgsj() {
		return this.xgsj;
	}

	public List<TWorkflowBzyfbzgx> getParentSteps() {
		return parentSteps;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so items the caller later adds or removes are
	 * seen by getParentSteps and hasParent. Passing null makes hasParent return false.
	 */
	public void setParentSteps(List<TWorkflowBzyfbzgx> parentSteps) {
		this.parentSteps = parentSteps;
	}

	public List<TWorkflowBzyfbzgx> getSonSteps() {
		return sonSteps;
	}

	/**
	 * Keeps the caller's list by reference, as setParentSteps does, so hasSon reflects later
	 * changes made to that same list.
	 */
	public void setSonSteps(List<TWorkflowBzyfbzgx> sonSteps) {
		this.sonSteps = sonSteps;
	}

	public String getSfyxzdlz() {
		return sfyxzdlz;
	}

	public void setSfyxzdlz(String sfyxzdlz) {
		this.sfyxzdlz = sfyxzdlz;
	}

	public String getBldzms() {
		return bldzms;
	}

	public void setBldzms(String bldzms) {
		this.bldzms = bldzms;
	}

	public String getTyzd() {
		return tyzd;
	}

	public void setTyzd(String tyzd) {
		this.tyzd = tyzd;
	}

	public String getBtyzd() {
		return btyzd;
	}

	public void setBtyzd(String btyzd) {
		this.btyzd = btyzd;
	}

	public String getQzzd() {
		return qzzd;
	}

	public void setQzzd(String qzzd) {
		this.qzzd = qzzd;
	}

	public String getSftqtx() {
		return sftqtx;
	}

	public void setSftqtx(String sftqtx) {
		this.sftqtx = sftqtx;
	}

	public String getTqtxfs() {
		return tqtxfs;
	}

	public void setTqtxfs(String tqtxfs) {
		this.tqtxfs = tqtxfs;
	}

	public Float getTqsj() {
		return tqsj;
	}

	public void setTqsj(Float tqsj) {
		this.tqsj = tqsj;
	}

	public String getTqsjdw() {
		return tqsjdw;
	}

	public void setTqsjdw(String tqsjdw) {
		this.tqsjdw = tqsjdw;
	}

	/**
	 * 是否做了临储环节绑定
	 */
	private String sfzlchbd = "0";

	/**
	 * Returns "0" on a fresh object until setSfzlchbd is called.
	 */
	public String getSfzlchbd() {
		return sfzlchbd;
	}

	public void setSfzlchbd(String sfzlchbd) {
		this.sfzlchbd = sfzlchbd;
	}

	/**
	 * 步骤期限百分比
	 */
	private String bzqxbl;

	/**
	 * bzqxbl is a String, unlike the Integer bzqx, so nothing here parses or range-checks it, and
	 * any numeric use has to convert it first.
	 */
	public String getBzqxbl() {
		return bzqxbl;
	}

	public void setBzqxbl(String bzqxbl) {
		this.bzqxbl = bzqxbl;
	}

	/**
	 * 绑定步骤的类型
	 */
	private String bzbds;

	public String getBzbds() {
		return bzbds;
	}

	public void setBzbds(String bzbds) {
		this.bzbds = bzbds;
	}

	/**
	 * 排序号
	 */
	private Integer pxh;

	/**
	 * pxh is a boxed Integer that stays null until setPxh is called.
	 */
	public Integer getPxh() {
		return pxh;
	}

	public void setPxh(Integer pxh) {
		this.pxh = pxh;
	}

	public String getSfyxsjcl() {
		return sfyxsjcl;
	}

	public void setSfyxsjcl(String sfyxsjcl) {
		this.sfyxsjcl = sfyxsjcl;
	}

	public String getSfkych() {
		return sfkych;
	}

	public void setSfkych(String sfkych) {
		this.sfkych = sfkych;
	}

	public String getSfkyclwb() {
		return sfkyclwb;
	}

	public void setSfkyclwb(String sfkyclwb) {
		this.sfkyclwb = sfkyclwb;
	}

	public String getSfhqbz() {
		return sfhqbz;
	}

	public void setSfhqbz(String sfhqbz) {
		this.sfhqbz = sfhqbz;
	}

	public String getChsftz() {
		return chsftz;
	}

	public void setChsftz(String chsftz) {
		this.chsftz = chsftz;
	}

	public String getJssftz() {
		return jssftz;
	}

	public void setJssftz(String jssftz) {
		this.jssftz = jssftz;
	}

	public String getChtzfs() {
		return chtzfs;
	}

	public void setChtzfs(String chtzfs) {
		this.chtzfs = chtzfs;
	}

	public String getJstzfs() {
		return jstzfs;
	}

	public void setJstzfs(String jstzfs) {
		this.jstzfs = jstzfs;
	}

	public String getSfglrw() {
		return sfglrw;
	}

	public void setSfglrw(String sfglrw) {
		this.sfglrw = sfglrw;
	}

	/**
	 * glrwxzgn has no default and is independent of sfglrw here: setting either field leaves the
	 * other unchanged.
	 */
	public String getGlrwxzgn() {
		return glrwxzgn;
	}

	public void setGlrwxzgn(String glrwxzgn) {
		this.glrwxzgn = glrwxzgn;
	}

	public String getSfyxjb() {
		return sfyxjb;
	}

	public void setSfyxjb(String sfyxjb) {
		this.sfyxjb = sfyxjb;
	}

	public String getSfyxfdx() {
		return sfyxfdx;
	}

	public void setSfyxfdx(String sfyxfdx) {
		this.sfyxfdx = sfyxfdx;
	}

	public String getSfyxzdylz() {
		return sfyxzdylz;
	}

	public void setSfyxzdylz(String sfyxzdylz) {
		this.sfyxzdylz = sfyxzdylz;
	}

}
