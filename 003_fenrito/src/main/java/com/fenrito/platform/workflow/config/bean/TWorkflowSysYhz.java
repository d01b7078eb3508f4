/*
 * Mutable bean for one T_WORKFLOW_SYS_YHZ row keyed by BH, holding ten fields behind plain
 * accessors. Its only logic is the starting value of sfyx; the rest start null.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_SYS_YHZ", key = "BH")
public class TWorkflowSysYhz {
    private String bh;

    private String yhzmc;

    private String yhzms;

    /**
     * pxh is a boxed Integer that stays null until set, so code that unboxes it to int throws
     * NullPointerException on an unset bean.
     */
    private Integer pxh;

    /**
     * New instances start with sfyx equal to "1". setSfyx accepts any string, including null, and
     * replaces that default without checks.
     */
    private String sfyx = "1";

    private String bz;

    private String cjr;

    private Date cjsj;

    private String xgr;

    private Date xgsj;

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBh() {
        return bh;
    }

    public void setYhzmc(String yhzmc) {
        this.yhzmc = yhzmc;
    }

    public String getYhzmc() {
        return yhzmc;
    }

    public void setYhzms(String yhzms) {
        this.yhzms = yhzms;
    }

    public String getYhzms() {
        return yhzms;
    }

    public void setPxh(Integer pxh) {
        this.pxh = pxh;
    }

    public Integer getPxh() {
        return pxh;
    }

    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }

    public String getSfyx() {
        return sfyx;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBz() {
        return bz;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getCjr() {
        return cjr;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public Date getCjsj() {
        return cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public String getXgr() {
        return xgr;
    }

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public Date getXgsj() {
        return xgsj;
    }
}
