/*
 * Carries one user record as a serializable JavaBean, together with id, pId, name and isParent for
 * tree display. Every getter and setter only reads or assigns its field, with no checks or
 * conversion, so any value passes through unchanged, including null. Int fields read 0 until they
 * are set, while String and Date fields read null, except isParent, which starts as the string
 * "false".
 */
package com.fenrito.platform.rms.user.mode;

import java.io.Serializable;
import java.util.Date;

public class UserVO implements Serializable {
    /**
     * Fixing this at 1L keeps the serialization identity the same when fields are added or
     * removed, so a stream written before such a change still deserializes, and any new field is
     * left at its default.
     */
    private static final long serialVersionUID = 1L;
    private String yhid;
    private String yhmc;
    private String yhmm;
    private String yhpd;
    private String yhzw;
    private String yhsj;
    private String bgdh;
    private String pyjx;
    private String bmbh;
    private String bmmc;
    private String xb;
    /**
     * These int fields are primitive, so a value that is never set reads as 0 rather than null,
     * and a caller cannot tell "unset" from an explicit 0.
     */
    private int sfyx;
    private int sfzg;
    private int pxh;
    private String nwyx;
    private String nwyxmm;
    private String wwyx;
    private String wwyxmm;
    private String orgid; //组织机构id
    private String yhbj; //用户标记
    private String cjr; //创建人
    /**
     * Date setters store the reference they are given, so later changes to that Date object by the
     * caller show through the getter.
     */
    private Date cjsj; //创建时间
    private String xgr; //修改人
    private Date xgsj; //修改时间
    private String zdys; //最大优先级
    private String yhjb;//用户级别
    private String yhcw;//用户层位
    /**
     * Each backup field is independent of its current-value counterpart (yhsj, bmbh): setting one
     * never touches the other, so a caller that wants both the old and the new value must set
     * both.
     */
    private String yhsjBak; //原用户手机
    private String bmbhBak; //原部门编号
    private Date csrq;//出生日期
    private String sfdc;//是否带车
    private String zfsj;//座席
    private String sjdh;//手机电话
    private String bgdhdh;//办公电话
    private String zzdh;//值守电话
    private String sfld;//是否领导
    private String bgdz;//办公地址
    private Date zhdlsj;//最后登录时间
    /**
     * Like the other int fields, this reads 0 on a new object, which is also the natural starting
     * count.
     */
    private int cwcs;//错误次数
    private Date mmxgsj;//修改密码时间
    private String yhdh; //用户对应的单号

    private String sfwtrw;//是否委托任务
    /**
     * Nothing here checks that the start time comes before the end time, or that either is set;
     * any such rule is left to the caller.
     */
    private Date sqkssj;//授权开始时间
    private Date sqjzsj;//授权截止时间
    private String xtzh;//系统账号
    private String ssbm;//所属部门
    /**
     * 用于ztree显示
     */
    private String id;
    /**
     * The getter for this field is named getpId with a lower-case p, so standard JavaBeans
     * introspection yields the property name pId, which matches the field.
     */
    private String pId;  //父级ID
    private String name;  //名称
    /**
     * 是否为父节点，取值 true 或 false
     */
    private String isParent = "false";

    private String sfzhm;//身份证号码

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getYhmc() {
        return yhmc;
    }

    public void setYhmc(String yhmc) {
        this.yhmc = yhmc;
    }

    public String getYhmm() {
        return yhmm;
    }

    public void setYhmm(String yhmm) {
        this.yhmm = yhmm;
    }

    public String getYhpd() {
        return yhpd;
    }

    public void setYhpd(String yhpd) {
        this.yhpd = yhpd;
    }

    public String getYhzw() {
        return yhzw;
    }

    public void setYhzw(String yhzw) {
        this.yhzw = yhzw;
    }

    public String getYhsj() {
        return yhsj;
    }

    public void setYhsj(String yhsj) {
        this.yhsj = yhsj;
    }

    public String getBgdh() {
        return bgdh;
    }

    public void setBgdh(String bgdh) {
        this.bgdh = bgdh;
    }

    public String getPyjx() {
        return pyjx;
    }

    public void setPyjx(String pyjx) {
        this.pyjx = pyjx;
    }

    public String getBmbh() {
        return bmbh;
    }

