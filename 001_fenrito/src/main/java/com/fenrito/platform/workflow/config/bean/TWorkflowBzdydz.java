package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

/**
 * Maps this bean to table T_WORKFLOW_BZDYDZ, keyed on GXBH, which gxbh holds.
 */
@TableAnnotation(tableName = "T_WORKFLOW_BZDYDZ", key = "GXBH")
/**
 * <p>
 * 标准活动实例定义部件关系
 *
 */
public class TWorkflowBzdydz {
  // 关系编号
  private String gxbh;

  // 标准活动编号
  private String bzbh;

  // 定义编号
  private String dzbh;

  // 是否背靠背处理
  private String sfbxcl;

  // 是否主动
  private String sfzd;

  // 排序号
  private Integer pxh;

  // 创建人
  private String cjr;

  // 创建时间
  private Date cjsj;

  // 修改人
  private String xgr;

  // 修改时间
  private Date xgsj;

  // 审批事项编号
  @NonMappingField
  private String lcbh;

  /**
   * @param gxbh
   *            the gxbh to set
   */
  public void setGxbh(String gxbh) {
    this.gxbh = gxbh;
  }

  /**
   * @return the gxbh
   */
  public String getGxbh() {
    return gxbh;
  }

  /**
   * @param bzbh
   *            the bzbh to set
   */
  public void setBzbh(String bzbh) {
    this.bzbh = bzbh;
  }

  /**
   * @return the bzbh
   */
  public String getBzbh() {
    return bzbh;
  }

  /**
   * @param dzbh
   *            the dzbh to set
   */
  public void setDzbh(String dzbh) {
    this.dzbh = dzbh;
  }

  /**
   * @return the dzbh
   */
  public String getDzbh() {
    return dzbh;
  }

  /**
   * @param sfbxcl
   *            the sfbxcl to set
   */
  public void setSfbxcl(String sfbxcl) {
    // sfbxcl has no default and stays null until set; unlike the sfyx flags elsewhere, nothing
    // presets it.
    this.sfbxcl = sfbxcl;
  }

  /**
   * @return the sfbxcl
   */
  public String getSfbxcl() {
    return sfbxcl;
  }

  /**
   * @param pxh
   *            the pxh to set
   */
  public void setPxh(Integer pxh) {
    // pxh is an Integer with no default, so ordering code must allow a null.
    this.pxh = pxh;
  }

  /**
   * @return the pxh
   */
  public Integer getPxh() {
    return pxh;
  }

  /**
   * @param cjr
   *            the cjr to set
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
   * @param cjsj
   *            the cjsj to set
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
   * @param xgr
   *            the xgr to set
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
   * @param xgsj
   *            the xgsj to set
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
   * @return the lcbh
   */
  public String getLcbh() {
    // lcbh is marked @NonMappingField, so it is kept out of the table mapping and only travels on
    // the bean.
    return lcbh;
  }

  /**
   * @param lcbh
   *            the lcbh to set
   */
  public void setLcbh(String lcbh) {
    this.lcbh = lcbh;
  }

  /**
   * @return the sfzd
   */
  public String getSfzd() {
    return sfzd;
  }

  /**
   * @param sfzd
   *            the sfzd to set
   */
  public void setSfzd(String sfzd) {
    // sfzd has no default either, so a new relation carries null here until it is assigned.
    this.sfzd = sfzd;
  }
}
