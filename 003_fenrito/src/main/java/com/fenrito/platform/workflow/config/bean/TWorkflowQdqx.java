/*
 * Mutable bean for one T_WORKFLOW_QDQX row keyed by BH. It only stores and returns its eight
 * fields, with no checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * 签读权限
 * T_WORKFLOW_QDQX
 * */
@TableAnnotation(tableName = "T_WORKFLOW_QDQX", key = "BH")
public class TWorkflowQdqx {
    private String bh;

    private String lcbh;/*流程定义编号*/

    private String yhzbh;/*用户组标号*/

    /**
     * pxh is a boxed Integer, so an unset value reads as null rather than 0, and any caller that
     * unboxes it must handle null.
     */
    private Integer pxh;/*排序号*/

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

    public void setLcbh(String lcbh) {
        this.lcbh = lcbh;
    }

    public String getLcbh() {
        return lcbh;
    }

    public void setYhzbh(String yhzbh) {
        this.yhzbh = yhzbh;
    }

    public String getYhzbh() {
        return yhzbh;
    }

    public void setPxh(Integer pxh) {
        this.pxh = pxh;
    }

    public Integer getPxh() {
        return pxh;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getCjr() {
        return cjr;
    }

    /**
     * Both Date setters keep the passed reference, not a copy, so later changes to that Date
     * object show up in this bean.
     */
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
