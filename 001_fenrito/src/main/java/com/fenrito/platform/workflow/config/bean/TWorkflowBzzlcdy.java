/*
 * Relates one record bzbh to a subprocess definition zlcbh and holds the settings for that link as
 * strings. Several of these start with preset values: qdlczt "WAIT", zlcyxzk "PROCESSED_ALL",
 * yzhlczt "TRANSITION" and sfyx "0". zlcyxbz, zlcsfyxjs, orgid and the audit fields start as null.
 * Accessors store and return values unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName ="T_WORKFLOW_BZZLCDY",key = "")
/**
 * 标准活动与子流程定义的关系表BEAN
 */
public class TWorkflowBzzlcdy {

  //“标准岗位与子流程定义的关系”编号
  private String bh;

  //标准岗位编号
  private String bzbh;

  //子流程定义编号
  private String zlcbh;

  //启动子流程方式
  private String qdlczt = "WAIT";

  //子流程与其他子流程的依赖关系
  private String zlcyxbz;

  //子流程与下级是否是同步的
  private String zlcsfyxjs;

  //子流程允许的状况
  private String zlcyxzk ="PROCESSED_ALL";

  //父子流程状态的看齐 方式
  private String yzhlczt ="TRANSITION";

  //是否有效
  private String sfyx ="0";

  //创建时间
  private Date cjsj;

  //创建人
  private String cjr;

  //修改时间
  private Date xgsj;

  //修改人
  private String xgr;
  
  //组织机构id
  private String orgid; 

  public void setBh(String bh){
    this.bh = bh;
  }

  public String getBh(){
    return this.bh;
  }

  public void setBzbh(String bzbh){
    this.bzbh = bzbh;
  }

  public String getBzbh(){
    return this.bzbh;
  }

  public void setZlcbh(String zlcbh){
    this.zlcbh = zlcbh;
  }

  public String getZlcbh(){
    return this.zlcbh;
  }

  /**
   * Replaces the preset "WAIT"; the setter does not check the value against any set of allowed
   * strings.
   */
  public void setQdlczt(String qdlczt){
    this.qdlczt = qdlczt;
  }

  public String getQdlczt(){
    return this.qdlczt;
  }

  /**
   * zlcyxbz has no preset, so getZlcyxbz returns null until it is assigned.
   */
  public void setZlcyxbz(String zlcyxbz){
    this.zlcyxbz = zlcyxbz;
  }

  public String getZlcyxbz(){
    return this.zlcyxbz;
  }

  public void setZlcsfyxjs(String zlcsfyxjs){
    this.zlcsfyxjs = zlcsfyxjs;
  }

  public String getZlcsfyxjs(){
    return this.zlcsfyxjs;
  }

  /**
   * Replaces the preset "PROCESSED_ALL" with whatever string is passed, null included.
   */
  public void setZlcyxzk(String zlcyxzk){
    this.zlcyxzk = zlcyxzk;
  }

  public String getZlcyxzk(){
    return this.zlcyxzk;
  }

  /**
   * Replaces the preset "TRANSITION"; no check is made here.
   */
  public void setYzhlczt(String yzhlczt){
    this.yzhlczt = yzhlczt;
  }

  public String getYzhlczt(){
    return this.yzhlczt;
  }

  /**
   * sfyx starts as "0" here, while FunctionDefinition and ScriptDefinition start theirs at "1", so
   * a new instance of this bean begins with the other value.
   */
  public void setSfyx(String sfyx){
    this.sfyx = sfyx;
  }

  public String getSfyx(){
    return this.sfyx;
  }

  /**
   * Keeps the caller's Date reference and not a copy.
   */
  public void setCjsj(Date cjsj){
    this.cjsj = cjsj;
  }

  public Date getCjsj(){
    return this.cjsj;
  }

  public void setCjr(String cjr){
    this.cjr = cjr;
  }

  public String getCjr(){
    return this.cjr;
  }

  public void setXgsj(Date xgsj){
    this.xgsj = xgsj;
  }

  public Date getXgsj(){
    return this.xgsj;
  }

  public void setXgr(String xgr){
    this.xgr = xgr;
  }

  public String getXgr(){
    return this.xgr;
  }

  /**
   * @param orgid the orgid to set
   */
  public void setOrgid(String orgid) {
    // orgid has no preset and stays null until this is called.
    this.orgid = orgid;
  }

  /**
   * @return the orgid
   */
  public String getOrgid() {
    return orgid;
  }
}
