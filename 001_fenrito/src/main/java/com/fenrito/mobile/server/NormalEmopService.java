/*
 * Serves a configured request either by forwarding to a page path or by reflectively calling a
 * handler method on a configured class. Setters fill the configuration, and setStrClass resolves
 * the class at once through BeanUtils. process first runs check, then prefers the path when one is
 * set. Without a path, it creates a handler instance and calls the named method, "process" by
 * default, passing the request and response. Failures surface as PlatformException.
 */
package com.fenrito.mobile.server;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 常规服务 
 */
public class NormalEmopService implements IEmopService {
	private String path;
	private String serviceType;
	private int version;
	private String strClass;
	private Class serviceClass;
	private String method;
	/**
	 * Default returned by getMimeType until setMimeType replaces it.
	 */
	private String mime = "text/html";

	
	public String getStrClass() {
		return strClass;
	}
	
	/**
	 * 设置服务提供程序。
	 * @param strClass  服务提供程序类型
	 */
	public void setStrClass(String strClass) {
		this.strClass = strClass;
		// The class is resolved when set. If that yields null, check reports the problem at
		// process time, not here.
		this.serviceClass = BeanUtils.loadClass(this.strClass);
	}
	
	@Override
	public String getServiceType() {
		return serviceType;
	}
	
	/**
	 * 设置请求服务时的类型。
	 * @param serviceType  服务类型
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	
	
	@Override
	public int getVersion() {
		return version;
	}
	
	/**
	 * 设置服务的版本号。
	 * @param version 版本号
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	
	public String getPath() {
		return path;
	}
	
	/**
	 * 设置服务转发的页面路径。
	 */
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getMimeType() {
		return mime;
	}

	/**
	 * 指定服务执行输出Mime类型。
	 */
	public void setMimeType(String mime){
		this.mime = mime;
	}
	
	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//检查设置是否合理
		check();
		
		// When both a path and a class are set, the path wins and the class is not used.
		if(!StringUtils.isEmpty(this.path)){
			//调用jsp来生成内容。（内容可能包含javascript等等。）
			request.getRequestDispatcher(this.path).forward(request, response);
		} else {
			//加载提供程序类
			Object obj = BeanUtils.loadInstance(this.serviceClass);
			if(obj == null){
				throw new PlatformException("指定的服务提供程序无法实例化!");
			}else{
				try {
					//调用程序处理。处理类要实现 process(request, response);
					//可以指定由哪一个方法来调用。
					
					String methodName = StringUtils.isEmpty(this.method) ? "process" : this.method;
					// getMethod finds only a public method with exactly these two parameter types.
					// A missing method, or an exception thrown by the handler, is rewrapped below.
					Method process = this.serviceClass.getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
					process.invoke(obj, request, response);
					
				} catch (Exception e) {
				    throw new PlatformException("调用服务提供程序["+this.strClass+"]时出错:"+e.getMessage(),e);
				}
			}
		}
	}
	
	/**
	 * Rejects a service that has neither a path nor a class, and one whose class name is set but
	 * could not be loaded.
	 */
	private void check(){
		if(StringUtils.isEmpty(this.path) && StringUtils.isEmpty(this.strClass)){
			throw new PlatformException("没有为服务指定提供程序");
		}else if(!StringUtils.isEmpty(this.strClass) && this.serviceClass == null){
			throw new PlatformException("指定的服务提供程序无法加载!");
		}
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Leaving this null or empty makes process call the handler's "process" method.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

}
