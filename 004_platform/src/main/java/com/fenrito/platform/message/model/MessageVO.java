/*
 * Serializable bean for one stored message, also used as criteria for findMessage. addMessage in
 * the message service copies only type, title, content, link, extension parameters, sender ID and
 * sender name from a caller's instance. It then fills the key, the creator and modifier, and both
 * timestamps itself. The send-time range, paging and order fields are used only for searching.
 */
package com.fenrito.platform.message.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description 消息VO
 *
 */
public class MessageVO implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String xh;

	/**
	 * 消息类型
	 */
	private String xxlx;

	/**
	 * 消息标题
	 */
	private String xxbt;

	/**
	 * 消息内容
	 */
	private String xxnr;

	/**
	 * 链接
	 */
	private String lj;

	/**
	 * 发送用户ID
	 */
	private String fsyhid;

	/**
	 * 发送用户名称
	 */
	private String fsyhmc;

	/**
	 * 扩展参数
	 */
	private String kzcs;

	/**
	 * 创建人
	 */
	private String cjr;

	/**
	 * 创建时间（发送时间）
	 */
	private Date cjsj;

	/**
	 * 修改人
	 */
	private String xgr;

	/**
	 * 修改时间
	 */
	private Date xgsj;

	/**
	 * 发送开始时间（查询条件）
	 */
	private Date fskssj;

	/**
	 * 发送结束时间（查询条件）
	 */
	private Date fsjssj;

	/**
	 * 页数
	 */
	private int pageNum;

	/**
	 * 每页的数量
	 */
	private int pageSize;

	/**
	 * 排序
	 */
	private List<Map<String, Object>> order;

	/**
	 * addMessage always assigns a new key from Toolkit.getID, so any xh on an input instance is
	 * ignored.
	 */
	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXxlx() {
		return xxlx;
	}

	public void setXxlx(String xxlx) {
		this.xxlx = xxlx;
	}

	public String getXxbt() {
		return xxbt;
	}

	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}

	public String getXxnr() {
		return xxnr;
	}

	public void setXxnr(String xxnr) {
		this.xxnr = xxnr;
	}

	public String getLj() {
		return lj;
	}

	public void setLj(String lj) {
		this.lj = lj;
	}

	/**
	 * When empty on input, addMessage uses the logged-in user's ID, or an empty string if no user
	 * is found.
	 */
	public String getFsyhid() {
		return fsyhid;
	}

	public void setFsyhid(String fsyhid) {
		this.fsyhid = fsyhid;
	}

	/**
	 * When empty on input, addMessage fills it by looking up the sender ID, and falls back to an
	 * empty string.
	 */
	public String getFsyhmc() {
		return fsyhmc;
	}

	public void setFsyhmc(String fsyhmc) {
		this.fsyhmc = fsyhmc;
	}

	public String getKzcs() {
		return kzcs;
	}

	public void setKzcs(String kzcs) {
		this.kzcs = kzcs;
	}

	/**
	 * addMessage sets cjr and xgr both to the resolved sender ID.
	 */
	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	/**
	 * On save, cjsj, xgsj and the reception rows' CJSJ share one timestamp taken at the start of
	 * addMessage.
	 */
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

	public Date getFskssj() {
		return fskssj;
	}

	public void setFskssj(Date fskssj) {
		this.fskssj = fskssj;
	}

	public Date getFsjssj() {
		return fsjssj;
	}

	public void setFsjssj(Date fsjssj) {
		this.fsjssj = fsjssj;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<Map<String, Object>> getOrder() {
		return order;
	}

	public void setOrder(List<Map<String, Object>> order) {
		this.order = order;
	}

}
