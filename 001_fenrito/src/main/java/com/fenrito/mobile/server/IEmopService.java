/*
 * Defines a servlet-style service whose process method handles an HTTP request, alongside getters
 * describing its MIME type, version and type.
 */
package com.fenrito.mobile.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务接口
 */
public interface IEmopService {
	/**
	 * Failures may surface as ServletException or IOException to the caller.
	 */
	void process(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException;    
	
	String getMimeType();
	
	int getVersion();
	
	String getServiceType();
}
