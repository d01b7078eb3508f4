/*
 * Holds one memo entry tied to a process instance lcslbh and a memo definition bldybh. It carries
 * an Integer, a Float, a string and a Date value, plus creation and modification audit fields.
 * None has a preset, so every property reads as null until it is set.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Names T_WORKFLOW_LCBLB as the table and BLBH as the key, which matches the blbh property.
 */
@TableAnnotation(tableName ="T_WORKFLOW_LCBLB",key = "BLBH")
/**
 * <p>流程备忘录的BEAN
 */
public class TWorkflowLcblb {

  //备忘录编号
  private String blbh;

  //流程实例编号
  private String lcslbh;

  //备忘录定义编号
  private String bldybh;

  //提醒种子
  private Integer zsz;

  //浮动时长
  private Float fdsz;

  //执法程序
  private String zfcz;

  //容忍临下值
  private Date rqlxz;

  //创建人
  private String cjr;

   //创建时间
  private Date cjsj;

  //修改人
  private String xgr;

  //修改时间
  private Date xgsj;

  public void setBlbh(String blbh){
    this.blbh = blbh;
  }

  public String getBlbh(){
    return this.blbh;
  }

  public void setLcslbh(String lcslbh){
    this.lcslbh = lcslbh;
  }

  public String getLcslbh(){
    return this.lcslbh;
  }

  /**
   * bldybh holds the same kind of key as TWorkflowLcbldy.bldybh, which links an entry to its
   * definition.
   */
  public void setBldybh(String bldybh){
    this.bldybh = bldybh;
  }

  public String getBldybh(){
    return this.bldybh;
  }

  /**
   * zsz is a boxed Integer with no default, so unboxing an unset value to int throws
   * NullPointerException.
   */
  public void setZsz(Integer zsz){
    this.zsz = zsz;
  }

  public Integer getZsz(){
    return this.zsz;
  }

  /**
   * fdsz is a boxed Float that may be null, and the setter keeps whatever precision float gives.
   */
  public void setFdsz(Float fdsz){
    this.fdsz = fdsz;
  }

  public Float getFdsz(){
    return this.fdsz;
  }

  public void setZfcz(String zfcz){
    this.zfcz = zfcz;
  }

  public String getZfcz(){
    return this.zfcz;
  }

  /**
   * Stores the Date object itself, so later changes made by the caller show up in getRqlxz.
   */
  public void setRqlxz(Date rqlxz){
    this.rqlxz = rqlxz;
  }

  public Date getRqlxz(){
    return this.rqlxz;
  }

  public void setCjr(String cjr){
    this.cjr = cjr;
  }

  public String getCjr(){
    return this.cjr;
  }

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
