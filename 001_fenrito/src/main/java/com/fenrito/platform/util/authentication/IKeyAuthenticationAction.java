/*
 * Serves the AJAX endpoints of a USB-key login: a lookup that returns the user's display name, a
 * lookup of the configured default PIN, and a key login that checks an HMAC-MD5 digest produced by
 * the key against the stored password. Each endpoint writes a JSON-like string straight to the
 * response and returns null, so Struts performs no forward. A key login that passes its checks
 * hands off to loginSystem. loginSystem builds credentials and a handler from configured class
 * names and stores the authenticated ActionHelper in the session under "helper".
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.DesHelper;
import com.fenrito.platform.util.security.HmacMD5;

import java.io.IOException;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ikey用户认证
 */
public class IKeyAuthenticationAction extends AuthenticationAction {

	/**
	 * 查找ikey用户sql
	 */
	public final static String IKEY_SELECT_USER_SQL_KEY = "ikey.select.user.sql";
	
	/**
	 * ikey系统默认PIN码key
	 */
	public final static String SYSTEM_IKEY_DEFAULT_PIN_KEY = "system.ikey.default.pin";
	
	/**
	 * 查找ikey用户sql
	 */
	public final static String IKEY_SELECT_USER_SQL = " SELECT * FROM V_ADMIN_RMS_YHXXST WHERE YHID = ? "; 
	
