/*
 * Handles every mobile call through /invoke, dispatching on the "service" value in the JSON body
 * to a Spring bean that implements IServerController. Unless the service appears in the configured
 * ignore list, the device is first checked through MobileClientCheck and MobileClient.
 * SYSTEM_USER_LOGIN is answered directly after authentication, while other services need a valid
 * JWT whose claims supply the user whose permissions are loaded. On success the bean's process
 * result is wrapped in ResponseData, logged with its size and written as bytes. Failures go
 * through responseException, which logs the request and prints the message as text. The encoding
 * and ignore list are static and are set by init from the constructor.
 */
package com.fenrito.platform.mobile.server.controller;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.mobile.server.MobileClientCheck;
import com.fenrito.mobile.server.MobileClientType;
import com.fenrito.platform.mobile.server.domain.ResponseData;
import com.fenrito.mobile.server.http.HttpClientRequestLogger;
import com.fenrito.mobile.server.http.MultipartRequestWrapper;
import com.fenrito.mobile.server.login.MobileClientFactory;
import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.mobile.server.system.service.MobileClientService;
import com.fenrito.platform.mobile.util.JWTUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.resources.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

@ApiIgnore
@Controller
public class InvokeController extends BaseController {

	/**
	 * Static and shared by all instances; init replaces it when the encode setting is non-empty.
	 */
	private static String encoding = "UTF-8";// 默认编码
	/**
	 * Names the services that skip device, login and JWT checks. The match is exact, so a setting
	 * like "A, B" yields " B", which does not match "B".
	 */
	private static List<String> ignoreServicsLists = new ArrayList<String>();
	private MobileClientService clientService = new MobileClientService();
	private static final String LOGIN_SERVICE = "SYSTEM_USER_LOGIN";
	/**
	 * Maps userid to password and is written after each successful authentication; getUSER_CACHE
	 * exposes the same map to other code.
	 */
	private static final Map<String, String> USER_CACHE = Collections.synchronizedMap(new HashMap<String, String>()); //用户登录信息缓存。

	public InvokeController() throws ServletException {
		init();
	}

	@RequestMapping("/invoke")
	public void invoke(@RequestBody Map<String, Object> params,HttpServletRequest request,HttpServletResponse response)
			throws ServletException, IOException {

		request.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding); // 设置响应数据的编码
		String contentType = request.getContentType();
		// The wrapped request is the one passed on to buildActionHelperEve and to the service's
		// process method.
		if(contentType!=null&&contentType.indexOf("multipart")>-1){
			// multipart请求需包装后再读取
			request = new MultipartRequestWrapper(request);
		}
        
		Date starttime = new Date(); // 开始请求时间

		String userid = MapUtils.getString(params, "userid");
		String password = MapUtils.getString(params, "password");
		String strServiceType = MapUtils.getString(params, "service");
		String imei = MapUtils.getString(params, "imei");
		int version = NumericUtils.parseInteger(MapUtils.getString(params, "version"));
		String clientType = MapUtils.getString(params, "clientType");
		String sim = MapUtils.getString(params, "sim");
		String jwtToken = MapUtils.getString(params, "jwtToken");
		Date syncDate = DateUtils.parseDate(MapUtils.getString(params, "syncDate"));

		// Set to false when an exception is caught below, so the service is skipped and the error
		// message is sent instead.
		boolean continueflag = true;
		String message = "";
		StringBuffer json = new StringBuffer();

		boolean isCanRequest = false; // 当前移动设备是否可以发起数据请求

