/*
 * Carries the outcome of a remote call as a JAXB-bound value, with a text description and a
 * success flag written in that order.
 */
package com.fenrito.platform.util.sso.client.jws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "asOperateResult",propOrder = {
		"description",
		"success"
})
public class AsOperateResult {
	protected String description;
	// A primitive, so it stays false when the response omits the element.
	protected boolean success;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		this.description = value;
	}
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean value) {
		this.success = value;
	}
}
