/*
 * Describes one business function as a JAXB-bound value holding three strings, functionId,
 * functionName and id, serialized in that order. It appears in function arrays and in each menu's
 * list of functions, and its accessors only get and set without checks.
 */
package com.fenrito.platform.util.sso.client.jws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permissionsFunction", propOrder = {
		"functionId",
		"functionName", 
		"id"
})
public class PermissionsFunction {
	protected String functionId;
	protected String functionName;
	protected String id;
	
	public String getFunctionId()
	{
		return this.functionId;
	}
	
	public void setFunctionId(String value)
	{
		this.functionId = value;
	}
	
	public String getFunctionName()
	{
		return this.functionName;
	}
	
	public void setFunctionName(String value)
	{
		this.functionName = value;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String value)
	{
		this.id = value;
	}
}