    public void setBmbh(String bmbh) {
        this.bmbh = bmbh;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public int getSfyx() {
        return sfyx;
    }

    public void setSfyx(int sfyx) {
        this.sfyx = sfyx;
    }

    public int getSfzg() {
        return sfzg;
    }

    public void setSfzg(int sfzg) {
        this.sfzg = sfzg;
    }

    public int getPxh() {
        return pxh;
    }

    public void setPxh(int pxh) {
        this.pxh = pxh;
    }

    public String getNwyx() {
        return nwyx;
    }

    public void setNwyx(String nwyx) {
        this.nwyx = nwyx;
    }

    public String getNwyxmm() {
        return nwyxmm;
    }

    public void setNwyxmm(String nwyxmm) {
        this.nwyxmm = nwyxmm;
    }

    public String getWwyx() {
        return wwyx;
    }

    public void setWwyx(String wwyx) {
        this.wwyx = wwyx;
    }

    public String getWwyxmm() {
        return wwyxmm;
    }

    public void setWwyxmm(String wwyxmm) {
        this.wwyxmm = wwyxmm;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getYhbj() {
        return yhbj;
    }

    public void setYhbj(String yhbj) {
        this.yhbj = yhbj;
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

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }

    public String getZdys() {
        return zdys;
    }

    public void setZdys(String zdys) {
        this.zdys = zdys;
    }

    public String getYhjb() {
        return yhjb;
    }

    public void setYhjb(String yhjb) {
        this.yhjb = yhjb;
    }

    public String getYhcw() {
        return yhcw;
    }

    public void setYhcw(String yhcw) {
        this.yhcw = yhcw;
    }

    public String getYhsjBak() {
        return yhsjBak;
    }

    public void setYhsjBak(String yhsjBak) {
        this.yhsjBak = yhsjBak;
    }

    public String getBmbhBak() {
        return bmbhBak;
    }

    public void setBmbhBak(String bmbhBak) {
        this.bmbhBak = bmbhBak;
    }

    public Date getCsrq() {
        return csrq;
    }

    public void setCsrq(Date csrq) {
        this.csrq = csrq;
    }

    public String getSfdc() {
        return sfdc;
    }

    public void setSfdc(String sfdc) {
        this.sfdc = sfdc;
    }

    public String getZfsj() {
        return zfsj;
    }

    public void setZfsj(String zfsj) {
        this.zfsj = zfsj;
    }

    public String getSjdh() {
        return sjdh;
    }

    public void setSjdh(String sjdh) {
        this.sjdh = sjdh;
    }

    public String getBgdhdh() {
        return bgdhdh;
    }

    public void setBgdhdh(String bgdhdh) {
        this.bgdhdh = bgdhdh;
    }

    public String getZzdh() {
        return zzdh;
    }

    public void setZzdh(String zzdh) {
        this.zzdh = zzdh;
    }

    public String getSfld() {
        return sfld;
    }

    public void setSfld(String sfld) {
        this.sfld = sfld;
    }

    public String getBgdz() {
        return bgdz;
    }

    public void setBgdz(String bgdz) {
        this.bgdz = bgdz;
    }

    public Date getZhdlsj() {
        return zhdlsj;
    }

    public void setZhdlsj(Date zhdlsj) {
        this.zhdlsj = zhdlsj;
    }

    public int getCwcs() {
        return cwcs;
    }

    public void setCwcs(int cwcs) {
        this.cwcs = cwcs;
    }

    public String getYhdh() {
        return yhdh;
    }

    public void setYhdh(String yhdh) {
        this.yhdh = yhdh;
    }

    public String getSfwtrw() {
        return sfwtrw;
    }

    public void setSfwtrw(String sfwtrw) {
        this.sfwtrw = sfwtrw;
    }

    public Date getSqkssj() {
        return sqkssj;
    }

    public void setSqkssj(Date sqkssj) {
        this.sqkssj = sqkssj;
    }

    public Date getSqjzsj() {
        return sqjzsj;
    }

    public void setSqjzsj(Date sqjzsj) {
        this.sqjzsj = sqjzsj;
    }

    public String getXtzh() {
        return xtzh;
    }

    public void setXtzh(String xtzh) {
        this.xtzh = xtzh;
    }

    public String getSsbm() {
        return ssbm;
    }

    public void setSsbm(String ssbm) {
        this.ssbm = ssbm;
    }

    public String getId() {
        return id;
    }

    /**
     * The tree id is separate from yhid: setting yhid does not fill id, so tree display needs id
     * set explicitly.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    /**
     * Likewise, name is not derived from yhmc and must be set by the caller for the tree label.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getIsParent() {
        return isParent;
    }

    /**
     * Any string is accepted, not only "true" or "false", and it reaches the tree as given.
     */
    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }


    public Date getMmxgsj() {
        return mmxgsj;
    }

    /**
     * As with the other Date fields, the reference is kept, not copied.
     */
    public void setMmxgsj(Date mmxgsj) {
        this.mmxgsj = mmxgsj;
    }

    public String getSfzhm() {
        return sfzhm;
    }

    /**
     * This is stored as a plain String with no format check in the setter.
     */
    public void setSfzhm(String sfzhm) {
        this.sfzhm = sfzhm;
    }
}
