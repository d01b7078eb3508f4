/*
 * Describes one user group with its id, its name and the lists of roles and users attached to it,
 * bound to XML in that order.
 */
package com.fenrito.platform.util.sso.client.jws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsGroup",propOrder = {
		"groupId", 
		"groupName", 
		"roles", 
		"users"

})
public class PermissionsGroup {
 
	protected String groupId;
	protected String groupName;
	@XmlElement(nillable = true)
	protected List<PermissionsRole> roles;
	@XmlElement(nillable = true)
	protected List<PermissionsUser> users;
	
	public String getGroupId(){
		return this.groupId;
	}
	public void setGroupId(String value){
		this.groupId = value;
	}
	
	public String getGroupName(){
		return this.groupName;
	}
	
	public void setGroupName(String value){
		this.groupName = value;
	}
	
	// Creates the list on the first call and returns the live list, so callers add roles through
	// it; there is no setter, and JAXB fills the field directly.
	public List<PermissionsRole> getRoles(){
		
		if(this.roles == null){
			this.roles = new ArrayList();
		}
		
		return this.roles;
	}
	
	// Follows the same lazy rule as getRoles.
	public List<PermissionsUser> getUsers(){
		
		if(this.users == null){
			this.users = new ArrayList();
		}
		
		return this.users;
	}
	
}
