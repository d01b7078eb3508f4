/*
 * Runs every form page request: it finds the page's FormConfig from the request path, checks the
 * request with SecurityInterceptor, attaches the config to the form and reads the method name from
 * the request parameter named by the Struts mapping, falling back to the config's show method.
 * doProcess calls that method on the config's processer by reflection, with optional before and
 * after log methods, and stores the FormResult under FORM_RESULT. The action then merges messages
 * into PAGE_MESSAGE and records the method and operate mode. On delete it also removes a workflow
 * action record. It ends by writing the result as marked JSON when async=true, or by forwarding to
 * the result path.
 */
package com.fenrito.platform.v3.util.struts;

import com.fenrito.platform.common.interceptor.SecurityInterceptor;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Types;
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
 * 表单基类Action，所有使用表单标准化处理的页面对应的Action都可以继承此类
 * <pre>
 * 1.根据请求URI（或pagePath参数）获取表单配置FormConfig
 * 2.通过ActionMapping中配置的parameter参数名，从请求中取得要调用的方法名，缺省调用show方法
 * 3.反射调用表单配置中指定的处理程序(processer)对应方法，并在前后调用日志处理程序
 * 4.async=true时以JSON方式输出处理结果，否则转发至配置的页面
 * </pre>
 * 请求在处理前会经过SecurityInterceptor检查
 */
public class FormAction extends Action {

	/**
	 * One logger per action instance; doProcess writes log method failures and FAIL or EXCEPTION
	 * results to it.
	 */
	Logger logger = Logger.getLogger(FormAction.class);

	/**
	 * Class name that FormConfig uses as its processer until a page sets another one.
	 */
	public final static String DEFAULT_PROCESSER = "com.fenrito.platform.v3.util.struts.DefaultProcesser";

	/**
	 * First signature tried when looking up a processer method; it is also the only signature used
	 * for the before and after log methods.
	 */
	public static final Class<?>[] METHOD_PARAMS_CLASS = new Class<?>[] { ActionMapping.class, ActionForm.class, HttpServletRequest.class, HttpServletResponse.class };
	/**
	 * Fallback signature, so processer methods declared with the plain ServletRequest and
	 * ServletResponse types can also be called.
	 */
	public static final Class<?>[] METHOD_PARAMS_CLASS2 = new Class<?>[] { ActionMapping.class, ActionForm.class, ServletRequest.class, ServletResponse.class };
	
	/** 初始化查询处理方法，查询初始化数据方法 */
	public final static String INIT = "init";
	/** 查询显示方法，适用于左边列表有多条记录数据右边窗口依据查询结果指定其中一条显示方法 */
	public final static String SHOW = "show";
	/** 交由框架根据数据选择保存处理方法，保存方法整合了数据库校验，自动判断新增，修改保存处理，保存后统一使用INSERT_RESULT属性判断是否保存成功 */
	public final static String SAVE = "save";
	/** 保存为新增记录，直接执行新增方法，保存后统一使用INSERT_RESULT属性判断是否保存成功 */
	public final static String INSERT = "insert";
	/** 保存为更新记录，直接执行数据更新，保存后统一使用UPDATE_RESULT属性判断是否保存成功 */
	public final static String UPDATE = "update";
	/** 执行删除操作，保存后统一使用DELETE_RESULT属性判断是否保存成功 */
	public final static String DELETE = "delete";
	
	/** 获取表单配置初始参数Request字段值 */
	public final static String INIT_FROM_REQUEST = "initFormRequest";

	/** 指定判断新增操作结果属性名 */
	public final static String INSERT_RESULT = "INSERT_RESULT";
	/** 指定判断更新操作结果属性名 */
	public final static String UPDATE_RESULT = "UPDATE_RESULT";
	/** 指定判断删除操作结果属性名 */
	public final static String DELETE_RESULT = "DELETE_RESULT";
	/** 指定判断自动(保存)操作结果属性名 */
	public final static String SAVE_TYPE = "SAVE_TYPE";

