/*
 * Handles the key-based login calls as Struts action methods and writes a JSON-like text reply
 * straight to the response. Each of the three request methods returns null, so Struts does not
 * forward anywhere. loginByKey looks up the user row and rebuilds an HMAC-MD5 digest from the
 * client's keyRandom and the stored password, DES-decrypted when configured. It checks that
 * digest, the typed password and the IKEYSFYX flag, then hands over to loginSystem. loginSystem
 * authenticates through configurable credential and handler classes and puts the resulting
 * ActionHelper in the session under "helper". loginByKey reads that attribute to judge success.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.security.DesHelper;
import com.fenrito.platform.v3.util.security.HmacMD5;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * IKEY认证
 *
 */
public class IKeyAuthenticationAction extends AuthenticationAction {
	
	/**
	 * 密钥登录所查询用户信息SQL的配置标识
	 * 默认：ikey.select.user.sql
	 */
	public static final String IKEY_SELECT_USER_SQL_KEY ="ikey.select.user.sql";
	/**
	 * 密钥默认PIN的配置标识
	 * 默认：12345678
	 */
	public static final String SYSTEM_IKEY_DEFAULT_PIN_KEY ="system.ikey.default.pin";
    /**
     * 密钥登录所查询用户信息SQL的默认配置值
     */
    public static final String IKEY_SELECT_USER_SQL =
    		" SELECT * FROM V_ADMIN_RMS_YHXXST WHERE YHID = ? ";
	
	/**
	 * 密钥登录
	 * @param mapping
	 * @param form
	 * @param request HttpServletRequestWrapper对象
	 * @param response
	 * @return ActionForward对象
	 */
	public ActionForward loginByKey(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Set before getWriter is first called, because the writer's charset is fixed once it is
		// obtained; the Chinese messages rely on it.
		response.setCharacterEncoding("UTF-8");
		String user = getUserInfo(request, "userid");//1.取得用户名
		String pwd = getUserInfo(request, "password");//2.取得密码
		String digestPass=request.getParameter("digestPass");
		String keyRandom=request.getParameter("keyRandom");
		// The query can be replaced through ikey.select.user.sql, but it must keep exactly one
		// VARCHAR parameter, which gets the trimmed user id.
		String sql = Configuration.getProperty(IKEY_SELECT_USER_SQL_KEY, IKEY_SELECT_USER_SQL);
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(java.sql.Types.VARCHAR, StringUtils.trim(user));
		// A null row means no such user, and the reply keeps the initial message set just below.
		DynaBean bean = new JdbcDAO().getSingleRow(null, query);
		
		String josnMessage="{result:false,error:'用户不存在'}";
		if(bean!=null){
			//有权限密码不对系统密码校验时返回“密钥与系统密码不对应！,请联系管理员更改密钥”
			//没有权限密码对系统密码进行校验，返回“密钥不正确,如果忘记密钥请联系管理员重置密钥”
			//没有启用数字证书控制，返回“您的密钥可能尚未激活或者已经被禁用！”
			boolean flag=true;
			// Boolean.valueOf gives true only for "true" in any letter case, so a value such as
			// "yes" turns off all three checks below.
			boolean comparePass = Boolean.valueOf(Configuration.getProperty("system.ikey.validate.pass", "true"));
			DesHelper desHeplper=new DesHelper();
			boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));
			
