/*
 * Maps each client device kind to a Chinese display label, which LoggerHelper stores in business
 * logs.
 */
package com.fenrito.platform.v3.util.log;

/**
 * 客户端类型
 *
 */
public enum LogClientType{
	ANDROID_PHONE("ANDROID手机"), 
	
	ANDROID_PAD("ANDROID平板"), 
	
	IPAD("平板"), 
	
	IPHONE("苹果"), 
	
	MOBILE("移动设备"), 
	
	WINDOW("电脑") ;
	
	
	LogClientType(String value) {
        this.value = value;
    }
	
	/**客户端类型*/
	private String value;
	
	/**
	 * Changes this constant's label for the whole JVM.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
}
