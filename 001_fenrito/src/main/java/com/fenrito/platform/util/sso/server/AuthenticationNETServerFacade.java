/*
 * Publishes a SOAP (RPC style) web service whose operations hand each call to a pluggable
 * IAuthenticationServer and return the result as a hand-built XML string rather than a typed
 * object. The constructor runs first and sets up the shared state. It loads an RSA private key
 * from a keystore and creates the implementation class by reflection, storing both in instance
 * fields. Every web method reads asServer, but only getUserInfo uses privateKey, to sign the user
 * data before it is written out. The no-argument constructor takes all four settings from
 * Configuration, so the service can also be created without arguments.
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
import java.security.PrivateKey;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;

/**
 * 认证服务客户端在使用还任服务的过程中需要是对java.security.PrivateKey对象<br>
 * 的序列化反序列化操作,客户端并不需要获取所有的密钥因为只需要认证客户端获<br>
 * 取用户信息中的数据摘要来保证信息的合法性。由于服务器端使用的密钥为类<br>
 * java.security.PrivateKey型，并不适合进行Web Service环境下的序列化进行明文传输，<br>
 * 所以需要一个适配器来将服务器的密钥转化为一种适合进行传输的形式。<br>
 * <br>
 * 此类必须与客户端所使用的认证服务适配器成对使用.<br>
 * <br>
 * 此类所发布的服务客户端必须调用
 * DefaultAuthenticationFromNETClient对象,该类采用.NET平台的C#所开发的认证服务<br>
 * Web Service的客户端适配.<br>
 */
