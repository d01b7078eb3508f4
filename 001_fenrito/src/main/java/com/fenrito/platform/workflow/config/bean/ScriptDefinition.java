/*
 * Carries one script record: identifier, application type and application number, a language
 * field, script content, validity flag, remark and creation and modification audit fields. Every
 * accessor pair only stores or returns its field, with no checks or computed values.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Names T_COMN_ZDYJBXX as the table and JBBH as the key, which matches the jbbh property.
 */
@TableAnnotation(tableName ="T_COMN_ZDYJBXX",key = "JBBH")
/**
 * 名字：自定义脚本的Bean
 */
public class ScriptDefinition {

  //脚本编号
  private String jbbh;

  //运用类型
  private String yylx;

  //运用编号
  private String yybh;

  //脚本中英文
  private String jbzyy;

  //脚本内容
  private String jbnr;

  //是否有效
  private String sfyx ="1";

  //备注
  private String bz;

  //创建人
  private String cjr;

  //创建时间
  private Date cjsj;

  //修改人
  private String xgr;

  //修改时间
  private Date xgsj;

  public void setJbbh(String jbbh){
    this.jbbh = jbbh;
  }

  public String getJbbh(){
    return this.jbbh;
  }

  public void setYylx(String yylx){
    this.yylx = yylx;
  }

  public String getYylx(){
    return this.yylx;
  }

  public void setYybh(String yybh){
    this.yybh = yybh;
  }

  public String getYybh(){
    return this.yybh;
  }

  public void setJbzyy(String jbzyy){
    this.jbzyy = jbzyy;
  }

  public String getJbzyy(){
    return this.jbzyy;
  }

  public void setJbnr(String jbnr){
    this.jbnr = jbnr;
  }

  public String getJbnr(){
    return this.jbnr;
  }

  /**
   * sfyx starts as "1" on a new instance, and any value passed here replaces it, null included.
   */
  public void setSfyx(String sfyx){
    this.sfyx = sfyx;
  }

  public String getSfyx(){
    return this.sfyx;
  }

  public void setBz(String bz){
    this.bz = bz;
  }

  public String getBz(){
    return this.bz;
  }

  public void setCjr(String cjr){
    this.cjr = cjr;
  }

  public String getCjr(){
    return this.cjr;
  }

  /**
   * Stores the given Date reference and not a copy, so a caller who later changes that object also
   * changes this bean's cjsj.
   */
  public void setCjsj(Date cjsj){
    this.cjsj = cjsj;
  }

  public Date getCjsj(){
    return this.cjsj;
  }

  public void setXgr(String xgr){
    this.xgr = xgr;
  }

  public String getXgr(){
    return this.xgr;
  }

  public void setXgsj(Date xgsj){
    this.xgsj = xgsj;
  }

  public Date getXgsj(){
    return this.xgsj;
  }
}