	/**
	 * Checks run in a fixed order, so the first failure decides the errorcode: a digest mismatch
	 * gives 110, a wrong typed password 120, and an inactive key 130. When
	 * system.ikey.validate.pass is false, only the activation check runs. An unknown user keeps
	 * the default message.
	 */
	public ActionForward loginByKey(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// UTF-8 is set before getWriter is called so the Chinese messages in the reply are encoded
		// correctly.
		response.setCharacterEncoding("UTF-8");
		/*获取用户名、密码、加密串、随机串*/
		String user = this.getUserInfo(request,"userid");
		String pwd = this.getUserInfo(request,"password");
		// digestPass is the digest the key computed for the random challenge keyRandom; both come
		// raw from the request and are compared against a digest computed here.
		String digestPass = request.getParameter("digestPass");
		String keyRandom = request.getParameter("keyRandom");
		//查询用户信息sql
		QueryHelper query = new QueryHelper(Configuration.getProperty(IKEY_SELECT_USER_SQL_KEY,IKEY_SELECT_USER_SQL));
		// The user id is trimmed for the lookup and again for loginSystem, so surrounding spaces
		// in the typed id do not change the result.
		query.addParameter(Types.VARCHAR, StringUtils.trim(user));
		DynaBean obj = new JdbcDAO().getSingleRow(null, query);	
		String josnMessage = "{result:false,error:'用户不存在'}";
		if(obj != null){
			boolean flag = true;
			boolean comparePass = Boolean.valueOf(Configuration.getProperty("system.ikey.validate.pass", "true"));
			DesHelper desHeplper = new DesHelper();
			boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt","true"));
			String password = BeanUtils.getString(obj, "YHMM"),epassword;
			boolean isValid = false;
			//检查密钥有效标识字段是否存在
			DynaBean dynaBean = obj;
			// isValid stays false when the view has no IKEYSFYX column, so such a schema can never
			// complete a key login; otherwise only the exact value "1" counts as active.
			if(dynaBean.getDynaClass().getDynaProperty("IKEYSFYX") != null){
				isValid = "1".equals(BeanUtils.getString(obj, "IKEYSFYX"));
			}
			// With system.login.validate.encrypt on, which is the default, YHMM holds
			// DES-encrypted text and is decrypted first, because both the HMAC and the
			// typed-password comparison need the plain value.
			password = isEncrypt ? desHeplper.decryptString(password) : password;
			// The digest is keyed by the challenge and the stored password, so it only equals
			// digestPass when the key holds the same password as the database.
			epassword = new HmacMD5().generateDigest(keyRandom, password).trim();
			//如果需要检查密码
			if(comparePass){
				//密码不同
				if(!epassword.equals(digestPass)){
					flag = false;
					josnMessage = "{result:false,error:'密钥与系统密码不对应！,请联系管理员更改密钥',errorcode:110}";
				}
				//输入密码不对
				else if(!password.equals(pwd)){
					flag = false;
					josnMessage = "{result:false,error:'密钥不正确,如果忘记密钥请联系管理员重置密钥！',errorcode:120}";
				}
				//密钥未激活
				else if(!isValid){
					flag = false;
					josnMessage = "{result:false,error:'您的密钥可能尚未激活或者已经被禁用！',errorcode:130}";
				}
			}
			//密钥未激活
			else if(!isValid){
				flag = false;
				josnMessage = "{result:false,error:'您的密钥可能尚未激活或者已经被禁用！',errorcode:130}";
			}
			// Reaching login needs both flags; any failed check above has already replaced the
			// error message.
			if(flag && isValid){
				//用户登录
				Object oldHelper = request.getSession().getAttribute("helper");
				// The ActionForward returned here is ignored. Success is detected instead by the
				// session "helper" attribute being replaced with a new non-null object, so a
				// rejection that leaves an earlier helper in place still reports failure.
				// Class-loading exceptions from loginSystem propagate out of this method.
				loginSystem(StringUtils.trim(user),password, mapping, request, response);
				Object newHelper = request.getSession().getAttribute("helper");
				if(newHelper != null && newHelper != oldHelper){
					josnMessage = "{result:true}";
				}else{
					josnMessage = "{result:false,error:'用户认证失败'}";
				}
			}	
		}
		try {
			//输出
			response.getWriter().print(josnMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从数据库查找用户信息
	 */
	public ActionForward findKeyUserInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		response.setCharacterEncoding("UTF-8");
		String user = this.getUserInfo(request,"userid");
		QueryHelper query = new QueryHelper(Configuration.getProperty(IKEY_SELECT_USER_SQL_KEY,IKEY_SELECT_USER_SQL));
		// Unlike loginByKey, the id is not trimmed before the lookup.
		query.addParameter(Types.VARCHAR, user);
		DynaBean obj = new JdbcDAO().getSingleRow(null, query);	
		//无法找到该用户的密钥信息
		String josnMessage = "{result:false,error:'系统无法找到该密钥的用户信息,请联系管理员初始化你的密钥,使之与系统信息对应',errorcode:140}";
		if(obj != null){
			// YHMC is escaped because it is placed inside a single-quoted literal in the
			// hand-built reply.
			josnMessage = "{result:true,yhmc:'" + StringUtils.escapeLiteral(BeanUtils.getString(obj, "YHMC")) + "'}";
		}else{
			log.error("无法找到用户["+user+"]的用户信息");
		}
		try {
			response.getWriter().print(josnMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查找ikey默认的pin码
	 */
	public ActionForward findDefaultPIN(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request,HttpServletResponse response) {
		response.setCharacterEncoding("UTF-8");
		// Falls back to the literal default when system.ikey.default.pin is not configured.
		String pin = Configuration.getProperty(SYSTEM_IKEY_DEFAULT_PIN_KEY,"12345678");
		String josnMessage = "{result:true,pin:'"+pin+"'}";
		try {
			response.getWriter().print(josnMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads the credential and handler classes by configured name on each call, and throws
	 * NullPointerException when a class or instance cannot be created. A null result from
	 * authenticate means rejection. On success it records the remote host, tags the permissions
	 * with LOGIN_TYPE IKEY, stores the helper, saves cookies and runs the login listeners before
	 * forwarding to "pass". On failure it clears both cookies and forwards to "fail".
	 */
	public ActionForward loginSystem(String user,String pwd, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response) {
		
		// 1.建立认证对象
		String className = Configuration.getProperty("authentication.credential",
				"com.fenrito.platform.util.authentication.UserPasswordCredentails");
		Class credentialClass = BeanUtils.loadClass(className);

		if (null == credentialClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}

		Object o = BeanUtils.loadInstance(credentialClass);

		if (null == o) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", credentialClass.getName()));
		}
		ICredentials credentials = (ICredentials) o;
		credentials.set(user, pwd);

		// 2.建立认证处理者
		className = Configuration.getProperty("authentication.handler",
				"com.fenrito.platform.util.authentication.DefaultAuthenticationHandler");
		Class handlerClass = BeanUtils.loadClass(className);
		if (null == handlerClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}

		o = BeanUtils.loadInstance(handlerClass);

		if (null == o) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
		}

		IAuthenticationHandler handler = (IAuthenticationHandler) o;

		// 3.验证用户
		ActionHelper helper = handler.authenticate(credentials);
		// 4.分析验证结果
		if (null != helper) {
			helper.setIp(request.getRemoteHost());

			// 设置认证类型
			helper.getUserPermissions().getAttributes().put("LOGIN_TYPE", "IKEY"); //将用户认证方式缓存下来！
			
			// This session attribute is what loginByKey inspects afterwards to decide whether the
			// login succeeded.
			request.getSession().setAttribute("helper", helper);
			ActionHelperAuditor.getInstance().setAuditorInfo(helper);

			// 记录系统认证日志信息
			log.info(String.format("用户ID[%1$s]通过认证", user), LogLevel.MESSAGE);

			// 认证用户成功,将信息保存在cookie对象中
			saveCookies(request, response, user, pwd);

			loginAdapter(); //调用登陆监听机制！

			return mapping.findForward("pass");
		} else {
			// 记录系统认证日志信息
			logger.info(String.format("用户ID[%1$s]不能通过认证", user));
			removeCookie(response, "cookie.user");
			removeCookie(response, "cookie.pwd");
			return mapping.findForward("fail");
		}
	}
}
