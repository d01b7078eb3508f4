/*
 * Maps one row of table T_SJZX_SSLSJL, with ID named as the key by TableAnnotation, to a mutable
 * bean whose fields mirror the columns. These include the keyword, searcher, IP, hit count,
 * category, org ID, create and modify audit fields and the keyword's search count. Every field
 * starts null, and each accessor stores or returns its value unchanged, so any defaults are left
 * to the code that fills or persists the row.
 */
package com.fenrito.platform.searcher.search;

import com.fenrito.platform.generator.TableAnnotation;

import java.util.Date;

@TableAnnotation(tableName = "T_SJZX_SSLSJL", key = "ID")
public class TSjzxSslsjl {
    //PK
    private String id;
    //关键字
    private String gjz;
    //搜索人
    private String ssr;
    //搜索IP
    private String ssip;
    //命中记录数
    private Integer mzjls;
    //搜索分类
    private String ssfl;
    //机构ID
    private String orgid;
    //创建人
    private String cjr;
    //创建时间
    private Date cjsj;
    //修改人
    private String xgr;
    //修改时间
    private Date xgsj;
    //关键字的搜索次数
    private Integer gjzsscs;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setGjz(String gjz) {
        this.gjz = gjz;
    }

    public String getGjz() {
        return gjz;
    }

    public void setSsr(String ssr) {
        this.ssr = ssr;
    }

    public String getSsr() {
        return ssr;
    }

    public void setSsip(String ssip) {
        this.ssip = ssip;
    }

    public String getSsip() {
        return ssip;
    }

    /**
     * The count is an Integer rather than an int, so an unset count stays null instead of 0, and
     * unboxing it while null throws NullPointerException.
     */
    public void setMzjls(Integer mzjls) {
        this.mzjls = mzjls;
    }

    public Integer getMzjls() {
        return mzjls;
    }

    public void setSsfl(String ssfl) {
        this.ssfl = ssfl;
    }

    public String getSsfl() {
        return ssfl;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public String getCjr() {
        return cjr;
    }

    /**
     * Keeps the caller's Date object itself, so a later change to that object also changes this
     * record's value.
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

    public void setGjzsscs(Integer gjzsscs) {
        this.gjzsscs = gjzsscs;
    }

    public Integer getGjzsscs() {
        return gjzsscs;
    }
}
