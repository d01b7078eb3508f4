/*
 * Dispatches a Struts request to a per-page processer object by reflection. execute looks up the
 * FormConfig for the request's page path (parseUri feeding the static FormConfig map) and reads
 * the business method name from the request parameter named by the mapping's parameter attribute,
 * falling back to the config's show method. doProcess then resolves that method on the processer,
 * wraps it with optional before/after calls on a log processer, and stores the FormResult in the
 * request. processMessage merges message attributes set during processing into page attributes.
 * The result either forwards to its path or is written as JSON for async requests.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 表单提供的Action类,根据表单定义自动约定各种业务处理方法, 进行表单的数据交互生成和解析处理.FormAction与FormResult、 FormConfig结合使用。FormAction拦截浏览器请求，
 * 根据请求页面找到对应的FormConfig，FormConfig包含了处理程序Processer, 对应的数据库表，主键Keys,各种业务处理的动作方法初始化，保存，新增,修改,删除及其他自定义处理方法。
 * <br>
 * FormAction根据FormConfig匹配业务处理方法，将参数传给Processer对应的方法， Processer处理参数,返回FormResult，根据FormResult要转向的页面决定Action的转向。
 */
public class FormAction extends Action {

	/**
	 * Used only by doProcess, to record failed log hooks and FAIL or EXCEPTION results.
	 */
	Logger logger = Logger.getLogger(FormAction.class);

	/** 自定义类表单定义默认处理程序类 */
	public static final String DEFAULT_PROCESSER = "com.fenrito.platform.util.struts.DefaultProcesser";
	/** 调用处理程序方法传入的参数类型 */
	public static final Class<?>[] METHOD_PARAMS_CLASS = new Class[] {
			ActionMapping.class, ActionForm.class, HttpServletRequest.class,
			HttpServletResponse.class };

	/**
	 * Fallback signature with the generic servlet types, tried when no method with the HTTP
	 * signature exists; the method found is still invoked with the HTTP request and response.
	 */
	public static final Class<?>[] METHOD_PARAMS_CLASS2 = new Class[] {
			ActionMapping.class, ActionForm.class, ServletRequest.class,
			ServletResponse.class };
	/** 初始化方法名 */
	public static final String INIT = "init";

	/** 显示方法名(浏览、查看) */
	public static final String SHOW = "show";

	/** 保存方法名 */
	public static final String SAVE = "save";

	/** 新增方法名 */
	public static final String INSERT = "insert";

	/** 修改方法名 */
	public static final String UPDATE = "update";

	/** 删除方法名 */
	public static final String DELETE = "delete";

	/** 保存类型的属性名 */
	public static final String SAVE_TYPE = "SAVE_TYPE";
	/** 初始化表单的方法名 */
	public static final String INIT_FROM_REQUEST = "initFormRequest";
	/** 表单提交保存后结果的属性名 */
	public static final String INSERT_RESULT = "INSERT_RESULT";
	/** 表单提交修改后结果的属性名 */
	public static final String UPDATE_RESULT = "UPDATE_RESULT";
	/** 表单提交删除后结果的属性名 */
	public static final String DELETE_RESULT = "DELETE_RESULT";
	/** 编辑页面操作后提示信息的属性名 */
	public static final String ACTION_MESSAGE = "ACTION_MESSAGE";
	/** 编辑页面操作后警告信息的属性名 */
	public static final String ACTION_WARNING = "ACTION_WARNING";
	/** 编辑页面操作后错误信息的属性名 */
	public static final String ACTION_ERROR = "ACTION_ERROR";
	/** 编辑页面操作后询问信息的属性名 * */
	public static final String ACTION_QUESTION = "ACTION_QUESTION";
	/** ACTION异常对象(如果有) */
	public static final String ACTION_EXCEPTION_OBJECT = "ACTION_EXCEPTION_OBJECT";
	/** 在编辑页面上显示的消息 * */
	public static final String PAGE_MESSAGE = "PAGE_MESSAGE";
	/** 在编辑页面上显示的异常 * */
	public static final String PAGE_EXCEPTION_MESSAGE = "PAGE_EXCEPTION_MESSAGE";