	/** 指定页面操作提示消息 ，在page标签上使用，如果异常提示,可能在下面指定提示 */
	public final static String ACTION_MESSAGE = "ACTION_MESSAGE";
	/** 指定页面操作警告消息 */
	public final static String ACTION_WARNING = "ACTION_WARNING";
	/** 指定操作错误消息 */
	public final static String ACTION_ERROR = "ACTION_ERROR";
	/** 指定操作询问消息 */
	public final static String ACTION_QUESTION = "ACTION_QUESTION";
	/** 指定页面Action操作异常对象 */
	public final static String ACTION_EXCEPTION_OBJECT = "ACTION_EXCEPTION_OBJECT";

	/** 页面中自动合并使用,值为后台指定合并后的信息，页面中需要使用PAGE_MESSAGE为判断处理 */
	public final static String PAGE_MESSAGE = "PAGE_MESSAGE";
	/** 页面中自动合并使用，如果后台出现异常信息，合并至此页面信息 */
	public final static String PAGE_EXCEPTION_MESSAGE = "PAGE_EXCEPTION_MESSAGE";
	
	/** 指定页面操作 */
	protected final static String ACTION_OPERATE = "ACTION_OPERATE";
	/**
	 * Set as ACTION_OPERATE after a save, insert, update or delete when the page did not send its
	 * own ACTION_OPERATE.
	 */
	protected final static String ACTION_OPERATE_VIEW = "V";//查看
	
	/** 指定当前Action提交方法 */
	protected static final String ACTION_METHOD = "ACTION_METHOD";

	/** 返回页面不同结构代码 */
	protected static final String SUCCESS = "success";//成功
	/**
	 * doProcess sets FAIL when there is no processer or no matching method, and EXCEPTION when the
	 * call throws; execute checks both before deleting workflow records.
	 */
	protected static final String FAIL = "fail";//失败
	protected static final String EXCEPTION = "exception";//异常
	/**
	 * Request attribute name under which doProcess stores the FormResult on every path that
	 * returns.
	 */
	protected static final String FORM_RESULT = "FORM_RESULT";
	
	/** 是否对传递参数做xss脚本攻击检测 */
	private String baseConfigUrl = "bd.sys.platform.config.systemConfig.savecheck.xss";

