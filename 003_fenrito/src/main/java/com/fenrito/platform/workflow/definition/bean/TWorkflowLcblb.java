package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * TWORKFLOWLCBLB的javabean类<br>
 */
public class TWorkflowLcblb {
    /**
     * Value row for one variable of one workflow instance. lcslbh selects the instance, and bldybh
     * selects the variable definition.
     */
    private String blbh;
    private String lcslbh;
    private String bldybh;
    /**
     * There are four typed value slots, matching the four data types listed for sjlx in
     * TWorkflowLcbldy. This class does not enforce that only the matching slot is filled.
     */
    private Integer zsz;
    /**
     * A Float keeps only about 7 significant digits. For example, 123456.789f prints as 123456.79.
     */
    private Float fdsz;
    private String zfcz;
    /**
     * The date value and the audit dates hold the caller's Date object rather than a copy.
     */
    private Date rqlxz;
    private String cjr;
    private Date cjsj;
    private String xgr;
    private Date xgsj;

    /**
     * 设置 记录编号
     * 
     * @param blbh
     *            记录编号
     */
    public void setBlbh(String blbh) {
        this.blbh = blbh;
    }

    /**
     * 
     * @return 返回 记录编号
     */
    public String getBlbh() {
        return this.blbh;
    }

    /**
     * 设置 流程实例编号
     * 
     * @param lcslbh
     *            流程实例编号
     */
    public void setLcslbh(String lcslbh) {
        this.lcslbh = lcslbh;
    }

    /**
     * 
     * @return 返回 流程实例编号
     */
    public String getLcslbh() {
        return this.lcslbh;
    }

    /**
     * 设置 变量定义编号
     * 
     * @param bldybh
     *            变量定义编号
     */
    public void setBldybh(String bldybh) {
        this.bldybh = bldybh;
    }

    /**
     * 
     * @return 返回 变量定义编号
     */
    public String getBldybh() {
        return this.bldybh;
    }

    /**
     * 设置 整数值
     * 
     * @param zsz
     *            整数值
     */
    public void setZsz(Integer zsz) {
        this.zsz = zsz;
    }

    /**
     * 
     * @return 返回 整数值
     */
    public Integer getZsz() {
        return this.zsz;
    }

    /**
     * 设置 浮点数值
     * 
     * @param fdsz
     *            浮点数值
     */
    public void setFdsz(Float fdsz) {
        this.fdsz = fdsz;
    }

    /**
     * 
     * @return 返回 浮点数值
     */
    public Float getFdsz() {
        return this.fdsz;
    }

    /**
     * 设置 字符串值
     * 
     * @param zfcz
     *            字符串值
     */
    public void setZfcz(String zfcz) {
        this.zfcz = zfcz;
    }

    /**
     * 
     * @return 返回 字符串值
     */
    public String getZfcz() {
        return this.zfcz;
    }

    /**
     * 设置 日期类型值
     * 
     * @param rqlxz
     *            日期类型值
     */
    public void setRqlxz(Date rqlxz) {
        this.rqlxz = rqlxz;
    }

    /**
     * 
     * @return 返回 日期类型值
     */
    public Date getRqlxz() {
        return this.rqlxz;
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
