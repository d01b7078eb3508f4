/*
 * Handles the mobile login POST. It reads the user id and password from the JSON body or from
 * cookies, can swap a phone number for the matching account id, and, when the device check is on,
 * requires a matching T_EMOP_KHDGLB row before the password is checked. The password check runs
 * the configured authentication.sql and, on a hit, builds an ActionHelper whose permissions come
 * from load and loadUserInfo. On success the helper is put in the HTTP session and the
 * MobileClientFactory cache, and a JWT is returned. Most failures come back as a map with
 * status_code and error_msg rather than as exceptions.
 */
package com.fenrito.platform.mobile.login.controller;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.mobile.server.login.MobileClientFactory;
import com.fenrito.platform.mobile.util.JWTUtils;
import com.fenrito.platform.mobile.util.PhoneFormatCheckUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.RequestUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.authentication.ICredentials;
import com.fenrito.platform.util.authentication.UserPasswordCredentails;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.AuthenticationException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.onlineuser.SystemOnlineUserLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.permissions.NewRmsUserPermissions;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.resources.Configuration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppLoginController extends BaseController {
	
	/**
	 * Fallback for platform.permissions.user.sql in loadUserInfo; its single ? takes the account
	 * id (XTZH), and the aliased columns become the DynaBean properties converted into
	 * PermissionsUser. The LEFT JOIN keeps the user row even when BMBH matches no T_ADMIN_RMS_ZZJG
	 * row, leaving the JG columns null.
	 */
	private static final String DEFAULT_USER_LOAD_SQL = " SELECT YH.XTZH AS ID,YH.YHMC AS NAME,JG.ZZJC AS DEPARTMENT, YH.BGDH AS TELEPHONE,YH.YHSJ AS MOBILE,YH.YHZW AS JOB, " +
			" YH.ZDYS AS SKIN,YH.YHJB,YH.YHCW,YH.ORGID AS YH_ORGID,JG.SJQX AS ORGID,JG.SJQX FROM T_ADMIN_RMS_YH YH " +
			" LEFT JOIN T_ADMIN_RMS_ZZJG JG ON YH.BMBH = JG.ZZBH " +
			" WHERE XTZH = ? ";
	
	/**
	 * One DAO is shared by every request this controller serves; authenticate opens a connection
	 * from it and closes it in its finally block, while the other queries pass null as the
	 * connection.
	 */
	private JdbcDAO dao=new JdbcDAO();
	@RequestMapping(value = "/mobileLogin", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> mobileLogin(@RequestBody Map<String, Object> params) {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// getUserInfo takes these from the body, or from the cookie.user and cookie.pwd cookies
		// when useCookies is "true".
		String user = getUserInfo(params, request, "userid"); // 用户 
		String pwd = getUserInfo(params, request, "password"); // 密码 
		String sim = MapUtils.getString(params, "sim"); // sim
		String imei = MapUtils.getString(params, "imei"); // imei
		// Defaults to TRUE, and the comparison is case-sensitive, so only the exact string TRUE
		// enables phone-number login; a value of "true" leaves user untouched.
		String isPhoneCodeLogin = Toolkit.getConfigValue("bd.sys.config.mobile.base.isphonecodelogin", "TRUE");
		if ("TRUE".equals(isPhoneCodeLogin)) {// 支持手机号登录
			boolean isPhoneLegal = PhoneFormatCheckUtils.isPhoneLegal(user);
			if (isPhoneLegal) {
				// The phone lookup also checks the password; when no active account matches, it
				// returns "" and user stays the phone number, which then goes through the normal
				// checks below.
				String userId = getUserIdForPhone(user, pwd);
				if (StringUtils.isNotEmpty(userId)) {
					user = userId;
				}
			}
		}
		String mobileCheck = Toolkit.getConfigValue("bd.sys.config.mobile.base.mobilecheck", "TRUE");
		// 手机认证
		resultMap.put("check_status", mobileCheck);
		// Unlike the phone-login switch above, this comparison ignores case.
		if ("TRUE".equalsIgnoreCase(mobileCheck)) {
			// checkEMOP needs an approved row matching IMEI, SIM and the possibly phone-resolved
			// user. On failure status_code is 1 when the IMEI has no row at all; otherwise it is
			// -1, with a separate message when sim is empty or the literal "NaN".
			if (!checkEMOP(imei, sim, user)) {// 如果认证不成功（白名单过滤报错）
				if (!isExistBmdxx(imei)) {
					resultMap.put("status_code", "1");
					resultMap.put("error_msg", "该设备尚未在白名单中登记，请先申请！");
				} else if (StringUtils.isEmpty(sim) || "NaN".equals(sim)) {
					resultMap.put("status_code", "-1");
					resultMap.put("error_msg", "手机号为空，请先填入白名单登记的手机号！");
				} else {
					resultMap.put("status_code", "-1");
					resultMap.put("error_msg", "白名单验证失败，原因：未审批通过 或 用户信息与设备不匹配！");
				}
				return resultMap;
			}
		}
		// 用户名、密码认证
		String className = Configuration.getProperty("authentication.credential",
				"com.fenrito.platform.util.authentication.UserPasswordCredentails");
		// A credential class or instance that cannot be loaded ends the request with a
		// NullPointerException instead of a result map.
		Class<?> credentialClass = BeanUtils.loadClass(className);
		if (null == credentialClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		Object instance = BeanUtils.loadInstance(credentialClass);
		if (null == instance) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", credentialClass.getName()));
		}
		ICredentials credentials = (ICredentials) instance;
		// authenticate accepts only UserPasswordCredentails or a subclass, so any other configured
		// credential type yields a null helper and the failure branch.
		credentials.set(user, pwd);
		className = Configuration.getProperty("authentication.handler",
				"com.fenrito.platform.util.authentication.DefaultAuthenticationHandler");
		Class<?> handlerClass = BeanUtils.loadClass(className);
		if (null == handlerClass) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		instance = BeanUtils.loadInstance(handlerClass);
		if (null == instance) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", handlerClass.getName()));
		}
		ActionHelper helper = authenticate(credentials);
		if (null != helper) {
			// With login.limit.moreusers true, a second login by the same user is refused unless
			// forcelogin is "true"; then the existing entry's LOGINID goes into exitUserMap and
			// its login state is updated, pushing the earlier session out.
			if ("true".equalsIgnoreCase(Configuration.getProperty("login.limit.moreusers", "FALSE"))) {
				String forcelogin = MapUtils.getString(params, "forcelogin");
				if ("true".equalsIgnoreCase(forcelogin)) {
					// 强制登录，使已在线的同一用户下线
					if (null != SystemOnlineUserLoader.getOnlineUserByYhid(user)) {
						String loginID = SystemOnlineUserLoader.getOnlineUserByYhid(user).get("LOGINID").toString();
						SystemOnlineUserLoader.exitUserMap.put(loginID, user);
						SystemOnlineUserLoader.updateUserLoginStateByLoginID(loginID);
					}
				} else if (SystemOnlineUserLoader.checkLoginUser(user)) {
					// 在线用户管理
					request.setAttribute("userid", user); // 用户ID
					request.setAttribute("password", pwd); // 密码
					request.setAttribute("loginIp", SystemOnlineUserLoader.getOnlineUserByYhid(user).get("FWQID"));// 所在服务器
					resultMap.put("status_code", "-1");
					resultMap.put("error_msg", "该用户已在线，不能重复登录！");
					return resultMap;
				}
			} // 用户登陆限制
			// From here on the login is accepted: the helper is stored in the session under
			// "helper" and registered with the auditor before the response is built.
			helper.setIp(RequestUtils.getRemoteAddr(request));
			request.getSession().setAttribute("helper", helper);
			ActionHelperAuditor.getInstance().setAuditorInfo(helper);
			SysLog.info(this.getClass(), String.format("用户ID[%1$s]通过认证", user), LogLevel.MESSAGE);
			String clientType = MapUtils.getString(params, "clientType");
			request.getSession().setAttribute("clientType", clientType);

			resultMap.put("status_code", "0");
			resultMap.put("message", "登录成功！");
			// 缓存用户信息
			PermissionsUser userInfo = helper.getUserPermissions().getUser();
			// user here is the id after any phone lookup, not the YHID that authenticate wrote
			// back into the credentials object.
			userInfo.setXtzh(user);
			resultMap.put("userInfo", userInfo);
			// The cache is keyed by the same user id that is put into userInfo.
			MobileClientFactory.cache(user, helper);
			String jwtToken = JWTUtils.sign(user, pwd);
			resultMap.put("jwtToken", jwtToken);
			
		} else {
			SysLog.info(this.getClass(), "用户ID[{}]不能通过认证", user);
			// Clearing the remembered-login cookies sends them back with max age 0.
			removeCookie(response, "cookie.user");
			removeCookie(response, "cookie.pwd");
			request.setAttribute("failInfo", "true");
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", "用户名或者密码错误，登录失败！");
		}
		return resultMap;
	}
	
	/**
	 * Runs authentication.sql with the user as parameter 1 and the password as parameter 2, hashed
	 * with the configured algorithm (MD5 by default) unless system.login.validate.encrypt is
	 * false. A row means success: its YHID replaces the user on the credentials, permissions are
	 * loaded for that YHID and the configured systemId, and the trimmed ORGID goes into the
	 * permission attributes. Exceptions are logged, not thrown, so a query failure before a row is
	 * read returns null just like a wrong password or unsupported credentials.
	 */
	public ActionHelper authenticate(ICredentials credentials) throws AuthenticationException {
		if (!supports(credentials)) {
			SysLog.info(this.getClass(), "不支持对ICredentials实例的认证");
			return null;
		}
		ActionHelper helper = null;
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserPasswordCredentails userPassword = (UserPasswordCredentails) credentials;
		String user = userPassword.getUser();
		String pwd = userPassword.getPwd();
		try {
			c = dao.getConnection();
			boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));
			// authentication.sql defaults to an empty string, so it must be configured with two
			// parameters and must return the columns YHID and ORGID.
			ps = c.prepareStatement(Configuration.getProperty("authentication.sql", ""));
			ps.setString(1, user);
			String config = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.algorithm", "MD5");
			String encryptPassword = (isEncrypt) ? PasswordHelper.encryptString(pwd, config) : pwd;
			ps.setString(2, encryptPassword);
			rs = ps.executeQuery();
			if (rs.next()) {
				SysLog.info(this.getClass(), "数据库中存在用户ID[{}]的记录", user);
				// 存在记录
				helper = new ActionHelper();
				String yhid = rs.getString("YHID");
				// The caller's credentials object now holds the database id rather than what was
				// typed.
				userPassword.setUser(yhid);
				// 获取用户权限
				long startTime = System.currentTimeMillis();
				String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
				helper.setUserPermissions(this.load(null, yhid, systemId));
				long end = System.currentTimeMillis();
				SysLog.info(this.getClass(), "-----------加载用户菜单消耗时间为：【{}】毫秒", end - startTime);

				String orgid = rs.getString("ORGID");
				helper.getUserPermissions().getAttributes().put("ORGID", StringUtils.trim(orgid));
			} else {
				SysLog.info(this.getClass(), "数据库中不存在用户ID[{}]的记录", user);
			}
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException e) {
					SysLog.error(this.getClass(), e.getMessage());
				}
			}
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(c);
		}
		return helper;
	}
	
	public boolean supports(ICredentials credentials) {
		// Uses instanceof, so subclasses of UserPasswordCredentails are supported too.
		return credentials instanceof UserPasswordCredentails;
	}
	
	public IUserPermissions load(Connection conn, String userId, String systemId) {
		// The permission object is built only from the user row; conn is passed through unchanged,
		// and authenticate passes null.
		NewRmsUserPermissions userPermissions = new NewRmsUserPermissions();
		PermissionsUser user = loadUserInfo(conn, userId);
		user.setSystemId(systemId);
		userPermissions.setUser(user);
		return userPermissions;
	}
	
	public PermissionsUser loadUserInfo(Connection conn, String userId) {
		// Queries one row by account id with the configurable SQL or DEFAULT_USER_LOAD_SQL,
		// converts it into a PermissionsUser, and fills an empty orgid from the platform
		// base.orgid setting (default ""); returns null when no row matches.
		String sql = Configuration.getProperty("platform.permissions.user.sql", DEFAULT_USER_LOAD_SQL);
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Integer.valueOf(Types.VARCHAR), userId);
		DynaBean bean = dao.getSingleRow(conn, helper);
		if (bean == null) {
			return null;
		}
		PermissionsUser user = BeanUtils.convertDybeanToModel(bean, PermissionsUser.class, false);
		String orgid = user.getOrgid();
		if (StringUtils.isEmpty(orgid)) {
			user.setOrgid(Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));
		}
		return user;
	}
	
	protected String getUserInfo(Map<String, Object> params, HttpServletRequest request, String key) {
		// With useCookies "true" in any case, userid maps to cookie cookie.user and password to
		// cookie.pwd, and the key isCookies returns "1" without reading cookies; if useCookies is
		// absent or anything else, the key is read straight from the body. Example:
		// useCookies="TRUE", key "password" gives the value of cookie.pwd, or null if that cookie
		// is missing.
		String isCookies = MapUtils.getString(params, "useCookies");
		String value = null;
		if (Boolean.valueOf(isCookies)) {
			key = "userid".equals(key) ? "cookie.user" : key;
			key = "password".equals(key) ? "cookie.pwd" : key;
			if ("isCookies".equals(key)) {
				return "1";
			}
			value = getCookiesByKey(request, key);
		} else {
			value = MapUtils.getString(params, key);
		}
		return value;
	}
	
	protected String getCookiesByKey(HttpServletRequest request, String key) {
		// Returns the first cookie named key; cookie.user values are URL-decoded as UTF-8 and
		// other names are returned raw. Returns null when there are no cookies or none match, and
		// if decoding fails the loop moves on to a later cookie of the same name.
		Cookie[] cookies = request.getCookies();
		if ((null != cookies) && (cookies.length > 0)) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(key)) {
					if ("cookie.user".equals(key)) {
						try {
							return (cookie.getValue() != null) ? java.net.URLDecoder.decode(cookie.getValue(), "UTF-8") : cookie.getValue();
						} catch (UnsupportedEncodingException e) {
							SysLog.error(this.getClass(), e.getMessage());
						}
						continue;
					}
					return cookie.getValue();
				}
			}
		}
		return null;
	}
	
	protected void removeCookie(HttpServletResponse response, String key) {
		// Deletes by overwriting with max age 0; for cookie.user the null value makes setCookie
		// store the key name as the value, and for other names the value is null.
		setCookie(response, key, null, 0);
	}
	
	protected void setCookie(HttpServletResponse response, String key, String value, int time) {
		// cookie.user values are URL-encoded in UTF-8, other values are stored as given. A
		// negative time is clamped to 0, which deletes the cookie, and every cookie is marked
		// Secure so it is only sent over HTTPS.
		Cookie userCookie = null;
		if ("cookie.user".equals(key)) {
			try {
				userCookie = new Cookie(key, (value != null) ? java.net.URLEncoder.encode(value, "UTF-8") : key);
			} catch (UnsupportedEncodingException e) {
				SysLog.error(this.getClass(), e.getMessage());
			}
		} else {
			userCookie = new Cookie(key, value);
		}
		userCookie.setSecure(true);
		userCookie.setMaxAge((time >= 0) ? time : 0);
		response.addCookie(userCookie);
	}

	public boolean isExistBmdxx(String khdbh){
		// True when T_EMOP_KHDGLB has a row whose KHDBH equals the value, whatever its SFYXQQ;
		// mobileLogin passes the IMEI here to tell an unregistered device apart from one that
		// fails the stricter checkEMOP.
		NamedQueryHelper helper = new NamedQueryHelper(
				"SELECT * FROM T_EMOP_KHDGLB WHERE KHDBH = #KHDBH#");
		helper.bindParameter("KHDBH", Types.VARCHAR, khdbh);
		return  dao.getSingleRow(null,helper)!=null;
	}

	public boolean checkEMOP(String khdbh, String sjh, String yhbh){
		// Stricter than isExistBmdxx: the row must also have SFYXQQ='1' and match SJH and YHBH;
		// mobileLogin binds IMEI, SIM and user id to KHDBH, SJH and YHBH in that order.
		NamedQueryHelper helper = new NamedQueryHelper();
		helper.setUsql("select * from T_EMOP_KHDGLB  where SFYXQQ='1' AND KHDBH = #KHDBH#  " +
				"and SJH = #SJH#  and YHBH = #YHBH# ");
		helper.bindParameter("KHDBH", Types.VARCHAR, khdbh);
		helper.bindParameter("SJH", Types.VARCHAR, sjh);
		helper.bindParameter("YHBH",Types.VARCHAR, yhbh);
		DynaBean bean = dao.getSingleRow(null,helper);
		return  bean!=null;
	}

	public String getUserIdForPhone(String phoneCode, String password) {
		// Resolves a phone number to an account id by matching YHSJ and the password, hashed as in
		// authenticate, among rows with SFYX=1. When several rows match, CJSJ DESC makes the
		// newest win, and "" comes back when none match.
		NamedQueryHelper qh = new NamedQueryHelper();
		String sql   =   "SELECT * FROM T_ADMIN_RMS_YH WHERE YHSJ=#YHSJ# AND YHMM=#YHMM# AND SFYX=1 ORDER BY CJSJ DESC";
		boolean isEncrypt = Boolean.valueOf(Configuration.getProperty("system.login.validate.encrypt", "true"));
		String config = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.algorithm", "MD5");
		String encryptPassword = (isEncrypt) ? PasswordHelper.encryptString(password, config) : password;
		qh.setUsql(sql);
		qh.bindParameter("YHSJ", Types.VARCHAR, phoneCode);
		qh.bindParameter("YHMM", Types.VARCHAR, encryptPassword);
		List<DynaBean> list = dao.getListValue(null, qh);
		if(list!=null&&list.size()>0){
			DynaBean bean = list.get(0);
			return BeanUtils.getString(bean, "XTZH");
		}
		return "";
	}
	/** 
	 * 通过对象内定义的字段名和字段值的对应关系来转成Map对象 
	 */  
	public static HashMap<String, Object> convertToMap(Object obj) throws Exception {  
	    HashMap<String, Object> map = new HashMap<String, Object>();  
	    // Only fields declared on obj's own class are read, not inherited ones, and static fields
	    // are included too; a null obj throws NullPointerException here.
	    Field[] fields = obj.getClass().getDeclaredFields();  
	    int len = fields.length;  
	    for (int i = 0; i < len; i++) {  
	        String varName = fields[i].getName();  
	        boolean accessFlag = fields[i].isAccessible();  
	        // Access is switched on just for the read and then put back to its earlier state, so
	        // private fields can be read without leaving the Field changed.
	        fields[i].setAccessible(true);  
	        Object o = fields[i].get(obj);  
	        // Null values are left out and all other values are stored as their toString(), so the
	        // map never holds the field objects themselves.
	        if (o != null) {  
	            // 获取在对象中属性fields[i]对应的对象中的变量  
	            map.put(varName, o.toString());  
	        }  
	        fields[i].setAccessible(accessFlag);  
	        // 恢复访问控制权限  
	    }  
	    return map;  
	}
}
