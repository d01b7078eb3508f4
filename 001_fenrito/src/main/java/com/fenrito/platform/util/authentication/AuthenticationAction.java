/*
 * Handles login, a cookie-based login check and logout for a Struts dispatch action. authenticate
 * reads the user id and password either from request parameters or from DES-encrypted cookies
 * through getUserInfo. It then checks the request token, an optional lockout after repeated
 * failures and a captcha, resets the session, and hands the credential check to a credential class
 * and a handler loaded by name from configuration. On success it stores the returned ActionHelper
 * in the new session, may deal with an already-online user, saves cookies, runs the login adapters
 * and writes a login log; on failure it raises the error count and clears the user cookies. The
 * adapter list is filled once in the constructor and shared by every later login and logout on the
 * same instance.
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.system.ISystemLoginAdapter;
import com.fenrito.platform.system.services.UserLoginRecordService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.RequestUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.SystemLogger;
import com.fenrito.platform.util.log.bean.LoginLog;
import com.fenrito.platform.util.onlineuser.SystemOnlineUserLoader;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.security.PasswordHelper;
import com.fenrito.platform.util.struts.TokenProcessor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AuthenticationAction extends DispatchAction {
	protected SystemLogger log = SystemLogger.getInstance();
	protected Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Reads the user's record (error count CWCS and last login time ZHDLSJ) and updates its error
	 * state through updateLoginError; success passes true, a failed password passes false.
	 */
	private UserLoginRecordService userLoginRecordService = new UserLoginRecordService();
	//系统登录适配器
	private List<ISystemLoginAdapter> loginAdapter = new ArrayList<ISystemLoginAdapter>();
	
	/**
	 * Adapters are loaded once per instance, so a PlatformException from loadSystemLoginAdapter
	 * escapes this constructor and no action instance is created.
	 */
	public AuthenticationAction() {
		loadSystemLoginAdapter();
	}
	
	/**
	 * 如果没有指定AuthenticationAction的方法，会执行authenticate方法
	 */
	@Override
	protected ActionForward unspecified(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.info("没有指定AuthenticationAction的方法，调用authenticate方法");
		return authenticate(mapping, actionForm, request, response);
	}
	
	/**
	 * 验证方法。该方法默认从用户登录的表单传入用户名和密码。如果要从不同的表单获取用户名和密码，
	 * 需要重载getUserInfo(HttpServletRequest request, String key)
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward authenticate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String key = "";
		// Read once and used twice: for the lockout check before authentication, and for raising
		// the error count after a failed one.
		String errorTimesLimit = Configuration.getProperty("authentication.errortimes.limit", "false");
		// 1. 取得表单数据
		key = "userid";
		String user = this.getUserInfo(request, key);
		try {
			// Only the user id is URL-decoded as UTF-8, not the password; a null id is left null
			// because URLDecoder.decode would throw on it.
			user = null == user ? null : URLDecoder.decode(user,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		key = "password";
		String pwd = this.getUserInfo(request, key);

		//首先检查是否是合法的请求
		String test = Configuration.getProperty("system.security.test", "false");
		// The Struts token check is skipped only when system.security.test is exactly "true"; any
		// other request without a valid token fails here, before any credential or database work.
		if (!TokenProcessor.getInstance().isTokenValid(request) && !"true".equals(test)) {
			throw new PlatformException("未通过验证的请求，请确保所有请求是通过系统页面提交的！");
		}
		
		//判断是否需要进行用户名密码错误次数限制
		if("true".equalsIgnoreCase(errorTimesLimit)){
			DynaBean userInfo = userLoginRecordService.selectUserInfo(user);
			if(null != userInfo){
				try {
					int curErrorTimes = BeanUtils.getIntValue(userInfo, "CWCS");
					int canErrorTimes = Integer.valueOf(Configuration.getProperty("authentication.errortimes", "5"));
					// Lockout applies once the stored error count reaches the limit (default 5);
					// the unlock moment is derived by calcuteTaskDue from ZHDLSJ and unfreezeTime
					// (default 10, unit "Minute").
					if(curErrorTimes >= canErrorTimes){
						Date lastLoginTime = BeanUtils.getDateValue(userInfo, "ZHDLSJ");
						int unfreezeTime = Integer.valueOf(Configuration.getProperty("authentication.unfreeze.time", "10"));
						Date curDate = new Date();
						Date nLastLoginTime = DateUtils.calcuteTaskDue(lastLoginTime, unfreezeTime, "Minute");
						// Division truncates toward zero. For example, if the unlock moment is
						// 10:10:00 and now is 10:03:30, the difference is -390000 ms, which gives
						// -6, and the page receives 6 as the minutes left.
						Long overPlusTime = (curDate.getTime() - nLastLoginTime.getTime()) / (1000 * 60);
						if(curDate.getTime() - nLastLoginTime.getTime() < 0) {
							request.setAttribute("overPlusTime", -overPlusTime);
							return mapping.findForward("userLocked");
						}
						else
							userLoginRecordService.updateLoginError(user, true);
					}
				} catch (Exception e) {
					// Any failure in this block, such as a non-numeric authentication.errortimes
					// or authentication.unfreeze.time, ends the login with this exception instead
					// of skipping the lockout.
					throw new PlatformException("未通过验证的请求，错误次数限制自动解锁失败！");
				}
			}
		}
		
		
		//验证 验证码
		//如果使用Cookies登录，则不需要验证码
		String isCookies = request.getParameter("useCookies");
		//验证码配置，默认需要验证码
		String isValicode = Configuration.getProperty("authentication.needvalicode","true");
		// Boolean.valueOf counts only "true" (any case), so a missing useCookies parameter means a
		// form login, which needs the captcha unless needvalicode is set to something other than
		// true.
		if(!Boolean.valueOf(isCookies) && Boolean.valueOf(isValicode)){
			String validateCode = request.getParameter("valicode");
			String sessionVCode = (String) request.getSession().getAttribute("validataCode");
	    	// The submitted code is trimmed and compared ignoring case; if the session holds no
	    	// code, equalsIgnoreCase(null) is false and the login fails.
	    	if (StringUtils.isEmpty(validateCode) || !validateCode.trim().equalsIgnoreCase(sessionVCode)) {
	    		logger.info(String.format("验证码[%1$s]不能通过认证", validateCode));
				return mapping.findForward("fail");
	    	}
		}
    	// The session is invalidated only after the captcha check, because the expected code lives
    	// in it; later getSession() calls create the fresh session that receives the helper.
    	request.getSession().invalidate();
    	Cookie[] cookies = request.getCookies();
    	// Any JSESSIONID cookie the browser sent is returned with max age 0, so the client drops
    	// the old session id.
    	if(null != cookies && cookies.length>0){
    		for ( int i = 0; i < cookies.length; i++)  {
    			if(("JSESSIONID").equalsIgnoreCase(cookies[i].getName())){
    				cookies[i].setMaxAge(0) ;
    				response.addCookie(cookies[i]) ;
    			}
    		}
    	}
		
		// 3.装载并实例化凭据对象
		String className = Configuration.getProperty("authentication.credential", "com.fenrito.platform.util.authentication.UserPasswordCredentails");
		// The credential class comes from configuration. A class that cannot be loaded or
		// instantiated raises NullPointerException, and one that does not implement ICredentials
		// fails with ClassCastException at the cast below.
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
				
		// 4.装载并实例化验证处理器对象
		className = Configuration.getProperty("authentication.handler", "com.fenrito.platform.util.authentication.DefaultAuthenticationHandler");
		// The handler is loaded the same way, with a new instance for each login request.
		Class handlerClass = BeanUtils.loadClass(className);
		
		if (null == handlerClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		
		o = BeanUtils.loadInstance(handlerClass);
		
		if (null == o) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
		}
		IAuthenticationHandler handler = (IAuthenticationHandler) o;
		
		// 5.验证
		ActionHelper helper = handler.authenticate(credentials);

		// A null helper means rejected credentials. DefaultAuthenticationHandler returns null when
		// the credential type is unsupported or no row matches, and throws AuthenticationException
		// on errors, which propagates out of this method.
		if (null != helper) {
			// 密码验证通过，限制错误次数方式则验证通过后将错误次数还原为0
			userLoginRecordService.updateLoginError(user, true);

			// Duplicate-login handling runs only when both onlineuser.open and
			// login.limit.moreusers are "true" in any case.
			if("true".equalsIgnoreCase(Configuration.getProperty("onlineuser.open", "FALSE"))
					&&"true".equalsIgnoreCase(Configuration.getProperty("login.limit.moreusers", "FALSE"))
				){
				//是否强制登录
				String forcelogin=request.getParameter("forcelogin");
				if("true".equalsIgnoreCase(forcelogin)){
					// With forcelogin, the existing online entry for this id has its LOGINID put
					// into exitUserMap and its login state updated; the entry is looked up twice.
					if(SystemOnlineUserLoader.getOnlineUserByYhid(user) != null){
						String loginID=SystemOnlineUserLoader.getOnlineUserByYhid(user).get("LOGINID").toString();
						SystemOnlineUserLoader.exitUserMap.put(loginID, user);
						SystemOnlineUserLoader.updateUserLoginStateByLoginID(loginID);
					}
				}else{
					// Without forcelogin, an already-online user gets the submitted id, password,
					// captcha, token and the existing entry's FWQID placed in request attributes
					// for the "repeat" forward, and no helper is stored.
					if(SystemOnlineUserLoader.checkLoginUser(user)){
						String validateCode = request.getParameter("valicode");
						String token = request.getParameter("org.apache.struts.taglib.html.TOKEN");
						request.setAttribute("userid", user);
						request.setAttribute("password", pwd);
						request.setAttribute("validateCode", validateCode);
						request.setAttribute("tokenValue", token);
						request.setAttribute("loginIp", SystemOnlineUserLoader.getOnlineUserByYhid(user).get("FWQID"));
						return mapping.findForward("repeat");
					}
				}
			}		
			
			// The IP is set before the helper is stored, so the auditor and the login log both see
			// it.
			helper.setIp(RequestUtils.getRemoteAddr(request));//设置登录用户IP
			
			// 6.记录用户信息
			request.getSession().setAttribute("helper", helper);
			ActionHelperAuditor.getInstance().setAuditorInfo(helper);
			log.info(String.format("用户ID[%1$s]通过认证", user), LogLevel.MESSAGE);
			// 7.保存用户名、密码到Cookie ，如果用户选择需要
			saveCookies(request, response, user, pwd);
			// Adapters run after the helper is already in the session; an adapter whose
			// throwException() is true aborts the login with a PlatformException at this point.
			loginAdapter();//执行登录适配器
			LoginLog loginLog = LoggerHelper.newLoginLog(request,AuthenticationAction.class);
			loginLog.setSessionId(request.getSession().getId());
			loginLog.setIp(helper.getIp());
			loginLog.setLoginResult( String.format("用户ID[%1$s]通过认证", user));
			LoggerHelper.log(loginLog);
			// 8.通过验证
			return mapping.findForward("pass");
		} else {
			logger.info(String.format("用户ID[%1$s]不能通过认证", user));
			
			//密码验证失败，限制错误次数方式则将错误次数加1
			if("true".equalsIgnoreCase(errorTimesLimit)){
				userLoginRecordService.updateLoginError(user, false);
			}
			
			// 9.没有通过认证，删除所有cookie，防止之前登录过（例如A登录成功，此时cookie[user]和cookie[pwd]就存的是A的用户名和密码）
			removeCookie(response, "cookie.user");
			removeCookie(response, "cookie.pwd");
			// 10.登录失败
			return mapping.findForward("fail");
		}
	}
	
	/**
	 * 验证该请求是否能通过cookies进行登录，并返回用户名和密码。返回的格式：{canlogin:true,yhbh:'...',yhmm:'...'}或{canlogin:false}
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward canLoginByCookies(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		//1.选择自动登录
		String isRemember = getCookiesByKey(request, "cookie.auto.login");
		//2.获取cookie中记录的用户名和密码
		String userID = getCookiesByKey(request, "cookie.user");
		// The values are returned exactly as stored in the cookies, which saveCookies writes
		// DES-encrypted.
		String passWord = getCookiesByKey(request, "cookie.pwd");
		
		String json = "";
		// Login by cookie is offered only when cookie.auto.login is "1" and both the user and
		// password cookies are non-empty.
		if ("1".equals(isRemember) && StringUtils.isNotEmpty(userID) && StringUtils.isNotEmpty(passWord)) {
			//3.有“自动登录”标记同时有用户名、密码就能登录
			json = "{canlogin:true,yhbh:'"+userID+"',yhmm:'"+passWord+"'}";
		}else{
			json = "{canlogin:false}";
		}
		try {
			response.getWriter().print(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null forward tells Struts that the response has already been written.
		return null;
	}

	/**
	 * 登出方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws PlatformException {
		// 注销系统

		try {
			String name = ActionHelper.getShareName();
			//离线用户处理
			String loginID = (String) request.getSession().getAttribute("SYSTEM_LOGIN_ID");
			// A missing SYSTEM_LOGIN_ID throws before any cookie is removed; the catch below only
			// logs it, and the user is still forwarded to "page".
			if (StringUtils.isEmpty(loginID)) {
				throw new PlatformException("注销用户登录记录失败!");
			}
			// 1.注销时清掉所有保存账号的cookie
			removeCookie(response, "cookie.auto.login");
			removeCookie(response, "cookie.user");
			removeCookie(response, "cookie.pwd");
			//2.更新用户的登录状态
			SystemOnlineUserLoader.updateUserLoginStateByLoginID(loginID);

			//3.从退出用户列表中移除
			SystemOnlineUserLoader.exitUserMap.remove(loginID);
			// A PlatformException from an adapter here is also caught and logged, so the helper is
			// then left in the session.
			logoutAdapter();//执行退出适配器
			// 4.完成退出动作
			request.getSession().removeAttribute("helper");
			log.info(String.format("用户ID[%1$s]退出系统", name), LogLevel.MESSAGE);
		} catch (Exception e) {
			log.error("用户退出系统出错："+e.toString());
		}
		// 5.跳转登录标记
		return mapping.findForward("page");
	}
	/**
	 * 保存cookie
	 * @param request
	 * @param response
	 * @param user
	 * @param pwd
	 */
	 protected void saveCookies(HttpServletRequest request, HttpServletResponse response, String user, String pwd){
		//cookie保存间隔时间(单位是秒)
		String expireTime = Configuration.getProperty("cookie.expire.time", "");
		// "3600" gives 3600 seconds; an empty value or "1h" gives 0, which makes the cookies
		// expire at once. An all-digit value too large for an int, such as "99999999999", passes
		// the regex but makes parseInt throw NumberFormatException.
		int time = Integer.parseInt(StringUtils.isEmpty(expireTime) || !expireTime.matches("\\d+") ? "0" : expireTime.trim());

		// In cookie login getUserInfo returns "1" here; otherwise the isCookies request parameter
		// is used, and "1" means the user asked to be remembered.
		String isCookies = getUserInfo(request, "isCookies");
		boolean isSaveCookies = "1".equals(isCookies);

		// The user cookie is written when cookie.user.save is "true" or "yes", or when the user
		// asked to be remembered; the password cookie below follows the same rule with
		// cookie.pwd.save.
		if ("true".equalsIgnoreCase(Configuration.getProperty("cookie.user.save", "false")) 
				|| "yes".equalsIgnoreCase(Configuration.getProperty("cookie.user.save", "false"))
				|| isSaveCookies) {
			// 1.如果保存用户名（非取消记住密码）到Cookie
			log.info("将用户名保存到Cookie中", LogLevel.MESSAGE);
			setCookie(response, "cookie.user", PasswordHelper.encryptString(user, "DES"), time);
		}

		if ("true".equalsIgnoreCase(Configuration.getProperty("cookie.pwd.save", "false"))
				|| "yes".equalsIgnoreCase(Configuration.getProperty("cookie.pwd.save", "false"))
				|| isSaveCookies) {
			// 2.如果保存密码（非取消记住密码）到Cookie
			log.info("将密码保存到Cookie中", LogLevel.MESSAGE);
			setCookie(response, "cookie.pwd", PasswordHelper.encryptString(pwd, "DES"), time);
		}
		
		// Always written with the raw isCookies value; canLoginByCookies checks it for "1".
		setCookie(response, "cookie.auto.login", isCookies, time);
	 }
	
	 /**
	  * In cookie mode "userid" maps to cookie.user and "password" to cookie.pwd, "isCookies"
	  * short-circuits to "1", and any other key reads the cookie of the same name; every cookie
	  * value is DES-decrypted. Otherwise the key is read as a request parameter.
	  */
	 protected String getUserInfo(HttpServletRequest request, String key) {
		String isCookies = request.getParameter("useCookies");
		String value = null;
		if(Boolean.valueOf(isCookies)){
			//从Cookies中取用户名和密码
			key = "userid".equals(key)? "cookie.user":key;
			key = "password".equals(key)? "cookie.pwd":key;
			if("isCookies".equals(key)){
				return "1";
			}
			value = PasswordHelper.dencryptString(getCookiesByKey(request,key),"DES");
		}else{
			value = request.getParameter(key);
		}
		return value;
	}
	 
	protected void setCookie(HttpServletResponse response, String key, String value, int time){
		Cookie userCookie = new Cookie(key, value);
		// Negative times are clamped to 0, and a max age of 0 tells the browser to delete the
		// cookie.
		userCookie.setMaxAge(time >= 0 ? time : 0);
		response.addCookie(userCookie);
	}
	
	 protected void removeCookie(HttpServletResponse response, String key) {
		// Removal sends a cookie with a null value and a max age of 0.
		setCookie(response,key,null,0);
	 }
	
	/**
	 * Returns the value of the first cookie whose name matches exactly (case-sensitive), or null
	 * when there are no cookies or no match.
	 */
	protected String getCookiesByKey(HttpServletRequest request, String key) {
		Cookie[] cookies = request.getCookies();
		if (null != cookies && cookies.length > 0) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(key)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
	
	private void getCookies(HttpServletRequest request, HttpServletResponse response) {
		// 将Cookie中保存的用户名、密码放入request属性
		Cookie[] cookies = request.getCookies();
		if (null != cookies && cookies.length > 0) {
			for (Cookie cookie : cookies) {
				if ("cookie.user".equals(cookie.getName())) {
					request.setAttribute("cookie.user", cookie.getValue());
				}
				if ("cookie.pwd".equals(cookie.getName())) {
					request.setAttribute("cookie.pwd", cookie.getValue());
				}
			}
		}
	}
	
	/**
	 * 执行登录适配器
	 */
	protected void loginAdapter() {
		// Adapters run in loading order. A failing adapter either stops the remaining ones with a
		// PlatformException (throwException true) or is logged, and the loop continues.
		for (ISystemLoginAdapter adapter : loginAdapter) {
			try {
				adapter.onLogin();
			} catch (Exception e) {
				if (adapter.throwException()) {
					throw new PlatformException(adapter.getDescription() + "执行onLogin出错", e);
				} else {
					log.error(adapter.getDescription() + "执行onLogin出错");
				}
			}
		}
	}

	/**
	 * 退出时执行登录适配器
	 */
	protected void logoutAdapter() {
		for (ISystemLoginAdapter adapter : loginAdapter) {
			try {
				adapter.onLogout();
			} catch (Exception e) {
				if (adapter.throwException()) {
					throw new PlatformException(adapter.getDescription() + "执行onLogout出错", e);
				} else {
					log.error(adapter.getDescription() + "执行onLogout出错");
				}
			}
		}
	}
	
	/**
	 * 初始化系统登录适配器
	 */
	protected void loadSystemLoginAdapter() {
		// Entries in the comma-separated list are trimmed, and classes that are not
		// ISystemLoginAdapter are skipped without notice; any loading error is logged and
		// rethrown.
		String loadFlag = Configuration.getProperty("system.load.user.other.config", "true");
		if (Boolean.valueOf(loadFlag)) {
			List<String> list = Configuration.getPropertyList("system.user.otherinfo.loader", "com.fenrito.platform.system.core.UserSystemConfigHandler", ",");
			if (BeanUtils.emptyCollection(list)) {
				return;
			}
			try {
				for (String className : list) {
					Object obj = BeanUtils.loadIntstanceByClass(className.trim());
					if (obj instanceof ISystemLoginAdapter) {
						ISystemLoginAdapter adapter = (ISystemLoginAdapter) obj;
						loginAdapter.add(adapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("载入系统配置[system.user.otherinfo.loader]出错:" + e.getMessage());
				throw new PlatformException("载入系统配置[system.user.otherinfo.loader]出错!", e);
			}
		}
	}

	
}
