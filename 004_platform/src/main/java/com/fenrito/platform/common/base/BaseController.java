/*
 * Base for controllers. It builds JSON reply maps keyed success or fail, and manages the session
 * token that guards form submissions. Result helpers choose the success or fail map from a count,
 * then call setToken, which stores a new UUID in the session and puts it in the reply. validToken
 * later compares a submitted token with that session value. Request and response are injected, and
 * the session comes from the request.
 */
package com.fenrito.platform.common.base;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制类基类
 */
public class BaseController {
	/** 响应消息KEY */
	protected final static String RESP_MSG = "resp_msg";
	/** 成功消息KEY */
	protected final static String SUCCESS = "success";
	/** 失败消息KEY */
	protected final static String FAIL = "fail";
	/** token标记*/
	protected final static String TOKEN = "token";
	/** 浏览器请求对象*/
	@Autowired
	private HttpServletRequest request;
	/** 浏览器响应对象*/
	@Autowired
	private HttpServletResponse response;
	
	/**
	 * 获取当前登录用户信息
	 * */
	protected UserVO getCurrUser(){
		// Returns null when nobody has logged in. The attribute is cast to UserVO, so an object of
		// another type there throws ClassCastException.
		Object user = getSession().getAttribute("SESSION_USER");
		if (null != user){
			return (UserVO) user;
		}else{
			return null;
		}
	}
	
	/**
	 * 生成唯一的token标识并依附session
	 * @return 生成的标识
	 * */
	protected String setToken(){
		//生成一个随机码
		String token = Toolkit.getUUID();
		// Replaces any earlier token, so only the latest issued token passes validToken.
		getSession().setAttribute("SESSION_TOKEN", token);
		return token;
	}
	
	/**
	 * 验证当前的数据系是否真实有效
	 * @param data 前台传送的数据
	 * */
	protected boolean validToken(Map<String, Object> data){
		boolean pass = false;
		String uuid = (String) getSession().getAttribute("SESSION_TOKEN");
		String token = (String) data.get("token");
		// Passes only on an exact match with the session token. When the session holds no token,
		// any data passes, for example before setToken has ever run.
		if(StringUtils.isNotEmpty(uuid)){
			if(StringUtils.isNotEmpty(token) && uuid.equals(token)){
				pass = true;
			}
		}else{
			pass = true;
		}
		return pass;
	}
	
	/**
	 * 获取当前请求对象
	 * @return 请求对象
	 */
	protected HttpServletRequest getRequest(){
		return request;
	}
	
	/**
	 * 获取当前响应对象
	 * @return 响应对象
	 */
	protected HttpServletResponse getResponse(){
		return response;
	}
	/**
	 * 获取当前session对象
	 * @return sessoin对象
	 */
	protected HttpSession getSession(){
		// getSession creates a session when none exists, so the token and user helpers never get a
		// null session.
		return request.getSession();
	}
	
	/**
	 * 构建数据返回体
	 * @param respMessage 返回消息
	 * @return 返回体map
	 */
	protected Map<String,Object> getResponseMap(String respMessage){
		Map<String, Object> responseMsg = new HashMap<String, Object>();
		responseMsg.put(RESP_MSG, respMessage);
		return responseMsg;
	}
	
	/**
	 * 构建数据返回体,返回正确消息
	 * @return 返回体map
	 */
	protected Map<String,Object> getSuccessMap(){
		Map<String, Object> responseMsg = new HashMap<String, Object>();
		responseMsg.put(SUCCESS, "操作成功");
		return responseMsg;
	}
	
	/**
	 * 构建数据返回体,返回正确消息
	 * @param message 自定义正确消息
	 * @return 返回体map
	 */
	protected Map<String,Object> getSuccessMap(String message){
		// An empty or null message keeps the default text.
		if(StringUtils.isNotEmpty(message)){
			Map<String, Object> responseMsg = getSuccessMap();
			responseMsg.put(SUCCESS, message);
			return responseMsg;
		}else {
			return getSuccessMap();
		}
	
	}
	
	/**
	 * 构建数据返回体，返回失败信息
	 * @return 返回体map
	 */
	protected Map<String,Object> getFailMap(){
		Map<String, Object> responseMsg = new HashMap<String, Object>();
		responseMsg.put(FAIL, "操作失败");
		return responseMsg;
	}
	
	/**
	 * 构建数据返回体，返回失败消息
	 * @param message 自定义失败消息
	 * @return 返回体map
	 */
	protected Map<String,Object> getFailMap(String message){
		if(StringUtils.isNotEmpty(message)){
			Map<String, Object> responseMsg = getFailMap();
			responseMsg.put(FAIL, message);
			return responseMsg;
		}else {
			return getFailMap();
		}
	
	}
	
	/**
	 * 获取结果集返回
	 * @param count 结果标记
	 * @return 消息体
	 */
	protected Map<String,Object> getResultMap(int count){
		Map<String, Object> result = null;
		// Zero or negative counts count as failure. For example, count 0 gives the fail key with
		// the default text.
		if(count > 0){
			result = getSuccessMap();
		}else{
			result = getFailMap();
		}
		result.put(TOKEN,setToken());
		return result;
	}
	
	/**
	 * 获取结果集返回
	 * @param count 结果标记
	 * @param property 附加返回数据
	 * @return 消息体
	 */
	protected Map<String,Object> getResultMap(int count,Map<String, Object> property){
		Map<String, Object> result = null;
		if(count > 0){
			result = getSuccessMap();
		}else{
			result = getFailMap();
		}
		// Entries from property can overwrite the success or fail key. The token is written last,
		// so it always wins. A null property throws NullPointerException.
		result.putAll(property);
		result.put(TOKEN,setToken());
		return result;
	}
	
	/**
	 * 获取结果集返回
	 * @param count 结果标记
	 * @param successMsg 自定义成功消息
	 * @param failMsg 自定义失败消息
	 * @return 消息体
	 */
	protected Map<String,Object> getResultMap(int count,String successMsg,String failMsg){
		Map<String, Object> result = null;
		if(count > 0){
			result = getSuccessMap(successMsg);
		}else{
			result = getFailMap(failMsg);
		}
		result.put(TOKEN,setToken());
		return result;
	}
	
	/**
	 * 获取分页pageNum
	 * @param data 查询条件数据
	 * @return pageNum
	 */
	protected int getPageNum(Map<String, Object> data){
		// If present, pageNum must be an Integer, since a String value would throw
		// ClassCastException. A missing value means page 1.
		Integer objPageNum = (Integer) data.get("pageNum");
		if(null == objPageNum){
			return 1;
		}else {
			return objPageNum;
		}
	}
	/**
	 * 获取分页pageSize
	 * @param data 查询条件数据
	 * @return pageSize
	 */
	protected int getPageSize(Map<String, Object> data){
		// Defaults to 10 rows when absent. The same Integer cast applies.
		Integer objPageSize = (Integer) data.get("pageSize");
		if(null == objPageSize){
			return 10;
		}else {
			return objPageSize;
		}
	}
	
}
