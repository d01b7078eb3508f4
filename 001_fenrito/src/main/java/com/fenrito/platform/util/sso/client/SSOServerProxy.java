/*
 * Forwards user, permission and password calls to the authentication server's web-service port,
 * which is created lazily from the WSDL location on first use. The three-argument constructor
 * reads the certificate path and the self-verify switch from properties. When self-verify is on,
 * getUserInfo checks the returned user's Base64 signature against the certificate's public key
 * before returning it. The no-argument constructor loads a certificate from a fixed path and
 * leaves wsdlLocation null; main uses it for one lookup.
 */
package com.fenrito.platform.util.sso.client;

import com.fenrito.platform.util.security.RsaHelper;
import com.fenrito.platform.util.security.SecurityHelper;
import com.fenrito.platform.util.sso.client.jws.AsOperateResult;
import com.fenrito.platform.util.sso.client.jws.AuthenticationServerFacade;
import com.fenrito.platform.util.sso.client.jws.AuthenticationServerFacadeService;
import com.fenrito.platform.util.sso.client.jws.AuthenticationServerUser;
import com.fenrito.platform.util.sso.client.jws.PermissionsFunctionArray;
import com.fenrito.platform.util.sso.client.jws.PermissionsGroupArray;
import com.fenrito.platform.util.sso.client.jws.PermissionsMenuArray;
import com.fenrito.platform.util.sso.client.jws.PermissionsRoleArray;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Properties;

/**
 * <strong>使用JWS接口实现的认证服务代理</strong>
 * 
 */
public class SSOServerProxy {

	public static final String WEB_SERVICE_URL_PARAM = "FENRITO_SSO_WEB_SERVICE_URL";
	public static final String CLIENT_PUB_KEY_PARAM = "FENRITO_SSO_CLIENT_CERT_PATH";
	public static final String CLIENT_PUB_KEY_PATH = "/WEB-INF/config/sso/fenrito_szepb_server.cer";
	/**
	 * 是否使用本地验签的配置参数
	 */
	public static final String CLIENT_SAFE_SELF_PARAM = "FENRITO_SSO_CLIENT_SAFE_SELF";
	// 公钥证书文件路径
	protected String publicKeyFile = CLIENT_PUB_KEY_PATH;
	/**
	 * Taken from the loaded certificate; it stays null in the three-argument constructor when no
	 * certificate loads and self-verify is off.
	 */
	private PublicKey publicKey = null;
	private AuthenticationServerFacade facade = null;
	private RsaHelper helper = new RsaHelper();
	/**
	 * True only when the property value is exactly "true".
	 */
	private boolean singBySelf = false;
	private String wsdlLocation = null;

	public SSOServerProxy() {
		publicKey = SecurityHelper.loadCertificate("E:\\cert\\szboanda_szepb_server.cer").getPublicKey();
	}
	/**
	 * The port is created once and reused for every later call.
	 */
	private AuthenticationServerFacade getFacade() {
		if (facade == null) {
			AuthenticationServerFacadeService service = new AuthenticationServerFacadeService(
					wsdlLocation);
			facade = service.getAuthenticationServerFacadePort();
		}
		return facade;
	}

	public SSOServerProxy(String wsdlLocation, Properties props,
			String rootWebPath) {
		init(wsdlLocation, props, rootWebPath);
	}

	/**
	 * 根据配置加载公钥证书并确定验签方式<br>
	 * 本地验签时，若证书无法加载则抛出异常
	 * 
	 * @param wsdlLocation
	 * @param props
	 * @param rootWebPath
	 */
	private void init(String wsdlLocation, Properties props, String rootWebPath) {
		// A path relative to the web root, defaulting to CLIENT_PUB_KEY_PATH.
		publicKeyFile = props.getProperty(CLIENT_PUB_KEY_PARAM,
				CLIENT_PUB_KEY_PATH);
		Certificate cert = SecurityHelper.loadCertificate(rootWebPath
				+ File.separator + publicKeyFile);
		singBySelf = "true".equals(props.getProperty(CLIENT_SAFE_SELF_PARAM,
				"false"));
		// The retry drops rootWebPath's last character and appends the file path directly; with a
		// "/" separator, root "/app/" and "/WEB-INF/x.cer" give "/app/WEB-INF/x.cer" instead of
		// the first attempt's "/app///WEB-INF/x.cer".
		if (singBySelf && cert == null) {
			cert = SecurityHelper.loadCertificate(rootWebPath.substring(0,
					rootWebPath.length() - 1)
					+ publicKeyFile);
			if (singBySelf && cert == null) {
				throw new IllegalArgumentException("请指定正确的公钥文件路径,"
						+ "无法从这个路径加载公钥文件[" + rootWebPath + File.separator
						+ publicKeyFile + ","
						+ rootWebPath.substring(0, rootWebPath.length() - 1)
						+ publicKeyFile + "]");
			}
		}
		// Without self-verify a missing certificate is tolerated and publicKey keeps its earlier
		// value.
		if (cert != null)
			publicKey = cert.getPublicKey();
		this.wsdlLocation = wsdlLocation;
	}

