/*
 * Holds the authentication server's view of one user as a JAXB-bound value: the application id,
 * the server user id, the local user id, the user name and two further strings, content and
 * digest, all written in the fixed propOrder sequence.
 */
package com.fenrito.platform.util.sso.client.jws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authenticationServerUser",propOrder = {
		"applicationId", 
		"asUserId", 
		"content", 
		"digest", 
		"localUserId", 
		"userName"
})
public class AuthenticationServerUser {
	protected String applicationId;
	protected String asUserId;
	protected String content;
	protected String digest;
	protected String localUserId;
	protected String userName;
 
	public String getApplicationId(){
		return this.applicationId;
	}
	
	public void setApplicationId(String value){
		this.applicationId = value;
	}
	
	public String getAsUserId(){
		return this.asUserId;
	}
	
	public void setAsUserId(String value){
		this.asUserId = value;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public void setContent(String value){
		this.content = value;
	}
	
	public String getDigest(){
		return this.digest;
	}
	
	public void setDigest(String value){
		this.digest = value;
	}
	
	public String getLocalUserId(){
		return this.localUserId;
	}
	
	public void setLocalUserId(String value){
		this.localUserId = value;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
	public void setUserName(String value){
		this.userName = value;
	}
	
	// Prints four of the six fields, one per line as name:value, and leaves out content and
	// digest; a null field prints as the text null.
	public String toString()
	{
		// Starts with room for 256 characters, so typical values fit without the buffer regrowing.
		return new StringBuilder(256).append("applicationId:").append(this.applicationId).append('\n').append("asUserId:").append(this.asUserId).append('\n')
				.append("localUserId:").append(this.localUserId).append('\n').append("userName:").append(this.userName).append('\n').toString();
	}
}
