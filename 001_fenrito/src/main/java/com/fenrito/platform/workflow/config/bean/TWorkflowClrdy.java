package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Maps this bean to table T_WORKFLOW_CLRDY, keyed on DYBH.
 */
@TableAnnotation(tableName ="T_WORKFLOW_CLRDY",key = "DYBH")
/**
 * 处理人定义的Bean
 */
public class TWorkflowClrdy {

  //定义编号
  private String dybh;

  //处理人选择范围
  private String clrxzfs ="Organization";

  //是否只允许本部门处理
  private String sfzyxbbmcl = "GROUPS_ALL";

  //处理人类型
  private String cllx = "SINGLE_MASTER";

  //脚本编号
  private String jbbh  =null;

  //自定义组织机构的用户的限定
  private String zzjgxzdy = null;

  //创建人
  private String cjr;

  //创建时间
  private Date cjsj;

  //更新人
  private String xgr;

  //更新时间
  private Date xgsj;

  //处理人限定脚本
  private String csmc;

  //业务类型
  private String bxcllx = "MULTI_MASTER";

  //部门定义
  private String bbmdy;

  //部门定义参数
  private String bbmdycs;
  
  //数据权限
  private String sjqx = "DATALIMIT_ALL";

  /**
   * @param dybh the dybh to set
   */
  public void setDybh(String dybh) {
    this.dybh = dybh;
  }

  /**
   * @return the dybh
   */
  public String getDybh() {
    return dybh;
  }

  /**
   * @param clrxzfs the clrxzfs to set
   */
  public void setClrxzfs(String clrxzfs) {
    // New beans start with clrxzfs "Organization"; passing null clears that default.
    this.clrxzfs = clrxzfs;
  }

  /**
   * @return the clrxzfs
   */
  public String getClrxzfs() {
    return clrxzfs;
  }

  /**
   * @param sfzyxbbmcl the sfzyxbbmcl to set
   */
  public void setSfzyxbbmcl(String sfzyxbbmcl) {
    // Although its field comment reads as a yes/no question, sfzyxbbmcl holds a code string,
    // defaulting to "GROUPS_ALL", not a boolean flag.
    this.sfzyxbbmcl = sfzyxbbmcl;
  }

  /**
   * @return the sfzyxbbmcl
   */
  public String getSfzyxbbmcl() {
    return sfzyxbbmcl;
  }

  /**
   * @param cllx the cllx to set
   */
  public void setCllx(String cllx) {
    // New beans start with cllx "SINGLE_MASTER".
    this.cllx = cllx;
  }

  /**
   * @return the cllx
   */
  public String getCllx() {
    return cllx;
  }

  /**
   * @param cjr the cjr to set
   */
  public void setCjr(String cjr) {
    this.cjr = cjr;
  }

  /**
   * @return the cjr
   */
  public String getCjr() {
    return cjr;
  }

  /**
   * @param cjsj the cjsj to set
   */
  public void setCjsj(Date cjsj) {
    this.cjsj = cjsj;
  }

  /**
   * @return the cjsj
   */
  public Date getCjsj() {
    return cjsj;
  }

  /**
   * @param xgr the xgr to set
   */
  public void setXgr(String xgr) {
    this.xgr = xgr;
  }

  /**
   * @return the xgr
   */
  public String getXgr() {
    return xgr;
  }

  /**
   * @param xgsj the xgsj to set
   */
  public void setXgsj(Date xgsj) {
    this.xgsj = xgsj;
  }

  /**
   * @return the xgsj
   */
  public Date getXgsj() {
    return xgsj;
  }

  /**
   * @return the csmc
   */
  public String getCsmc() {
    return csmc;
  }

  /**
   * @param csmc the csmc to set
   */
  public void setCsmc(String csmc) {
    this.csmc = csmc;
  }

  /**
   * @return the bxcllx
   */
  public String getBxcllx() {
    return bxcllx;
  }

  /**
   * @param bxcllx the bxcllx to set
   */
  public void setBxcllx(String bxcllx) {
    // bxcllx defaults to "MULTI_MASTER" while cllx defaults to "SINGLE_MASTER", so the two start
    // out different and are set separately.
    this.bxcllx = bxcllx;
  }

  /**
   * @return the jbbh
   */
  public String getJbbh() {
    return jbbh;
  }

  /**
   * @param jbbh the jbbh to set
   */
  public void setJbbh(String jbbh) {
    // jbbh and zzjgxzdy are explicitly initialised to null, so both are absent until set.
    this.jbbh = jbbh;
  }

  /**
   * @return the zzjgxzdy
   */
  public String getZzjgxzdy() {
    return zzjgxzdy;
  }

  /**
   * @param zzjgxzdy the zzjgxzdy to set
   */
  public void setZzjgxzdy(String zzjgxzdy) {
    this.zzjgxzdy = zzjgxzdy;
  }

  /**
   * @return the bbmdy
   */
  public String getBbmdy() {
    return bbmdy;
  }

  /**
   * @param bbmdy the bbmdy to set
   */
  public void setBbmdy(String bbmdy) {
    this.bbmdy = bbmdy;
  }

  /**
   * @return the bbmdycs
   */
  public String getBbmdycs() {
    return bbmdycs;
  }

  /**
   * @param bbmdycs the bbmdycs to set
   */
  public void setBbmdycs(String bbmdycs) {
    // bbmdycs has no default and is set independently of bbmdy, so either may be null alone.
    this.bbmdycs = bbmdycs;
  }

/**
 * New beans start with sjqx "DATALIMIT_ALL"; passing null clears that default.
 */
public String getSjqx() {
	return sjqx;
}

public void setSjqx(String sjqx) {
	this.sjqx = sjqx;
}
  
  
}
