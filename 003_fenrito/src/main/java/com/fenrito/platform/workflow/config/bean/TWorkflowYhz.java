/*
 * Holds one T_WORKFLOW_YHZ row keyed by BH, plus two in-memory collections marked
 * @NonMappingField: a String array yhbhs and a list of PermissionsUser objects. A new instance has
 * sfyx "1" and an empty, modifiable users list, and every other field starts null. Accessors store
 * and return references as given, with no copying or checks.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.permissions.PermissionsUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TableAnnotation(tableName = "T_WORKFLOW_YHZ", key = "BH")
public class TWorkflowYhz {
    private String bh;

    private String yhzmc;

    private String yhzms;

    private Integer pxh;

    /**
     * This has the same starting value as the sfyx field of TWorkflowSysYhz; setSfyx can replace
     * it with any string or null.
     */
    private String sfyx = "1";

    private String bz;

    private String cjr;

    private Date cjsj;

    private String xgr;

    private Date xgsj;

    @NonMappingField
    private String[] yhbhs;

    /**
     * users starts as an empty ArrayList, so getUsers returns a non-null list that callers can add
     * to directly. setUsers replaces the list outright, and passing null makes getUsers return
     * null.
     */
    @NonMappingField
    private List<PermissionsUser> users = new ArrayList<PermissionsUser>();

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

    public String[] getYhbhs() {
        return yhbhs;
    }

    public void setYhbhs(String[] yhbhs) {
        this.yhbhs = yhbhs;
    }

    public List<PermissionsUser> getUsers() {
        return users;
    }

    public void setUsers(List<PermissionsUser> users) {
        this.users = users;
    }

}