	/**
	 * 表单对应的表单堆栈操作
	 */
	protected static final String ACTION_OPERATE = "ACTION_OPERATE";
	/**
	 * 表单堆栈操作的查看状态
	 */
	protected static final String ACTION_OPERATE_VIEW = "V";
	/**
	 * 当前执行的Action方法名
	 */
	protected static final String ACTION_METHOD = "ACTION_METHOD";
	/**
	 * 方法执行结果,保存在FormResult里边,并存储在表单属性列表中FORM_RESULT的属性名中
	 */
	protected static final String SUCCESS = "success";
	/**
	 * Set by doProcess when the processer or the named method is missing.
	 */
	protected static final String FAIL = "fail";
	/**
	 * Set by doProcess when invoking the processer method throws.
	 */
	protected static final String EXCEPTION = "exception";
	/**
	 * 表单执行结果对象的属性名
	 */
	protected static final String FORM_RESULT = "FORM_RESULT";

	/**
	 * 根据parameter获取业务方法名（未指定方法名时使用表单默认的show方法）,初始化表单结果，调用表单处理程序的各种业务方法，返回FormResult。
	 * 根据请求是否异步处理，生成不同的ActionForward。
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 1.将表单配置赋予表单（如果未设置）
		// 如果未找到配置，抛出异常
		FormConfig formConfig = getFormConfig(request);
		// doProcess repeats this lookup with the same parseUri value; a missing config aborts the
		// request here instead of producing a FormResult.
		if (formConfig == null) {
			throw new PlatformException("表单配置信息不存在，请检查页面["
					+ parseUri(request) + "]配置是否正确");
		}
		// Runs before the processer is called so that a StrutsDynaForm reaches it already carrying
		// its config.
		bindActionForm(form, formConfig);
		// 2.根据parameter参数定义，获取其返回实际表单方法的键
		String parameter = getParameter(mapping, form, request, response);
		// With parameter "method", a request carrying method=save yields "save"; an absent or
		// empty value falls through to the show method below.
		String methodName = getMethodName(mapping, form, request, response,
				parameter);
		// 3.如果仍未指定方法名，则使用表单默认的方法名
		if (StringUtils.isEmpty(methodName)) {
			methodName = formConfig.getShow();
		}
		// 4.执行表单方法，存储返回值
		FormResult result = doProcess(mapping, form, request, response,
				methodName);

		// 5.处理异常及后台页面的业务提示信息,添加到Request属性列表中
		processMessage(request, response);
		// The comparison uses the fixed constant names, not the names configured in FormConfig; if
		// the page sent no ACTION_OPERATE value, the view state "V" is stored.
		String PAGE_ACTION_OPERATE = request.getParameter(ACTION_OPERATE);
		if (SAVE.equals(methodName) || INSERT.equals(methodName)
				|| DELETE.equals(methodName) || UPDATE.equals(methodName)) {
			if (PAGE_ACTION_OPERATE == null) {
				request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
			} else {
				request.setAttribute(ACTION_OPERATE, PAGE_ACTION_OPERATE);
			}
		}
		// Recorded for every call, including the show fallback.
		request.setAttribute(ACTION_METHOD, methodName);
		// 6.如果不是异步传输，则返回ActionForward
		if (!"true".equals(request.getParameter("async"))) {
			// Any async value other than "true" forwards to the result path, which is the config
			// uri unless the processer returned its own FormResult with another path.
			return new ActionForward(result.getPath());
		}
		// 7.如果是异步请求，将FormResult对象转换为JsonObject,构建为JSON字符串
		if (!StringUtils.isEmpty(result.getExStack())) {
			// Escapes the trace before JSON serialisation: single quotes become &#39;, double
			// quotes %22, and each CRLF pair the text ENTER; a lone LF is left as is.
			result.setExStack(result.getExStack().replaceAll("'", "&#39;")
					.replaceAll("\"", "%22").replaceAll("\r\n", "ENTER"));
		}
		JSONObject object = JSONObject.fromObject(result);
		response.setCharacterEncoding("UTF-8");
		// The marker prefix precedes the JSON text; returning null tells Struts the response is
		// already complete, so no forward happens.
		response.getWriter().write("#####POWERDATA#####" + object.toString());
		return null;
	}

	/**
	 * 处理异常及后台页面的业务提示信息,添加到Request属性列表中 request.setAttribute("PAGE_MESSAGE", sb
	 * .toString());//操作提示消息
	 * request.setAttribute("PAGE_EXCEPTION_MESSAGE", eBuffer.toString());
	 * 异常信息（如果有）
	 */
	public static void processMessage(HttpServletRequest request,
			HttpServletResponse response) {
		// 1.如果不存在操作栈信息，则不进行处理
		boolean hasMessage = request.getAttribute(ACTION_MESSAGE) != null;
		boolean hasWarning = request.getAttribute(ACTION_WARNING) != null;
		boolean hasError = request.getAttribute(ACTION_ERROR) != null;
		boolean hasQuestion = request.getAttribute(ACTION_QUESTION) != null;
		boolean hasOperate = hasMessage | hasWarning | hasError | hasQuestion;
		// With none of the four attributes set, neither PAGE_MESSAGE nor PAGE_EXCEPTION_MESSAGE is
		// written.
		if (!hasOperate) {
			return;
		}
		// 2.拼接各种提示信息
		StringBuilder sb = new StringBuilder(256);
		// Texts are joined in the fixed order message, warning, error, question, each followed by
		// &nbsp;; a message "Saved" and an error "Failed" give "Saved&nbsp;Failed&nbsp;".
		if (hasMessage) {
			sb.append(request.getAttribute(ACTION_MESSAGE).toString())
					.append("&nbsp;");
		}
		if (hasWarning) {
			sb.append(request.getAttribute(ACTION_WARNING).toString()).append(
					"&nbsp;");
		}
		if (hasError) {
			sb.append(request.getAttribute(ACTION_ERROR).toString()).append(
					"&nbsp;");
			// The exception object is read only when error text exists; if the attribute holds
			// something other than a Throwable, this cast throws ClassCastException.
			Throwable t = (Throwable) request
					.getAttribute(ACTION_EXCEPTION_OBJECT);
			StringWriter writer = new StringWriter();
			if (t != null) {
				t.printStackTrace(new PrintWriter(writer));
				StringBuilder eBuffer = new StringBuilder(4096);
				// The trace sits in a hidden div, so the page must reveal it; with error text but
				// no throwable, PAGE_EXCEPTION_MESSAGE stays unset.
				eBuffer.append("<div id='exceptionMessage' style='display:none;text-align:left'>");// 为提示信息添加样式
				eBuffer
						.append("<pre style='line-height:4mm;margin-left:15px;font-family:courier new;font-size:10pt;text-align:left'>");// 为提示信息添加样式
				eBuffer.append(writer.toString());
				eBuffer.append("</pre></div>");
				request.setAttribute(PAGE_EXCEPTION_MESSAGE, eBuffer.toString());// 异常信息（如果有）
			}
		}
		if (hasQuestion) {
			sb.append(request.getAttribute(ACTION_QUESTION).toString()).append(
					"&nbsp;");
		}
		request.setAttribute(PAGE_MESSAGE, sb.toString());// 操作提示消息
	}