	/** 
	 * 此Action统一继承为FormAction，进行统一处理
	 * <pre>
	 * 通过doProcess(..)方法执行配置的处理程序方法，并返回FormResult结果
	 * </pre>
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// The config is keyed by parseUri, so a pagePath parameter overrides the real URI. With no
		// match the request stops before any check or processing.
		FormConfig formConfig = this.getFormConfig(request);
		if (formConfig == null) {
			throw new PlatformException("表单配置信息不存在，请检查页面[" + parseUri(request) + "]配置是否正确");
		}

		//进行xss防护
		SecurityInterceptor securityInterceptor = new SecurityInterceptor();
		if(null!=securityInterceptor){
			// preHandle is given no handler object; a false result stops the request with a
			// PlatformException before the form is bound or any processer runs.
			boolean isSafe = securityInterceptor.preHandle(request, response, null);	
			if(!isSafe){
				throw new PlatformException("url 存在危险字符，请检查["+ parseUri(request) + "]配置是否正确");
			}
		}
		//参数绑定
		bindActionForm(form, formConfig);
		
		// 解析处理过程
		String parameter = this.getParameter(mapping, form, request, response);
		// The default reads the request value of the parameter named in the mapping; for example
		// mapping parameter "method" and ?method=save gives "save".
		String methodName = this.getMethodName(mapping, form, request, response, parameter);

		// Null and "" both fall back to the config's show name, which defaults to "show".
		if (StringUtils.isEmpty(methodName)) {
			methodName = formConfig.getShow();
		}

		//调用处理方法
		FormResult result = doProcess(mapping, form, request, response, methodName);
		// Runs after doProcess so that messages the processer put on the request are merged into
		// PAGE_MESSAGE.
		processMessage(request, response);

		String PAGE_ACTION_OPERATE = (String)request.getParameter(ACTION_OPERATE);
		// Compares against the fixed constant names, not the names a FormConfig may assign to its
		// save, insert, update or delete methods.
		if(SAVE.equals(methodName) || INSERT.equals(methodName) || DELETE.equals(methodName)|| UPDATE.equals(methodName)){
			if(PAGE_ACTION_OPERATE == null){
				request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
			}else{
				request.setAttribute(ACTION_OPERATE, PAGE_ACTION_OPERATE);
			}
		}
		// Set for every method, including show and init, so the page can tell which call produced
		// it.
		request.setAttribute(ACTION_METHOD, methodName);

		// 删除时一并删除流程中对应的动作完成情况记录
		if(DELETE.equals(methodName)){
			// The DAO is created for every delete, but SQL runs only when the checks below pass.
			JdbcDAO dao = new JdbcDAO();
			String actionId = request.getParameter("actionId");
			String bzbh = request.getParameter("BZBH");
			// A result whose operate result is null or SUCCESS passes; only FAIL and EXCEPTION
			// block the workflow record delete, as do a missing actionId or BZBH.
			if(StringUtils.isNotEmpty(actionId) && StringUtils.isNotEmpty(bzbh)
					&& !FAIL.equals(result.getOperateResult()) && !EXCEPTION.equals(result.getOperateResult())){
				// Both values are bound as VARCHAR parameters, never concatenated into the SQL.
				String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE BZBH = ? AND DZGXBH = ? ";
				QueryHelper helper = new QueryHelper(sql);
				helper.addParameter(Types.VARCHAR, bzbh);
				helper.addParameter(Types.VARCHAR, actionId);
				dao.executeSQL(helper);
			}
		}
		// Only the exact string "true" selects JSON output. Anything else forwards to
		// result.getPath(), which is the config uri unless the processer returned its own
		// FormResult.
		if (!("true".equals(request.getParameter("async")))) {
			return new ActionForward(result.getPath());
		} else {
			if(!StringUtils.isEmpty(result.getExStack())){
				// Escapes the stack so it fits inside a quoted string on the page. ' becomes
				// &#39;, " becomes %22 and each \r\n pair becomes ENTER. A lone \n is left
				// unchanged.
				result.setExStack(result.getExStack().replaceAll("'", "&#39;").replaceAll("\"", "%22").replaceAll("\r\n", "ENTER"));
			}
			// json-lib serializes the FormResult's bean properties, so any getter added to
			// FormResult becomes part of the output.
			JSONObject object = JSONObject.fromObject(result);
		    response.setCharacterEncoding("UTF-8");
		    // The client locates the payload by this marker prefix. Returning null tells Struts
		    // the response is already written and no forward follows.
		    response.getWriter().write("#####POWERDATA#####" + object.toString());
			return null;
		}
	}

	/**
	 * 合并请求中的提示、警告、错误、询问信息至页面消息
	 * 
	 * @param request
	 * @param response
	 */
	public static void processMessage(HttpServletRequest request, HttpServletResponse response) {
		// Only presence is tested here; each value is later turned to text with toString.
		boolean message = request.getAttribute(ACTION_MESSAGE) != null;
		boolean warning = request.getAttribute(ACTION_WARNING) != null;
		boolean error = request.getAttribute(ACTION_ERROR) != null;
		boolean question = request.getAttribute(ACTION_QUESTION) != null;
		boolean exists = message | warning | error | question;
		// With none of the four set, PAGE_MESSAGE is left as it was on the request.
		if (!exists) {
			return;
		}

		// Parts are appended in the order message, warning, error, question, each followed by
		// &nbsp;. For example, message "Saved" and warning "Check" give "Saved&nbsp;Check&nbsp;".
		StringBuilder buffer = new StringBuilder(256);
		if (message) {
			buffer.append(request.getAttribute(ACTION_MESSAGE).toString()).append("&nbsp;");
		}
		if (warning) {
			buffer.append(request.getAttribute(ACTION_WARNING).toString()).append("&nbsp;");
		}
		if (error) {
			buffer.append(request.getAttribute(ACTION_ERROR).toString()).append("&nbsp;");
			// The exception object is read only when ACTION_ERROR is also set; it must be a
			// Throwable or the cast throws.
			Throwable t = (Throwable) request.getAttribute(ACTION_EXCEPTION_OBJECT);
			StringWriter writer = new StringWriter();
			if (t != null) {
				t.printStackTrace(new PrintWriter(writer));
				StringBuilder eBuffer = new StringBuilder(4096);
				// The stack trace goes into a hidden div under PAGE_EXCEPTION_MESSAGE, separate
				// from the visible message text.
				eBuffer.append("<div id='exceptionMessage' style='display:none;text-align:left'>");
				eBuffer.append("<pre style='line-height:4mm;margin-left:15px;font-family:courier new;font-size:10pt;text-align:left'>");
				eBuffer.append(writer.toString());
				eBuffer.append("</pre></div>");
				request.setAttribute(PAGE_EXCEPTION_MESSAGE, eBuffer.toString());
			}
		}
		if (question) {
			buffer.append(request.getAttribute(ACTION_QUESTION).toString()).append("&nbsp;");
		}
		request.setAttribute(PAGE_MESSAGE, buffer.toString());
	}

