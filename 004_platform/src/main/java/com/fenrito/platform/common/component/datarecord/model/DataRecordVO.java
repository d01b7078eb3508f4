/*
 * Holds one data record's fields, with a getter and a setter per field and no other logic. The
 * DAO, service and controller in this document return lists of it from getDataRecord.
 */
package com.fenrito.platform.common.component.datarecord.model;

import java.util.Date;
import java.util.List;

public class DataRecordVO {

    /**
     * Each String field stays null until its setter is called.
     */
    private String xh;
    private String sjkb;
    /**
     * czlx is a primitive int, so an unset value reads as 0, not null.
     */
    private int czlx;
    private String zjm;
    private String zjz;
    private String sjnr;
    private String sessionid;
    private String dataSource;
    private String cjr;
    private Date cjsj;
    private String xgr;
    private Date xgsj;
    private String ssmk;
    /**
     * The element types of bgnr are not fixed by this class.
     */
    private List<Object> bgnr;

    public List<Object> getBgnr() {
        return bgnr;
    }

    /**
     * The caller's list itself is stored, so later changes to that list show through getBgnr.
     */
    public void setBgnr(List<Object> bgnr) {
        this.bgnr = bgnr;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getSjkb() {
        return sjkb;
    }

    public void setSjkb(String sjkb) {
        this.sjkb = sjkb;
    }

    public int getCzlx() {
        return czlx;
    }

    public void setCzlx(int czlx) {
        this.czlx = czlx;
    }

    public String getZjm() {
        return zjm;
    }

    public void setZjm(String zjm) {
        this.zjm = zjm;
    }

    public String getZjz() {
        return zjz;
    }

    public void setZjz(String zjz) {
        this.zjz = zjz;
    }

    public String getSjnr() {
        return sjnr;
    }

    public void setSjnr(String sjnr) {
        this.sjnr = sjnr;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getCjr() {
        return cjr;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public Date getCjsj() {
        return cjsj;
    }

    /**
     * The Date is stored by reference; mutating the passed Date changes this record's cjsj as
     * well.
     */
    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public String getXgr() {
        return xgr;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public Date getXgsj() {
        return xgsj;
    }

    /**
     * xgsj, like cjsj, shares the caller's mutable Date instance.
     */
    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public String getSsmk() {
        return ssmk;
    }

    public void setSsmk(String ssmk) {
        this.ssmk = ssmk;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
