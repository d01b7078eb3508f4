package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.platform.mobile.server.IEmopService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据table去同步数据的提供程序
 */
public class DataSyncTable implements IEmopService{
	/**
	 * 综合原因记为 path属性 只能取其中一个属性
	 */
	private String path;//该表的同步服务提供程序	
	
	/**
	 * 请求参数同步文件名参数的中数据表的名称
	 */
	private String table;
	
	/**
	 * 版本号
	 */
	private int version;
	
	/**
	 * 同步处理的程序路径
	 * 优先级 path > clsService
	 */
	private  String strClass;
	
	/**
	 * 同步处理程序
	 */
	private Class<?> clsService;
	
	private String method;
	
	private String mime ="text/html";
	/**
	 * @return the strClass
	 */
	public String getStrClass() {
		return strClass;
	}
	/**
	 * @param strClass the strClass to set
	 */
	public void setStrClass(String strClass) {
		this.strClass = strClass;
		// The class is loaded as soon as it is set. A load that yields null is reported only
		// later, by check() at request time.
		clsService = BeanUtils.loadClass(this.strClass);
	}
	/**
	 * @return the table
	 */
	@Override
	public String getServiceType() {
		// The service type exposed here is the table name.
		return table;
	}
	/**
	 * @param table the table to set
	 */
	public void setServiceType(String table) {
		this.table = table;
	}
	/**
	 * @return the version
	 */
	@Override
	public int getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getMimeType()
	 */
	@Override
	public String getMimeType() {
		return mime;
	}
	/**
	 * @param mime the mime to set
	 */
	public void setMimeType(String mime) {
		this.mime = mime;
	}
	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		check();
		
		// path takes priority: when both path and strClass are set, the request is forwarded and
		// the class is never used. The return stops any further writing after the forward.
		if(!StringUtils.isEmpty(path)){
			request.getRequestDispatcher(path).forward(request, response);
			return;
		}

		// A fresh provider instance is created for every request.
		Object obj = BeanUtils.loadInstance(this.clsService);
		if(obj ==null){
			throw new PlatformException("指定的服务提供程序无法实例化!");
		}
		try {
			// The method name defaults to "process". getMethod finds only a public method taking
			// exactly (HttpServletRequest, HttpServletResponse).
			String methodName = StringUtils.isEmpty(method)?"process":method;
			Method invokeMethod = this.clsService.getMethod(methodName,HttpServletRequest.class,HttpServletResponse.class);			
			invokeMethod.invoke(obj, request,response);
		} catch (Exception e) {
			// Lookup failures and exceptions thrown by the provider method are both rewrapped as
			// PlatformException.
			throw new PlatformException("调用服务提供程序["+ this.strClass +"]时出错:"+e.getMessage(),e);
		}
	}
	
	private void check(){
		// At least one of path or strClass must be configured.
		if(StringUtils.isEmpty(path) && StringUtils.isEmpty(strClass)){
			throw new PlatformException("没有为服务指定提供程序");
		}
		if(!StringUtils.isEmpty(strClass) && clsService ==null){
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
