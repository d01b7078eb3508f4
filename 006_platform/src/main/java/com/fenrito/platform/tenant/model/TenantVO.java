/*
 * Adds a tenant id to the fields inherited from BaseVO.
 */
package com.fenrito.platform.tenant.model;

import com.fenrito.platform.common.base.BaseVO;

/**
 * <p>
 * 类说明：租户信息
 * </p>
 */
public class TenantVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	/** 租户编号 */
	private String tenantId;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
