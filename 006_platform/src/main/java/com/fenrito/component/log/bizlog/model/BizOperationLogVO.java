/*
 * Serializable bean for one business operation: module, operation type, status, content, target
 * object number, free-form extra data and time. BizLog.operate passes it to LogRecordWriter.
 */
package com.fenrito.component.log.bizlog.model;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 类说明：业务操作日志记录
 * </p>
 */
public class BizOperationLogVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 模块标识 */
	private String mkbs;
	/** 操作类型，如 new、update、delete */
	private String czlx;
	/** 操作状态，1 成功 */
	private String czzt;
	/** 操作内容 */
	private String cznr;
	/** 操作对象序号 */
	private String dxxh;
	/** 扩展数据 */
	private Object kzsj;
	/** 操作时间，由 BizLog 写入 */
	private Date czsj;

	public String getMkbs() {
		return mkbs;
	}

	public void setMkbs(String mkbs) {
		this.mkbs = mkbs;
	}

	public String getCzlx() {
		return czlx;
	}

	public void setCzlx(String czlx) {
		this.czlx = czlx;
	}

	public String getCzzt() {
		return czzt;
	}

	public void setCzzt(String czzt) {
		this.czzt = czzt;
	}

	public String getCznr() {
		return cznr;
	}

	public void setCznr(String cznr) {
		this.cznr = cznr;
	}

	public String getDxxh() {
		return dxxh;
	}

	public void setDxxh(String dxxh) {
		this.dxxh = dxxh;
	}

	/**
	 * Any object can be stored here and is serialized with the rest of the record; if JSON
	 * conversion of the record throws, LogRecordWriter writes String.valueOf of the whole record.
	 */
	public Object getKzsj() {
		return kzsj;
	}

	public void setKzsj(Object kzsj) {
		this.kzsj = kzsj;
	}

	/**
	 * Null until set; BizLog.operate fills it with the current time only when it is still null.
	 */
	public Date getCzsj() {
		return czsj;
	}

	public void setCzsj(Date czsj) {
		this.czsj = czsj;
	}
}
