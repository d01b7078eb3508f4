/*
 * Serves one configured mobile gateway request by either forwarding to a fixed path or calling a
 * provider class through reflection. setStrClass loads the provider class as soon as it is set.
 * process first runs check and prefers the forward path when one is configured. Otherwise it
 * creates a fresh provider instance on each call and invokes the named method, or process when no
 * method is named, passing the request and response. Configuration, load, instantiation and
 * invocation failures are all raised as PlatformException.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>描述 ：平台提供的普通手机网关服务。</p>
 */
public class NormalEmopService implements IEmopService {
	
	// 服务跳转路径。
	private String path;
	
	// 服务类型。
	private String serviceType;
	
	/** 服务版本号. */
	private int version;
	
	// 服务提供程序。
	private String strClass;
	
	// 服务提供程序类。
	private Class<?> clsService;
	
	/**调用方法. */
	private String method;
	
	// 默认文档类型为HTML
	private String mime = "text/html";
	
	/**
	 * 函数功能说明 ：获取服务提供程序类路径。
	 * @return 服务提供程序类路径。
	 */
	public String getStrClass() {
		return strClass;
	}
	
	/**
	 * 函数功能说明 ：设置服务提供程序类路径。
	 * @param strClass 服务提供程序类路径。
	 */
	public void setStrClass(String strClass) {
		this.strClass = strClass;
		// Loaded at set time. check treats a null class here as a load failure.
		this.clsService = BeanUtils.loadClass(this.strClass);		
	}
	
	@Override
	public String getServiceType() {
		return this.serviceType;
	}
	
	/**
	 * 函数功能说明 ：设置服务类型。
	 * @param serviceType 服务类型。
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;		
	}
	
	@Override
	public int getVersion() {
		return this.version;
	}

	/**
	 * 函数功能说明 ：设置服务版本号。
	 * @param version 服务版本号。
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * 函数功能说明 ：获取提供服务跳转路径。
	 * @return 服务跳转路径。
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * 函数功能说明 ：设置提供服务跳转路径。
	 * @param path 服务跳转路径。
	 */
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getMimeType() {
		return this.mime;
	}
	
	/**
	 * 函数功能说明 ：设置文档类型。
	 * @param mime 文档类型。
	 */
	public void setMimeType(String mime) {
		this.mime = mime;
	}

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// 检查服务是否正常配置
		check();				
		// A configured path takes priority even when a provider class is also set.
		if (!StringUtils.isEmpty(path)) {
			// 配置了跳转路径，执行页面跳转并返回。
			request.getRequestDispatcher(path).forward(request, response);
			// Returning here keeps the provider from also writing to a response that has already
			// been forwarded.
			return;
		}
		// 实例化服务提供程序
		Object obj = BeanUtils.loadInstance(clsService);
		if (obj == null) {
			throw new PlatformException("指定的服务提供程序无法实例化!");
		}
		try {
			// A null or empty method name falls back to "process".
			String methodName=StringUtils.isEmpty(method)?"process":method;
			// 查找接口方法
			Method invokeMethod = clsService.getMethod(methodName, new Class[]{HttpServletRequest.class, HttpServletResponse.class});
			// 执行接口方法
			invokeMethod.invoke(obj, new Object[]{request, response});
		} catch(Exception e) {
			// An exception thrown inside the provider arrives wrapped in
			// InvocationTargetException, which is kept as the cause.
			throw new PlatformException("调用服务提供程序[" + strClass + "]时出错:" + e.getMessage(), e);
		}		
	}
	
	/**
	 * 检查服务配置是否正确。
	 */
	private void check() {
		// At least one of path or strClass is required.
		if (StringUtils.isEmpty(path) && StringUtils.isEmpty(strClass)) {
			throw new PlatformException("没有为服务指定提供程序");
		}
		if (!StringUtils.isEmpty(strClass) && clsService == null) {
			throw new PlatformException("指定的服务提供程序无法加载!");
		}
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

}