	/**
	 * 绑定Action表单的表单配置，仅在尚未绑定时设置
	 * 
	 * @param form
	 * @param formConfig
	 */
	public static void bindActionForm(ActionForm form, FormConfig formConfig) {
		// Other form types are left alone, and a StrutsDynaForm that already has a config keeps
		// it.
		if (form instanceof StrutsDynaForm) {
			StrutsDynaForm sdf = (StrutsDynaForm) form;
			if (sdf.getConfig() == null) {
				sdf.setConfig(formConfig);
			}
		}
	}
	
	/**
	 * 由Processer执行具体处理场景
	 * <pre>
	 * 缺省的实现会根据methodName 自动反射调用<br>
	 * 继承此方法，可在通用方法调用前后进行重置处理...<br>
	 * </pre>
	 * 
	 * @param mapping
	 * @param bean
	 * @param request
	 * @param response
	 * @param methodName 反射调用方法
	 * @return
	 */
	protected FormResult doProcess(ActionMapping mapping, ActionForm bean, HttpServletRequest request, HttpServletResponse response, String methodName) {
		// The config is looked up again so that subclasses calling doProcess directly get the same
		// missing config error.
		FormConfig config = this.getFormConfig(request);
		if (config == null) {
			throw new PlatformException("表单配置信息不存在，请检查页面[" + parseUri(request) + "]配置是否正确");
		}
		// The default forward path is the page's own uri; a FormResult returned by the processer
		// replaces it.
		String path = config.getUri();
		Object processer = config.getProcesser();

		// 根据方法名获取处理方法
		FormResult result = new FormResult();
		result.setPath(path);
		// Returns early without a log entry; the FAIL result is still stored under FORM_RESULT.
		if (processer == null) {
			String message = "获取处理类失败!";
			result.setOperateResult(FAIL);
			result.setMessage(message);
			request.setAttribute(FORM_RESULT, result);
			return result;
		}

		// 获得处理方法
		Method method = null;
		try {
			// getMethod finds only public methods, inherited ones included. Lookup errors are
			// swallowed, so a missing method leaves method null and leads to the FAIL branch
			// below.
			method = processer.getClass().getMethod(methodName, METHOD_PARAMS_CLASS);
		} catch (Exception e) {

		}
		if (method == null) {
			try {
				method = processer.getClass().getMethod(methodName, METHOD_PARAMS_CLASS2);
			} catch (Exception e) {}
		}
		
		Object logProcesser = config.getLogProcesser();
		// Capitalizes the first letter to build log keys: "save" becomes "Save", so the keys
		// looked up are "beforeSave" and "afterSave".
		String parseMethodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
		String beforeMethodName = null;
		String afterMethodName = null;
		if(logProcesser != null){
			Map<String,FormConfig.LogProcessConfig> logProcessConfig = config.getLogs();
			try{
				// A missing key makes get return null and the call throw; catching it leaves the
				// name null, so that log step is skipped.
				beforeMethodName = logProcessConfig.get("before" + parseMethodName).getMethod();
			}catch(Exception e){
			}
			try{
				afterMethodName  = logProcessConfig.get("after" + parseMethodName).getMethod();
			}catch(Exception e){
			}

		}

		if (method != null) {
			try {
				Method beforeMethod;
				// The encoding is set before any processer code writes to the response.
				response.setCharacterEncoding("UTF-8");
				//执行前日志方法
				try{
					if(logProcesser != null){
						if(beforeMethodName != null){
							// A failure in the log method is only logged by message and does not
							// stop the main call.
							beforeMethod = logProcesser.getClass().getMethod(beforeMethodName, METHOD_PARAMS_CLASS);
							beforeMethod.invoke(logProcesser,new Object[]{ mapping, bean, request, response });
						}
					}
				}catch(Exception e){
					logger.error(e.getMessage());
				}
				// An exception thrown inside the processer arrives wrapped, which is why the catch
				// below reports the cause's message.
				Object object = method.invoke(processer, new Object[] { mapping, bean, request, response });

				//执行后日志方法
				try{
					if(logProcesser != null){
						if(afterMethodName != null){
							Method afterMethod = logProcesser.getClass().getMethod(afterMethodName, METHOD_PARAMS_CLASS);
							afterMethod.invoke(logProcesser, new Object[]{ mapping, bean, request, response });
						}
					}
				}catch(Exception e){
					logger.error(e.getMessage());
				}
				// A null return keeps the default result, whose path is the uri and whose operate
				// result is unset.
				if (object != null) {
					// A return value that is not a FormResult makes this cast throw, and the outer
					// catch turns that into an EXCEPTION result.
					result = (FormResult) object;
				}
			} catch (Exception ex) {
				result.setOperateResult(EXCEPTION);
				// Uses the cause's message when there is one, so the processer's own error text is
				// shown rather than the reflection wrapper's.
				result.setMessage("调用页面[" + path + "]处理程序[" + config.getProcesser() + "]的[" + methodName + "]方法时发生异常：" + (ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()));
				result.setExStack(parseExcetion(ex));
			}
		} else {
			result.setOperateResult(FAIL);
			result.setMessage("页面[" + path + "]的处理程序[" + config.getProcesser() + "]不存在方法[" + methodName + "],无法进行调用!");
		}
		// Overwrites any FORM_RESULT the processer set itself with the result returned here.
		request.setAttribute(FORM_RESULT, result);
		// FAIL and EXCEPTION results go both to standard output and to the logger; successful
		// results are not logged.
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
	 * 获取URL资源对应的表单配置
	 * 
	 * @param request
	 * @return
	 */
	public static FormConfig getFormConfig(HttpServletRequest request) {
		// Returns null when no registry is loaded or no page matches the parsed URI.
		return FormConfig.getFormConfig(parseUri(request));
	}

	/**
	 * 转换URI字符串
	 * <pre>
	 * 优先使用pagePath参数，否则取请求URI并去除上下文路径前缀
	 * </pre>
	 * 
	 * @param request
	 * @return
	 */
	public static String parseUri(HttpServletRequest request) {
		// pagePath wins whenever it is present, even if it is empty.
		String pageuri = request.getParameter("pagePath");
		if (pageuri == null) {
			pageuri = request.getRequestURI();
			String contextPath = request.getContextPath();
			// For example, URI "/app/sys/user.do" with context "/app" gives "/sys/user.do". With
			// the root context "" the URI is returned unchanged.
			if (pageuri != null && contextPath != null && pageuri.startsWith(contextPath)) {
				int index = pageuri.indexOf(contextPath);
				if (index > -1) {
					pageuri = pageuri.substring(index + contextPath.length());
				}
			}
		}
		return pageuri;
	}

	/**
	 * 方法调用转发处理方法
	 * <pre>
	 * 通过配置文件配置parameter属性字段做为跳转参数,
	 * 此处对应的是方法名
	 * 可以依据Action进行重定义，缺省指定为parameter指定的值 
	 * </pre>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	protected String getParameter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A mapping without a parameter fails every request, since the method name cannot be
		// resolved.
		String parameter = mapping.getParameter();
		if (parameter == null) {
			throw new ServletException("必须为FormAction配置指定parameter参数,作为转发依据!");
		}
		return parameter;
	}

	/**
	 * 根据配置的参数获得转发方法名，也可以继承此方法重定义Action的转发策略<br>
	 * 缺省根据parameter从request中获取参数值
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @param parameter
	 * @return
	 * @throws Exception
	 */
	protected String getMethodName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String parameter) throws Exception {
		// Subclasses can override this to choose the method some other way; a null or empty return
		// selects the config's show method.
		return request.getParameter(parameter);
	}

	/**
	 * 格式异常信息
	 * <pre>
	 * 将异常堆栈转换为字符串
	 * </pre>
	 * 
	 * @param e
	 * @return
	 */
	protected static String parseExcetion(Exception e) {
		// Prints the full stack, causes included, into a string, then closes both writers.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String ex = sw.toString();
		CloseUtils.close(pw);
		CloseUtils.close(sw);
		return ex;
	}
}
