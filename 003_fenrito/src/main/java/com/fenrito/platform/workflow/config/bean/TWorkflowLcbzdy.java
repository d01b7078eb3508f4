/*
 * Holds one step of a workflow as a row of T_WORKFLOW_LCBZDY, keyed on BZBH by the TableAnnotation
 * and tied to its workflow through lcbh. Most options are one-character string flags that default
 * to "0", while sfyx defaults to "1". Several flags pair with a comma-separated method list such
 * as cstzfs or xrwtzfs. Two lists of TWorkflowBzyfbzgx, parentSteps and sonSteps, are marked
 * NonMappingField and start null; hasParent and hasSon report on them through
 * BeanUtils.emptyCollection. Setters do no validation, so any string, null included, replaces a
 * default.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;
import java.util.List;

/**
 * 流程步骤定义
 * 
 */
@TableAnnotation(tableName="T_WORKFLOW_LCBZDY",key="BZBH")
public class TWorkflowLcbzdy {
	/**
	 * ID
	 * 
	 */
	private String bzbh;
	/**
	 * 流程编号
	 * 
	 * 	varchar(32)	是	否
	 */
	private String lcbh;
	/**
	 * 步骤名称
	 * 
	 * 	varchar(128)	是	否
	 */
	private String bzmc;
	/**
	 * 步骤期限
	 * 
	 * 	数值	是	否	该步骤从开始到结束的期限
	 */
	private Integer bzqx;
	/**
	 * 期限单位
	 * 
	 * varchar(4)	是	否	天/月/年
	 * day/month/year
	 */
	private String qxdw;
	
	/**
	 * lcztm has no default, so it stays null until setLcztm is called.
	 */
	private String lcztm;
	/**
	 * 是否有效
	 * 
	 * 	char(1)	是	否	该步骤是否有效
	 * 	0-无效，
	 * 	1-有效
	 * 
	 * 默认1
	 */
	private String sfyx = "1";
	
	/**
	 * 是否填写分支条件，默认为0
	 */
	private String sftxfz = "0";
	
	/**
	 * 是否允许加签：0-不允许，1-允许
	 */
	private String sfyxqz = "0";
	
	/**
	 * 是否允许退回
	 */
	private String sfyxth = "0";
	
	/**
	 * 是否允许环保编号
	 */
	private String sfkyhbbx = "0";
	
	/**
	 * 环保编号类型
	 */
	private String hblx;
	
	/**
	 * 录承化工编号类型
	 */
	private String zlchblx;
	
	/**
	 * 是否可用计算流程
	 */
	private String sfkyjslc = "0";
	
	/**
	 * 处理人定义编号
	 */
	private String clrdybh;
	
	/**
	 * 是否催收：0-否，1-是；默认为0
	 */
	private String cssftz = "0";
	
	/**
	 * 催收时间
	 */
	private Float cssj;
	/**
	 * 催收时间单位。
	 */
	private String cssjdw;
	/**
	 * 催收通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String cstzfs;
	
	/**
	 * 新任务是否通知：0-否，1-是；默认为0
	 */
	private String xrwsftz = "0";
	/**
	 * 新任务通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String xrwtzfs;
	
	/**
	 * 退回是否通知：0-否，1-是；默认为0
	 */
	private String thsftz = "0";
	/**
	 * 退回通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String thtzfs;
	
	/**
	 * 撤回是否通知：0-否，1-是；默认为0
	 */
	private String chsftz = "0";
	/**
	 * 撤回通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String chtzfs;
	
	/**
	 * 结束是否通知：0-否，1-是；默认为0
	 */
	private String jssftz = "0";
	/**
	 * 结束通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String jstzfs;
	/**
	 * 备注
	 */
	private String bz;
	
	/**
	 * Four plain fields without initializers, null until set, like the same four in the other
	 * beans of this package.
	 */
	private String cjr;
	private Date cjsj;
	private String xgr;
	private Date xgsj;
	
	/**
	 * -1 无数据，0互斥，1代表并发响应
	 */
	private String sfyxzdlz="0";
	/**
	 * 表单地址描述
	 */
	private String bldzms;
	/**
	 * 同一组ID。处理多步骤回退到草稿。
	 */
	private String tyzd;
	/**
	 * 不同同一组ID
	 * 通用回退功能需要控制不同组不同级别都需要审核。
	 */
	private String btyzd;
	/**
	 * 前置组ID
	 * 
	 */
	private String qzzd;
	
	/**
	 * 是否启用提醒：0-否，1-是；默认为0
	 */
	private String sftqtx="0";
	
