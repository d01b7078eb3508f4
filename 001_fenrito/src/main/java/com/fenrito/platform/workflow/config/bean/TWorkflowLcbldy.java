/*
 * Describes one memo definition that belongs to a process definition lcdybh: a name, a
 * description, a data type string, a remark and audit fields. Each accessor pair stores or returns
 * its field unchanged, and all fields start as null.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Names T_WORKFLOW_LCBLDY as the table and BLDYBH as the key, which matches the bldybh property.
 */
@TableAnnotation(tableName ="T_WORKFLOW_LCBLDY",key = "BLDYBH")
/**
 * <p>流程备忘录定义的BEAN
 */
public class TWorkflowLcbldy {

  //备忘录定义编号
  private String bldybh;

  //流程定义编号
  private String lcdybh;

  //备忘录名
  private String blm;

  //备忘录描述
  private String blms;

  //数据类型
  private String sjlx;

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

  public void setBldybh(String bldybh){
    this.bldybh = bldybh;
  }

  public String getBldybh(){
    return this.bldybh;
  }

  /**
   * lcdybh is not checked here, so the bean can hold a definition whose process reference is null.
   */
  public void setLcdybh(String lcdybh){
    this.lcdybh = lcdybh;
  }

  public String getLcdybh(){
    return this.lcdybh;
  }

  public void setBlm(String blm){
    this.blm = blm;
  }

  public String getBlm(){
    return this.blm;
  }

  public void setBlms(String blms){
    this.blms = blms;
  }

  public String getBlms(){
    return this.blms;
  }

  /**
   * sjlx is a free string, and nothing here limits it to particular type names.
   */
  public void setSjlx(String sjlx){
    this.sjlx = sjlx;
  }

  public String getSjlx(){
    return this.sjlx;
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
   * Keeps the given Date reference and not a copy, so changes made to it outside this bean show
   * through getCjsj.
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