	public AuthenticationServerUser getUserInfo(final String appID,
			final String userID) {
		// Only the self-verify path checks the signature; otherwise the server's result is
		// returned unchecked.
		if (singBySelf) {
			return getUserInfoSucc(appID, userID);
		} else {
			return getFacade().getUserInfo(appID, userID);
		}
	}

	public AsOperateResult buildRelation(final String appID,
			final String userID, String userName) {
		// Either branch ends in the same facade buildRelation call with the same arguments.
		if (singBySelf) {
			return getFacade().buildRelation(appID, userID, userName);
		} else {
			return buildRelationSucc(appID, userID, userName);
		}
	}

	private AsOperateResult buildRelationSucc(final String appID,
			final String userID, String userName) {
		return getFacade().buildRelation(appID, userID, userName);
	}

	/**
	 * 验签过程：
	 * <ul>
	 * 	<li>调用webservice接口getUserInfo获取需要验签的信息；</li>
	 * 	<li>使用公钥信息进行验签；</li>
	 * 	<li>返回验签后的用户信息；</li>
	 * </ul>
	 * 
	 * @param appID
	 * @param userID
	 * @return
	 */
	private AuthenticationServerUser getUserInfoSucc(
			final String appID, final String userID) {

		AuthenticationServerUser user = null;
		// encrypt returns its input, so the IDs are sent unchanged.
		String tmpAppID = encrypt(appID);
		String tmpUserID = encrypt(userID);
		System.out.println("客户端发送的消息：");
		System.out.println("appId:" + tmpAppID);
		System.out.println("userId:" + tmpUserID);
		user = getFacade().getUserInfo(tmpAppID, tmpUserID);
		// A null response is treated as an unknown user.
		if (user == null) {
			throw new RuntimeException("认证服务器不存在编号为[" + userID + "]的用户");
		}
		// The digest is verified against user.toString(), so the signed text depends on how
		// AuthenticationServerUser formats itself.
		if (!helper.verifyBase64Sign(user.getDigest(), user.toString(),
				publicKey)) {
			throw new RuntimeException("认证服务器返回的数据被修改过！");
		}
		return user;
	}

	/**
	 * <strong>查询用户所属组织机构</strong>
	 * 
	 * @param userID
	 *            应用中的用户编号
	 * @param appID
	 *            应用编号
	 */
	public PermissionsGroupArray findUserGroups(final String userID,
			final String appID) {
		return getFacade().findUserGroups(userID, appID);
	}

	/**
	 * <strong>查询用户所拥有的菜单清单</strong>
	 * 
	 * @param userID
	 *            用户编号
	 * @param appID
	 *            应用系统编号
	 * @return 返回菜单权限数组，数组中元素为菜单API详细内容
	 */
	public PermissionsMenuArray findUserMenus(final String userID,
			final String appID) {
		return getFacade().findUserMenus(userID, appID);
	}

	/**
	 * <strong>查询用户所拥有的功能清单</strong>
	 * 
	 * @param userID
	 *            用户编号
	 * @param appID
	 *            应用系统编号
	 * @return 返回功能权限数组，数组中元素为功能API对象
	 */
	public PermissionsFunctionArray findUserFunctions(final String userID,
			final String appID) {
		return getFacade().findUserFunctions(userID, appID);
	}

	/**
	 * <strong>查询用户所拥有的角色清单</strong>
	 * 
	 * @param userID
	 *            用户编号
	 * @param appID
	 *            应用系统编号
	 * @return 返回角色权限数组，数组中元素为角色API对象
	 */
	public PermissionsRoleArray findUserRoles(final String userID,
			final String appID) {
		return getFacade().findUserRoles(userID, appID);
	}
	/**
	 * <strong>修改密码</strong>
	 * 
	 * @param userID
	 * @param appID
	 * @param localUserId
	 *            本地用户编号
	 * @param password
	 *            密码
	 * @return 操作结果
	 */
	public AsOperateResult updatePassword(final String userID,
			final String appID, String localUserId, String password) {
		return getFacade().updatePassword(userID, appID, localUserId, password);
	}

	

	/**
	 * 加密<br>
	 * 当前不做处理，原样返回
	 * 
	 * @param data
	 * @return
	 */
	private String encrypt(String data) {
		// Identity: the returned string is the argument itself.
		return data;
	}

	/**
	 * Runs one lookup through the no-argument constructor; singBySelf stays false there, so the
	 * result is printed without signature verification.
	 */
	public static void main(String[] args) {
		SSOServerProxy proxy = new SSOServerProxy();
		System.out.println(proxy.getUserInfo("0000000000000000000000001", "demo_user").toString());
	}
}