	/**
	 * 提醒通知方式:0：短信，1：待办提醒，2：邮件。多个用逗号隔开。
	 */
	private String tqtxfs;
	
	/**
	 * 提醒时间
	 */
	private Float tqsj;
	/**
	 * 提醒时间单位。
	 */
	private String tqsjdw;
	
	
	/**
	 * 是否允许录承化工编号：0-否，1-是；默认为0
	 */
	private String sfzlchbd="0";
	
	/**
	 * 相对负责人的步骤期限表达式。例子：1+1 或者 2。
	 * 上面为绝对限制期限，本字段为相对限制期限。
	 */
	private String bzqxbl;
	/**
	 * 步骤定时形式参数定义。如：当前时间|办结编号
	 */
	private String bzbds;
	
	/**
	 * 步骤在流程中的排序号
	 */
	private Integer pxh;
	
	/**
	 * 是否允许读取外部数据
	 */
	private String sfyxsjcl = "0";
	
	/**
	 * 是否可用承办人。当上一步骤处理人勾选是否多人并发处理时。
	 * 选择承办人，默认是0，否，1：是
	 */
	private String sfkych="0";
	
	/**
	 * 否可用承办人选择窗口
	 */
	private String sfkyclwb="0";
	
	/**
	 * 是否后台办结
	 */
	private String sfhqbz="0";
	
	/**
	 * 是否关联任务，默认为0
	 */
	private String sfglrw="0";
	
	/**
	 * 关联任务选择功能：0-不选择；1-来文登记-》关联任务。
	 */
	private String glrwxzgn;
	
	/**
	 * 是否允许签办意见：0-否，1-是；默认为0
	 */
	private String sfyxjb="0";
	/**
	 * 是否允许转新的环保编号，并和原编号关联
	 */
	private String sfyxfdx="0";
	/**
	 * 是否允许选择定时器：0-否，1-是；默认为0
	 */
	private String sfyxzdylz="0";
	
	/**
	 * Marked NonMappingField and left null until setParentSteps supplies a list.
	 */
	@NonMappingField
	private List<TWorkflowBzyfbzgx> parentSteps = null;
	/**
	 * Handled like parentSteps; the two lists are independent, so filling one says nothing about
	 * the other.
	 */
	@NonMappingField
	private List<TWorkflowBzyfbzgx> sonSteps = null;
	
