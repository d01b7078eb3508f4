/*
 * Dispatches a data-sync request to the IEmopService registered for the value of its table request
 * parameter; that service handles the request and writes the response itself. The serviceType,
 * version and mime fields are plain configuration properties returned by the IEmopService getters.
 */
package com.fenrito.platform.mobile.server.datasync;

import com.fenrito.platform.mobile.server.IEmopService;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据同步提供程序，根据不同的表提供不同的数据同步提供方式
 */
public class DataSyncService implements IEmopService {

	private String serviceType;

	private int version;
	
	private String mime = "text/html";
	/**
	 * 不同业务的数据同步提供程序
	 */
	private Map<String,IEmopService> tableProcessers = new HashMap<String,IEmopService>();


	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getServiceType()
	 */
	@Override
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.mobile.server.IEmopService#getVersion()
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
	 * @return the mime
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
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String table = request.getParameter("table");
		// Lookup is exact and case-sensitive; an absent or unregistered table leaves service null
		// and raises PlatformException before anything is written to the response.
		IEmopService service = tableProcessers.get(table);
		if(service ==null){
			throw new PlatformException("没有正确配置表["+table+"]的数据同步处理程序!");
		}
		service.process(request, response);
	}
	
	/**
	 * Registering the same table again replaces the earlier service.
	 */
	public void put(String table,IEmopService service){
		tableProcessers.put(table, service);
	}

	/**
	 * @return the tableProcessers
	 */
	public Map<String,IEmopService> getTableProcessers() {
		return tableProcessers;
	}
}
