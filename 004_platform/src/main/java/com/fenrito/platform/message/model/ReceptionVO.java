/*
 * Serializable bean for one message reception record: which user, with their department, received
 * which message, its receive state (1 or 2, as in MessageConstants) and read state (1 to 3), plus
 * audit fields. It also carries query-only data: start and end bounds for the receive and read
 * times, paging values, an order list and xxxhs, the key list the receive, read and ignore
 * endpoints post.
 */
package com.fenrito.platform.message.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description 接收记录VO
 *
 */
public class ReceptionVO implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay compatible while this stays unchanged; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String xh;
	
	/**
	 * 消息信息主键
	 */
	private String xxxh;
	
	/**
	 * 接收用户ID
	 */
	private String jsyhid;
	
	/**
	 * 接收用户名称
	 */
	private String jsyhmc;
	
	/**
	 * 接收用户部门主键
	 */
	private String jsyhbmxh;
	
	/**
	 * 接收用户部门名称
	 */
	private String jsyhbmmc;
	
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
	 * 创建人
	 */
	private String cjr;
	
	/**
	 * 创建时间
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
	 * 接收开始时间
	 */
	private Date jskssj;
	
	/**
	 * 接收结束时间
	 */
	private Date jsjssj;
	
	/**
	 * 阅读开始时间
	 */
	private Date ydkssj;
	
	/**
	 * 阅读结束时间
	 */
	private Date ydjssj;
	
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
	 * 接收记录主键集合
	 */
	private List<String> xxxhs;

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

	public String getJsyhid() {
		return jsyhid;
	}

	public void setJsyhid(String jsyhid) {
		this.jsyhid = jsyhid;
	}

	public String getJsyhmc() {
		return jsyhmc;
	}

	public void setJsyhmc(String jsyhmc) {
		this.jsyhmc = jsyhmc;
	}

	public String getJsyhbmxh() {
		return jsyhbmxh;
	}

	public void setJsyhbmxh(String jsyhbmxh) {
		this.jsyhbmxh = jsyhbmxh;
	}

	public String getJsyhbmmc() {
		return jsyhbmmc;
	}

	public void setJsyhbmmc(String jsyhbmmc) {
		this.jsyhbmmc = jsyhbmmc;
	}

	/**
	 * Holds the raw code string; compare it with MessageConstants.RECEIVE_STATE_* rather than
	 * literals.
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

	/**
	 * The read state codes share the values "1" and "2" with the receive state codes, so always
	 * check the right field before comparing with a code.
	 */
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

	public Date getJskssj() {
		return jskssj;
	}

	public void setJskssj(Date jskssj) {
		this.jskssj = jskssj;
	}

	public Date getJsjssj() {
		return jsjssj;
	}

	public void setJsjssj(Date jsjssj) {
		this.jsjssj = jsjssj;
	}

	public Date getYdkssj() {
		return ydkssj;
	}

	public void setYdkssj(Date ydkssj) {
		this.ydkssj = ydkssj;
	}

	public Date getYdjssj() {
		return ydjssj;
	}

	public void setYdjssj(Date ydjssj) {
		this.ydjssj = ydjssj;
	}

	/**
	 * An int, so it is 0 when the client sends no page number; the controller passes it unchanged
	 * to DataHelper.startPage, as it does with pageSize.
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

	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller are seen by this
	 * object.
	 */
	public List<String> getXxxhs() {
		return xxxhs;
	}

	public void setXxxhs(List<String> xxxhs) {
		this.xxxhs = xxxhs;
	}

	/**
	 * Like getXxxhs, this hands back the same list it holds; the keys expected inside each map are
	 * not set here.
	 */
	public List<Map<String, Object>> getOrder() {
		return order;
	}

	public void setOrder(List<Map<String, Object>> order) {
		this.order = order;
	}
}
