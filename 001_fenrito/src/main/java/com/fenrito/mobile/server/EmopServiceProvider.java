/*
 * Handles mobile client requests. It reads the client's parameters, refuses devices that fail the
 * terminal check, authenticates the user, and then passes the request to the service registered
 * under the service parameter and version. init must run first, because it sets the encoding, the
 * services exempt from the terminal check, and the loaded EmopServicesConfig. Passwords that
 * passed authentication are kept in a static map shared by all requests, and later requests from a
 * cached user are compared against it. Refusals and errors go out as text through
 * responseException, while service output is buffered and then copied to the real response with
 * its length.
 */
package com.fenrito.mobile.server;

import com.fenrito.mobile.server.http.AndroidResponseWrapper;
import com.fenrito.mobile.server.http.HttpClientRequestLogger;
import com.fenrito.mobile.server.http.MultipartRequestWrapper;
import com.fenrito.mobile.server.login.MobileClientFactory;
import com.fenrito.mobile.server.system.bean.MobileClient;
import com.fenrito.mobile.server.system.service.MobileClientService;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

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
 * 移动端服务请求入口
 */
public class EmopServiceProvider extends HttpServlet {
	private static final long serialVersionUID = 7740971446543129178L;

	private Logger log = Logger.getLogger(EmopServiceProvider.class);

	private String encoding = "UTF-8";

	EmopServicesConfig servicesConfig = null;

	/**
	 * Names of services still served when the terminal check fails; it stays empty unless
	 * IGNORE_SERVICES is set.
	 */
	private List<String> ignoreServicsLists = new ArrayList<String>();
	
	private String LOGIN_SERVICE="SYSTEM_USER_LOGIN";
	private String QUERY_VERSION="QUERY_LAST_VERSION_INFO";
	private MobileClientService clientService=new MobileClientService();
	
	//缓存已认证用户的密码（用户编号 -> 密码）
	private static Map<String,String > USER_CACHE=Collections.synchronizedMap(new HashMap<String,String>());
	

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String enc = config.getInitParameter("encoding");
		if (!StringUtils.isEmpty(enc)) {
			this.encoding = enc;
		}
		String ignoreServices = config.getInitParameter("IGNORE_SERVICES");
		if (!StringUtils.isEmpty(ignoreServices)) {
			// The value is split on commas only, so each entry keeps any surrounding spaces and
			// must match the service parameter exactly.
			ignoreServicsLists = Arrays.asList(ignoreServices.split(","));
		}
		// The path is resolved inside the deployed web application; a parse failure surfaces from
		// load as a PlatformException and aborts init.
		servicesConfig = new EmopServicesConfig(this.getServletContext().getRealPath("/WEB-INF/config/services-config.xml"));
		servicesConfig.load();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before any parameter is read, because the request encoding only affects parameters
		// not yet parsed.
		request.setCharacterEncoding(this.encoding);
		response.setCharacterEncoding(this.encoding);
		HttpServletRequest th_request = request;
		String contentType = request.getContentType();
		// Multipart requests are read through MultipartRequestWrapper, and every later parameter
		// read and the service call use th_request rather than the raw request.
		if (contentType != null && contentType.indexOf("multipart") > -1) {
			th_request = new MultipartRequestWrapper(request);
		}
		
		Date starttime = new Date();
		
