/*
 * Wraps a list of menus so findUserMenus can return them as one JAXB value; getItem creates the
 * list on the first call, never returns null, and afterwards returns the same live list.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsMenuArray", propOrder = {"item"})
public class PermissionsMenuArray {
	@XmlElement(nillable = true)
	protected List<PermissionsMenu> item;
	
	public List<PermissionsMenu> getItem() {
		if (this.item == null) {
			this.item = new ArrayList<PermissionsMenu>();
		}
		return this.item;
	}
}
