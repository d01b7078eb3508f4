/*
 * Dispatches an HTTP request to a handler method named by the className and methodName parameters.
 * doPost first screens the HTTP method, every parameter value and the rebuilt URL against a
 * configured regular expression. It then resolves the class and a (request, response) method
 * through the ClassFactory singleton and invokes that method on an instance from
 * BeanUtils.loadInstance. On success the handler writes its own output. Any other outcome is
 * serialized from a FormResult to JSON and written after the letter "e", and GET takes the same
 * path.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.PlatformMode;
import com.fenrito.platform.v3.util.RequestUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.struts.FormResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Servlet implementation class AjaxServlet
 */
public class AjaxServlet extends HttpServlet {
	private static final long serialVersionUID = -9048028870034293533L;

	/**
	 * Used in place of the className parameter when the SUBLIST_SUBMIT parameter equals "true".
	 */
	private static final String SUBLIST_SERVICE = "com.fenrito.platform.v3.mvc.SublistService";
	private static final String SUBLIST_SUBMIT = "SUBLIST_SUBMIT";
	Logger logger = Logger.getLogger(AjaxServlet.class);
	protected static final String SUCCESS = "success";
	// 定义操作结果错误状态
	protected static final String FAIL = "fail";
	/**
	 * 安全拦截&nbsp;定义
	 */
	private HandlerInterceptor securityInterceptor = null;
	/**
	 * 定义操作结果异常状态
	 */
	protected static final String EXCEPTION = "exception";

