/*
 * Mutable bean for one T_WORKFLOW_YHHYHZ row keyed by BH. Its nine fields start null, and its
 * accessors store and return them unchanged.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_YHHYHZ", key = "BH")
public class TWorkflowYhhyhz {
    /**
     * bh, yhbh and zbh are separate String fields, and no link between them is enforced here, so
     * the bean allows duplicate or empty values in any of them.
     */
    private String bh;

    private String yhbh;

    private String zbh;

    private String bz;

    private String cjr;

    private Date cjsj;

    private String xgr;

    private Date xgsj;

    /**
     * pxh is declared last but is set and read like the rest; as a boxed Integer it stays null
     * until setPxh is called.
     */
    private Integer pxh;

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getBh() {
        return bh;
    }

    public void setYhbh(String yhbh) {
        this.yhbh = yhbh;
    }

    public String getYhbh() {
        return yhbh;
    }

    public void setZbh(String zbh) {
        this.zbh = zbh;
    }

    public String getZbh() {
        return zbh;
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

    public void setPxh(Integer pxh) {
        this.pxh = pxh;
    }

    public Integer getPxh() {
        return pxh;
    }
}