		try {

			// 忽略列表中的服务不进行设备验证
			if (!ignoreServicsLists.contains(strServiceType)) {
				if (!isCanRequest) {
					// 进行移动设备验证
					// 移动设备请求时，需要针对移动设备机器判断sim卡信息是否发生变化
					MobileClient client = this.clientService.getObjectById(imei);
					message = MobileClientCheck.loginCheck(imei, userid, sim);
					// The device passes only if loginCheck returns an empty string or "TRUE" and
					// the stored client also permits requests; otherwise the message is sent
					// wrapped as {"MSG":"..."}.
					isCanRequest = (message.length() == 0 || "TRUE".equalsIgnoreCase(message)) && client.isCanRequest();
					if (!isCanRequest) {
						SysLog.info(this.getClass(), message);
						json.append("{\"MSG\":\"").append(message).append("\"}");
						responseException(response, imei, strServiceType, userid, starttime, json.toString());
						return;
					}
				}

				// 如果发起当前请求的是登录请求，则需要首先验证当前用户
				if (isCanRequest && LOGIN_SERVICE.equals(strServiceType)) {
					String userLoginId = MapUtils.getString(params, "user_login_id");
					// 如移动端登录一样校验用户名和密码，不通过时抛出"404"
					MobileClientFactory.getClientLoginObject().authenticate(userLoginId, password, syncDate, clientType);
					message = authenticate(userLoginId, password, syncDate, clientType);
					// A result is treated as an error when "MSG" appears after the first
					// character, e.g. {"MSG":"x"} has it at index 2.
					if(message.indexOf("MSG") > 0){
						responseException(response, imei, strServiceType, userid, starttime, message);
						return ;
					}
					InvokeController.USER_CACHE.put(userid, password);
					continueflag=false; //登录请求不再调用服务
					responseException(response, imei, strServiceType, userid, starttime, message);
					return ;
				}

				//设备不允许请求时拒绝
				if(!isCanRequest && !ignoreServicsLists.contains(strServiceType)){
					SysLog.info(this.getClass(), "机器编号[{}]进行数据请求被拒绝！", imei);
					json.append("{\"MSG\":\"机器编号["+imei+"]进行数据请求被拒绝！\"}");
					responseException(response, imei, strServiceType, userid, starttime, json.toString());
					return ;
				}

				//验证JWT Token有效性
				Map<String, Object> userInfo = validJwtToken(jwtToken);
				if(null == userInfo){
					responseException(response, imei, strServiceType, userid, starttime, "无法通JWT验证");
					return ;
				}
				userid = MapUtils.getString(userInfo, "userid");
				password = MapUtils.getString(userInfo, "password");

				try {
					message = authenticate(userid, password, syncDate, clientType);
					if(message.indexOf("MSG") > 0){
						json.append(message);
						responseException(response, imei, strServiceType, userid, starttime, json.toString());
						return ;
					}
					InvokeController.USER_CACHE.put(userid, password);
				} catch (Exception e) {
					SysLog.info(this.getClass(), message);
					// Rethrown so the outer catch turns it into the response message.
					throw e;
				}

				// Defaults to true, so the helper is built unless the property is set to "false".
				boolean isNeedActionHelper=Boolean.valueOf(Configuration.getProperty("semop.build.actionhelper.flag", "true"));
				if(isNeedActionHelper){
					MobileClientFactory.buildActionHelperEve(userid, request);
				}
			}

		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			// When the exception has no message, a fixed JSON error is used instead.
			message=e.getMessage() == null ? "{\"MSG\":\"请求处理出错！\"}" : e.getMessage();
			continueflag=false;
		}

		int responseSize = 0; // 响应数据大小
		if(continueflag){
			IServerController serv = findServiceController(strServiceType, version);
			// An unknown or empty service name is not sent through responseException; the
			// RuntimeException leaves invoke.
			if (serv == null) {
				throw new RuntimeException("未能找到【" + strServiceType + "】服务");
			}

			response.setContentType(serv.getMimeType());

			Object data = serv.process(params, request, response);
			ResponseData responseData= new ResponseData(data, serv.getMimeType(), encoding);
			// The same size is used for the request log and for Content-Length, so the two agree.
			responseSize=responseData.getDataSize();
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.setContentLength(responseSize);
			ServletOutputStream output = response.getOutputStream();
			output.write(responseData.getData());
			output.flush();
			return ;
		}
		
