package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * Handler settings for one step. Most mode fields start with string defaults, so a fresh instance
 * already describes a complete configuration.
 */
public class TWorkflowClrdy {
    private String dybh;
    /**
     * The handler selection mode defaults to "Organization".
     */
    private String clrxzfs = "Organization";
    /**
     * Holds a mode string that defaults to "GROUPS_ALL", not a 0/1 flag.
     */
    private String sfzyxbbmcl = "GROUPS_ALL";
    /**
     * cllx defaults to "SINGLE_MASTER" and bxcllx defaults to "MULTI_MASTER". They are stored
     * separately, so setting one leaves the other unchanged.
     */
    private String cllx = "SINGLE_MASTER";
    /**
     * Setting jbbh and zzjgxzdy to null explicitly has the same effect as leaving them unset.
     */
    private String jbbh = null;
    private String zzjgxzdy = null;
    private String cjr;
    /**
     * The Date fields hold the caller's object rather than a copy.
     */
    private Date cjsj;
    private String xgr;
    private Date xgsj;
    private String csmc;
    private String bxcllx = "MULTI_MASTER";
    private String bbmdy; // 表报名对应
    private String bbmdycs; // 表报名对应参数
    /**
     * The data scope defaults to "DATALIMIT_ALL".
     */
    private String sjqx = "DATALIMIT_ALL";

    /**
     * 设置 编号
     * 
     * @param dybh
     *            编号
     */
    public void setDybh(String dybh) {
        this.dybh = dybh;
    }

    /**
     * 
     * @return 返回 编号
     */
    public String getDybh() {
        return this.dybh;
    }

    /**
     * 设置 处理人选择方式
     * 
     * @param clrxzfs
     *            处理人选择方式
     */
    public void setClrxzfs(String clrxzfs) {
        this.clrxzfs = clrxzfs;
    }

    /**
     * 
     * @return 返回 处理人选择方式
     */
    public String getClrxzfs() {
        return this.clrxzfs;
    }

    /**
     * 设置 是否只允许本部门处理
     * 
     * @param sfzyxbbmcl
     *            是否只允许本部门处理
     */
    public void setSfzyxbbmcl(String sfzyxbbmcl) {
        this.sfzyxbbmcl = sfzyxbbmcl;
    }

    /**
     * 
     * @return 返回 是否只允许本部门处理
     */
    public String getSfzyxbbmcl() {
        return this.sfzyxbbmcl;
    }

    /**
     * 设置 处理类型
     * 
     * @param cllx
     *            处理类型
     */
    public void setCllx(String cllx) {
        this.cllx = cllx;
    }

    /**
     * 
     * @return 返回 处理类型
     */
    public String getCllx() {
        return this.cllx;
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

    /**
     * @return the csmc
     */
    public String getCsmc() {
        return csmc;
    }

    /**
     * @param csmc
     *            the csmc to set
     */
    public void setCsmc(String csmc) {
        this.csmc = csmc;
    }

    /**
     * @return the bxcllx
     */
    public String getBxcllx() {
        return bxcllx;
    }

    /**
     * @param bxcllx
     *            the bxcllx to set
     */
    public void setBxcllx(String bxcllx) {
        this.bxcllx = bxcllx;
    }

    public String getJbbh() {
        return jbbh;
    }

    public void setJbbh(String jbbh) {
        this.jbbh = jbbh;
    }

    public String getZzjgxzdy() {
        return zzjgxzdy;
    }

    public void setZzjgxzdy(String zzjgxzdy) {
        this.zzjgxzdy = zzjgxzdy;
    }

    public String getBbmdy() {
        return bbmdy;
    }

    public void setBbmdy(String bbmdy) {
        this.bbmdy = bbmdy;
    }

    public String getBbmdycs() {
        return bbmdycs;
    }

    public void setBbmdycs(String bbmdycs) {
        this.bbmdycs = bbmdycs;
    }

    public String getSjqx() {
        return sjqx;
    }

    public void setSjqx(String sjqx) {
        this.sjqx = sjqx;
    }
}
