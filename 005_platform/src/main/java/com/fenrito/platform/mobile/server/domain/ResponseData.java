/*
 * Turns a response object into bytes once, in the constructor, and keeps only that buffer for
 * getData and getDataSize. If the content type mentions json, maps, collections, strings and other
 * objects are rendered as JSON text in the given encoding. Otherwise the object goes through Java
 * serialization.
 */
package com.fenrito.platform.mobile.server.domain;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MOBILE服务端和客户端交互时 服务端传输给客户端的数据对象处理类
 */
public class ResponseData {
    /**
     * 源数据
     */
    @SuppressWarnings("unused")
	private Object originalData;
    private byte[] buffer = null;
    /**
     * An unsupported encoding name makes construction itself throw UnsupportedEncodingException.
     */
    public ResponseData(Object data ,String contentType,String encode) throws UnsupportedEncodingException{
    	this.originalData = data;
    	this.buffer = objectToByte(this.originalData,contentType,encode);
    }
    /**
     * 获得数据大小
     * @return
     */
    public int getDataSize(){
    	// The buffer is null only when the data was null, which is reported as size 0 while
    	// getData returns null.
    	if(null == this.buffer){
    		return 0;
    	}
    	return this.buffer.length;
    }
    /**
     * 返回数据
     * @return
     */
    public byte[] getData(){
    	return this.buffer;
    }
    /**
     * 将object转成byte数组
     * @param obj 源数据对象
     * @param contentType 客户端内容类型
     * @param eccode 客户端内容编码
     * @return byte[]
     * @throws UnsupportedEncodingException 
     */
    private byte[] objectToByte(Object obj ,String contentType,String eccode) throws UnsupportedEncodingException{
    	if(null == obj ){
    		return null;
    	}		
		//判断类型是否是json类型 
		if(typeIsJSON(contentType)){
			//将对象转为json字符串
			if(obj instanceof Map){
				// Branch order matters: a Map is checked before Collection, and a String is sent
				// as raw text without JSON quoting.
				JSONObject jsonObj = new JSONObject((Map<?, ?>) obj);
				return jsonObj.toString().getBytes(eccode);
			}else if(obj instanceof Collection<?>){
				JSONArray jsonArr = new JSONArray((Collection<?>) obj);
				return jsonArr.toString().getBytes(eccode);
			}else if(obj instanceof String){
				return ((String) obj).getBytes(eccode);
			}else{
				// Any other object is handed to org.json's bean constructor, which builds fields
				// from its getters.
				return new JSONObject(obj).toString().getBytes(eccode);
			}
		}
		byte[] bytes = null;
		try {
			//装换成byte[]数组并返回
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// This path needs obj to be Serializable; otherwise the error is logged and an empty
			// array is stored, giving size 0 rather than null.
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			bytes = bo.toByteArray();
			bo.close();
			oo.close();
		} catch (Exception e) {
			SysLog.error(this.getClass(), "发生异常{}, 对象{}装换至byte[]失败", e.getMessage(),obj);
			bytes = new byte[0];
		}
		return bytes;
    }
    private boolean typeIsJSON(String contentType){
    	if(StringUtils.isEmpty(contentType)){
    		return false;
    	}
    	// The check is case-sensitive on three spellings: "application/json;charset=UTF-8"
    	// matches, but "application/jSON" does not.
    	if(contentType.contains("json")||contentType.contains("JSON")||contentType.contains("Json")){
    		return true;
    	}
    	return false;
    }
}
