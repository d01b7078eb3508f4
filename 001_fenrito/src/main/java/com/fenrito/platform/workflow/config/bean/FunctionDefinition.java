/*
 * Holds one function record as plain mutable properties: identifier, kind, name, author, body
 * text, validity flag, sort number, remark and creation and modification audit fields. Each setter
 * stores its argument as given and each getter returns the stored value. Nothing is validated or
 * derived, so callers fill the object field by field.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * Names T_COMN_ZDYHSXX as the table and HSBH as the key, which matches the hsbh property.
 */
@TableAnnotation(tableName ="T_COMN_ZDYHSXX",key = "HSBH")
/**
 * 名字：自定义函数的Bean
 */
public class FunctionDefinition {

  //函数编号
  private String hsbh;

  //函数种类
  private String hszyy;

  //函数名称
  private String hsmc;

  //作者
  private String zz;

  //函数正文
  private String hsnr;

  //是否有效
  private String sfyx ="1";

  //排序号
  private Integer pxh;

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

  public void setHsbh(String hsbh){
    this.hsbh = hsbh;
  }

  public String getHsbh(){
    return this.hsbh;
  }

  public void setHszyy(String hszyy){
    this.hszyy = hszyy;
  }

  public String getHszyy(){
    return this.hszyy;
  }

  public void setHsmc(String hsmc){
    this.hsmc = hsmc;
  }

  public String getHsmc(){
    return this.hsmc;
  }

  public void setZz(String zz){
    this.zz = zz;
  }

  public String getZz(){
    return this.zz;
  }

  public void setHsnr(String hsnr){
    this.hsnr = hsnr;
  }

  public String getHsnr(){
    return this.hsnr;
  }

  /**
   * Overwrites the starting value "1" of sfyx, and null is stored as is.
   */
  public void setSfyx(String sfyx){
    this.sfyx = sfyx;
  }

  public String getSfyx(){
    return this.sfyx;
  }

  /**
   * pxh has no default, so getPxh returns null until it is set, and unboxing that null to int
   * throws NullPointerException.
   */
  public void setPxh(Integer pxh){
    this.pxh = pxh;
  }

  public Integer getPxh(){
    return this.pxh;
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
   * Keeps the caller's Date object itself rather than a copy, so later changes to that Date show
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
