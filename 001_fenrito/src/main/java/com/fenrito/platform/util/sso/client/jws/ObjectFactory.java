/*
 * Gives JAXB one no-argument factory method for each bound type in the package, so the runtime can
 * create empty instances while it unmarshals service responses. Each method returns a fresh object
 * with every field unset and no list yet created.
 */
package com.fenrito.platform.util.sso.client.jws;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The XmlRegistry annotation is what lets JAXB find these methods when it scans the package.
 */
@XmlRegistry
public class ObjectFactory
{
	public PermissionsFunction createPermissionsFunction()
	{
		return new PermissionsFunction();
	}
	
	public PermissionsFunctionArray createPermissionsFunctionArray()
	{
		return new PermissionsFunctionArray();
	}
	
	public PermissionsMenu createPermissionsMenu()
	{
		return new PermissionsMenu();
	}
	
	public AsOperateResult createAsOperateResult()
	{
		return new AsOperateResult();
	}
	
	public PermissionsRoleArray createPermissionsRoleArray()
	{
		return new PermissionsRoleArray();
	}
	
	public PermissionsUser createPermissionsUser()
	{
		return new PermissionsUser();
	}
	
	public PermissionsGroup createPermissionsGroup()
	{
		return new PermissionsGroup();
	}
	
	public AuthenticationServerUser createAuthenticationServerUser()
	{
		return new AuthenticationServerUser();
	}
	
	public PermissionsGroupArray createPermissionsGroupArray()
	{
		return new PermissionsGroupArray();
	}
	
	public PermissionsRole createPermissionsRole()
	{
		return new PermissionsRole();
	}
	
	public PermissionsMenuArray createPermissionsMenuArray()
	{
		return new PermissionsMenuArray();
	}
}
