/*
 * Holds one document record as plain bean fields and adapts it to the AbstractBusiness accessors
 * read by the workflow engine. Several overrides reuse existing fields instead of adding new ones:
 * business id maps to bh, workflow id to lcbh, dwmc to lwdw, rwms to wjbt and dwbh to lwzh. Each
 * aliased setter pair therefore writes the same field, and whichever is called last wins. getYwbm
 * and getSlr are looked up through ActionHelper on every call, and the remaining contact and
 * address getters return empty strings.
 */
package com.fenrito.platform.workflow.test;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.engine.AbstractBusiness;

import java.util.Date;

public class TestBusiness extends AbstractBusiness {
   
	/**收文主键*/
	private String bh;
	/**公文类型编号*/
	private String lxbh;
	/**公文处理流程编号*/
	private String lcbh;
	/**收文标题*/
	private String wjbt;
	/**紧急程度库*/
	private String jscd;
	/**来文编号*/
	private String bwbh;
	/**来文单位*/
	private String lwdw;
	/**来文字号*/
	private String lwzh;
	/**来文日期*/
	private String lwrq;
	/**印数*/
	private Integer ys;
	/**领导批示*/
	private String ldps;
	/**内部意见*/
	private String nbyj;
	/**其他意见*/
	private String qtyj;
	/**办理结果*/
	private String bljg;
	/**备注*/
	private String bz;
	/**发送时间*/
	private Date fssj;
	/**打印日*/
	private String dyr;
	/**
	 * Kept as a String, unlike the Date fields fssj, cjsj and xgsj, so no date conversion happens
	 * when it is set or read.
	 */
	private String bjsj;
	/**状态*/
	private String zt;
	/**创建人*/
	private String cjr;
	/**创建时间*/
	private Date cjsj;
	/**修改人*/
	private String xgr;
	/**修改时间*/
	private Date xgsj;
	/**
	 * Neither orgid nor csbh is read by any AbstractBusiness override below; only their own
	 * getters and setters touch them.
	 */
	private String orgid;
	private String csbh;

    public String getBh() {
        return bh;
    }

    /**
     * Writes the same field as setBusinessId, so calling both leaves whichever value was set last.
     */
    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getLxbh() {
        return lxbh;
    }

    public void setLxbh(String lxbh) {
        this.lxbh = lxbh;
    }

    public String getLcbh() {
        return lcbh;
    }

    /**
     * Shares its field with setWorkflowId, so a later call to either replaces the process number
     * set by the other.
     */
    public void setLcbh(String lcbh) {
        this.lcbh = lcbh;
    }

    public String getWjbt() {
        return wjbt;
    }

    public void setWjbt(String wjbt) {
        this.wjbt = wjbt;
    }

    public String getJscd() {
        return jscd;
    }

    public void setJscd(String jscd) {
        this.jscd = jscd;
    }

    public String getBwbh() {
        return bwbh;
    }

    public void setBwbh(String bwbh) {
        this.bwbh = bwbh;
    }

    public String getLwdw() {
        return lwdw;
    }

    public void setLwdw(String lwdw) {
        this.lwdw = lwdw;
    }

    public String getLwzh() {
        return lwzh;
    }

    public void setLwzh(String lwzh) {
        this.lwzh = lwzh;
    }

    public String getLwrq() {
        return lwrq;
    }

    public void setLwrq(String lwrq) {
        this.lwrq = lwrq;
    }

    /**
     * Boxed Integer, so it returns null when never set, and unboxing that result into an int
     * throws NullPointerException.
     */
    public Integer getYs() {
        return ys;
    }

    public void setYs(Integer ys) {
        this.ys = ys;
    }

    public String getLdps() {
        return ldps;
    }

    public void setLdps(String ldps) {
        this.ldps = ldps;
    }

    public String getNbyj() {
        return nbyj;
    }

    public void setNbyj(String nbyj) {
        this.nbyj = nbyj;
    }

    public String getQtyj() {
        return qtyj;
    }

    public void setQtyj(String qtyj) {
        this.qtyj = qtyj;
    }

    public String getBljg() {
        return bljg;
    }

    public void setBljg(String bljg) {
        this.bljg = bljg;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public Date getFssj() {
        return fssj;
    }

    public void setFssj(Date fssj) {
        this.fssj = fssj;
    }

    public String getDyr() {
        return dyr;
    }

    public void setDyr(String dyr) {
        this.dyr = dyr;
    }

    public String getBjsj() {
        return bjsj;
    }

    public void setBjsj(String bjsj) {
        this.bjsj = bjsj;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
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

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getCsbh() {
        return csbh;
    }

    public void setCsbh(String csbh) {
        this.csbh = csbh;
    }

    @Override
    public String getBusinessId() {
        // There is no separate business-id field; this is bh, the same value getBh returns.
        return bh;
    }

    @Override
    public void setBusinessId(String businessId) {
        this.bh = businessId;
    }

    @Override
    public String getWorkflowId() {
        return lcbh;
    }

    @Override
    public void setWorkflowId(String workfloweId) {
        // Overwrites lcbh, the value getLcbh returns.
        this.lcbh = workfloweId;
    }

    @Override
    public String getRwms() {
        // The task description is the document title in wjbt, so changing the title changes what
        // this returns.
        return wjbt;
    }

    @Override
    public String getYwbm() {
        // Computed on each call from the helper held by the ActionHelperAuditor singleton rather
        // than stored. The result reflects what that helper reports at call time, not when this
        // object was filled.
        return ActionHelperAuditor.getInstance().getActionHelper().getDepartment();
    }

    @Override
    public String getSlr() {
        // Static lookup on each call; no field stores it, and no setter here can change it.
        return ActionHelper.getShareId();
    }

    @Override
    public void setDwmc(String dwmc) {
        // Writes lwdw, so setLwdw and setDwmc overwrite each other.
        this.lwdw = dwmc;
    }

    @Override
    public String getDwmc() {
        return lwdw;
    }

    @Override
    public String getDwdz() {
        // Fixed empty string, as is every getter after getDwbh; none of these reflect a field, so
        // no value set on this object reaches them.
        return "";
    }

    @Override
    public String getDwbh() {
        // Has no field of its own; it returns whatever setLwzh last stored.
        return lwzh;
    }

    @Override
    public String getYzbm() {
        return "";
    }

    @Override
    public String getXzqh() {
        return "";
    }

    @Override
    public String getJdb() {
        return "";
    }

    @Override
    public String getFrdb() {
        return "";
    }

    @Override
    public String getFrdh() {
        return "";
    }

    @Override
    public String getFrsj() {
        return "";
    }

    @Override
    public String getFryx() {
        return "";
    }

    @Override
    public String getLxr() {
        return "";
    }

    @Override
    public String getLxrdh() {
        return "";
    }

    @Override
    public String getLxrsj() {
        return "";
    }

    @Override
    public String getLxryx() {
        return "";
    }

}
