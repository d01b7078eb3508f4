/*
 * Plain mutable short message holding send time, source and destination addresses and text;
 * getLength reports the text length.
 */
package com.fenrito.platform.util.shortmessage;

import java.util.Date;

public class BaseMessage implements IShortMessage {

	private Date atTime;
	
	private String sourceAddr;
	
	private String destAddr;
	
	private String content;
	
	public Date getAtTime() {
		return atTime;
	}

	public void setAtTime(Date atTime) {
		this.atTime = atTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDestAddr() {
		return destAddr;
	}

	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	/**
	 * Counts UTF-16 chars of the content, so content must be set before calling; for "hello" it
	 * returns 5.
	 */
	public int getLength() {
		return getContent().length();
	}
	

}
