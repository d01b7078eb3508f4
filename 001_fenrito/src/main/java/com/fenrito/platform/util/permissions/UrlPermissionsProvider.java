/*
 * Servlet that answers GET and POST by writing a Java-serialized IUserPermissions for the userId
 * and systemId request parameters, only for clients whose remote host is listed in an init
 * parameter. init parses client_ip_limit once into ipList. Each request checks that list, builds a
 * loader from the configured class, and serializes its result to the response.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlPermissionsProvider extends HttpServlet {
	
	private static final long serialVersionUID = -123458278412307035L;
	public static final String CLIENT_IP_LIMIT = "client_ip_limit";
	private List<String> ipList = null;

	@Override
	public void init() throws ServletException {
		ServletConfig config = this.getServletConfig();
		String ips = config.getInitParameter( CLIENT_IP_LIMIT );
		this.ipList = fetchIps(ips);		
	}

	private List<String> fetchIps( String ips ) {
		List<String> list = new ArrayList<String>();
		if( ips == null || "".equals(ips.trim()) ) return list;
		String[] arr = ips.split(",");
		for( String ip : arr ){
			if( ip == null ) continue;
			list.add( ip.trim() );
		}
		return list;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Whether getRemoteHost returns a name or an address depends on the container, and the
		// listed text must match exactly.
		String clientIp = request.getRemoteHost();
		if(this.ipList == null || !this.ipList.contains( clientIp ) ){
			// Refusal is thrown rather than sent as a status code, so the container decides the
			// response.
			throw new RuntimeException("没有权限,访问被拒绝!");
		}
		String userId = request.getParameter("userId");
		String systemId = request.getParameter("systemId");		
		// Permissions are loaded before the output stream opens, so a loading failure writes
		// nothing.
		IUserPermissions userPermissions = getUserPermissions( userId,systemId );
		OutputStream os = null;
		try{
			os = response.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream( os );
			oos.writeObject( userPermissions );
			oos.flush();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("userId->[ "+userId+" ],systemId->[ "+systemId+" ]输出用户权限失败!");			
		}finally{
			if( os != null ){
				try{
					os.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * <p>Description: 获取用户权限 </p>
	 */
	private IUserPermissions getUserPermissions( String userId, String systemId ){
		try{
			// A fresh loader instance is built on every request from the permission.loader
			// property, with DefaultPermissionsLoader as the default.
			String className = Configuration.getProperty("permission.loader", "com.fenrito.platform.util.permissions.DefaultPermissionsLoader");
			Class classObject = BeanUtils.loadClass(className);
			if(null == classObject) {
				throw new NullPointerException(String.format("不能加载类[%1$s]", className));
			}
			Object o = BeanUtils.loadInstance(classObject);
			if(null == o) {
				throw new NullPointerException(String.format("不能加载实例，从[%1$s]",className));
			}
			
			// A class that is not an IPermissionsLoader fails this cast and is reported through
			// the catch below.
			IPermissionsLoader loader = (IPermissionsLoader) o;
			
			// A blank or missing systemId falls back to the system.id property, or "" when that is
			// unset.
			String sid = ( systemId == null || "".equals(systemId.trim()) ) ? Configuration.getProperty("system.id", "") : systemId;
			return loader.load(userId, sid);
		}catch(Exception e){
			e.printStackTrace();
			// The cause is printed but not attached to the thrown exception.
			throw new RuntimeException("userId->[ "+userId+" ],systemId->[ "+systemId+" ]加载用户权限失败!");			
		}
	}	
}
