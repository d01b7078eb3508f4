/*
 * Servlet that receives every mobile client request; GET and any other method also go to doPost.
 * init reads the encoding, the list of ignored services and the services-config.xml registry. For
 * services not on the ignore list, doPost checks the device by IMEI, authenticates the user and
 * keeps the accepted password in the static USER_CACHE. It then dispatches to the IEmopService
 * chosen by name and version and sends that service's buffered output with an exact
 * Content-Length. Rejections, errors and the login reply itself are written as text through
 * responseException, which also logs the request.
 */
package com.fenrito.platform.mobile.server;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.mobile.server.http.AndroidResponseWrapper;
import com.fenrito.platform.mobile.server.http.HttpClientRequestLogger;
import com.fenrito.platform.mobile.server.http.MultipartRequestWrapper;
import com.fenrito.platform.mobile.server.login.MobileClientFactory;
import com.fenrito.platform.mobile.server.system.bean.MobileClient;
import com.fenrito.platform.mobile.server.system.service.MobileClientService;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.NumericUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 移动终端请求和服务器响应的控制器
 * 请求参数说明：
 * userid：用于登录身份验证和权限控制
 * imei:客户端手机机身标识码
 * version:客户端当前版本号,用于匹配对应版本的服务
 * service:客户端请求数据服务的标识码，必须与services-config.xml里面的
 * 某一services的name相吻合
 */

public class EmopServiceProvider extends HttpServlet{
	private static final long serialVersionUID = 7740971446543129178L;
	private Logger log = Logger.getLogger(EmopServiceProvider.class);
	private String encoding = "UTF-8";
	private EmopServicesConfig servicesConfig = null;
	/**
	 * Services listed here skip every device and password check in doPost. The list comes from the
	 * comma-separated IGNORE_SERVICES init parameter without trimming, so "A, B" yields the entry
	 * " B".
	 */
	private List<String> ignoreServicsLists = new ArrayList<String>();
	private String loginService = "SYSTEM_USER_LOGIN";
	private String queryVersion = "QUERY_LAST_VERSION_INFO";
	private MobileClientService clientService = new MobileClientService();
	/**
	 * Static, so all servlet instances share it: user id to the last password that passed
	 * authenticate. Later requests are checked against this value instead of authenticating again.
	 */
	private static final Map<String,String> USER_CACHE = Collections.synchronizedMap(new HashMap<String,String>());

