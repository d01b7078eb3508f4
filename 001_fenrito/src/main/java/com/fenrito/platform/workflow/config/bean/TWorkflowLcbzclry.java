/*
 * Assigns a user group yhzbh, and optionally a default handler mrclr, to a definition dybh, with a
 * sort number and audit fields. Two display properties, yhzmc and yhmc, carry NonMappingField,
 * while the other fields have no such marker. All values start as null and pass through the
 * accessors unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

/**
 * Names T_WORKFLOW_LCBZCLRY as the table and BH as the key, which matches the bh property.
 */
@TableAnnotation(tableName ="T_WORKFLOW_LCBZCLRY",key = "BH")
/**
 * 流程标准处理人员的bean
 */
public class TWorkflowLcbzclry {

  //编号
  private String bh;

  //定义编号
  private String dybh;

  //用户组编号
  private String yhzbh;

  //默认处理人
  private String mrclr;

  //排序号
  private Integer pxh;

  //创建人
  private String cjr;

  //创建时间
  private Date cjsj;

  //修改人
  private String xgr;

  //修改时间
  private Date xgsj;

  //用户组名称
  @NonMappingField
  private String yhzmc;

  //用户名称
  @NonMappingField
  private String yhmc;

  public void setBh(String bh){
    this.bh = bh;
  }

  public String getBh(){
    return this.bh;
  }

  public void setDybh(String dybh){
    this.dybh = dybh;
  }

  public String getDybh(){
    return this.dybh;
  }

  public void setYhzbh(String yhzbh){
    this.yhzbh = yhzbh;
  }

  public String getYhzbh(){
    return this.yhzbh;
  }

  /**
   * mrclr may stay null when no default handler is assigned.
   */
  public void setMrclr(String mrclr){
    this.mrclr = mrclr;
  }

  public String getMrclr(){
    return this.mrclr;
  }

  /**
   * Unlike TWorkflowBzyfbzgx, whose pxh starts at 10, pxh here has no default and is null until it
   * is set.
   */
  public void setPxh(Integer pxh){
    this.pxh = pxh;
  }

  public Integer getPxh(){
    return this.pxh;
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

  /**
   * yhmc is marked NonMappingField and holds only what a caller puts in.
   */
  public String getYhmc() {
    return yhmc;
  }

  public void setYhmc(String yhmc) {
    this.yhmc = yhmc;
  }

  /**
   * yhzmc is also NonMappingField, and it is not kept in step with yhzbh, so changing the group
   * number leaves this name as it was.
   */
  public String getYhzmc() {
    return yhzmc;
  }

  public void setYhzmc(String yhzmc) {
    this.yhzmc = yhzmc;
  }
}
