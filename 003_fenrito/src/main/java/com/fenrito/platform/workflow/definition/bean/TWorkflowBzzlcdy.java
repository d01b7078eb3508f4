package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * Holds one sub-workflow definition row. Several state fields start with string defaults, so a
 * fresh instance has usable values before any setter is called.
 */
public class TWorkflowBzzlcdy {
    private String bh;
    private String bzbh;
    private String zlcbh;
    /**
     * The start state defaults to "WAIT". Since it is a free string, a misspelled state is not
     * detected in this class.
     */
    private String qdlczt = "WAIT";
    /**
     * zlcyxbz and zlcsfyxjs have no defaults and start as null.
     */
    private String zlcyxbz;
    private String zlcsfyxjs;
    /**
     * The validity condition defaults to "PROCESSED_ALL".
     */
    private String zlcyxzk = "PROCESSED_ALL";
    /**
     * The combined-flow state defaults to "TRANSITION".
     */
    private String yzhlczt = "TRANSITION";
    /**
     * Defaults to "0", meaning not valid, which is the opposite of the "1" default in
     * FunctionDefinition and ScriptDefinition. Only "1" and "0" are documented, but the setter
     * accepts any string.
     */
    private String sfyx = "0";
    /**
     * The Date fields hold the caller's object rather than a copy.
     */
    private Date cjsj;
    private String cjr;
    private Date xgsj;
    private String xgr;
    /**
     * orgid starts as null and is never filled in automatically.
     */
    private String orgid;

    /**
     * 设置 编号
     * 
     * @param bh
     *            编号
     */
    public void setBh(String bh) {
        this.bh = bh;
    }

    /**
     * 
     * @return 返回 编号
     */
    public String getBh() {
        return this.bh;
    }

    /**
     * 设置 包账编号
     * 
     * @param bzbh
     *            包账编号
     */
    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    /**
     * 
     * @return 返回 包账编号
     */
    public String getBzbh() {
        return this.bzbh;
    }

    /**
     * 设置 子流程编号
     * 
     * @param zlcbh
     *            子流程编号
     */
    public void setZlcbh(String zlcbh) {
        this.zlcbh = zlcbh;
    }

    /**
     * 
     * @return 返回 子流程编号
     */
    public String getZlcbh() {
        return this.zlcbh;
    }

    /**
     * 设置 流程启动状态
     * 
     * @param qdlczt
     *            流程启动状态
     */
    public void setQdlczt(String qdlczt) {
        this.qdlczt = qdlczt;
    }

    /**
     * 
     * @return 返回 流程启动状态
     */
    public String getQdlczt() {
        return this.qdlczt;
    }

    /**
     * 设置 子流程有效标志
     * 
     * @param zlcyxbz
     *            子流程有效标志
     */
    public void setZlcyxbz(String zlcyxbz) {
        this.zlcyxbz = zlcyxbz;
    }

    /**
     * 
     * @return 返回 子流程有效标志
     */
    public String getZlcyxbz() {
        return this.zlcyxbz;
    }

    /**
     * 设置 子流程是否有效计算
     * 
     * @param zlcsfyxjs
     *            子流程是否有效计算
     */
    public void setZlcsfyxjs(String zlcsfyxjs) {
        this.zlcsfyxjs = zlcsfyxjs;
    }

    /**
     * 
     * @return 返回 子流程是否有效计算
     */
    public String getZlcsfyxjs() {
        return this.zlcsfyxjs;
    }

    /**
     * 设置 子流程有效状况
     * 
     * @param zlcyxzk
     *            子流程有效状况
     */
    public void setZlcyxzk(String zlcyxzk) {
        this.zlcyxzk = zlcyxzk;
    }

    /**
     * 
     * @return 返回 子流程有效状况
     */
    public String getZlcyxzk() {
        return this.zlcyxzk;
    }

    /**
     * 设置 一组合流程状态
     * 
     * @param yzhlczt
     *            一组合流程状态
     */
    public void setYzhlczt(String yzhlczt) {
        this.yzhlczt = yzhlczt;
    }

    /**
     * 
     * @return 返回 一组合流程状态
     */
    public String getYzhlczt() {
        return this.yzhlczt;
    }

    /**
     * 设置 是否有效，1、是；0、否
     * 
     * @param sfyx
     *            是否有效，1、是；0、否
     */
    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }

    /**
     * 
     * @return 返回 是否有效，1、是；0、否
     */
    public String getSfyx() {
        return this.sfyx;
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
     * 设置 组织机构编号
     * 
     * @param orgid
     *            组织机构编号
     */
    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    /**
     * 
     * @return 返回 组织机构编号
     */
    public String getOrgid() {
        return this.orgid;
    }
}