	@Override
	/*
	 * servlet 初始化加载服务配置文件
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String enc = config.getInitParameter("encoding");
		if(!StringUtils.isEmpty(enc)){
			encoding = enc;
		}
		//需要忽略的服务
		String ignoreServices = config.getInitParameter("IGNORE_SERVICES");
		log.info("需要忽略的服务："+ignoreServices);
		if(!StringUtils.isEmpty(ignoreServices)){
			ignoreServicsLists = Arrays.asList(ignoreServices.split(","));
		}

		// load clears the static registry first, so a second init replaces the services rather
		// than adding to them.
		servicesConfig = new EmopServicesConfig(getServletContext().getRealPath("/WEB-INF/config/services-config.xml"));
		servicesConfig.load();

	}

	/*
	 * do Get 请求
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);

	}

	/*
	 * do Post 请求
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding);
		String contentType = request.getContentType();
		// The multipart wrapper is installed before any request parameter is read below.
		if(contentType != null && contentType.indexOf("multipart") > -1){
			request = new MultipartRequestWrapper(request);
		}
		Date starttime = new Date();
		String userid  = request.getParameter("userid");
		String password  = request.getParameter("password");
		String strServiceType = request.getParameter("service");
		String imei = request.getParameter("imei");
		int version = NumericUtils.parseInteger(request.getParameter("version"));
		String clientType = request.getParameter("clientType");
		String sim = request.getParameter("sim");
		Date syncDate = DateUtils.parseDate(request.getParameter("syncDate"));

		boolean continueflag = true;

		String message = "";
		StringBuffer json = new StringBuffer();
		boolean isCanRequest = false;
		//根据用户标识IMEI判断是否存在和激活
		try {
			if(!ignoreServicsLists.contains(strServiceType)){
				if(!isCanRequest){
					MobileClient client = clientService.getObjectById(imei);
					message = MobileClientCheck.loginCheck(imei, userid, sim);
					// The device passes when loginCheck returns "" or "TRUE" (in any case) and its
					// client record allows requests; otherwise the message text becomes the MSG of
					// the reply.
					isCanRequest = (message.length() == 0 || "TRUE".equalsIgnoreCase(message)) && client.isCanRequest();
					if(!isCanRequest){
						log.info(message);
						json.append("{\"MSG\":\"").append(message).append("\"}");
						responseException(response,imei,strServiceType,userid,starttime,json.toString());
						return ;
					}
				}

				//如果是登录认证，则直接返回结果
				if(isCanRequest && loginService.equals(strServiceType)){
					String userLoginId = request.getParameter("user_login_id");
					message = authenticate(userLoginId, password,syncDate,clientType);
					// An error reply contains "MSG" after its first character, as in {"MSG":...}
					// where it sits at index 2. On success the login result stays in message, and
					// continueflag=false sends it back through responseException after the try.
					if(message.indexOf("MSG") > 0){
						//登录认证出错提示错误消息
						responseException(response,imei,strServiceType,userid,starttime,message);
						return ;
					} else {
						USER_CACHE.put(userLoginId, password);
						continueflag = false;
					}
				}

				//如果机器无法发送请求，则拒绝请求
				if(!isCanRequest && !ignoreServicsLists.contains(strServiceType)){
					log.info("机器编号[" + imei + "]进行数据请求被拒绝！");
					json.append("{\"MSG\":\"机器编号[" + imei + "]进行数据请求被拒绝！\"}");
					responseException(response,imei,strServiceType,userid,starttime,json.toString());
					return ;
				}

				// An empty userid counts as having no cached password, so the block below
				// authenticates it.
				String oldPass = StringUtils.isEmpty(userid)?"":USER_CACHE.get(userid);
				//第一次认证
				if(StringUtils.isEmpty(oldPass) && !queryVersion.equals(strServiceType)){
					try{
						// Runs on a user's first request (nothing cached) for every service except
						// the version query. After a successful login, userid may still differ
						// from user_login_id and trigger this second check.
						message = authenticate(userid, password,syncDate,clientType);
						if(message.indexOf("MSG") > 0){
							json.append(message);
							responseException(response,imei,strServiceType,userid,starttime,json.toString());
							return ;
						} else {
							USER_CACHE.put(userid, password);
						}
					} catch (Exception e) {
						SysLog.error(getClass(), message);
						// Rethrown to the outer catch, which turns the exception message into the
						// reply.
						throw e;
					}
				}
				//与缓存的密码比对认证
				if(isCanRequest  && !StringUtils.isEmpty(oldPass)&& !oldPass.equals(password) && !queryVersion.equals(strServiceType)){
					log.info("请求认证不通过，拒绝请求！");
					json.append("{\"MSG\":\"请求认证不通过，拒绝请求！\"}");
					responseException(response,imei,strServiceType,userid,starttime,json.toString());
					return ;
				}
				// Boolean.valueOf gives true only for "true" in any case, so any other configured
				// value turns the helper off; when unset, the default "true" keeps it on.
				boolean isNeedActionHelper = Boolean.valueOf(Configuration.getProperty("semop.build.actionhelper.flag", "true"));
				if(isNeedActionHelper){
					MobileClientFactory.buildActionHelperEve(userid, request);
				}
			}
		} catch (Exception e) {
			SysLog.error(getClass(), String.valueOf(e.getMessage()));
			// The exception's own message becomes the whole reply body; a null message gets the
			// generic JSON error.
			message = e.getMessage() == null ? "{\"MSG\":\"请求处理出错！\"}" : e.getMessage();
			continueflag = false;
		}
		int responseSize=0;
		//通过认证即开始处理相应的移动请求
		if(continueflag){
			AndroidResponseWrapper responseWrapper = new AndroidResponseWrapper(response);
			// Uses the exact client version when configured, otherwise the registry's base
			// version. No match throws out of doPost with no MSG reply.
			IEmopService serv = servicesConfig.findService(strServiceType,version);
			if(serv == null){
				throw new RuntimeException("未能找到【" + strServiceType + "】服务");
			}
			response.setContentType(serv.getMimeType());
			serv.process(request, responseWrapper);
			// The service writes into the wrapper's buffer, so its size can be logged and set as
			// Content-Length before any byte reaches the client.
			responseSize = responseWrapper.getData().length;
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.setContentLength(responseWrapper.getData().length);
			ServletOutputStream output = response.getOutputStream();
			output.write(responseWrapper.getData());
			output.flush();
		} else {
			responseException(response,imei,strServiceType,userid,starttime,message);
		}
	}

	/*
	 * do Service 请求
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Overriding service sends every HTTP method straight to doPost, bypassing HttpServlet's
		// own dispatch, so doGet is not reached through it.
		doPost(req, resp);
	}
	/**
	 * Delegates to the login object from MobileClientFactory. Callers treat a result containing
	 * "MSG" after its first character as failure and anything else as success.
	 */
	protected String authenticate(String userId,String password,Date syncDate,String clientType) throws PlatformException{
		return MobileClientFactory.getClientLoginObject().authenticate(userId, password,syncDate,clientType);
	}

	/**
	 * Logs the request with the reply size, counted with getBytes() in the platform default
	 * charset (0 for an empty message), then prints the message; a failed write is only logged.
	 */
	protected void responseException(HttpServletResponse response,String imei,String strServiceType,String userid,Date starttime,String message){
		try {
			int responseSize=0;
			if (StringUtils.isNotEmpty(message)){
				responseSize = message.getBytes().length;
			}
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.getWriter().print(message);
		} catch (IOException e) {
			SysLog.error(getClass(), e.getMessage());
		}
	}

	/**
	 * Hands out the shared map itself, so changes by callers affect every later authentication
	 * check.
	 */
	public static Map<String, String> getUSER_CACHE() {
		return USER_CACHE;
	}

}
