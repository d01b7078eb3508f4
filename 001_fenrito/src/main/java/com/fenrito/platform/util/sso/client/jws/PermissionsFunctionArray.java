/*
 * Wraps a list of functions as one JAXB type, so a service method can return the whole list as a
 * single value.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsFunctionArray", propOrder = {"item"})
public class PermissionsFunctionArray {
	// Because the element is nillable, null entries travel as nil elements instead of being
	// dropped.
	@XmlElement(nillable = true)
	protected List<PermissionsFunction> item;
	
	public List<PermissionsFunction> getItem()
	{
		if (this.item == null)
		{
			this.item = new ArrayList<PermissionsFunction>();
		}
		return this.item;
	}
}
