/*
 * Holds one row of the T_WORKFLOW_LCBZDY table as a mutable bean keyed by bzbh, with a getter and
 * setter pair for every column field and two extra lists, parentSteps and sonSteps, of
 * TWorkflowBzyfbzgx objects. Many String fields start at "0", and sfyx starts at "1", so a bean
 * made with the no-argument constructor already carries those values before any setter runs.
 * hasParent and hasSon read only the two lists, so their answer depends on whatever was last
 * passed to setParentSteps and setSonSteps. No setter checks or converts its input, and null is
 * stored as given.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;
import java.util.List;

/**
 * The key attribute names column BZBH, which matches the field bzbh, and tableName and key are the
 * only attributes set here.
 */
@TableAnnotation(tableName = "T_WORKFLOW_LCBZDY", key = "BZBH")
public class TWorkflowLcbzdy {
	/**
	 * Declared without a default, so it stays null until setBzbh runs; every other field without
	 * an initialiser behaves the same way.
	 */
	private String bzbh;
	private String lcbh;
	private String bzmc;
	/**
	 * This is a boxed Integer rather than an int, so an unset value reads back as null instead of
	 * zero. Callers that unbox it must check for null first.
	 */
	private Integer bzqx;
	private String qxdw;
	private String lcztm;
	//是否有效
	private String sfyx="1";
	/**
	 * This field and the others initialised to "0" are plain Strings. Any String passed to their
	 * setters, including null or an empty string, replaces the default unchanged, because no
	 * setter here validates.
	 */
	private String sftxfz = "0";
	private String sfyxqz = "0";
	private String sfyxth = "0";
	private String sfkyhbbx = "0";
	//合并类型
	private String hblx;
	//子流程合并类型
	private String zlchblx;
	/**
	 * This field starts at "0" like the fields above, and so do cssftz, xrwsftz, thsftz, chsftz
	 * and jssftz further down.
	 */
	private String sfkyjslc="0";
	private String clrdybh;
	private String cssftz="0";
	/**
	 * This is a boxed Float, like tqsj, so null stays distinct from 0.0f. Any arithmetic on it
	 * needs a null check before unboxing.
	 */
	private Float cssj;
	private String cssjdw;
	private String cstzfs;
	private String xrwsftz="0";
	private String xrwtzfs;
	private String thsftz="0";;
	private String thtzfs;
	//撤回是否通知
	private String chsftz = "0";
	private String chtzfs;
	private String jssftz = "0";
	private String jstzfs;
	private String bz;
	private String cjr;
	/**
	 * cjsj and xgsj hold the Date reference they are given, and the getters return that same
	 * object. Mutating the returned Date therefore changes the value inside this bean as well.
	 */
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	/**
	 * This field and the String fields after it that have an initialiser also start at "0". Their
	 * accessor pairs come later in the class and work the same way as the earlier pairs.
	 */
	private String sfyxzdlz = "0";
	private String bldzms;
	private String tyzd;
	private String btyzd;
	private String qzzd;
	private String sftqtx = "0";
	private String tqtxfs;
	private Float tqsj;
	private String tqsjdw;
	private String sfzlchbd = "0";
	private String bzqxbl;
	private String bzbds;
	//排序号
	private Integer pxh;
	private String sfyxsjcl = "0";
	private String sfkych = "0";
	private String sfkyclwb = "0";
	private String sfhqbz = "0";
	private String sfglrw = "0";
	private String glrwxzgn;
	private String sfyxjb = "0";
	private String sfyxfdx = "0";
	private String sfyxzdylz = "0";
	
	@NonMappingField
	private List<TWorkflowBzyfbzgx> parentSteps = null;
	/**
	 * This field has the same marking and null start as parentSteps, and it is filled only through
	 * setSonSteps.
	 */
	@NonMappingField
	private List<TWorkflowBzyfbzgx> sonSteps = null;
	
	/**
	 * Returns the negation of BeanUtils.emptyCollection applied to parentSteps. Its answer
	 * therefore follows the list most recently given to setParentSteps, or the initial null if
	 * that setter never ran.
	 */
	public boolean hasParent() {
		return !BeanUtils.emptyCollection(parentSteps);
	}
	
	/**
	 * Applies the same test as hasParent, but to sonSteps, so it reflects the list last given to
	 * setSonSteps.
	 */
	public boolean hasSon() {
		return !BeanUtils.emptyCollection(sonSteps);
	}

	public void setBzbh(String value) {
		this.bzbh = value;
	}


	public String getBzbh() {
		return this.bzbh;
	}

	public void setLcbh(String value) {
		this.lcbh = value;
	}


	public String getLcbh() {
		return this.lcbh;
	}

	public void setBzmc(String value) {
		this.bzmc = value;
	}


