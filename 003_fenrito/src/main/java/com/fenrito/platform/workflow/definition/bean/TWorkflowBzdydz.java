package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * Plain data holder for one relation row. No field has a default value, so everything starts as
 * null.
 */
public class TWorkflowBzdydz {
    private String gxbh;
    private String bzbh;
    private String dzbh;
    /**
     * sfbxcl and sfzd are string flags, not booleans, so compare their values as strings.
     */
    private String sfbxcl;
    private String sfzd;
    /**
     * The sort number is a boxed Integer and stays null until it is set, so unboxing it without a
     * check can fail.
     */
    private Integer pxh;
    private String cjr;
    /**
     * The Date fields hold the caller's object rather than a copy, so changes made outside show
     * through.
     */
    private Date cjsj;
    private String xgr;
    private Date xgsj;
    /**
     * lcbh and sfzd have plain accessors at the end of the class and are stored the same way as
     * the other fields.
     */
    private String lcbh;

    /**
     * 设置 关系编号
     * @param gxbh 关系编号
     */
    public void setGxbh(String gxbh) {
        this.gxbh = gxbh;
    }

    /**
     * @return 返回 关系编号
     */
    public String getGxbh() {
        return this.gxbh;
    }

    /**
     * 设置 报账编号
     * @param bzbh 报账编号
     */
    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    /**
     * @return 返回 报账编号
     */
    public String getBzbh() {
        return this.bzbh;
    }

    /**
     * 设置 定责编号
     * @param dzbh 定责编号
     */
    public void setDzbh(String dzbh) {
        this.dzbh = dzbh;
    }

    /**
     * @return 返回 定责编号
     */
    public String getDzbh() {
        return this.dzbh;
    }

    /**
     * 设置 是否必须处理
     * @param sfbxcl 是否必须处理
     */
    public void setSfbxcl(String sfbxcl) {
        this.sfbxcl = sfbxcl;
    }

    /**
     * @return 返回 是否必须处理
     */
    public String getSfbxcl() {
        return this.sfbxcl;
    }

    /**
     * 设置 排序号
     * @param pxh 排序号
     */
    public void setPxh(Integer pxh) {
        this.pxh = pxh;
    }

    /**
     * @return 返回 排序号
     */
    public Integer getPxh() {
        return this.pxh;
    }

    /**
     * 设置 创建人
     * @param cjr 创建人
     */
    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * @return 返回 创建人
     */
    public String getCjr() {
        return this.cjr;
    }

    /**
     * 设置 创建时间
     * @param cjsj 创建时间
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * @return 返回 创建时间
     */
    public Date getCjsj() {
        return this.cjsj;
    }

    /**
     * 设置 修改人
     * @param xgr 修改人
     */
    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    /**
     * @return 返回 修改人
     */
    public String getXgr() {
        return this.xgr;
    }

    /**
     * 设置 修改时间
     * @param xgsj 修改时间
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    /**
     * @return 返回 修改时间
     */
    public Date getXgsj() {
        return this.xgsj;
    }

    public String getLcbh() {
        return lcbh;
    }

    public void setLcbh(String lcbh) {
        this.lcbh = lcbh;
    }

    public String getSfzd() {
        return sfzd;
    }

    public void setSfzd(String sfzd) {
        this.sfzd = sfzd;
    }
}
