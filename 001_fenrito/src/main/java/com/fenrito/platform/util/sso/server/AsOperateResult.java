/*
 * JAXB type for an operation result returned by the authentication server, bound by field with
 * elements ordered description then success under the XML type name asOperateResult.
 */
package com.fenrito.platform.util.sso.server;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 认证服务器的操作结果（与客户端 jws.AsOperateResult 对应的服务端类型）
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "asOperateResult", propOrder = { "description", "success" })
public class AsOperateResult {

	/** 结果说明 */
	protected String description;

	/** 是否成功 */
	protected boolean success;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
