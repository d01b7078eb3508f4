/*
 * Wraps a list of groups so findUserGroups can return them as one JAXB value; getItem creates the
 * list on the first call and returns the same live list afterwards.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="permissionsGroupArray",propOrder = {"item"})
public class PermissionsGroupArray {
	@XmlElement(nillable = true)
	protected List<PermissionsGroup> item;
	
	public List<PermissionsGroup> getItem(){
		if(this.item == null){
			this.item = new ArrayList();
		}
		return this.item;
	}
}
