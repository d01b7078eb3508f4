package com.fenrito.platform.workflow.definition.bean;

import java.util.Date;

/**
 * Plain data holder for one script record. The fields can be changed freely and none is validated.
 */
public class ScriptDefinition {
    private String jbbh;
    /**
     * yylx and yybh together identify the application the script belongs to, by type and number.
     */
    private String yylx;
    private String yybh;
    private String jbzyy;
    /**
     * The script body is kept as an opaque string and is not parsed here.
     */
    private String jbnr;
    /**
     * Defaults to "1", the same as FunctionDefinition, so a new script counts as valid until it is
     * set otherwise.
     */
    private String sfyx = "1";
    private String bz;
    private String cjr;
    /**
     * The Date fields hold the caller's object rather than a copy, so changes made outside show
     * through.
     */
    private Date cjsj;
    private String xgr;
    private Date xgsj;

    /**
     * 设置 脚本编号
     * 
     * @param jbbh
     *            脚本编号
     */
    public void setJbbh(String jbbh) {
        this.jbbh = jbbh;
    }

    /**
     * 
     * @return 返回 脚本编号
     */
    public String getJbbh() {
        return this.jbbh;
    }

    /**
     * 设置 应用类型
     * 
     * @param yylx
     *            应用类型
     */
    public void setYylx(String yylx) {
        this.yylx = yylx;
    }

    /**
     * 
     * @return 返回 应用类型
     */
    public String getYylx() {
        return this.yylx;
    }

    /**
     * 设置 应用编号
     * 
     * @param yybh
     *            应用编号
     */
    public void setYybh(String yybh) {
        this.yybh = yybh;
    }

    /**
     * 
     * @return 返回 应用编号
     */
    public String getYybh() {
        return this.yybh;
    }

    /**
     * 设置 脚本注释语言
     * 
     * @param jbzyy
     *            脚本注释语言
     */
    public void setJbzyy(String jbzyy) {
        this.jbzyy = jbzyy;
    }

    /**
     * 
     * @return 返回 脚本注释语言
     */
    public String getJbzyy() {
        return this.jbzyy;
    }

    /**
     * 设置 脚本内容
     * 
     * @param jbnr
     *            脚本内容
     */
    public void setJbnr(String jbnr) {
        this.jbnr = jbnr;
    }

    /**
     * 
     * @return 返回 脚本内容
     */
    public String getJbnr() {
        return this.jbnr;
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
