/*
 * Runs login, cookie-based automatic login and logout as a Struts dispatch action, and falls back
 * to authenticate when the request names no method. authenticate first checks the form token, an
 * optional lockout after repeated failures and an optional captcha. It then replaces the session
 * and builds the credentials and the handler from class names read from Configuration. On success
 * it stores the returned ActionHelper in the new session, saves cookies and runs the login
 * adapters. The adapter list is filled once in the constructor, and every later login and logout
 * on this instance uses it. getUserInfo reads either request parameters or decrypted cookies,
 * chosen by the useCookies parameter, so a cookie login goes through the same flow as a form
 * login.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.system.ISystemLoginAdapter;
import com.fenrito.platform.v3.system.services.UserLoginRecordService;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.RequestUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.log.LogLevel;
import com.fenrito.platform.v3.util.log.LoggerHelper;
import com.fenrito.platform.v3.util.log.SystemLogger;
import com.fenrito.platform.v3.util.log.bean.LoginLog;
import com.fenrito.platform.v3.util.onlineuser.SystemOnlineUserLoader;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.security.PasswordHelper;
import com.fenrito.platform.v3.util.struts.TokenProcessor;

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

	/**
	 * 系统日志
	 */
	protected SystemLogger syslog = SystemLogger.getInstance();
	
	/**
	 * Apache Log4j
	 */
	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * 用户设置记录对应service
	 */
	private UserLoginRecordService userLoginRecordService=new UserLoginRecordService();
	
	/**
	 * 登录适配器缓存集合
	 */
	private List<ISystemLoginAdapter> loginAdapter = new ArrayList<ISystemLoginAdapter>();
	
	/**
	 * Adapters are loaded while the action is built, so a configuration error in
	 * loadSystemLoginAdapter surfaces as a PlatformException from construction and no action
	 * instance is created.
	 */
	public AuthenticationAction(){
		loadSystemLoginAdapter();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.struts.actions.DispatchAction#unspecified(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected ActionForward unspecified(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		this.logger.info("没有指定AuthenticationAction的方法，调用authenticate方法");
		return authenticate(mapping, actionForm, request, response);
	}

	/**
	 * 用户登录验证
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward authenticate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Read once here and used again in the failure branch, so the lockout check and the
		// error-count increase see the same setting for this request.
		String errorTimesLimit = Configuration.getProperty("authentication.errortimes.limit", "false");
		// 获取用户信息
		String user = this.getUserInfo(request, "userid");
		try {
			// For a cookie login the user ID is the decrypted cookie value and for a form login it
			// is the parameter; either way it is URL-decoded as UTF-8, and a decoding error only
			// prints the stack trace and keeps the raw value.
			user = URLDecoder.decode(user, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String pwd = this.getUserInfo(request, "password");
		// 判断客户端提交的表单最初是否是由服务器下发的，
		String test = Configuration.getProperty("system.security.test", "false");
		// The token check is skipped only when system.security.test is exactly "true"; otherwise a
		// missing or invalid token aborts with PlatformException before any lockout or password
		// work.
		if (!TokenProcessor.getInstance().isTokenValid(request) && !"true".equals(test)) {
			throw new PlatformException("未通过验证的请求，请确保所有请求是通过系统页面提交的！");
		}
		// 验证错误次数是否达到上限
		if ("true".equalsIgnoreCase(errorTimesLimit)) {
			// 通过用户ID获取错误记录
			DynaBean userInfo=userLoginRecordService.selectUserInfo(user);
			// 判断错误次数是否超过配置限制
			if (userInfo != null) {
				try {
					int curErrorTimes = BeanUtils.getIntValue(userInfo, "CWCS");
					// Lockout applies once the stored count reaches the limit: with the default 5,
					// a record with CWCS 5 is checked against the unfreeze time, while one with 4
					// goes straight on.
					int canErrorTimes = Integer.valueOf(Configuration.getProperty("authentication.errortimes", "5"));
					if (curErrorTimes >= canErrorTimes) {
						// 判断当前时间距离登录失败的时间是否达到设置的时间，达到则解锁
						Date lastLoginTime = BeanUtils.getDateValue(userInfo, "ZHDLSJ");
						int unfreezeTime = Integer.valueOf(Configuration.getProperty("authentication.unfreeze.time", "10"));
						Date curDate = new Date();
						// The unlock moment is the ZHDLSJ time plus unfreezeTime minutes, default
						// 10.
						Date nLastLoginTime = DateUtils.calcuteTaskDue(lastLoginTime, unfreezeTime, "Minute");
						// 设置剩余解锁时间
						Long overPlusTime = (long) Math.ceil((nLastLoginTime.getTime() - curDate.getTime())
								/ (1000f * 60f));
						// A positive difference means still locked; at zero or below,
						// updateLoginError(user, true) resets the record and the login continues.
						if (nLastLoginTime.getTime() - curDate.getTime() > 0l) {// 当前时间小于解锁时间
							request.setAttribute("overPlusTime", overPlusTime);
							return mapping.findForward("userLocked");
						} else {// 解锁用户，清除登录的错误记录
							this.userLoginRecordService.updateLoginError(user, true);
						}
					}
				} catch (Exception e) {
					// Any exception from reading the record, parsing the limits or resetting the
					// count is replaced by this one PlatformException, and the original exception
					// is not attached.
					throw new PlatformException("未通过验证的请求，错误次数限制自动解锁失败！");
				}
			}
		}
		String isCookies = request.getParameter("useCookies");
		String isValicode = Configuration.getProperty("authentication.needvalicode", "true");
		// The captcha is required only for a form login with authentication.needvalicode true; a
		// missing useCookies parameter counts as false, and a request with useCookies=true skips
		// the captcha.
		if (!Boolean.valueOf(isCookies) && Boolean.valueOf(isValicode)){
			String validateCode = request.getParameter("valicode");		
			String sessionVCode = (String) request.getSession().getAttribute("validataCode");
			//校验验证码
			if (StringUtils.isEmpty(validateCode) || !validateCode.trim().equalsIgnoreCase(sessionVCode)) {				
				this.logger.info(String.format("验证码[%1$s]不能通过认证", validateCode));
				return mapping.findForward("fail");	
			}
		}
		// 删除旧session
		request.getSession().invalidate();
		// 清除Cookie
		Cookie[] cookies = request.getCookies();
		// Together with the invalidate call above, expiring JSESSIONID means the next getSession
		// call creates a new session, and the helper is stored there rather than in the session
		// that existed before login.
		if (null != cookies && cookies.length > 0) {
			for (int i = 0; i < cookies.length; i++) {
				// 去掉JSESSIONID
				if ("JSESSIONID".equalsIgnoreCase(cookies[i].getName())) {
					// Max age 0 tells the browser to delete the cookie; it must be added to the
					// response, because changing the request's copy sends nothing back.
					cookies[i].setMaxAge(0);// 立即删除型
					response.addCookie(cookies[i]);// 重新写入，将覆盖之前的
				}
			}
		}
		// 构建凭证
		String className = Configuration.getProperty("authentication.credential",
				"com.fenrito.platform.v3.util.authentication.UserPasswordCredentails");
		// The credential class is configurable, but its instance must implement ICredentials or
		// the cast below throws ClassCastException; a class that cannot be loaded or instantiated
		// raises NullPointerException naming it.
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
		// 加载认证操作
		className = Configuration.getProperty("authentication.handler",
				"com.fenrito.platform.v3.util.authentication.DefaultAuthenticationHandler");
		// The handler is resolved the same way; it is loaded and instantiated again on every
		// login.
		Class handlerClass = BeanUtils.loadClass(className);
		if (null == handlerClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		o = BeanUtils.loadInstance(handlerClass);
		if (null == o) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
		}
		IAuthenticationHandler handler = (IAuthenticationHandler) o;
		// A null helper means failure; an AuthenticationException from the handler is not caught
		// here and leaves this method.
		ActionHelper helper = handler.authenticate(credentials);
		// 判断认证是否成功，然后加载用户的权限信息
		if (null != helper) {
			// 获取浏览器版本
			String browserv = request.getParameter("browserv");
			//是否打开浏览器版本追踪的checkBox，
			String savebrowserv = Configuration.getProperty("savebrowserv", "false");
			// The browser version is stored only when savebrowserv is exactly "true" and browserv
			// is non-empty; both branches reset the error count after a successful login.
			if("true".equals(savebrowserv) && StringUtils.isNotEmpty(browserv)){
				//保存用户信息,清除原有的登录错误记录，重置错误次数,保存浏览器版本号
				this.userLoginRecordService.updateLoginError(user, true,browserv);
			}else{
				//保存用户信息,清除原有的登录错误记录，重置错误次数
				this.userLoginRecordService.updateLoginError(user, true);
			}
				
			// The repeat-login check runs only when onlineuser.open and login.limit.moreusers are
			// both true, compared without case.
			if("true".equalsIgnoreCase(Configuration.getProperty("onlineuser.open", "FALSE"))){
				if("true".equalsIgnoreCase(Configuration.getProperty("login.limit.moreusers", "FALSE"))){//如果不允许用户多点登录
					String forcelogin=request.getParameter("forcelogin");
					// With forcelogin=true, any existing online entry for this user has its
					// LOGINID put into exitUserMap and its login state updated, and this login
					// then continues.
					if("true".equalsIgnoreCase(forcelogin)){
						if(SystemOnlineUserLoader.getOnlineUserByYhid(user) != null){
							String loginID=SystemOnlineUserLoader.getOnlineUserByYhid(user).get("LOGINID").toString();
							SystemOnlineUserLoader.exitUserMap.put(loginID, user);
							SystemOnlineUserLoader.updateUserLoginStateByLoginID(loginID);
						}
					}else if(SystemOnlineUserLoader.checkLoginUser(user)){
						String validateCode = request.getParameter("valicode");
						String token = request.getParameter("org.apache.struts.taglib.html.TOKEN");
						request.setAttribute("userid", user);
						request.setAttribute("password", pwd);
						request.setAttribute("validateCode", validateCode);
						request.setAttribute("tokenValue", token);
						request.setAttribute("loginIp",SystemOnlineUserLoader.getOnlineUserByYhid(user).get("FWQID"));
						return mapping.findForward("repeat");
					}
				}
			}				
			// The remote address is set before the helper is stored, and the login log copies it
			// further down.
			helper.setIp(RequestUtils.getRemoteAddr(request));
			request.getSession().setAttribute("helper", helper);
			// 设置审计记录使用的信息
			ActionHelperAuditor auditor = ActionHelperAuditor.getInstance();
			auditor.setAuditorInfo(helper);

			// Only reached when the repeat check did not return, so the message is logged only for
			// logins that go on to the pass forward.
			this.syslog.info(String.format("用户ID[%1$s]通过认证", user), LogLevel.MESSAGE);
			
			// 保存Cookie
			this.saveCookies(request, response, user, pwd);

			// 触发用户登陆事件
			loginAdapter();
			
			// The login log is built after the session was replaced, so it records the new session
			// ID.
			LoginLog loginLog = LoggerHelper.newLoginLog(request,AuthenticationAction.class);
			loginLog.setSessionId(request.getSession().getId());
			loginLog.setIp(helper.getIp());
			loginLog.setLoginResult(String.format("用户ID[%1$s]通过认证", user));
			//jms记录登录日志
			LoggerHelper.log(loginLog);
			
			// An adapter that rethrows in loginAdapter stops before this point, leaving the helper
			// already in the session and the cookies already written.
			return mapping.findForward("pass");
		} else {
			// The error count goes up only when the lockout feature is on, using the setting read
			// at the start of this method.
			this.logger.info(String.format("用户ID[%1$s]不能通过认证", user));
			// 当错误次数限制：
			if ("true".equalsIgnoreCase(errorTimesLimit)) {
				// 给该用户的错误次数加1
				this.userLoginRecordService.updateLoginError(user, false);
			}
			// 清除Cookies中的个人信息
			this.removeCookie(response, "cookie.user");
			// Both stored credential cookies are expired on failure, so a following cookie login
			// finds no user or password value.
			this.removeCookie(response, "cookie.pwd");
			return mapping.findForward("fail");
		}
	}

	/**
	 * 判断允许免登陆
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws PlatformException
	 */
	public ActionForward canLoginByCookies(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {

		// Automatic login is possible only when cookie.auto.login is "1" and both the user and
		// password cookies are present and non-empty.
		String isRemember = this.getCookiesByKey(request, "cookie.auto.login");
		String userID = this.getCookiesByKey(request, "cookie.user");
		String passWord = this.getCookiesByKey(request, "cookie.pwd");
		String json = "";
		if ("1".equals(isRemember) && StringUtils.isNotEmpty(userID) && StringUtils.isNotEmpty(passWord)) {
			// The cookie values go out as stored, in the encrypted form written by saveCookies.
			json = "{canlogin:true,yhbh:'" + userID + "',yhmm:'" + passWord + "'}";
		} else {
			json = "{canlogin:false}";

		}
		try {

			response.getWriter().print(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returning null tells Struts that the response has already been written, so no forward is
		// followed.
		return null;

	}

	/**
	 * 用户注销
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		try {
			String name = ActionHelper.getShareName();
			// When SYSTEM_LOGIN_ID is missing, the exception thrown here is caught below and only
			// logged, so cookies, online state and adapters are left as they were, yet the user
			// still reaches the page forward.
			String loginID = (String) request.getSession().getAttribute("SYSTEM_LOGIN_ID");
			if (StringUtils.isEmpty(loginID)) {
				throw new PlatformException("注销用户登录记录失败!");
			}
			// 清除Cookies中的个人自动登录的个人信息
			this.removeCookie(response, "cookie.auto.login");
			this.removeCookie(response, "cookie.user");
			this.removeCookie(response, "cookie.pwd");
			SystemOnlineUserLoader.updateUserLoginStateByLoginID(loginID);
			SystemOnlineUserLoader.exitUserMap.remove(loginID);
			logoutAdapter();
			// Only the helper attribute is removed; the session itself stays valid.
			request.getSession().removeAttribute("helper");

			this.syslog.info(String.format("用户ID[%1$s]退出系统", name), LogLevel.MESSAGE);
		} catch (Exception e) {
			// Any failure, including a PlatformException rethrown by an adapter in logoutAdapter,
			// is logged and swallowed, and the method still returns the page forward.
			this.log.error("用户退出系统出错：" + e.toString());
		}
		return mapping.findForward("page");
	}

	/**
	 * 保存Cookies
	 * 
	 * @param request
	 * @param response
	 * @param user
	 * @param pwd
	 */
	protected void saveCookies(HttpServletRequest request, HttpServletResponse response, String user, String pwd) {
		// Cookie的过期时间
		String expireTime = Configuration.getProperty("cookie.expire.time", "");
		// A missing or non-numeric cookie.expire.time gives 0, and every cookie then expires at
		// once; the all-digits test runs before trimming, so " 3600" also gives 0, while "3600"
		// keeps cookies for an hour.
		int time = Integer.parseInt(StringUtils.isEmpty(expireTime) || !expireTime.matches("\\d+") ? "0" : expireTime
				.trim());

		// For a cookie login getUserInfo returns "1" here, so every successful cookie login writes
		// the cookies again with a fresh expiry.
		String isCookies = getUserInfo(request, "isCookies");
		// 如果用户登陆时选择了记住密码，那么这里将保存用户登陆信息到Cookies中
		boolean isSaveCookies = "1".equals(isCookies);
		// 配置中 是否保存用户名
		if ("true".equalsIgnoreCase(Configuration.getProperty("cookie.user.save", "false"))
				|| "yes".equalsIgnoreCase(Configuration.getProperty("cookie.user.save", "false")) || isSaveCookies) {
			this.syslog.info("将用户名保存到Cookie中", LogLevel.MESSAGE);
			// The user cookie is written if cookie.user.save is true or yes, or remember-me was
			// chosen; it is DES-encrypted, matching the decryption in getUserInfo.
			this.setCookie(response, "cookie.user", PasswordHelper.encryptString(user, "DES"), time);
		}
		// 配置中 是否保存用户密码
		if ("true".equalsIgnoreCase(Configuration.getProperty("cookie.pwd.save", "false"))
				|| "yes".equalsIgnoreCase(Configuration.getProperty("cookie.pwd.save", "false")) || isSaveCookies) {
			this.syslog.info("将密码保存到Cookie中", LogLevel.MESSAGE);
			// The password cookie follows the same rule, using cookie.pwd.save.
			this.setCookie(response, "cookie.pwd", PasswordHelper.encryptString(pwd, "DES"), time);
		}

		// 记住登陆状态
		this.setCookie(response, "cookie.auto.login", isCookies, time);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param request
	 * @param key
	 * @return
	 */
	protected String getUserInfo(HttpServletRequest request, String key) {
		String isCookies = request.getParameter("useCookies");
		String value = null;
		// For a cookie login, userid and password map to cookie.user and cookie.pwd, isCookies
		// returns "1" at once, and any other key reads the cookie of that name; every cookie value
		// is DES-decrypted.
		if (Boolean.valueOf(isCookies)) {
			key = "userid".equals(key) ? "cookie.user" : key;
			key = "password".equals(key) ? "cookie.pwd" : key;
			if ("isCookies".equals(key))
				return "1";

			value = PasswordHelper.dencryptString(this.getCookiesByKey(request, key), "DES");
		} else {
			// For a form login the value is the request parameter of the same name, or null when
			// it is absent.
			value = request.getParameter(key);
		}
		return value;
	}

	/**
	 * 设置Cookie
	 * 
	 * @param response
	 * @param key
	 *            Cookie的键
	 * @param value
	 *            Cookie的值
	 * @param time
	 *            Cookie的过期时间
	 */
	protected void setCookie(HttpServletResponse response, String key, String value, int time) {
		// 创建Cookie
		Cookie userCookie = new Cookie(key, value);
		// 设置Cookie的过期时间，0：立即删除Cookie。
		userCookie.setMaxAge(time >= 0 ? time : 0);
		// 配置只有https时，才写入Cookie
		userCookie.setSecure(true);
		// 将Cookie添加到Response中
		response.addCookie(userCookie);
	}

	/**
	 * 移除Cookie
	 * 
	 * @param response
	 * @param key
	 *            Cookie的键
	 */
	protected void removeCookie(HttpServletResponse response, String key) {
		// A cookie is deleted by sending one with the same name, a null value and max age 0.
		this.setCookie(response, key, null, 0);
	}

	/**
	 * 获取指定的Cookie
	 * 
	 * @param request
	 * @param key
	 *            Cookie的键
	 * @return
	 */
	protected String getCookiesByKey(HttpServletRequest request, String key) {
		Cookie[] cookies = request.getCookies();
		if (null != cookies && cookies.length > 0) {
			for (Cookie cookie : cookies) {
				// The match is exact and case-sensitive, and the first match wins; null comes back
				// when nothing matches or the request has no cookies.
				if (cookie.getName().equals(key))
					return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * 获得cookies中的信息
	 * 
	 * @param request
	 * @return void
	 */
	private void getCookies(HttpServletRequest request, HttpServletResponse response) {
		Cookie[] cookies = request.getCookies();
		if (null != cookies && cookies.length > 0) {
			for (Cookie cookie : cookies) {
				// Copies the still-encrypted user and password cookie values into request
				// attributes of the same names.
				if ("cookie.user".equals(cookie.getName())) {
					request.setAttribute("cookie.user", cookie.getValue());
				}
				if ("cookie.pwd".equals(cookie.getName())) {
					request.setAttribute("cookie.pwd", cookie.getValue());
				}
			}
		}
	}

	/*
	 * 用户登录其他信息加载器
	 */
	protected void loginAdapter() {
		// 执行完登录逻辑后 遍历持有的适配器集合，执行登录
		for (ISystemLoginAdapter adapter : loginAdapter) {
			try {
				// Adapters run in configuration order; one whose throwException is true stops the
				// loop with PlatformException, while the failures of the others are only logged
				// and the loop goes on.
				adapter.onLogin();
			} catch (Exception e) {
				if (adapter.throwException())
					throw new PlatformException(adapter.getDescription() + "执行onLogin出错", e);
				else
					this.log.error(adapter.getDescription() + "执行onLogin出错");
			}
		}
	}
	
	/*
	 * 系统退出加载器
	 */
	protected void logoutAdapter() {
		// 遍历持有的适配器集合，执行注销
		for (ISystemLoginAdapter adapter : loginAdapter) {
			try {
				// Same rule as the login loop; logout catches any rethrown exception and only logs
				// it.
				adapter.onLogout();
			} catch (Exception e) {
				if (adapter.throwException())
					throw new PlatformException(adapter.getDescription() + "执行onLogout出错", e);
				else
					this.log.error(adapter.getDescription() + "执行onLogout出错");
			}
		}
	}
	
	
	/**
	 * 根据加载配置项，加载用户登录其他信息
	 */
	protected void loadSystemLoginAdapter() {
		// 是否加载
		String loadFlag = Configuration.getProperty("system.load.user.other.config", "true");
		// Loading is on unless system.load.user.other.config is set to something other than
		// "true", compared without case.
		if (Boolean.valueOf(loadFlag)) {
			// 获取到登录适配器的配置，进行适配器的初始化
			List<String> list = Configuration.getPropertyList("system.user.otherinfo.loader",
					"com.fenrito.platform.v3.system.core.UserSystemConfigHandler", ",");
			if (!BeanUtils.emptyCollection(list)) {
				try {
					ISystemLoginAdapter adapter;
					for (String className : list) {
						// Class names are split on commas and trimmed, and a class listed twice
						// yields two adapters; an object that is not an ISystemLoginAdapter is
						// skipped, while any exception stops the load and is rethrown, failing the
						// constructor.
						Object obj = BeanUtils.loadIntstanceByClass(className.trim());
						if (obj instanceof ISystemLoginAdapter) {
							adapter = (ISystemLoginAdapter) obj;
							this.loginAdapter.add(adapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.log.error("载入系统配置[" + "system.user.otherinfo.loader" + "]出错:" + e.getMessage());
					throw new PlatformException("载入系统配置[" + "system.user.otherinfo.loader" + "]出错!", e);
				}
			}
		}
	}
	
}