		// Reached only when continueflag is false, i.e. after a caught exception.
		responseException(response, imei, strServiceType, userid, starttime, message);
	}

	/**
	 * 初始化参数
	 */
	public void init() throws ServletException {
		String enc = Toolkit.getConfigValue("bd.sys.config.mobile.base.encode");
		if (!StringUtils.isEmpty(enc)) {
			encoding = enc;
		}
		String ignoreStr = Toolkit.getConfigValue("bd.sys.config.mobile.base.ignoreservices");
		SysLog.info(this.getClass(), "需要忽略的服务：{}", ignoreStr);
		if (!StringUtils.isEmpty(ignoreStr)) {
			ignoreServicsLists = Arrays.asList(ignoreStr.split(","));
		}
	}

	/**
	 * 数据请求异常信息响应
	 * @param response
	 * @param imei
	 * @param strServiceType
	 * @param userid
	 * @param starttime
	 * @param message
	 */
	protected void responseException(HttpServletResponse response, String imei, String strServiceType, String userid, Date starttime, String message){
		try {
			int responseSize=0;
			if(StringUtils.isNotEmpty(message)){
				// Counted with the platform default charset, which need not match the configured
				// encoding.
				responseSize = message.getBytes().length;
			}
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.getWriter().print(message);
		} catch (IOException e) {
			SysLog.error(this.getClass(), e.getMessage());
		}
	}

	/**
	 * 身份验证
	 * @param userId
	 * @param password
	 * @param syncDate
	 * @throws PlatformException 
	 */
	protected String authenticate(String userId, String password, Date syncDate, String clientType) throws PlatformException {

		// The permissions loader class comes from configuration and is loaded reflectively on
		// every call; load failures surface as NullPointerException.
		String className = Configuration.getProperty("permission.loader",
				"com.fenrito.platform.util.permissions.DefaultPermissionsLoader");
		Class<?> classObject = BeanUtils.loadClass(className);
		if (null == classObject) {
			throw new NullPointerException(String.format("不能加载类[%1$s]", className));
		}
		Object o = BeanUtils.loadInstance(classObject);
		if (null == o) {
			throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
		}
		IPermissionsLoader loader = (IPermissionsLoader) o;

		String sytemId = Configuration.getProperty("emop.sytem.id", "emop");// 默认为移动服务标识
		// iPad clients use the iPad system id, so their permissions are loaded from a different
		// resource set.
		if(StringUtils.isNotEmpty(clientType) && MobileClientType.isIpad(clientType)){//移动设备为IPad
			sytemId = Configuration.getProperty("ipad.sytem.id", "ipad");// 如果是IPad设备，则采用IPad相关权限资源
		}
		IUserPermissions userPermissions = loader.load(userId, sytemId);

		try {
			ActionHelper helper = new ActionHelper();
			helper.setUserPermissions(userPermissions);
			MobileClientFactory.cache(helper);
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
		}

		// The result is always an empty string here, so callers see success unless an exception is
		// thrown.
		StringBuffer json = new StringBuffer();
		return json.toString();
	}

	public static Map<String, String> getUSER_CACHE() {
		return USER_CACHE;
	}

	/**
	 * 对传来的JWT Token进行验证是否有效
	 * @param jwtToken
	 * @return
	 */
	protected Map<String, Object> validJwtToken(final String jwtToken) {
		if(StringUtils.isEmpty(jwtToken)){
			return null;
		}
		return JWTUtils.verify(jwtToken);
	}
	
	/**
	 * 根据服务名称及服务版本号查找指定的服务对象
	 * <p>
	 * 如果在spring容器中找不到对象，将返回null；<br/>
	 * 如果找到的对象不是IServerController实例，将抛出异常
	 * </p>
	 * @param beanName 服务名称
	 * @param version 服务版本号
	 * @return 指定的服务对象
	 */
	private IServerController findServiceController(String beanName, int version){
		// Both an empty name and a missing bean return null, which invoke turns into a
		// RuntimeException.
		if(StringUtils.isEmpty(beanName)){
			return null;
		}
		Object serviceController = Toolkit.getSpringBean(beanName);
		//找不到对象返回空，对象未实现IServerController则抛出异常
		if(null == serviceController){
			return null;
		}else if(!IServerController.class.isAssignableFrom(serviceController.getClass())){
			SysLog.warn(this.getClass(), "根据服务名【{}】获取到的bean未实现IServerController", beanName);
			throw new MobileServiceException("根据服务名【"+beanName+"】获取到的bean，"
					+ "未实现com.fenrito.platform.mobile.server.controller.IServerController，"
					+ "无法提供服务");
		}
		
		return (IServerController) serviceController;
	}
}
