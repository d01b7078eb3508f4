/*
 * Publishes and stops the AuthenticationServerFacade endpoint. It is driven either as a servlet
 * through init and destroy, or through the ISystemResourceLoader start and stop callbacks.
 * startWebService reads the settings, requires a non-blank key path, alias and password, and
 * prefixes the key path with the web application's real path.
 */
package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.resources.Configuration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;

public class AuthenticationServerStater extends HttpServlet implements ISystemResourceLoader{
	private static final long serialVersionUID = 3537380792695488311L;
	private static final Logger log = Logger.getLogger(AuthenticationServerStater.class);
	/**
	 * Kept so a later stop can find the published endpoint. It is null while nothing is published.
	 */
	private Endpoint endpoint;
	
	@Override
	public void onSystemStart(ServletContextEvent event) {
		startWebService(event.getServletContext().getRealPath("/"));
	}
	
	public void startWebService(String basePath){
		log.info("启动认证服务器的Web服务...");
		String address = Configuration.getProperty(AuthenticationServerFacade.AUTH_SERVER_ADDRESS_PARAM, "");
		String path = Configuration.getProperty(AuthenticationServerFacade.AUTH_SERVER_KEY_PATH, "");
		String alias = Configuration.getProperty(AuthenticationServerFacade.AUTH_SERVER_KEY_ALIAS, "");
		String password = Configuration.getProperty(AuthenticationServerFacade.AUTH_SERVER_KEY_PASSWORD, "");
		log.info("..Web服务发布地址[" + address + "]");
		log.info("..使用的证书文件路径[" + path + "]");
		log.info("..证书别名[" + alias + "]");
		boolean hasPath = !StringUtils.isBlank(path);
		boolean hasAlias = !StringUtils.isBlank(alias);
		boolean hasPassword = !StringUtils.isBlank(password);
		// If any of the three key settings is blank, an IllegalArgumentException is thrown and
		// nothing is published.
		if(hasPassword && hasPath && hasAlias){			
			// The two paths are joined with no separator. For a base of "/srv/app/" and a key path
			// of "WEB-INF/k.keystore", the facade receives "/srv/app/WEB-INF/k.keystore".
			AuthenticationServerFacade asf = new AuthenticationServerFacade(basePath + path, alias, password, null);
			endpoint = Endpoint.publish(address, asf);
		}else{
			throw new IllegalArgumentException("使用认证服务器必须配置参数[,platform.sso.server.privatekey.path,platform.sso.server.privatekey.alias,platform.sso.server.privatekey.password");
		}
	}
	
	@Override
	public void init() throws ServletException {
		super.init();
		startWebService(getServletContext().getRealPath("/"));
	}

	@Override
	public void onSystemStop(ServletContextEvent event) {
		stopWebService();
	}

	@Override
	public void destroy() {
		stopWebService();
		super.destroy();
	}

	private void stopWebService() {
		// Stops the endpoint and clears the field, so a second stop, such as onSystemStop followed
		// by destroy, does nothing.
		if(endpoint != null){
			endpoint.stop();
			endpoint = null;
		}
	}

	@Override
	public boolean throwException() {
		return true;
	}
	
	public static void main(String[] args) throws ServletException{
		AuthenticationServerStater starter = new AuthenticationServerStater();
		// Removes the first character of the classpath URL path, turning "/D:/x/classes/" into
		// "D:/x/classes/", and uses the result as the base path.
		starter.startWebService(AuthenticationServerStater.class.getResource("/").getPath().substring(1));
	}
	
}
