/*
 * Mutable bean for one T_WORKFLOW_LCSTZB row keyed by the BH column, with the bh field holding
 * that key. All fifteen fields start null, and the accessors store or return them without checks,
 * conversion or defaults.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_LCSTZB", key = "BH")
public class TWorkflowLcstzb {
    private String bh;

    private String lcdybh;

    private String bzbh;

    /**
     * xzb, yzb, gd and kd are declared as String rather than a numeric type, so the bean accepts
     * any text for them, empty or not, and does no parsing.
     */
    private String xzb;

    private String yzb;

    private String gd;

    private String kd;

    private String zsys;

    private String wbys;

    private String xz;

    private String qtsx;

    private Date cjsj;

    private String cjr;

    private Date xgsj;

    private String xgr;

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBh() {
        return bh;
    }

    public void setLcdybh(String lcdybh) {
        this.lcdybh = lcdybh;
    }

    public String getLcdybh() {
        return lcdybh;
    }

    public void setBzbh(String bzbh) {
        this.bzbh = bzbh;
    }

    public String getBzbh() {
        return bzbh;
    }

    public void setXzb(String xzb) {
        this.xzb = xzb;
    }

    public String getXzb() {
        return xzb;
    }

    public void setYzb(String yzb) {
        this.yzb = yzb;
    }

    public String getYzb() {
        return yzb;
    }

    public void setGd(String gd) {
        this.gd = gd;
    }

    public String getGd() {
        return gd;
    }

    public void setKd(String kd) {
        this.kd = kd;
    }

    public String getKd() {
        return kd;
    }

    public void setZsys(String zsys) {
        this.zsys = zsys;
    }

    public String getZsys() {
        return zsys;
    }

    public void setWbys(String wbys) {
        this.wbys = wbys;
    }

    public String getWbys() {
        return wbys;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getXz() {
        return xz;
    }

    public void setQtsx(String qtsx) {
        this.qtsx = qtsx;
    }

    public String getQtsx() {
        return qtsx;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    /**
     * getCjsj returns the stored Date itself, not a copy, so changing the returned object also
     * changes this bean's value; getXgsj behaves the same way.
     */
    public Date getCjsj() {
        return cjsj;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getCjr() {
        return cjr;
    }

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public Date getXgsj() {
        return xgsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public String getXgr() {
        return xgr;
    }
}