	/**
	 * True only when BeanUtils.emptyCollection does not report parentSteps empty; the answer
	 * follows whatever list was last set, and the field starts null.
	 */
	public boolean hasParent()
	{
		return !BeanUtils.emptyCollection(parentSteps);
	}
	/**
	 * Same test as hasParent, applied to sonSteps; the two answers are computed separately.
	 */
	public boolean hasSon(){
		return !BeanUtils.emptyCollection(sonSteps);
	}
	
	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}
	public String getBzbh() {
		return bzbh;
	}
	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}
	public String getLcbh() {
		return lcbh;
	}
	public void setBzmc(String bzmc) {
		this.bzmc = bzmc;
	}
	public String getBzmc() {
		return bzmc;
	}
	/**
	 * bzqx is a boxed Integer whose unit lives apart in qxdw; null is accepted, and unboxing a
	 * null throws NullPointerException.
	 */
	public void setBzqx(Integer bzqx) {
		this.bzqx = bzqx;
	}
	public Integer getBzqx() {
		return bzqx;
	}
	public void setQxdw(String qxdw) {
		this.qxdw = qxdw;
	}
	public String getQxdw() {
		return qxdw;
	}
	public void setLcztm(String lcztm) {
		this.lcztm = lcztm;
	}
	public String getLcztm() {
		return lcztm;
	}
	/**
	 * Overwrites the "1" default; values other than "0" and "1" are stored as given.
	 */
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public String getSfyx() {
		return sfyx;
	}
	public void setSftxfz(String sftxfz) {
		this.sftxfz = sftxfz;
	}
	public String getSftxfz() {
		return sftxfz;
	}
	public void setSfyxqz(String sfyxqz) {
		this.sfyxqz = sfyxqz;
	}
	public String getSfyxqz() {
		return sfyxqz;
	}
	public void setSfyxth(String sfyxth) {
		this.sfyxth = sfyxth;
	}
	public String getSfyxth() {
		return sfyxth;
	}
	/**
	 * sfkyhbbx starts "0" and hblx starts null; neither setter reads or changes the other field.
	 */
	public void setSfkyhbbx(String sfkyhbbx) {
		this.sfkyhbbx = sfkyhbbx;
	}
	public String getSfkyhbbx() {
		return sfkyhbbx;
	}
	public void setHblx(String hblx) {
		this.hblx = hblx;
	}
	public String getHblx() {
		return hblx;
	}
	public void setZlchblx(String zlchblx) {
		this.zlchblx = zlchblx;
	}
	public String getZlchblx() {
		return zlchblx;
	}
	public void setSfkyjslc(String sfkyjslc) {
		this.sfkyjslc = sfkyjslc;
	}
	public String getSfkyjslc() {
		return sfkyjslc;
	}
	/**
	 * clrdybh starts null; the class holds only this id and looks nothing up with it.
	 */
	public void setClrdybh(String clrdybh) {
		this.clrdybh = clrdybh;
	}
	public String getClrdybh() {
		return clrdybh;
	}
	public void setCssftz(String cssftz) {
		this.cssftz = cssftz;
	}
	public String getCssftz() {
		return cssftz;
	}
	/**
	 * cssj is a Float, so a fractional amount such as 1.5 is kept; its unit is held separately in
	 * cssjdw.
	 */
	public Float getCssj() {
		return cssj;
	}
	public void setCssj(Float cssj) {
		this.cssj = cssj;
	}
	public void setCssjdw(String cssjdw) {
		this.cssjdw = cssjdw;
	}
	public String getCssjdw() {
		return cssjdw;
	}
	/**
	 * cstzfs holds comma-separated codes, so "0,2" selects two methods at once; nothing here
	 * splits or checks the list.
	 */
	public void setCstzfs(String cstzfs) {
		this.cstzfs = cstzfs;
	}
	public String getCstzfs() {
		return cstzfs;
	}
	/**
	 * xrwsftz and xrwtzfs are set separately, and neither setter touches the other, so callers
	 * must keep the flag and its method list consistent.
	 */
	public void setXrwsftz(String xrwsftz) {
		this.xrwsftz = xrwsftz;
	}
	public String getXrwsftz() {
		return xrwsftz;
	}
	public void setXrwtzfs(String xrwtzfs) {
		this.xrwtzfs = xrwtzfs;
	}
	public String getXrwtzfs() {
		return xrwtzfs;
	}
	public void setThsftz(String thsftz) {
		this.thsftz = thsftz;
	}
	public String getThsftz() {
		return thsftz;
	}
	public void setThtzfs(String thtzfs) {
		this.thtzfs = thtzfs;
	}
	public String getThtzfs() {
		return thtzfs;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getBz() {
		return bz;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public Date getCjsj() {
		return cjsj;
	}
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}
	public String getXgr() {
		return xgr;
	}
	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
	public Date getXgsj() {
		return xgsj;
	}
	/**
	 * Returns the stored list itself rather than a copy, so changes a caller makes to it show up
	 * in hasParent.
	 */
	public List<TWorkflowBzyfbzgx> getParentSteps() {
		return parentSteps;
	}
	/**
	 * Stores the caller's list reference as given; passing null leaves hasParent to whatever
	 * BeanUtils.emptyCollection returns for null.
	 */
	public void setParentSteps(List<TWorkflowBzyfbzgx> parentSteps) {
		this.parentSteps = parentSteps;
	}
	public List<TWorkflowBzyfbzgx> getSonSteps() {
		return sonSteps;
	}
	public void setSonSteps(List<TWorkflowBzyfbzgx> sonSteps) {
		this.sonSteps = sonSteps;
	}
	/**
	 * sfyxzdlz defaults to "0"; the setter does not restrict it to the three values described on
	 * the field.
	 */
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
	/**
	 * tyzd, btyzd and qzzd start null and are set independently; nothing in this class relates one
	 * to another.
	 */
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
	/**
	 * tqsj is a Float like cssj, with its unit held in tqsjdw and its on/off flag in sftqtx.
	 */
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
	/**
	 * bzqxbl is kept as unevaluated text such as "1+1"; no parsing happens here, and it sits
	 * beside the numeric bzqx rather than replacing it.
	 */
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
	/**
	 * pxh is a boxed Integer and may be null, so ordering steps by it needs a null check before
	 * unboxing.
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
	/**
	 * chsftz and jssftz use the same flag-plus-method pattern as cssftz, paired with chtzfs and
	 * jstzfs.
	 */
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
	 * glrwxzgn has no default, unlike its flag sfglrw, which starts at "0".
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
	/**
	 * Like the other flag setters, this stores any string, and a null replaces the "0" default.
	 */
	public void setSfyxzdylz(String sfyxzdylz) {
		this.sfyxzdylz = sfyxzdylz;
	}
	
	
}
