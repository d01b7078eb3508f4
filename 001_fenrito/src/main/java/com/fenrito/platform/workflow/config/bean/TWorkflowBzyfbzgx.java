/*
 * Links one record to a parent record through bzbh and fbzbh, with its own number bh and a sort
 * number. Two extra properties, bzmc and sfkyhbbx, carry NonMappingField, unlike the four other
 * fields.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

@TableAnnotation(tableName ="T_WORKFLOW_BZYFBZGX",key = "BH")
/**
 * 标准活动与父标准活动关系表的BEAN
 */
public class TWorkflowBzyfbzgx {

  //编号
  private String bh;

  //标准岗位编号
  private String bzbh;

  //父标准岗位编号
  private String fbzbh;

  //排序号
  private Integer pxh =10;

  //标准岗位名称
  @NonMappingField
  private String bzmc;

  //是否可以合并办结
  @NonMappingField
  private String sfkyhbbx;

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

  public void setFbzbh(String fbzbh){
    this.fbzbh = fbzbh;
  }

  public String getFbzbh(){
    return this.fbzbh;
  }

  /**
   * pxh starts at 10, so a bean that never calls this setter still reports 10, and passing null
   * clears it.
   */
  public void setPxh(Integer pxh){
    this.pxh = pxh;
  }

  public Integer getPxh(){
    return this.pxh;
  }

  /**
   * bzmc is marked NonMappingField and, unlike bzbh, only holds what a caller sets.
   */
  public String getBzmc() {
    return bzmc;
  }

  public void setBzmc(String bzmc) {
    this.bzmc = bzmc;
  }

  public String getSfkyhbbx() {
    return sfkyhbbx;
  }

  public void setSfkyhbbx(String sfkyhbbx) {
    this.sfkyhbbx = sfkyhbbx;
  }
}