		String userid   = th_request.getParameter("userid");
		String password  =   th_request.getParameter("password");
		String strServiceType = th_request.getParameter("service");
		String imei    =  th_request.getParameter("imei");
		int version =   NumericUtils.parseInteger(th_request.getParameter("version"));
		String clientType   =  th_request.getParameter("clientType");
		String sim  =  th_request.getParameter("sim");
		Date syncDate = DateUtils.parseDate(th_request.getParameter("syncDate"));
		boolean continueflag=true;
		String message="";
		StringBuffer json = new StringBuffer();
		//判断请求是否被拒绝
		boolean isCanRequest=false;
		try{
			if(!isCanRequest){
				//校验终端，不允许请求的终端直接拦截
				MobileClient client=clientService.getObjectById(imei);
				message=MobileClientCheck.loginCheck(imei,userid,sim);
				// A device passes only when the check message is empty or equals TRUE in any case,
				// and its client record allows requests; for example, the message TRUE with
				// isCanRequest false still refuses.
				isCanRequest=  (message.length() == 0 || "TRUE".equalsIgnoreCase(message)) && client.isCanRequest();
				// Services named in IGNORE_SERVICES carry on for a refused device and still go
				// through the password steps below.
				if(!isCanRequest && !ignoreServicsLists.contains(strServiceType)){
					log.info(message);
					json.append("{\"MSG\":\"").append(message).append("\"}");
					responseException(response,imei,strServiceType,userid,starttime, json.toString());
					return;
				}
			}
			//判断是否登录请求,登录信息放入缓存
			if(isCanRequest && LOGIN_SERVICE.equals(strServiceType)){
				// Login authenticates the separate user_login_id parameter, and the password is
				// cached only when that id equals userid.
				String userLoginId=th_request.getParameter("user_login_id");
				message=authenticate(userLoginId,password,syncDate,clientType);
				// Failure is detected by MSG appearing after the first character, as in
				// {"MSG":"..."} where it sits at index 2; a reply starting with MSG counts as
				// success.
				if(message.indexOf("MSG")>0){
					responseException(response,imei,strServiceType,userid,starttime,message);
					return ;
				}
				
				if(userid != null && userid.equals(userLoginId)){
					USER_CACHE.put(userid, password);
				}
				// A login never reaches a business service; the authentication reply itself
				// becomes the response body at the end.
				continueflag = false;
			}
			
			if(!isCanRequest && !ignoreServicsLists.contains(strServiceType)){
				log.info("机器编号["+imei+"]进行数据请求被拒绝！");
				json.append("{\"MSG\":\"机器编号["+imei+"]进行数据请求被拒绝！\"}");
				responseException(response,imei,strServiceType,userid,starttime,json.toString());
				return ;
			}
			
			//判断旧用户,不是第一次登录
			String oldPass = StringUtils.isEmpty(userid) ? "" : USER_CACHE.get(userid);

			//缓存中没有密码的用户先认证，通过后密码放入缓存
			if(StringUtils.isEmpty(oldPass) && !QUERY_VERSION.equals(strServiceType)){
			  // Reached for a user with no cached password, including an empty userid;
			  // QUERY_LAST_VERSION_INFO needs no credentials. On success the pair is cached, so
			  // the next request is only compared.
			  try {
				message = authenticate(userid, password,syncDate,clientType);//根据用户编号和密码认证
				if(message.indexOf("MSG")>0){
					json.append(message);
					responseException(response,imei,strServiceType,userid,starttime,json.toString());
					return ;
				}else{
					USER_CACHE.put(userid, password);
				}
			  } catch (Exception e) {
				  log.info(message);
				  // Rethrown to the outer handler, which turns it into the error reply.
				  throw e;
			  }
			}
			
			//密码与缓存中的不一致时拒绝请求
			if(!StringUtils.isEmpty(oldPass) && !oldPass.equals(password) && !QUERY_VERSION.equals(strServiceType)){
				// This comparison also runs after a login, which has just stored the new password
				// when userid matches user_login_id.
				log.info("请求认证不通过，拒绝请求！");
				json.append("{\"MSG\":\"请求认证不通过，拒绝请求！\"}");
				responseException(response,imei,strServiceType,userid,starttime,json.toString());
				return ;
			}
			
			// Any property value other than true, in any case, makes Boolean.valueOf return false
			// and skips the action helper.
			boolean isNeedActionHelper=Boolean.valueOf(Configuration.getProperty("semop.build.actionhelper.flag", "true"));
			if(isNeedActionHelper){
				MobileClientFactory.buildActionHelperEve(userid, th_request);
			}
		}catch(Exception e){
			e.printStackTrace();
			// An exception without a message becomes a fixed JSON error; otherwise its raw message
			// is sent, which need not be JSON.
			message=e.getMessage() == null ? "{\"MSG\":\"请求处理出错！\"}" : e.getMessage();
			continueflag=false;
		}
		int responseSize=0;
		if (continueflag) {
			// The service writes into this buffer first, so the content length can be set before
			// anything reaches the client.
			AndroidResponseWrapper responseWrapper = new AndroidResponseWrapper(response);		
			IEmopService serv = servicesConfig.findService(strServiceType, version);
			if (serv == null) {
				// findService returns null for an unknown name, or for an unmatched version with
				// no base-version entry; this exception then leaves doPost without a request-log
				// entry.
				throw new RuntimeException("未能找到【"+strServiceType+"】服务");
			}
			response.setContentType(serv.getMimeType());
			serv.process(th_request, responseWrapper);
			responseSize=responseWrapper.getData().length;
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.setContentLength(responseWrapper.getData().length);
			ServletOutputStream output = response.getOutputStream();
			output.write(responseWrapper.getData());
			output.flush();		
		} else {
			responseException(response,imei,strServiceType,userid,starttime,message);
		}
	}

	/**
	 * Overriding service sends every HTTP method, not only GET and POST, to doPost.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
	
	/**
	 * Returns the login component's reply text, which doPost searches for MSG to tell failure from
	 * success.
	 */
	protected String authenticate(String userId,String password,Date syncDate,String clientType) throws PlatformException {
		return MobileClientFactory.getClientLoginObject().authenticate(userId, password,syncDate,clientType);
	}
	
	protected void responseException(HttpServletResponse response,String imei, String strServiceType,String userid,Date starttime,String message){
		try {
			int responseSize=0;
			if(StringUtils.isNotEmpty(message)){
				// The size counts bytes in the platform default charset, which can differ from the
				// configured encoding; an empty or null message logs zero.
				responseSize=message.getBytes().length;
			}
			HttpClientRequestLogger.getIntance().log(imei, strServiceType, userid, starttime, responseSize);
			response.getWriter().print(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live shared map, so callers can read or remove cached passwords and so change
	 * what doPost accepts.
	 */
	public static Map<String, String> getUSER_CACHE() {
		return USER_CACHE;
	}
	
}
