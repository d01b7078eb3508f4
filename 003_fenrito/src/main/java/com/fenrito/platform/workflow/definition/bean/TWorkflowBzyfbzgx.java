package com.fenrito.platform.workflow.definition.bean;

/**
 * Plain data holder linking a bzbh to a parent fbzbh.
 */
public class TWorkflowBzyfbzgx {
    private String bh;
    private String bzbh;
    private String fbzbh;
    /**
     * Defaults to 10 rather than null, so a new relation already has a sort number. Setting it to
     * null removes that default.
     */
    private Integer pxh = 10;
    private String bzmc;
    /**
     * Stored as a plain string; no value is enforced here.
     */
    private String sfkyhbbx;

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
     * 设置 报账服务编号
     * 
     * @param bzbh
     *            报账服务编号
     */
    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    /**
     * 
     * @return 返回 报账服务编号
     */
    public String getBzbh() {
        return this.bzbh;
    }

    /**
     * 设置 父包账编号
     * 
     * @param fbzbh
     *            父包账编号
     */
    public void setFbzbh(String fbzbh) {
        this.fbzbh = fbzbh;
    }

    /**
     * 
     * @return 返回 父包账编号
     */
    public String getFbzbh() {
        return this.fbzbh;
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
     * @return the bzmc
     */
    public String getBzmc() {
        return bzmc;
    }

    /**
     * @param bzmc
     *            the bzmc to set
     */
    public void setBzmc(String bzmc) {
        this.bzmc = bzmc;
    }

    /**
     * @return the sfkyhbbx
     */
    public String getSfkyhbbx() {
        return sfkyhbbx;
    }

    /**
     * @param sfkyhbbx
     *            the sfkyhbbx to set
     */
    public void setSfkyhbbx(String sfkyhbbx) {
        this.sfkyhbbx = sfkyhbbx;
    }
}
