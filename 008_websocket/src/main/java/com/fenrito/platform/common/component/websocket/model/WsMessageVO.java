/*
 * Serializable message record holding an id, type, title, content, link, tenant, sender, a list of
 * recipients and extra parameters. Its toString prints every field.
 */
package com.fenrito.platform.common.component.websocket.model;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 类说明：WebSocket 消息，以 JSON 文本帧发给接收端
 * </p>
 */
public class WsMessageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息序号（保存后的消息主键） */
	private String xh;
	/** 消息类型 */
	private String xxlx;
	/** 消息标题 */
	private String xxbt;
	/** 消息内容 */
	private String xxnr;
	/** 链接 */
	private String lj;
	/** 租户编号 */
	private String tenantId;
	/** 发送用户编号 */
	private String fsyhid;
	/** 接收用户编号，为空时发给所有在线用户 */
	private List<String> jsyhids;
	/** 扩展参数 */
	private String kzcs;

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

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getFsyhid() {
		return fsyhid;
	}

	public void setFsyhid(String fsyhid) {
		this.fsyhid = fsyhid;
	}

	public List<String> getJsyhids() {
		return jsyhids;
	}

	/**
	 * The list is stored by reference, so later changes to the caller's list also show up in this
	 * message.
	 */
	public void setJsyhids(List<String> jsyhids) {
		this.jsyhids = jsyhids;
	}

	public String getKzcs() {
		return kzcs;
	}

	public void setKzcs(String kzcs) {
		this.kzcs = kzcs;
	}

	@Override
	public String toString() {
		// Prints the full content and the recipient list, so the text grows with the size of the
		// message.
		return "WsMessageVO[xh=" + xh + ", xxlx=" + xxlx + ", xxbt=" + xxbt + ", xxnr=" + xxnr + ", lj=" + lj
				+ ", tenantId=" + tenantId + ", fsyhid=" + fsyhid + ", jsyhids=" + jsyhids + ", kzcs=" + kzcs + "]";
	}
}