	public String getBzmc() {
		return this.bzmc;
	}

	public void setBzqx(Integer value) {
		this.bzqx = value;
	}


	public Integer getBzqx() {
		return this.bzqx;
	}

	public void setQxdw(String value) {
		this.qxdw = value;
	}


	public String getQxdw() {
		return this.qxdw;
	}

	public void setLcztm(String value) {
		this.lcztm = value;
	}


	public String getLcztm() {
		return this.lcztm;
	}

	public void setSfyx(String value) {
		this.sfyx = value;
	}


	public String getSfyx() {
		return this.sfyx;
	}

	public void setSftxfz(String value) {
		this.sftxfz = value;
	}


	public String getSftxfz() {
		return this.sftxfz;
	}

	public void setSfyxqz(String value) {
		this.sfyxqz = value;
	}


	public String getSfyxqz() {
		return this.sfyxqz;
	}

	public void setSfyxth(String value) {
		this.sfyxth = value;
	}


	public String getSfyxth() {
		return this.sfyxth;
	}

	public void setSfkyhbbx(String value) {
		this.sfkyhbbx = value;
	}


	public String getSfkyhbbx() {
		return this.sfkyhbbx;
	}

	public void setHblx(String value) {
		this.hblx = value;
	}


	public String getHblx() {
		return this.hblx;
	}

	public void setZlchblx(String value) {
		this.zlchblx = value;
	}


	public String getZlchblx() {
		return this.zlchblx;
	}

	public void setSfkyjslc(String value) {
		this.sfkyjslc = value;
	}


	public String getSfkyjslc() {
		return this.sfkyjslc;
	}

	public void setClrdybh(String value) {
		this.clrdybh = value;
	}


	public String getClrdybh() {
		return this.clrdybh;
	}

	public void setCssftz(String value) {
		this.cssftz = value;
	}


	public String getCssftz() {
		return this.cssftz;
	}

	public Float getCssj() {
		return cssj;
	}

	public void setCssj(Float value) {
		this.cssj = value;
	}

	public void setCssjdw(String value) {
		this.cssjdw = value;
	}


	public String getCssjdw() {
		return this.cssjdw;
	}

	public void setCstzfs(String value) {
		this.cstzfs = value;
	}


	public String getCstzfs() {
		return this.cstzfs;
	}

	public void setXrwsftz(String value) {
		this.xrwsftz = value;
	}


	public String getXrwsftz() {
		return this.xrwsftz;
	}

	public void setXrwtzfs(String value) {
		this.xrwtzfs = value;
	}


	public String getXrwtzfs() {
		return this.xrwtzfs;
	}

	public void setThsftz(String value) {
		this.thsftz = value;
	}


	public String getThsftz() {
		return this.thsftz;
	}

	public void setThtzfs(String value) {
		this.thtzfs = value;
	}


	public String getThtzfs() {
		return this.thtzfs;
	}

	public void setBz(String value) {
		this.bz = value;
	}


	public String getBz() {
		return this.bz;
	}

	public void setCjr(String value) {
		this.cjr = value;
	}


	public String getCjr() {
		return this.cjr;
	}

	public void setCjsj(Date value) {
		this.cjsj = value;
	}


	public Date getCjsj() {
		return this.cjsj;
	}

	public void setXgr(String value) {
		this.xgr = value;
	}


	public String getXgr() {
		return this.xgr;
	}

	public void setXgsj(Date value) {
		this.xgsj = value;
	}


	public Date getXgsj() {
		return this.xgsj;
	}

	/**
	 * Returns the stored list itself, not a copy. Adding to or removing from the returned list
	 * changes what hasParent reports.
	 */
	public List<TWorkflowBzyfbzgx> getParentSteps() {
		return parentSteps;
	}

	/**
	 * Stores the reference as given, so later changes the caller makes to that list stay visible
	 * through this bean and through hasParent.
	 */
	public void setParentSteps(List<TWorkflowBzyfbzgx> parentSteps) {
		this.parentSteps = parentSteps;
	}
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in hasSon.
	 */
	public List<TWorkflowBzyfbzgx> getSonSteps() {
		return sonSteps;
	}

	/**
	 * Keeps the caller's list reference, so hasSon follows any later changes the caller makes to
	 * that list.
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

	public String getSfzlchbd() {
		return sfzlchbd;
	}

	public void setSfzlchbd(String sfzlchbd) {
		this.sfzlchbd = sfzlchbd;
	}

	public String getBzqxbl() {
		return bzqxbl;
	}

	public void setBzqxbl(String bzqxbl) {
		this.bzqxbl = bzqxbl;
	}

	public String getBzbds() {
		return bzbds;
	}

	public void setBzbds(String bzbds) {
		this.bzbds = bzbds;
	}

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