	/**
	 * 如果ActionForm是StrutsDynaForm，则为其设置FormConfig
	 * 
	 * @param form
	 * @param config
	 */
	public static void bindActionForm(ActionForm form, FormConfig config) {
		// Other ActionForm types are left untouched, and a config already bound to the form is
		// kept.
		if (form instanceof StrutsDynaForm) {
			StrutsDynaForm sdf = (StrutsDynaForm) form;
			if (sdf.getConfig() == null) {
				sdf.setConfig(config);
			}
		}
	}

	/**
	 * 初始化表单结果，直接调用表单处理程序的指定的业务方法，返回FormResult。
	 * 如果表单处理程序存在日志类LogProcesser，则根据日志类的配置，还要调用(before|after)[method]的日志处理 。
	 * 
	 * @param mapping
	 * @param bean
	 * @param request
	 * @param response
	 * @param methodName
	 */
	@SuppressWarnings("unchecked")
	protected FormResult doProcess(ActionMapping mapping, ActionForm bean,
			HttpServletRequest request, HttpServletResponse response,
			String methodName) {
		// 1.获取配置信息，设置返回结果的页面
		FormConfig config = getFormConfig(request);
		if (config == null) {
			throw new PlatformException("表单配置信息不存在，请检查页面["
					+ parseUri(request) + "]配置是否正确");
		}
		String path = config.getUri();
		Object processer = config.getProcesser();
		// 2.设置请求和表单初始化结果
		FormResult result = new FormResult();
		result.setPath(path);
		if (processer == null) {
			String message = "获取处理类失败!";
			result.setOperateResult(FAIL);
			result.setMessage(message);
			// 设置表单结果对象到Request中
			request.setAttribute(FORM_RESULT, result);
			return result;
		}
		// 3.表单处理程序获取调用的方法
		Method method = null;
		try {
			// getMethod finds public methods only, inherited ones included; lookup failures are
			// swallowed so that a null method is reported as FAIL below.
			method = processer.getClass().getMethod(methodName,
					METHOD_PARAMS_CLASS);
		} catch (Exception e) {
		}
		if(method==null){
			try{
				method = processer.getClass().getMethod(methodName,
						METHOD_PARAMS_CLASS2);
			}catch(Exception e){
				
			}
		}
		// 4.表单日志处理类信息获取
		Object logProcesser = config.getLogProcesser();
		// Capitalises the first letter to build log keys, so "save" looks up "beforeSave" and
		// "afterSave".
		String parseMethodName = methodName.substring(0, 1).toUpperCase()	+ methodName.substring(1);
		String beforeMethodName = null;
		String afterMethodName = null;
		if (logProcesser != null) {
			Map<String, FormConfig.LogProcessConfig> logProcessConfig = config.getLogs();
			try {
				// A missing key throws a NullPointerException that is swallowed, leaving that hook
				// name null so the hook is skipped.
				beforeMethodName = logProcessConfig.get("before"+ parseMethodName).getMethod();
			} catch (Exception e) {
			}
			try {
				afterMethodName = logProcessConfig.get("after"+ parseMethodName).getMethod();
			} catch (Exception e) {
			}
		}

		// 5.调用该方法,并返回FormResult
		if (method != null) {
			try {
				// Set before either hook or the processer can write to the response.
				response.setCharacterEncoding("UTF-8");
				try {
					// BEFORE方法接收与业务方法相同的参数
					if (logProcesser != null && beforeMethodName != null) {
						// Hooks are looked up with the HTTP signature only; a lookup or invocation
						// failure is logged and does not stop the business method.
						Method beforeMethod = logProcesser.getClass().getMethod(beforeMethodName,METHOD_PARAMS_CLASS);
						beforeMethod.invoke(logProcesser, mapping, bean,
								request, response);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				// A processer exception arrives wrapped in InvocationTargetException, which is why
				// the message below prefers getCause(); the after hook runs only if this call
				// returns normally.
				Object object = method.invoke(processer, mapping, bean,
						request, response);
				try {
					// AFTER方法接收与业务方法相同的参数
					if (logProcesser != null && afterMethodName != null) {
						Method afterMethod = logProcesser.getClass().getMethod(afterMethodName,METHOD_PARAMS_CLASS);
						afterMethod.invoke(logProcesser, mapping, bean,
								request, response);
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				if (object != null) {
					// A null return keeps the default result with the config path and no operate
					// result; a return value that is not a FormResult throws ClassCastException,
					// caught below as EXCEPTION.
					result = (FormResult) (object);
				}
			} catch (Exception e) {
				result.setOperateResult(EXCEPTION);
				result.setMessage("调用页面[" + path + "]处理程序["
						+ config.getProcesser() + "]的[" + methodName
						+ "]方法时发生异常：" + (e.getCause() == null ? e : e.getCause()).getMessage());
				result.setExStack(parseExcetion(e));
				// Setting ACTION_ERROR makes processMessage include this text in PAGE_MESSAGE;
				// ACTION_EXCEPTION_OBJECT is not set here, so the hidden trace appears only if the
				// processer set it.
				request.setAttribute(ACTION_ERROR, result.getMessage());
			}
		} else {
			// A missing method sets no ACTION_ERROR, so the page message is unaffected.
			result.setOperateResult(FAIL);
			result.setMessage("页面[" + path + "]的处理程序["
					+ config.getProcesser() + "]不存在方法[" + methodName
					+ "],无法进行调用!");
		}
		// 6.设置表单结果对象到Request中
		request.setAttribute(FORM_RESULT, result);
		// FAIL and EXCEPTION results go both to standard output and to the log.
		if (FAIL.equals(result.getOperateResult())) {
			System.out.println(result.getMessage());
			logger.error(result.getMessage());
		}
		if (EXCEPTION.equals(result.getOperateResult())) {
			System.out.println(result.getMessage());
			System.out.println(result.getExStack());
			logger.error(result.getMessage());
			logger.error(result.getExStack());
		}
		return result;
	}

	/**
	 * 根据Request请求获取FormConfig
	 * 
	 * @param request
	 */
	public static FormConfig getFormConfig(HttpServletRequest request) {
		// 获取FormConfig
		return FormConfig.getFormConfig(parseUri(request));
	}

	/**
	 * 根据Request获取表单所在的URI,按顺序依次获取：
	 * 1.request.getParamter("pagePath")；
	 * 2.request.getRequestURI-request.getContextPath;
	 * 
	 * @param request
	 * @return
	 */
	public static String parseUri(HttpServletRequest request) {
		// The pagePath request parameter takes precedence over the request URI.
		String pageuri = request.getParameter("pagePath");
		if (pageuri == null) {
			pageuri = request.getRequestURI();
			String contextPath = request.getContextPath();
			if (pageuri != null && contextPath != null
					&& pageuri.startsWith(contextPath)) {
				// A URI of "/app/forms/user.jsp" with context "/app" yields "/forms/user.jsp";
				// with the root context "" the URI is unchanged, and startsWith makes the index 0.
				int index = pageuri.indexOf(contextPath);
				if (index > -1) {
					pageuri = pageuri.substring(index + contextPath.length());
				}
			}
		}
		return pageuri;
	}

	/**
	 * 获取parameter配置的名称(需要在struts-config配置中加入parameter元素)
	 * 
	 * <action-mappings>
	 * <action parameter="method" ...>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	protected String getParameter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String parameter = mapping.getParameter();
		if (parameter == null) {
			// Thrown before any processer is resolved, so every FormAction mapping needs a
			// parameter attribute.
			throw new ServletException("必须为FormAction配置指定parameter参数,作为转发依据!");
		}
		return parameter;
	}

	/**
	 * 根据parameter参数从请求中获取FormAction对应的方法名
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	protected String getMethodName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			String parameter) throws Exception {
		// Returns null when the request lacks the parameter; execute treats null and empty alike.
		return request.getParameter(parameter);
	}

	public FormAction() {
		super();
	}

	/**
	 * 解析异常，生成字符串
	 * 
	 * @param e
	 * @return
	 */
	protected static String parseExcetion(Exception e) {
		java.io.StringWriter sw = new java.io.StringWriter();
		java.io.PrintWriter pw = new java.io.PrintWriter(sw);
		e.printStackTrace(pw);
		String ex = sw.toString();
		// Both writers are closed through CloseUtils after the trace text has been taken.
		CloseUtils.close(pw);
		CloseUtils.close(sw);
		return ex;
	}
}