	 /**
     * @see HttpServlet#HttpServlet()
     */
    public AjaxServlet() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests go through exactly the same screening and dispatch as POST.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before anything is written, so both handler output and the error JSON are encoded as
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		String className = request.getParameter("className");
		String methodName = request.getParameter("methodName");
		// Created up front so every branch, including the outer catch, records its outcome on the
		// one object read at the end.
		FormResult result = new FormResult(methodName);
		try {
			// Each check below can only clear this flag, so one failed check is enough to reject
			// the request. All checks still run, so every offending parameter gets logged.
			boolean isPass = true;
			// 只允许GET和POST请求
			String type = request.getMethod();
			if (!("get".equals(type.toLowerCase()) || "post".equals(type.toLowerCase()))) {
				// 攻击请求
				isPass = false;
			}
			// 获取非法字符过滤的正则配置
			String securityRegex = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.xss.filter");
			// An empty configured pattern marks the request as rejected outright.
			if (StringUtils.isEmpty(securityRegex)) {
				isPass = false;
			}
			// 解析所有非法参数
			Map<String, String[]> params = request.getParameterMap();
			Set<String> names = params.keySet();
			// find() is used below, so a match anywhere inside a value, not only the whole value,
			// counts as illegal.
			Pattern p = Pattern.compile(securityRegex);
			// The URL is rebuilt with a fixed http scheme and the raw query string, which
			// concatenates as the text "null" when there is none, so the pattern can also be
			// tested against it.
			String url = "http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + request.getServletPath()
					+ "?" + request.getQueryString();
			for (String key : names) {
				if (params.get(key) != null && params.get(key).length > 0) {
					for (String value : params.get(key)) {
						if (p.matcher(value).find()) {
							// 是攻击请求
							String info = url + "请求" + key + "含有非法字符" + value;
							LoggerUtil.info(this.getClass(), info);
							isPass = false;
						}
					}
				}
			}
			if (p.matcher(url).find()) {
				// 是攻击请求
				isPass = false;
			}
			// Rejection throws instead of returning, so control lands in the outer catch, which
			// replaces the FAIL result with EXCEPTION while the status stays 500.
			if (!isPass) {
				result.setOperateType("请求含非法参数");
				result.setOperateResult(AjaxServlet.FAIL);
				response.setStatus(500);
				throw new IllegalArgumentException(request.getRequestURL().toString() + "请求含非法参数");
			}
			// 判断是否是子列表提交
			if ("true".equals(request.getParameter(SUBLIST_SUBMIT))) {
				className = SUBLIST_SERVICE;
			}

			if (StringUtils.isEmpty(className)) {
				result.setOperateResult(FAIL);
				result.setMessage("没有指定处理类!");
				response.setStatus(500);
			} else if (StringUtils.isEmpty(methodName)) {
				result.setOperateResult(FAIL);
				result.setMessage("没有指定处理方法!");
				response.setStatus(500);
			} else {
				// The factory looks the key up by class name first and by class code second, so
				// className may also be a registered code.
				Class clazz = ClassFactory.getInstance().getClass(className);
				if (clazz == null) {
					// Only names under the system's own package prefix are loaded on demand; any
					// other unknown name throws and ends in the outer catch.
					if (!className.startsWith("com.fenrito.")) {
						throw new IllegalArgumentException("处理类[" + className + "]不是本系统的类!");
					}
					ClassFactory.getInstance().addClass(className);
					clazz = ClassFactory.getInstance().getClass(className);
				}
				// When no cached Method exists, addMethod resolves it and throws PlatformException
				// if the class has no public method of that name taking (HttpServletRequest,
				// HttpServletResponse); that exception also ends in the outer catch.
				Method method = ClassFactory.getInstance().getMethod(className, methodName);
				if (method == null) {
					ClassFactory.getInstance().addMethod(className, methodName);
					method = ClassFactory.getInstance().getMethod(className, methodName);
				}
				// In development mode each dispatch logs the share name and id, the client
				// address, the referer, the target URI and the resolved class and method.
				if (PlatformMode.isDevelopementMode()) {
					String message = StringUtils.joint("[" + ActionHelper.getShareName(), "(", ActionHelper.getShareId(), ")->",
							RequestUtils.getRemoteAddr(request), "]\r\nreferer：", request.getHeader("REFERER"), "\r\ntarget：",
							request.getRequestURI(), "?", request.getQueryString(), "->[", clazz.getName(), ":", methodName, "]");
					logger.info(message);
				}
				// 创建类型对象
				Object processor = BeanUtils.loadInstance(clazz);
				if (method != null) {
					// Failures thrown by the handler, which reflection delivers wrapped in
					// InvocationTargetException, are recorded as EXCEPTION with the full stack
					// trace instead of propagating, and the status code is left as it is.
					try {
						method.invoke(processor, request, response);
						result.setOperateResult(SUCCESS);
					} catch (Exception f) {
						result.setOperateResult(EXCEPTION);
						logger.info(f.getMessage());
						result.setMessage("调用处理程序[" + processor + "]的[" + methodName + "]方法时发生异常");
						result.setExStack(parseExcetion(f));
					}
				} else {
					result.setOperateResult(FAIL);
					result.setMessage("处理程序[" + processor + "]不存在方法[" + methodName + "],无法进行调用!");
				}
			}
		} catch (Exception ex) {
			// Reached by rejection, class loading and method lookup failures; the result is marked
			// EXCEPTION with status 500.
			result.setOperateResult(EXCEPTION);
			response.setStatus(500);
			LoggerUtil.error(this.getClass(), ex.getMessage(), ex);
		}
		// 输出错误信息
		if (!SUCCESS.equals(result.getOperateResult())) {
			if (FAIL.equals(result.getOperateResult())) {
				System.out.println(result.getMessage());
				logger.error(result.getMessage());
			}
			if (EXCEPTION.equals(result.getOperateResult())) {
				logger.error(result.getMessage());
				logger.error(result.getExStack());
			}
			if (!StringUtils.isEmpty(result.getExStack())) {
			}
			JSONObject object = JSONObject.fromObject(result);
			response.getWriter().write("e" + object.toString());
		}
	}

	/**
	 * 分析堆栈异常
	 * 
	 * @param e
	 * @return
	 */
	protected static String parseExcetion(Exception e) {
		// Captures the full printStackTrace text, causes included, into a string for the result's
		// exStack field; both writers are closed after the text is taken.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String ex = sw.toString();
		CloseUtils.close(pw);
		CloseUtils.close(sw);
		return ex;
	}
}