			String password = BeanUtils.getString(bean, "YHMM");
			boolean isValid=false;
			// When the row has no IKEYSFYX column, isValid stays false and the key counts as
			// inactive, so the login never goes ahead.
			if(bean.getDynaClass().getDynaProperty("IKEYSFYX")!=null){
				isValid=("1".equals(BeanUtils.getString(bean, "IKEYSFYX"))?true:false);
			}
			if(isEncrypt){
				// Decrypting first means both the digest and the comparison with pwd use the plain
				// password, as typed by the user.
				password = desHeplper.decryptString(password);
			}
			// The client must send a digestPass built the same way from the same keyRandom; the
			// server value is trimmed, the client value is not.
			String epassword = new HmacMD5().generateDigest(keyRandom, password).trim();
			// The checks run in a fixed order, and the first failure decides the code: a digest
			// mismatch gives 110, a wrong password 120, an inactive key 130.
			if(comparePass){//有权限密码不对系统密码校验时
				if(!epassword.equals(digestPass)){
					flag=false;
					josnMessage="{result:false,error:'密钥与系统密码不对应！,请联系管理员更改密钥',errorcode:110}";
				}else if(!password.equals(pwd)){
					flag=false;
					josnMessage="{result:false,error:'密钥不正确,如果忘记密钥请联系管理员重置密钥！',errorcode:120}";
				}else if(!isValid){
					flag=false;
					josnMessage="{result:false,error:'您的密钥可能尚未激活或者已经被禁用！',errorcode:130}";
				}
			}
			// IKEYSFYX must be "1" even when the checks are off; in that case an inactive key
			// leaves the initial user-not-found message in place.
			if(flag&&isValid){
				//登陆系统
				Object oldHelper = request.getSession().getAttribute("helper");
				loginSystem(StringUtils.trim(user), password, mapping, request, response);
				Object newHelper = request.getSession().getAttribute("helper");
				if(newHelper!=null&&newHelper!=oldHelper){
					josnMessage="{result:true}";
				}else{
					josnMessage="{result:false,error:'用户认证失败'}";
				}
			}
		}
		try {
			response.getWriter().print(josnMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body has already been written, so no forward is returned.
		return null;
	}
	/**
	 * 查询密钥用户信息
	 * @param mapping
	 * @param form
	 * @param request HttpServletRequestWrapper对象
	 * @param response 
	 * @return ActionForward对象
	 */
	public ActionForward findKeyUserInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		response.setCharacterEncoding("UTF-8");
		String user = getUserInfo(request, "userid");//1.取得用户名
		String sql = Configuration.getProperty(IKEY_SELECT_USER_SQL_KEY, IKEY_SELECT_USER_SQL);
		QueryHelper query = new QueryHelper(sql);
		// The id is bound without trimming here, unlike in loginByKey.
		query.addParameter(java.sql.Types.VARCHAR,  user);
		DynaBean bean = new JdbcDAO().getSingleRow(null, query);
		String josnMessage="{result:false,error:'系统无法找到该密钥的用户信息,请联系管理员初始化你的密钥,使之与系统信息对应',errorcode:140}";
		if(bean!=null){
			// YHMC goes inside single quotes, so it is escaped first.
			josnMessage = "{result:true,yhmc:'"+escapeJs(BeanUtils.getString(bean, "YHMC"))+"'}";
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
	private static String escapeJs(String s){
		if(s==null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * 找回默认PIN
	 * @param mapping
	 * @param form
	 * @param request HttpServletRequestWrapper对象
	 * @param response 
	 * @return ActionForward对象
	 */
	public ActionForward findDefaultPIN(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		response.setCharacterEncoding("UTF-8");
		// Falls back to 12345678 when system.ikey.default.pin is unset; the value goes into the
		// quotes as it is.
		String pin = Configuration.getProperty(SYSTEM_IKEY_DEFAULT_PIN_KEY, "12345678");
		String josnMessage = "{result:true,pin:'"+pin+"'}";
		try {
			response.getWriter().print(josnMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 登录系统
	 * @param user 用户名
	 * @param pwd 密码
	 * @param mapping
	 * @param request HttpServletRequestWrapper对象
	 * @param response 请求响应对象
	 * @return ActionForward
	 */
	public ActionForward loginSystem(String user, String pwd, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response) {
		// Both the credential class and the handler class come from configuration, and a load
		// failure or instance failure surfaces as a NullPointerException carrying the class name.
		String className = Configuration.getProperty("authentication.credential", "com.fenrito.platform.v3.util.authentication.UserPasswordCredentails");//1.实例化用于存储输入的用户凭证类	    	
		Class credentialClass = BeanUtils.loadClass(className);  
		if(null == credentialClass){
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		Object o = BeanUtils.loadInstance(credentialClass);
		if(null == o){
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", credentialClass.getName()));
		}
		  
		// The cast throws ClassCastException when the configured class does not implement
		// ICredentials; the handler cast below works the same way.
		ICredentials credentials = (ICredentials)o;		    	
		credentials.set(user, pwd);//2.将用户/密码放入用户凭证中
		
		className = Configuration.getProperty("authentication.handler", "com.fenrito.platform.v3.util.authentication.DefaultAuthenticationHandler");
		Class handlerClass = BeanUtils.loadClass(className);  
		if(null == handlerClass){
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		o = BeanUtils.loadInstance(handlerClass);
		if(null == o){
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
		}	    	
		IAuthenticationHandler handler = (IAuthenticationHandler)o;
		
		// A null helper means the handler rejected the credentials.
		ActionHelper helper = handler.authenticate(credentials);//3.验证用户凭证
		if(null != helper){//4.验证通过来设置进ActionHelper
			helper.setIp(request.getRemoteHost());
			// LOGIN_TYPE marks this session as opened by key login rather than another path.
			helper.getUserPermissions().getAttributes().put("LOGIN_TYPE", "IKEY");
		    // Setting "helper" here is what loginByKey checks, and it happens before the cookies
		    // and login adapters run.
		    request.getSession().setAttribute("helper", helper);
		    ActionHelperAuditor.getInstance().setAuditorInfo(helper);
		    
		    saveCookies(request, response, user, pwd);//5.写用户名/密码Cookie

		    loginAdapter();
		    
		    return mapping.findForward("pass");
		}else{
			logger.info(String.format("用户ID[%1$s]不能通过认证", user));
			// On failure, both cookies are removed, so a stale user or password cookie cannot
			// outlive a rejected login.
			removeCookie(response, "cookie.user");//6.删除用户名Cookie
			removeCookie(response, "cookie.pwd");//7.删除密码Cookie
			return mapping.findForward("fail");
		}
	}
}
