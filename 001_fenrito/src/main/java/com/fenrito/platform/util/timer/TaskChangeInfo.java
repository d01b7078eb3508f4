package com.fenrito.platform.util.timer;

/**
 * 待办变更信息的实体类
 */
public class TaskChangeInfo {
	private String bzzbh;
	private String bzbh;
	private java.util.Date fssj;
	private String zt;
	private String czz;
	private String orgid;
	private String cjr;
	private java.util.Date cjsj;
	private String xgr;
	private java.util.Date xgsj;
	
	/**
	 * Leaves every field null; they are filled through the setters.
	 */
	public TaskChangeInfo() {
	}

	/**
	 * Sets only bzzbh; all other fields stay null.
	 */
	public TaskChangeInfo(String bzzbh) {
		this.bzzbh = bzzbh;
	}
	
	/**
	 * Arguments are assigned in order without checks; the Date arguments are stored as given, not
	 * copied, so later changes to them show through this object.
	 */
	public TaskChangeInfo(String bzzbh,String bzbh, java.util.Date fssj, String zt, String czz, String orgid, String cjr, java.util.Date cjsj, String xgr, java.util.Date xgsj) {
		this.bzzbh = bzzbh; 
		this.bzbh = bzbh;
		this.fssj = fssj;
		this.zt = zt;
		this.czz = czz;
		this.orgid = orgid;
		this.cjr = cjr;
		this.cjsj = cjsj;
		this.xgr = xgr;
		this.xgsj = xgsj;
	}

	/**
	 * @return the bzzbh
	 */
	public String getBzzbh() {
		return bzzbh;
	}

	/**
	 * @param bzzbh the bzzbh to set
	 */
	public void setBzzbh(String bzzbh) {
		this.bzzbh = bzzbh;
	}

	/**
	 * @return the bzbh
	 */
	public String getBzbh() {
		return bzbh;
	}

	/**
	 * @param bzbh the bzbh to set
	 */
	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}

	/**
	 * @return the fssj
	 */
	public java.util.Date getFssj() {
		// Returns the stored Date itself, so changing it changes this object.
		return fssj;
	}

	/**
	 * @param fssj the fssj to set
	 */
	public void setFssj(java.util.Date fssj) {
		// Stores the given Date without copying; the same holds for cjsj and xgsj.
		this.fssj = fssj;
	}

	/**
	 * @return the zt
	 */
	public String getZt() {
		return zt;
	}

	/**
	 * @param zt the zt to set
	 */
	public void setZt(String zt) {
		this.zt = zt;
	}

	/**
	 * @return the czz
	 */
	public String getCzz() {
		return czz;
	}

	/**
	 * @param czz the czz to set
	 */
	public void setCzz(String czz) {
		this.czz = czz;
	}

	/**
	 * @return the orgid
	 */
	public String getOrgid() {
		return orgid;
	}

	/**
	 * @param orgid the orgid to set
	 */
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	/**
	 * @return the cjr
	 */
	public String getCjr() {
		return cjr;
	}

	/**
	 * @param cjr the cjr to set
	 */
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	/**
	 * @return the cjsj
	 */
	public java.util.Date getCjsj() {
		return cjsj;
	}

	/**
	 * @param cjsj the cjsj to set
	 */
	public void setCjsj(java.util.Date cjsj) {
		this.cjsj = cjsj;
	}

	/**
	 * @return the xgr
	 */
	public String getXgr() {
		return xgr;
	}

	/**
	 * @param xgr the xgr to set
	 */
	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	/**
	 * @return the xgsj
	 */
	public java.util.Date getXgsj() {
		return xgsj;
	}

	/**
	 * @param xgsj the xgsj to set
	 */
	public void setXgsj(java.util.Date xgsj) {
		this.xgsj = xgsj;
	}

}
