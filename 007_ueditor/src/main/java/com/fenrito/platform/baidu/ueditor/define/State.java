/*
 * Result contract: a success flag, named string or long values, and rendering to a JSON string.
 */
package com.fenrito.platform.baidu.ueditor.define;

public interface State {
	boolean isSuccess();
	/* 存入json结果 */
	void putInfo(String name,String val);
	
	void putInfo(String name,long val);
	
	String getInfoString(String key);
	
	String toJSONString();
}
