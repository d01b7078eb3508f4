/*
 * Serializable bean that joins one message with one recipient's reception row, and also serves as
 * query criteria. The send-time range, paging and order fields describe a search, not a row.
 * findUserMessage in the message service sets jsyhid on it before passing it to the DAO. The
 * platform listener builds one with only jszt set to find a user's undelivered messages. It has no
 * logic of its own.
 */
package com.fenrito.platform.message.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description 用户消息BO（消息及其接收记录）
 *
 */
public class MessageBO implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 接收记录主键
	 */
	private String xh;

	/**
	 * 消息信息主键
	 */
	private String xxxh;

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
	 * 发送时间
	 */
	private Date fssj;

	/**
	 * 接收用户ID
	 */
	private String jsyhid;

	/**
	 * 接收状态：1、未接收；2、已接收
	 */
	private String jszt;

	/**
	 * 接收时间
	 */
	private Date jssj;

	/**
	 * 阅读状态：1、未阅读；2、忽略；3、已阅读
	 */
	private String ydzt;

	/**
	 * 阅读时间
	 */
	private Date ydsj;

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
	 * xh is the key of the reception row, while xxxh is the key of the message; getCurUserMessage
	 * looks a row up by xxxh together with the receiver.
	 */
	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getXxxh() {
		return xxxh;
	}

	public void setXxxh(String xxxh) {
		this.xxxh = xxxh;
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

	public String getFsyhid() {
		return fsyhid;
	}

	public void setFsyhid(String fsyhid) {
		this.fsyhid = fsyhid;
	}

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

	public Date getFssj() {
		return fssj;
	}

	public void setFssj(Date fssj) {
		this.fssj = fssj;
	}

	/**
	 * findUserMessage overwrites this with its target user ID, so a value set by the caller does
	 * not survive a search.
	 */
	public String getJsyhid() {
		return jsyhid;
	}

	public void setJsyhid(String jsyhid) {
		this.jsyhid = jsyhid;
	}

	/**
	 * afterBindUser in PlatformMessageListener filters on this field with the not-received
	 * constant to build the list it pushes to a newly bound user.
	 */
	public String getJszt() {
		return jszt;
	}

	public void setJszt(String jszt) {
		this.jszt = jszt;
	}

	public Date getJssj() {
		return jssj;
	}

	public void setJssj(Date jssj) {
		this.jssj = jssj;
	}

	public String getYdzt() {
		return ydzt;
	}

	public void setYdzt(String ydzt) {
		this.ydzt = ydzt;
	}

	public Date getYdsj() {
		return ydsj;
	}

	public void setYdsj(Date ydsj) {
		this.ydsj = ydsj;
	}

	/**
	 * Lower bound of a send-time filter; with fsjssj it forms the range, separate from fssj, which
	 * holds one row's actual send time.
	 */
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

	/**
	 * Paging fields are primitive ints, so they read as 0 until set, unlike the nullable Date and
	 * String filters.
	 */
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
