/*
 * A plain holder of three strings filled through setters. time is kept as text, so nothing here
 * checks or parses its form.
 */
package com.fenrito.platform.config.xtgl.bean;


/**
 * 日志侦测的一条消息：编号（cwnr）、日志内容（message）和时:分:秒形式的时间（time）。
 */
public class ScoutMessage {

	private String cwnr;
	private String message;
	private String time;

	public ScoutMessage(){}

	public void setCwnr(String cwnr){
		this.cwnr = cwnr;
	}

	public String getCwnr(){
		return cwnr;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setTime(String time){
		this.time = time;
	}

	public String getTime(){
		return time;
	}

}
