package com.fenrito.platform.mobile.server.controller;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * index服务接口
 * </p>
 * 约束所有的服务必须实现的方法
 */
public interface IServerController {
	public final static int BASE_VERSION = 1;
	
	public final static String RESPONSE_JSON = "text/json";
	public final static String RESPONSE_HTML = "text/html";
	
	/**
	 * 执行相应指定的服务请求
	 * @param params  请求参数
	 * @param request Http请求对象
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	Object process(Map<String, Object> params, HttpServletRequest request,  HttpServletResponse response) 
			throws ServletException, IOException;
	/**
	 * 响应数据类型
	 * <p>
	 * 用来设置response<br/>
	 * response.setContentType()
	 * </p>
	 * @return 返回对应介质类型，如：text/html,text/json等类型
	 */
	String getMimeType();
	
	/**
	 * 服务版本号
	 * @return
	 */
	int getVersion();
}
