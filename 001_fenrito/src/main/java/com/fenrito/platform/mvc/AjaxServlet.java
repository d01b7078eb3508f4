/*
 * Dispatches an AJAX request to a method named by the className and methodName parameters.
 * ClassFactory resolves the class and method, a fresh instance is wrapped by
 * AjaxServiceInterceptor, and the method is invoked reflectively with the request and response.
 * The outcome is kept in a FormResult, whose operate result is SUCCESS, FAIL or EXCEPTION. On
 * success the servlet writes no body of its own. Otherwise it logs the message, sets status 500
 * and writes the letter e followed by the result as JSON; GET is handled exactly like POST.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.PlatformMode;
import com.fenrito.platform.util.RequestUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.bean.ServiceLog;
import com.fenrito.platform.util.struts.FormResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class AjaxServlet extends HttpServlet {

	private static final long serialVersionUID = -9048028870034293533L;
	private static final String  SUBLIST_SERVICE = "com.fenrito.platform.mvc.SublistService";
	private static final String  SUBLIST_SUBMIT  = "SUBLIST_SUBMIT";
	Logger logger = Logger.getLogger(AjaxServlet.class);
	


	@Override
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before getWriter is first called, because the servlet API applies the character
		// encoding only to writers obtained after it is set.
		response.setCharacterEncoding("UTF-8");
		String className = request.getParameter("className");
		String methodName = request.getParameter("methodName");
		FormResult result  = new FormResult(methodName);
		Class<?> clazz = null;
		Method   method = null;

		try {
			ServiceLog log = LoggerHelper.newServiceLog(this.getClass());
			log.start();
			// A sublist save request ignores any className parameter and is always routed to the
			// SublistService class.
			if ("true".equals(request.getParameter(SUBLIST_SUBMIT))){
					className = SUBLIST_SERVICE;
			}

			if (StringUtils.isEmpty(className)){
				result.setOperateResult(FAIL);
				result.setMessage("没有指定处理类!");
			}else if (StringUtils.isEmpty(methodName)){
				result.setOperateResult(FAIL);
				result.setMessage("没有指定处理方法!");
			}else{
				clazz = ClassFactory.getInstance().getClass(className);
				// A class not yet known to ClassFactory is registered only if its name starts with
				// the platform's own package prefix. Otherwise the IllegalArgumentException
				// reaches the outer catch and gives an EXCEPTION result without a stack trace.
				if (clazz == null){
					if (!className.startsWith("com.fenrito.")){
						throw new IllegalArgumentException("处理类[" + className + "]不是本系统的类!");
					}
					ClassFactory.getInstance().addClass(className);
					clazz = ClassFactory.getInstance().getClass(className);
				}
				method = ClassFactory.getInstance().getMethod(className, methodName);
				// The method lookup is retried once after registration; if it is still null, the
				// FAIL branch below reports it.
				if (method ==null){
					ClassFactory.getInstance().addMethod(className, methodName);
					method = ClassFactory.getInstance().getMethod(className, methodName);
				}
				if (PlatformMode.isDevelopementMode()){
					String message = StringUtils.joint("[" + ActionHelper.getShareName(), "(", 
							ActionHelper.getShareId(), ")->", RequestUtils.getRemoteAddr(request), "]\r\nreferer：",
							request.getHeader("REFERER"), "\r\ntarget：", request.getRequestURI(), "?",
							request.getQueryString(), "->[", clazz.getName(), ":", methodName, "]");
					logger.info(message);
				}
				Object processor = BeanUtils.loadInstance(clazz);
				if (method != null){
					try {
						processor = new AjaxServiceInterceptor(processor).proxy();
						Class<?>[] parameterTypes = method.getParameterTypes();
						// A method whose third parameter accepts a Connection receives null for
						// it; any other method is invoked with only the request and response.
						if (parameterTypes.length == 3 && parameterTypes[2].isAssignableFrom(Connection.class)){
							//带有Connection参数的方法,连接参数传入null
							method.invoke(processor, request, response,null);
						}else{
							method.invoke(processor, request, response);
						}
						result.setOperateResult(SUCCESS);
					} catch (Exception e) {
						// Reflection wraps exceptions thrown by the invoked method, so the stack
						// trace kept here carries the original exception in its cause chain.
						result.setOperateResult(EXCEPTION);
						result.setMessage("调用处理程序["+processor+"]的["+methodName+"]方法时发生异常："+e.getMessage());
						result.setExStack(parseExcetion(e));
					}
				}else{
					result.setOperateResult(FAIL);
					result.setMessage("处理程序["+processor+"]不存在方法["+methodName+"],无法进行调用!");
				}
				// The service log is written only in this branch and only after the call, so
				// requests missing a class or method name are not logged here.
				log.setServiceName(clazz.getName());
				log.setServiceParams(method != null ? method.getName() : methodName);
				log.setRequestParams(StringUtils.joint(request.getRequestURI(), "?", request.getQueryString()));
				LoggerHelper.log(log);
			}
		} catch (Exception e) {
			result.setOperateResult(EXCEPTION);
			result.setMessage("出错了："+e.getMessage());
		}
		if (!SUCCESS.equals(result.getOperateResult())){
			if (FAIL.equals(result.getOperateResult())){
				System.out.println(result.getMessage());
				logger.error(result.getMessage());
			}
			if (EXCEPTION.equals(result.getOperateResult())){
				System.out.println(result.getMessage());
				System.out.println(result.getExStack());
				logger.error(result.getMessage());
				logger.error(result.getExStack());
			}
			if (!StringUtils.isEmpty(result.getExStack())){
				// Quotes and CRLF breaks are replaced so the stack trace can sit inside the JSON
				// string; for example, each line break becomes the text ENTER.
				result.setExStack(result.getExStack().replaceAll("'", "&#39;").replaceAll("\"", "%22").replaceAll("\r\n", "ENTER"));
			}
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			//利用JSON格式进行转换
			JSONObject object = JSONObject.fromObject(result);
			//"e"字符是标识,表示调用错误或异常
			response.getWriter().write("e"+object.toString());
		}
	}

	/**
	 * These values are stored as FormResult's operate result and compared after the call to choose
	 * between a silent success and an error reply.
	 */
	protected static final String   SUCCESS   = "success";
	protected static final String   FAIL      = "fail";
	protected static final String   EXCEPTION = "exception";

	/** 
	 * 解析异常 
	 * @param e  Exception
	 * @return 堆栈内容
	 */
	protected static String parseExcetion(Exception e){
		// Renders the full stack trace, causes included, into a string, then closes both writers
		// once the text has been taken.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String ex = sw.toString();
		CloseUtils.close(pw);
		CloseUtils.close(sw);
		return ex;
	}


}
