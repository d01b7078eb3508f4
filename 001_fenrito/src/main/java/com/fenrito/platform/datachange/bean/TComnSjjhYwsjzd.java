/*
 * Maps one row of T_TABLE_YWSJZD, whose annotation declares a composite key made of DMJBH, DM and
 * DMNR. The class is a plain bean with a getter and setter for each of its twelve fields and no
 * logic. Unlike the log beans it does not implement Serializable.
 */
package com.fenrito.platform.datachange.bean;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

/**
 * <p>Title: 基础字典表          </p>
 * <p>Description: 基础字典表          </p>
 */
@TableAnnotation(tableName="T_TABLE_YWSJZD",key="DMJBH,DM,DMNR" )
public class TComnSjjhYwsjzd {

    /**
     * dmjbh, dm and dmnr are the three key columns named in the annotation, so all three need
     * values to identify a row.
     */
    private String dmjbh;
    private String dm;
    private String dmnr;
    private String cjr;
    private java.util.Date cjsj;
    private String xgr;
    private java.util.Date xgsj;
    private String fdm;
    private String bz;
    private String orgid;
    /**
     * pxm is an Integer, so an unset value reads back as null, and code that unboxes it must check
     * for null first.
     */
    private Integer pxm;
    private String sfyx;

    public void setDmjbh(String dmjbh) {
        this.dmjbh = dmjbh;
    }
 
    public String getDmjbh() {
        return this.dmjbh;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }
 
    public String getDm() {
        return this.dm;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }
 
    public String getDmnr() {
        return this.dmnr;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }
 
    public String getCjr() {
        return this.cjr;
    }

    /**
     * The setter keeps the caller's Date object rather than a copy, so later changes to that
     * object show through getCjsj as well.
     */
    public void setCjsj(java.util.Date cjsj) {
        this.cjsj = cjsj;
    }
 
    public java.util.Date getCjsj() {
        return this.cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }
 
    public String getXgr() {
        return this.xgr;
    }

    public void setXgsj(java.util.Date xgsj) {
        this.xgsj = xgsj;
    }
 
    public java.util.Date getXgsj() {
        return this.xgsj;
    }

    public void setFdm(String fdm) {
        this.fdm = fdm;
    }
 
    public String getFdm() {
        return this.fdm;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
 
    public String getBz() {
        return this.bz;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }
 
    public String getOrgid() {
        return this.orgid;
    }

    public void setPxm(Integer pxm) {
        this.pxm = pxm;
    }
 
    public Integer getPxm() {
        return this.pxm;
    }

    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }
 
    public String getSfyx() {
        return this.sfyx;
    }
    
}