@WebService(targetNamespace = "http://www.fenrito.com/platform/util/sso/client/jws")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class AuthenticationNETServerFacade{
	private static final long serialVersionUID = 3537380792693488311L;
	private static final Logger log = Logger.getLogger(AuthenticationNETServerFacade.class);
	
	/**
	 * Set once by the constructor. getUserInfo reads it to sign user data.
	 */
	private PrivateKey privateKey = null;
	
	/**
	 * Produces the Base64 signature that getUserInfo stores as the user's digest.
	 */
	private RsaHelper helper = new RsaHelper();
	
	/**
	 * Every web method delegates to this backend. The constructor either sets it to a checked,
	 * non-null IAuthenticationServer or throws, so a constructed facade never holds null here.
	 */
	private IAuthenticationServer asServer = null;

	/**
	 * All failures are wrapped in one PlatformException with the cause kept, including the
	 * NullPointerException and ClassCastException raised below. A bad key path, alias, password or
	 * class name therefore stops construction instead of failing later on a web call.
	 */
	public AuthenticationNETServerFacade(String path, String alias, String password, String impl){
		try{
			log.info("启动认证服务器的Web服务...");
			log.info("..使用的证书文件路径[" + path + "]");
			log.info("..证书别名[" + alias + "]");
			log.info("..认证服务实现[" + impl + "]");
			// The key path is first resolved against the directory two levels above the classpath
			// root. Only if no file exists there is the path used as given, either absolute or
			// relative to the working directory.
			File f = loadByClassPath(path);
			if(!f.exists()){
				f = loadByAbsolutePath(path);
			}
			privateKey = SecurityHelper.loadPrivateKey(f.getAbsolutePath(), alias, password);
			Class cls = BeanUtils.loadClass(impl);
			// A class that cannot be loaded or instantiated is turned into an exception here, so
			// asServer can never be assigned null.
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
			// The instance must implement IAuthenticationServer before the cast below; otherwise a
			// ClassCastException with a readable message is thrown.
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
		// getResource("/") returns a URL path. On Windows it looks like
		// "/D:/app/WEB-INF/classes/", so the leading slash is stripped when the third character is
		// a colon. The length check keeps charAt(2) in range for short paths.
		String classpath = AuthenticationNETServerFacade.class.getResource("/").getPath();
		if (classpath.length() > 2 && classpath.charAt(0) == '/' && classpath.charAt(2) == ':') {
			classpath = classpath.substring(1);
		}
		// Goes two directories up from the classpath root. For example, "D:/app/WEB-INF/classes/"
		// plus "../.." points at D:/app, and the configured key path is then appended to that.
		// getAbsolutePath keeps the ".." segments in the text; they are resolved only when the
		// file is accessed.
		String contextPath = new File(classpath + File.separator + ".." + File.separator + "..").getAbsolutePath();
		return new File(contextPath + File.separator + path);
	}
	
	/**
	 * Blank strings are the defaults for the key path, alias and password, so a missing setting
	 * fails when the key is loaded. The implementation class defaults to
	 * DefaultAuthenticationServer.
	 */
	public AuthenticationNETServerFacade(){
		this(Configuration.getProperty("platform.sso.server.privatekey.path", ""),
				Configuration.getProperty("platform.sso.server.privatekey.alias", ""),
				Configuration.getProperty("platform.sso.server.privatekey.password", ""),
				Configuration.getProperty("platform.sso.server.service.impl", "com.fenrito.platform.util.sso.server.DefaultAuthenticationServer"));
	}

	/**
	 * 获取认证服务器的用户信息。
	 * @param applicationId	应用系统的唯一标识
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @return	与用户相关的信息
	 * @see AuthenticationServerUser
	 */
	@WebMethod
	public String getUserInfo(String applicationId, String asUserId) {
		// When the backend returns null, the method returns null at once, with no signing and no
		// XML.
		AuthenticationServerUser user = asServer.getUserInfo(applicationId, asUserId);
		if (user != null) {
			// The signature covers user.toString() encoded in the platform default charset and is
			// computed before setDigest. Whatever checks the digest must rebuild the same text
			// with the same encoding.
			user.setDigest(helper.signBase64String(user.toString().getBytes(), privateKey));
		} else {
			return null;
		}

		StringBuilder buffer = new StringBuilder(1024);
		// Each field is wrapped in CDATA without escaping, in this fixed order. A null getter
		// result appears as the literal text null inside its element.
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n')
		.append("<authenticationServerUser>").append('\n')
		.append("\t<applicationId><![CDATA[").append(user.getApplicationId()).append("]]></applicationId>").append('\n')
		.append("<asUserId><![CDATA[").append(user.getAsUserId()).append("]]></asUserId>").append('\n')
		.append("<content><![CDATA[").append(user.getContent()).append("]]></content>").append('\n')
		.append("<digest><![CDATA[").append(user.getDigest()).append("]]></digest>").append('\n')
		.append("<localUserId><![CDATA[").append(user.getLocalUserId()).append("]]></localUserId>").append('\n')
		.append("<userName><![CDATA[").append(user.getUserName()).append("]]></userName>").append('\n')
		.append("</authenticationServerUser>");
		return buffer.toString();
	}

	/**
	 * 建立人员与认证服务器的对应关系。
	 * @param applicationId	应用系统的唯一标识
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param localUserId	应用系统用户的唯一标识
	 * @return 返回的信息
	 */
	@WebMethod
	public String buildRelation(String applicationId, String asUserId, String localUserId) {
		// The success flag is written as true or false, followed by the backend's description,
		// inside an AsOperateResult element.
		AsOperateResult result = asServer.buildRelation(applicationId, asUserId, localUserId);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<AsOperateResult>").append('\n');
		xml.append("<success><![CDATA[").append(result.isSuccess()).append("]]></success>").append('\n');
		xml.append("<description><![CDATA[").append(result.getDescription()).append("]]></description>").append('\n');
		xml.append("</AsOperateResult>");
		
		return xml.toString();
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
	public String updatePassword(String asUserId, String applicationId, String localUserId, String password) {
		// asUserId comes first here, while buildRelation takes applicationId first. Callers must
		// keep each method's own argument order.
		AsOperateResult result = asServer.updatePassword(asUserId, applicationId, localUserId, password);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<AsOperateResult>").append('\n');
		xml.append("<success><![CDATA[").append(result.isSuccess()).append("]]></success>").append('\n');
		xml.append("<description><![CDATA[").append(result.getDescription()).append("]]></description>").append('\n');
		xml.append("</AsOperateResult>");
		return xml.toString();
	}
	/**
	 * 查找用户所关联的组信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 用户所关联的组信息 (PermissionsGroup)
	 */
	@WebMethod
	public String  findUserGroups(String asUserId, String applicationId) {
		List<PermissionsGroup> list = asServer.findUserGroups(asUserId, applicationId);
		// An empty list produces only the opening and closing PermissionsGroups tags with no child
		// elements.
		PermissionsGroup[] groups =  list.toArray(new PermissionsGroup[list.size()]);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<PermissionsGroups>").append('\n');
		for (int i = 0; i < groups.length; i++) {
			PermissionsGroup group = groups[i];
			xml.append("<PermissionsGroup>").append('\n');
			// Here the spaces around the CDATA sections become part of the element text. A parser
			// sees " id " rather than "id", unlike the other list methods.
			xml.append("<groupId> <![CDATA[").append(group.getGroupId()).append("]]> </groupId>").append('\n');
			xml.append("<groupName> <![CDATA[").append(group.getGroupName()).append("]]> </groupName>").append('\n');
			xml.append("</PermissionsGroup>").append('\n');
		}
		xml.append("</PermissionsGroups>");
		return xml.toString();
	}

	/**
	 * 查找用户所关联的角色信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 用户所关联的角色信息 (PermissionsRole)
	 */
	@WebMethod
	public String findUserRoles(String asUserId, String applicationId) {
		List<PermissionsRole> list = asServer.findUserRoles(asUserId, applicationId);
		PermissionsRole[] roles =  list.toArray(new PermissionsRole[list.size()]);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<PermissionsRoles>").append('\n');
		for (int i = 0; i < roles.length; i++) {
			PermissionsRole role = roles[i];
			// The child element is spelled permissionsRole with a lowercase p, while the other
			// lists capitalise theirs. Parsers must match this exact case.
			xml.append("<permissionsRole>").append('\n');
			xml.append("<roleId><![CDATA[").append(role.getRoleId()).append("]]></roleId>").append('\n');
			xml.append("<roleName><![CDATA[").append(role.getRoleName()).append("]]></roleName>").append('\n');
			xml.append("<systemId><![CDATA[").append(role.getSystemId()).append("]]></systemId>").append('\n');
			xml.append("</permissionsRole>").append('\n');
		}
		xml.append("</PermissionsRoles>");
		return xml.toString();
	}

	/**
	 * 查找用户所关联的菜单信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 指定用户所关联的菜单信息 (PermissionsMenu)
	 */
	@WebMethod
	public String findUserMenus(String asUserId, String applicationId) {
		List<PermissionsMenu> list = asServer.findUserMenus(asUserId, applicationId);
		PermissionsMenu[] menus =  list.toArray(new PermissionsMenu[list.size()]);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<PermissionsMenus>").append('\n');
		for (int i = 0; i < menus.length; i++) {
			PermissionsMenu menu = menus[i];
			xml.append("<PermissionsMenu>").append('\n');
			// Nine menu fields are written for each entry. Parent and parentId are both emitted,
			// and level, serialno and valid go through StringBuilder.append's conversion.
			xml.append("<level><![CDATA[").append(menu.getLevel()).append("]]></level>").append('\n');
			xml.append("<menuId><![CDATA[").append(menu.getMenuId()).append("]]></menuId>").append("\n");
			xml.append("<menuName><![CDATA[").append(menu.getMenuName()).append("]]></menuName>").append('\n');
			xml.append("<parent><![CDATA[").append(menu.getParent()).append("]]></parent>").append('\n');
			xml.append("<parentId><![CDATA[").append(menu.getParentId()).append("]]></parentId>").append('\n');
			xml.append("<serialno><![CDATA[").append(menu.getSerialno()).append("]]></serialno>").append('\n');
			xml.append("<systemId><![CDATA[").append(menu.getSystemId()).append("]]></systemId>").append('\n');
			xml.append("<url><![CDATA[").append(menu.getUrl()).append("]]></url>").append('\n');
			xml.append("<valid><![CDATA[").append(menu.getValid()).append("]]></valid>").append('\n');
			xml.append("</PermissionsMenu>").append('\n');
		}
		xml.append("</PermissionsMenus>");
		return xml.toString();
		
	}

	/**
	 * 查找用户所关联的功能权限信息。
	 * @param asUserId 用户在认证服务器中的唯一标识
	 * @param applicationId	应用系统的唯一标识
	 * @return 指定用户所关联的功能权限信息 (DefaultPermissionsFunction)
	 */
	@WebMethod
	public String findUserFunctions(String asUserId, String applicationId) {
		List<PermissionsFunction> list = asServer.findUserFunctions(asUserId, applicationId);
		PermissionsFunction[] functions =  list.toArray(new PermissionsFunction[list.size()]);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
		xml.append("<PermissionsFunctions>").append('\n');
		for (int i = 0; i < functions.length; i++) {
			PermissionsFunction function = functions[i];
			xml.append("<PermissionsFunction>").append('\n');
			// Each function carries both a functionId and a separate id field.
			xml.append("<functionId><![CDATA[").append(function.getFunctionId()).append("]]></functionId>").append('\n');
			xml.append("<functionName><![CDATA[").append(function.getFunctionName()).append("]]></functionName>").append('\n');
			xml.append("<id><![CDATA[").append(function.getId()).append("]]></id>").append("\n");
			xml.append("</PermissionsFunction>").append('\n');
		}
		xml.append("</PermissionsFunctions>");
		return xml.toString();
	}
	
	/**
	 * Publishes one instance on a fixed local address with a fixed keystore and the default
	 * implementation, for running the service outside a container.
	 */
	public static void main(String[] args){
		Endpoint.publish("http://127.0.0.1:8080/platform/sso/service", new AuthenticationNETServerFacade("D:/workspace_cvs/platform/WebRoot/WEB-INF/config/sso/fenrito_szepb_server.keystore", "fenrito_szepb_server", "<keystore-password>", "com.fenrito.platform.util.sso.server.DefaultAuthenticationServer"));
	}
}
