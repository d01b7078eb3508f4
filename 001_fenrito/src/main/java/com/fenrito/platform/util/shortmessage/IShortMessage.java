/*
 * Contract for a short message: send time, source and destination addresses, text content and its
 * length, each read or written through getters and setters.
 */
package com.fenrito.platform.util.shortmessage;

import java.util.Date;

public interface IShortMessage  {
	
	public Date getAtTime();
	
	public void setAtTime(Date atTime);
	
	public String getContent();
	
	public void setContent(String content);
	
	public String getDestAddr();
	
	public void setDestAddr(String destAddr);
	
	public String getSourceAddr();
	
	public void setSourceAddr(String sourceAddr);
	
	public int getLength();

}
