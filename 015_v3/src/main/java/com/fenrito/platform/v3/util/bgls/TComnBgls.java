package com.fenrito.platform.v3.util.bgls;

import java.util.Date;

/**
 * 变更履历  对应表:T_COMN_BGLS
 * <p>
 * One row per changed field: table (BM), key columns (ZJ) and key values (ZJZ) of the changed
 * row, the field (ZD), its value before (BGQ) and after (BGH) the change, when (BGSJ) and by whom
 * (BGR). The field names are the column names, as BeanUtils.convertDybeanToModel maps them.
 */
public class TComnBgls {
	private String xh; //序号
	private String bm; //表名
	private String zj; //主键
	private String zjz; //主键值
	private String zd; //字段
	private String bgq; //变更前
	private String bgh; //变更后
	private Date bgsj; //变更时间
	private String bgr; //变更人
	private String bz; //备注
	private String cjr; //创建人
	private Date cjsj; //创建时间
	private String xgr; //修改人
	private Date xgsj; //修改时间

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getZj() {
		return zj;
	}

	public void setZj(String zj) {
		this.zj = zj;
	}

	public String getZjz() {
		return zjz;
	}

	public void setZjz(String zjz) {
		this.zjz = zjz;
	}

	public String getZd() {
		return zd;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public String getBgq() {
		return bgq;
	}

	public void setBgq(String bgq) {
		this.bgq = bgq;
	}

	public String getBgh() {
		return bgh;
	}

	public void setBgh(String bgh) {
		this.bgh = bgh;
	}

	public Date getBgsj() {
		return bgsj;
	}

	public void setBgsj(Date bgsj) {
		this.bgsj = bgsj;
	}

	public String getBgr() {
		return bgr;
	}

	public void setBgr(String bgr) {
		this.bgr = bgr;
	}

	public String getBz() {
		return bz;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
}
