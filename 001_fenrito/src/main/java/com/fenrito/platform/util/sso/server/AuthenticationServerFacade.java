/*
 * Publishes the same SOAP authentication service as typed objects: methods return
 * AuthenticationServerUser, AsOperateResult and permission arrays, and JAX-WS binds them itself.
 * The constructor loads a private key and creates the IAuthenticationServer implementation by
 * reflection, and both are then shared by the web methods. Only getUserInfo does more than
 * forward: it attaches an RSA signature to the user. The public key constants are the
 * Configuration names that the no-argument constructor and AuthenticationServerStater both read.
 */
package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.permissions.PermissionsFunction;
import com.fenrito.platform.util.permissions.PermissionsGroup;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.permissions.PermissionsRole;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.RsaHelper;
import com.fenrito.platform.util.security.SecurityHelper;

import java.io.File;
import java.net.URI;
import java.security.PrivateKey;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;

/**
 * 此类所发布的服务客户端必须调用
 * {@link com.fenrito.platform.util.sso.client#DefaultAuthenticationServiceClient}对象。
 */
@WebService(targetNamespace = "http://www.fenrito.com/platform/util/sso/client/jws")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class AuthenticationServerFacade {
	/**
	 * Configuration key names, also read by AuthenticationServerStater before it builds a facade.
	 */
	public static final String AUTH_SERVER_IMPL = "platform.sso.server.service.impl";
	public static final String AUTH_SERVER_KEY_PATH = "platform.sso.server.privatekey.path";
	public static final String AUTH_SERVER_KEY_ALIAS = "platform.sso.server.privatekey.alias";
	public static final String AUTH_SERVER_KEY_PASSWORD = "platform.sso.server.privatekey.password";
	public static final String AUTH_SERVER_ADDRESS_PARAM = "";
	/**
	 * Implementation class used by the no-argument constructor when no implementation is
	 * configured.
	 */
	public static final String DEFAULT_AUTH_SERVER = "com.fenrito.platform.util.sso.server.DefaultAuthenticationServer";
	private static final long serialVersionUID = 3537380792693488311L;
	private static final Logger log = Logger.getLogger(AuthenticationServerFacade.class);
	
	private PrivateKey privateKey = null;
	
	private RsaHelper helper = new RsaHelper();
	
	private IAuthenticationServer asServer = null;

	/**
	 * The order is: find the key file, load the private key, then load, instantiate and type-check
	 * the implementation. Any failure becomes a PlatformException carrying the cause.
	 */
	public AuthenticationServerFacade(String path, String alias, String password, String impl){
		try{
			log.info("启动认证服务器的Web服务...");
			log.info("..使用的证书文件路径[" + path + "]");
			log.info("..证书别名[" + alias + "]");
			log.info("..认证服务实现[" + impl + "]");
			File f = loadByClassPath(path);
			if(!f.exists()){
				f = loadByAbsolutePath(path);
			}
			privateKey = SecurityHelper.loadPrivateKey(f.getAbsolutePath(), alias, password);
			Class cls = BeanUtils.loadClass(impl);
			if(cls == null){
				String message = "...无法加载指定的认证服务实现类[" + impl + "]";
				log.error(message);
				throw new NullPointerException(message);
			}
			Object obj = BeanUtils.loadInstance(cls);
			if(obj == null){
				String message = "...无法实例化指定的认证服务实现类[" + impl + "]";
				log.error(message);
				throw new NullPointerException(message);
			}
			if(!(obj instanceof IAuthenticationServer)){
				String message = "...指定的认证服务实现类[" + impl + "]" + "没有实现接口[IAuthenticationServer]";
				log.error(message);
				throw new ClassCastException(message);
			}
			asServer = (IAuthenticationServer)obj;
		}catch(Exception e){
			throw new PlatformException("启动认证Web服务时发生异常，请检查配置!", e);
		}
	}
	
	private File loadByAbsolutePath(String path){
		return new File(path);
	}
	
	private File loadByClassPath(String path){
		// Converting the resource URL through URI into a File decodes escaped characters and
		// yields a native path without the leading slash on Windows. File(URI) only accepts file:
		// URIs, so a classpath root inside a jar throws here, and the constructor reports that as
		// a PlatformException.
		String classpath = new File(URI.create(AuthenticationServerFacade.class.getResource("/").toString())).getPath();
		// Two levels above the classpath root, for example from WEB-INF/classes up to the web
		// root; the configured path is appended to this.
		String contextPath = new File(classpath + File.separator + ".." + File.separator + "..").getAbsolutePath();
		return new File(contextPath + File.separator + path);
	}
	
	public AuthenticationServerFacade(){
		this(Configuration.getProperty(AUTH_SERVER_KEY_PATH, ""),
				Configuration.getProperty(AUTH_SERVER_KEY_ALIAS, ""),
				Configuration.getProperty(AUTH_SERVER_KEY_PASSWORD, ""),
				Configuration.getProperty(AUTH_SERVER_IMPL, DEFAULT_AUTH_SERVER));
	}

	/**
	 * 获取认证服务器的用户信息。
	 * @param applicationId	应用系统的唯一标识
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @return	与用户相关的信息
	 * @see AuthenticationServerUser
	 */
	@WebMethod
	public AuthenticationServerUser getUserInfo(String applicationId, String asUserId){
		AuthenticationServerUser user = asServer.getUserInfo(applicationId, asUserId);
		if(user != null){
			// The digest is a Base64 RSA signature over the default-charset bytes of
			// user.toString(), taken before the digest is set. A null user is returned as null
			// without signing.
			user.setDigest(helper.signBase64String(user.toString().getBytes(), privateKey));
		}
		return user;
	}

	/**
	 * 建立人员与认证服务器的对应关系。
	 * @param applicationId	应用系统的唯一标识
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param localUserId	应用系统用户的唯一标识
	 * @return 返回的信息
	 */
	@WebMethod
	public AsOperateResult buildRelation(String applicationId, String asUserId, String  localUserId) {
		// The backend's result object is returned unchanged.
		return asServer.buildRelation(applicationId, asUserId, localUserId);
	}
	
	/**
	 * 更新认证服务密码。<br>
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @param localUserId	应用系统用户的唯一标识
	 * @param password 用户的密码
	 * @return 返回的信息
	 */
	@WebMethod
	public AsOperateResult updatePassword(String asUserId, String applicationId, String localUserId, String password) {
		return asServer.updatePassword(asUserId, applicationId, localUserId, password);
	}
	/**
	 * 查找用户所关联的组信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 用户所关联的组信息 (PermissionsGroup)
	 */
	@WebMethod
	public PermissionsGroup[] findUserGroups(String asUserId, String applicationId) {
		List<PermissionsGroup> list = asServer.findUserGroups(asUserId, applicationId);
		// Copies the list into an array of the exact element type for the web-service signature.
		// An empty list gives a zero-length array.
		return list.toArray(new PermissionsGroup[list.size()]);
	}

	/**
	 * 查找用户所关联的角色信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 用户所关联的角色信息 (PermissionsRole)
	 */
	@WebMethod
	public PermissionsRole[] findUserRoles(String asUserId, String applicationId) {
		List<PermissionsRole> list = asServer.findUserRoles(asUserId, applicationId);
		return list.toArray(new PermissionsRole[list.size()]);
	}

	/**
	 * 查找用户所关联的菜单信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 指定用户所关联的菜单信息 (PermissionsMenu)
	 */
	@WebMethod
	public PermissionsMenu[] findUserMenus(String asUserId, String applicationId) {
		List<PermissionsMenu> list = asServer.findUserMenus(asUserId, applicationId);
		return list.toArray(new PermissionsMenu[list.size()]);
	}

	/**
	 * 查找用户所关联的功能权限信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 指定用户所关联的功能权限信息 (DefaultPermissionsFunction)
	 */
	@WebMethod
	public PermissionsFunction[] findUserFunctions(String asUserId, String applicationId) {
		List<PermissionsFunction> list = asServer.findUserFunctions(asUserId, applicationId);
		return list.toArray(new PermissionsFunction[list.size()]);
	}
	
	/**
	 * Publishes one instance on a fixed local address with a fixed keystore, for running outside a
	 * container.
	 */
	public static void main(String[] args){
		Endpoint.publish("http://127.0.0.1:8080/platform/sso/service", new AuthenticationServerFacade("E:\\cert\\szboanda_szepb_server.keystore", "fenrito_szepb_server", "<keystore-password>", "com.fenrito.platform.util.sso.server.DefaultAuthenticationServer"));
	}
}
