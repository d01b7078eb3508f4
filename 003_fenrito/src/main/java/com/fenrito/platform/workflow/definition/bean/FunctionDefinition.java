package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * 函数对象
 * 
 *
 */
public class FunctionDefinition {
    /**
     * Plain data holder for one function record. No setter validates its input, and every field
     * except sfyx starts as null.
     */
    private String hsbh;
    private String hszyy;
    private String hsmc;
    private String zz;
    /**
     * The function body is kept as an opaque string and is neither parsed nor checked here.
     */
    private String hsnr;
    /**
     * Defaults to "1", so a new definition counts as valid until it is set otherwise. The flag is
     * a string, not a boolean.
     */
    private String sfyx = "1";
    /**
     * The sort number is a boxed Integer that starts as null, so comparing or unboxing it must
     * allow for a missing value.
     */
    private Integer pxh;
    private String bz;
    private String cjr;
    /**
     * The setters store the caller's Date object and the getters return that same object, so
     * changing it outside also changes this bean.
     */
    private Date cjsj;
    private String xgr;
    private Date xgsj;

    /**
     * 设置 函数编号
     * 
     * @param hsbh
     *            函数编号
     */
    public void setHsbh(String hsbh) {
        this.hsbh = hsbh;
    }

    /**
     * 
     * @return 返回 函数编号
     */
    public String getHsbh() {
        return this.hsbh;
    }

    /**
     * 设置 函数注释语名
     * 
     * @param hszyy
     *            函数注释语名
     */
    public void setHszyy(String hszyy) {
        this.hszyy = hszyy;
    }

    /**
     * 
     * @return 返回 函数注释语名
     */
    public String getHszyy() {
        return this.hszyy;
    }

    /**
     * 设置 函数名称
     * 
     * @param hsmc
     *            函数名称
     */
    public void setHsmc(String hsmc) {
        this.hsmc = hsmc;
    }

    /**
     * 
     * @return 返回 函数名称
     */
    public String getHsmc() {
        return this.hsmc;
    }

    /**
     * 设置 函数组别
     * 
     * @param zz
     *            函数组别
     */
    public void setZz(String zz) {
        this.zz = zz;
    }

    /**
     * 
     * @return 返回 函数组别
     */
    public String getZz() {
        return this.zz;
    }

    /**
     * 设置 函数内容
     * 
     * @param hsnr
     *            函数内容
     */
    public void setHsnr(String hsnr) {
        this.hsnr = hsnr;
    }

    /**
     * 
     * @return 返回 函数内容
     */
    public String getHsnr() {
        return this.hsnr;
    }

    /**
     * 设置 是否有效
     * 
     * @param sfyx
     *            是否有效
     */
    public void setSfyx(String sfyx) {
        // Any string is accepted, including null, and replaces the "1" default.
        this.sfyx = sfyx;
    }

    /**
     * 
     * @return 返回 是否有效
     */
    public String getSfyx() {
        return this.sfyx;
    }

    /**
     * 设置 排序号
     * 
     * @param pxh
     *            排序号
     */
    public void setPxh(Integer pxh) {
        this.pxh = pxh;
    }

    /**
     * 
     * @return 返回 排序号
     */
    public Integer getPxh() {
        return this.pxh;
    }

    /**
     * 设置 备注
     * 
     * @param bz
     *            备注
     */
    public void setBz(String bz) {
        this.bz = bz;
    }

    /**
     * 
     * @return 返回 备注
     */
    public String getBz() {
        return this.bz;
    }

    /**
     * 设置 创建人
     * 
     * @param cjr
     *            创建人
     */
    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    /**
     * 
     * @return 返回 创建人
     */
    public String getCjr() {
        return this.cjr;
    }

    /**
     * 设置 创建时间
     * 
     * @param cjsj
     *            创建时间
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * 
     * @return 返回 创建时间
     */
    public Date getCjsj() {
        return this.cjsj;
    }

    /**
     * 设置 修改人
     * 
     * @param xgr
     *            修改人
     */
    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    /**
     * 
     * @return 返回 修改人
     */
    public String getXgr() {
        return this.xgr;
    }

    /**
     * 设置 修改时间
     * 
     * @param xgsj
     *            修改时间
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    /**
     * 
     * @return 返回 修改时间
     */
    public Date getXgsj() {
        return this.xgsj;
    }
}
