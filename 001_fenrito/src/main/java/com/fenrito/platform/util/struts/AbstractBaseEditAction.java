package com.fenrito.platform.util.struts;

import com.fenrito.platform.system.SystemResouceHandler;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.permissions.PermissionsMapping;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.taglib.html.Constants;

/**
 * 定义：所有维护性的Action的基类,此Action处理应该设置一下FormBean下的对象Bean<br>
 * 例如 在struts-config.xml中的Form为
 * 
 * <pre>
 * &lt;form-bean name=&quot;fn001Form&quot; type=&quot;org.apache.struts.action.DynaActionForm&quot;&gt;
 *   &lt;form-property name=&quot;bean&quot; type=&quot;com.fenrito.demo.bao.generator.AppDemoAttachment&quot;&gt;&lt;/form-property&gt;
 *   &lt;form-property name=&quot;highQueryFields&quot; type=&quot;com.fenrito.platform.util.search.HighQueryField&quot;&gt;&lt;/form-property&gt;
 * &lt;/form-bean&gt;
 * </pre>
 * 
 * <br>
 * 如果你不明确设置，默认为：
 * 
 * <pre>
 * &lt;form-bean name=&quot;...&quot; type=&quot;org.apache.struts.action.DynaActionForm&quot;&gt;
 *   &lt;form-property name=&quot;bean&quot; type=&quot;java.lang.Object&quot;&gt;&lt;/form-property&gt;
 * &lt;/form-bean&gt;
 * </pre>
 * 
 * <br>
 * 还有如有高级查询的需求，你必须这样写<br>
 * 
 * <pre>
 * &lt;form-bean name=&quot;fn001Form&quot; type=&quot;org.apache.struts.action.DynaActionForm&quot;&gt;
 *   &lt;form-property name=&quot;bean&quot; type=&quot;com.fenrito.demo.bao.generator.AppDemoAttachment&quot;&gt;&lt;/form-property&gt;
 *   &lt;form-property name=&quot;highQueryFields&quot; type=&quot;com.fenrito.platform.util.search.HighQueryField&quot;&gt;&lt;/form-property&gt;
 * &lt;/form-bean&gt;
 * </pre>
 * 
 * 注意：在使用这个Action的时候，你必须有一个Action对应配置的forwad的名字必须有<font color="red">page</font><br>
 * <font color="red">为了防止重复提交，在此Action中做Servertoken验证处理</font><br>
 * <br>
 * 
 * <pre>
 * &lt;forward name=&quot;page&quot; path=&quot;/app/demo/fn001.jsp&quot;&gt;&lt;/forward&gt;
 * </pre>
 * 
 * <br>
 * <br>
 * 最后处理：你的Action配置的Scope建议是session，否则当request处理完页面后，最后加载的Form为空
 */
public abstract class AbstractBaseEditAction extends BaseAction {

	protected static final String ACTION_METHOD_PARAMTER = "method"; // 在这里我们约定好页面提交method的参数的名字

	protected static final String ACTION_METHOD_NEW = "init";// 主方法：页面初始化的方法名

	protected static final String ACTION_METHOD_INSERT = "insert"; // 主方法：页面提交添加数据的方法名

	protected static final String ACTION_METHOD_SELECTED = "selected"; // 主方法:查询数据的方法名

	protected static final String ACTION_METHOD_UPDATE = "update";// 主方法:页面提交修改数据的方法名

	protected static final String ACTION_METHOD_DELETE = "delete"; // 主方法:页面提交删除数据的方法名

	protected static final String ACTION_MAPPING_SERVICE = "service"; // 主方法：Action配置的Forward的Service名称

	protected static final String ACTION_FORM_BEAN = "bean"; // Action配置的formBean中加载的bean对象的名称

	protected static final String ACTION_OPERATE = "ACTION_OPERATE"; // 定义这个Field是为了方便请求处理的状态字段

	protected static final String ACTION_OPERATE_VIEW = "V"; // 一般请求方式为浏览请求：这个标志代表的就是

	protected static final String ACTION_FORWARD_PAGE = "page"; // 针对所有的Action,forward下必须以page为标志的页面

	protected static final String ACTION_FORWARD_ERROR = "error"; // 无权限时转向的forward名称

	protected static final String PAGE_MESSAGE = "PAGE_MESSAGE"; // 页面显示消息的固定名称

	protected static final String ACTION_OTHER_PAGE = "otherPage"; // 其他updated Page

	private static final String TRANSACTION_TOKEN_LIST = "TRANSACTION_TOKEN_LIST"; // 会话中保存的Token列表变量名

	protected IMaintService service = null; // 每一个Action都会有的标准业务实现

	private void initService(ActionMapping mapping) {
		ActionForward serviceForward = mapping.findForward(ACTION_MAPPING_SERVICE);
		// Struts keeps one instance of an Action class for all its mappings: each mapping gets its own service
		if (service == null || serviceForward == null || !service.getClass().getName().equals(serviceForward.getPath())) {
			if (serviceForward == null || StringUtils.isEmpty(serviceForward.getPath())) {
				throw new PlatformException("你尚未配置action处理的Service");
			}
			String serviceClassName = mapping.findForward("service").getPath();
			Class cls = BeanUtils.loadClass(serviceClassName);
			if (cls == null) {
				throw new PlatformException("你配置的Service[" + serviceClassName + "]无法加载...");
			}
			Object obj = BeanUtils.loadInstance(cls);
			if (obj == null) {
				throw new PlatformException("你配置的Service[" + serviceClassName + "]无法实例化...");
			}
			if (!(obj instanceof IMaintService)) {
				throw new PlatformException("你配置的Service不是IMaintService的实现类");
			}
			service = (IMaintService) obj;
		}
	}

	// One request at a time: the mappings that share this instance each set the service field for their request
	@Override
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		String method = request.getParameter(ACTION_METHOD_PARAMTER);
		method = StringUtils.isEmpty(method) ? ACTION_METHOD_NEW : method;
		String view = request.getParameter(ACTION_OPERATE);
		if (!StringUtils.isEmpty(view)) {
			request.setAttribute(ACTION_OPERATE, view);
		}
		if (!hasFunction(method)) {
			return mapping.findForward(ACTION_FORWARD_ERROR);
		}
		initService(mapping);
		if (ACTION_METHOD_NEW.equals(method)) {
			forward = initProcessor(mapping, form, request, response);
		} else if (ACTION_METHOD_INSERT.equals(method)) {
			forward = insertProcessor(mapping, form, request, response);
		} else if (ACTION_METHOD_SELECTED.equals(method)) {
			forward = selectedProcessor(mapping, form, request, response);
		} else if (ACTION_METHOD_UPDATE.equals(method)) {
			forward = updateProcessor(mapping, form, request, response);
		} else if (ACTION_METHOD_DELETE.equals(method)) {
			forward = deleteProcessor(mapping, form, request, response);
		} else if (method.startsWith(ACTION_METHOD_SELECTED)) {
			forward = otherSelectedProcessor(mapping, form, request, response);
		} else if (method.startsWith(ACTION_METHOD_UPDATE)) {
			forward = otherUpdateProcessor(mapping, form, request, response);
		} else {
			return super.execute(mapping, form, request, response);
		}
		// 在所有的Action处理完后返回一个可以显示页面的地址，在这里面获取所有的Message的值，处理成PAGE_MESSAGE供页面显示使用
		processMessage(request, response);
		return forward;
	}

	private ActionForward initProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		try {
			saveToken(request);
			try {
				DynaActionForm dynaform = (DynaActionForm) form;
				Object obj = dynaform.get(ACTION_FORM_BEAN);
				if (obj != null) {
					obj = BeanUtils.loadInstance(BeanUtils.loadClass(obj.getClass().getName()));
					dynaform.set(ACTION_FORM_BEAN, obj);
				}
			} catch (Exception e1) {
			}
			forward = init(mapping, form, request, response);
		} catch (PlatformException e) {
			log.error("初始化页面出错：" + e.toString());
			e.printStackTrace();
			throw e;
		}
		return forward;
	}

	private ActionForward insertProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		boolean valid;
		List<String> tokens = getCurrentTokens(request);
		synchronized (tokens) {
			valid = isTokenValid(request);
			if (valid) {
				resetToken(request);
			}
		}
		if (valid) {
			try {
				forward = insert(mapping, form, request, response);
			} catch (PlatformException e) {
				log.error("数据插入出错：" + e.toString());
				e.printStackTrace();
				throw e;
			}
		} else {
			request.setAttribute(ACTION_ERROR, "重复提交");
		}
		return forward;
	}

	private ActionForward selectedProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		String view = request.getParameter(ACTION_OPERATE);
		try {
			init(mapping, form, request, response);
			forward = selected(mapping, form, request, response);
			if (!ACTION_OPERATE_VIEW.equals(view)) {
				saveToken(request);
			}
		} catch (PlatformException e) {
			log.error("查找数据出错：" + e.toString());
			e.printStackTrace();
			throw e;
		}
		return forward;
	}

	private ActionForward updateProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		try {
			if (isTokenValid(request)) {
				resetToken(request);
				forward = update(mapping, form, request, response);
			} else {
				request.setAttribute(ACTION_ERROR, "重复更新");
				resetToken(request);
				init(mapping, form, request, response);
				saveToken(request);
			}
		} catch (PlatformException e) {
			log.error("更新数据出错：" + e.toString());
			e.printStackTrace();
			throw e;
		}
		return forward;
	}

	private ActionForward deleteProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		try {
			forward = delete(mapping, form, request, response);
			try {
				DynaActionForm dynaform = (DynaActionForm) form;
				Object obj = dynaform.get(ACTION_FORM_BEAN);
				if (obj != null) {
					obj = BeanUtils.loadInstance(BeanUtils.loadClass(obj.getClass().getName()));
					dynaform.set(ACTION_FORM_BEAN, obj);
				}
			} catch (Exception e1) {
			}
		} catch (PlatformException e) {
			log.error("删除数据出错：" + e.toString());
			e.printStackTrace();
			throw e;
		}
		return forward;
	}

	/**
	 * 以selected开头的其他查找方法的处理：先初始化页面，再交由父类按方法名分发执行。
	 * 
	 * @param mapping
	 *            the mapping
	 * @param form
	 *            the form
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	private ActionForward otherSelectedProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		ActionForward forward = mapping.findForward(ACTION_FORWARD_PAGE);
		String view = request.getParameter(ACTION_OPERATE);
		try {
			init(mapping, form, request, response);
			forward = super.execute(mapping, form, request, response);
			if (!ACTION_OPERATE_VIEW.equals(view)) {
				saveToken(request);
			}
		} catch (Exception e) {
			log.error("多字段查找出错：" + e.toString());
			e.printStackTrace();
			throw new PlatformException("多字段查找出错", e);
		}
		return forward;
	}

	/**
	 * 以update开头的其他提交方法的处理方式。
	 * 
	 * @param mapping
	 *            the mapping
	 * @param form
	 *            the form
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	private ActionForward otherUpdateProcessor(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		Map<String, String> forWardMapping = getOtherUpdateMapping();
		String method = request.getParameter(ACTION_METHOD_PARAMTER);
		String forwadPage = ACTION_OTHER_PAGE;
		if (forWardMapping != null && forWardMapping.get(method) != null) {
			forwadPage = forWardMapping.get(method);
		}
		ActionForward forward = mapping.findForward(forwadPage);
		try {
			if (isTokenValid(request)) {
				resetToken(request);
				forward = super.execute(mapping, form, request, response);
				request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
			} else {
				request.setAttribute(ACTION_ERROR, "重复更新");
				resetToken(request);
				init(mapping, form, request, response);
				saveToken(request);
			}
			try {
				// 更新后重新查询一次对象，保证表单中未提交的字段不丢失
				DynaActionForm dynaform = (DynaActionForm) form;
				Object obj = dynaform.get(ACTION_FORM_BEAN);
				dynaform.set(ACTION_FORM_BEAN, service.operateSelected(obj));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			log.error("零散字段更新数据出错：" + e.toString());
			e.printStackTrace();
			throw new PlatformException("零散字段更新出错", e);
		}
		return forward;
	}

	/**
	 * 其他更新方法到JSP页面的映射，空实现，供子类覆盖使用
	 * 
	 * @return the other update mapping
	 */
	protected Map<String, String> getOtherUpdateMapping() {
		return null;
	}

	/**
	 * 帮助方法:在Action中获取Action配置文件中Form对象的bean对象.
	 * 
	 * @param form
	 *            the form
	 * @return the object form
	 */
	protected Object getObjectForm(ActionForm form) {
		return getObjectForm(form, ACTION_FORM_BEAN);
	}

	/**
	 * 帮助方法:在Action中获取Action配置文件中Form对象的bean对象.
	 * 
	 * @param form
	 *            the form
	 * @param key
	 *            the key
	 * @return the object form
	 */
	protected Object getObjectForm(ActionForm form, String key) {
		DynaActionForm dynaForm = (DynaActionForm) form;
		return dynaForm.get(key);
	}

	// 以下方法抽象化

	/**
	 * 页面初始化的处理：注意此页面的Service使用的是mapping的forward的Path.
	 * 
	 * @param mapping
	 *            ：ActionMapping mapping
	 * @param form
	 *            ： ActionForm form
	 * @param request
	 *            ： HttpServletRequest request
	 * @param response
	 *            ：HttpServletResponse response
	 * @return ActionForward
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	public abstract ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException;

	/**
	 * 插入数据的处理:注意此页面的Service使用的是mapping的forward的Path.
	 * 
	 * @param mapping
	 *            ：ActionMapping mapping
	 * @param form
	 *            ： ActionForm form
	 * @param request
	 *            ： HttpServletRequest request
	 * @param response
	 *            ：HttpServletResponse response
	 * @return ActionForward
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	public abstract ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException;

	/**
	 * 查找数据:注意此页面的Service使用的是mapping的forward的Path.
	 * 
	 * @param mapping
	 *            ：ActionMapping mapping
	 * @param form
	 *            ： ActionForm form
	 * @param request
	 *            ： HttpServletRequest request
	 * @param response
	 *            ：HttpServletResponse response
	 * @return ActionForward
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	public abstract ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException;

	/**
	 * 更新数据:注意此页面的Service使用的是mapping的forward的Path.
	 * 
	 * @param mapping
	 *            ：ActionMapping mapping
	 * @param form
	 *            ： ActionForm form
	 * @param request
	 *            ： HttpServletRequest request
	 * @param response
	 *            ：HttpServletResponse response
	 * @return ActionForward
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	public abstract ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException;

	/**
	 * 删除数据:注意此页面的Service使用的是mapping的forward的Path.
	 * 
	 * @param mapping
	 *            ：ActionMapping mapping
	 * @param form
	 *            ： ActionForm form
	 * @param request
	 *            ： HttpServletRequest request
	 * @param response
	 *            ：HttpServletResponse response
	 * @return ActionForward
	 * @return the action forward
	 * @throws PlatformException
	 *             the platform exception
	 */
	public abstract ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException;

	// ---===Token验证处理的方法===---//

	/**
	 * 是否是有效的Tocken.
	 * 
	 * @param request
	 *            ： HttpServletRequest request
	 * @param reset
	 *            ： boolean reset
	 * @return boolean
	 */
	protected boolean isTokenValid(HttpServletRequest request, boolean reset) {
		boolean flag = false;
		List<String> tokens = getCurrentTokens(request);
		String token = request.getParameter(Constants.TOKEN_KEY);
		if (tokens.contains(token)) {
			flag = true;
		}
		if (reset) {
			resetToken(request);
		}
		return flag;
	}

	/**
	 * 是否是有效的Tocken.
	 * 
	 * @param request
	 *            ： HttpServletRequest request
	 * @return boolean
	 */
	protected boolean isTokenValid(HttpServletRequest request) {
		return isTokenValid(request, false);
	}

	/**
	 * 重置Html标签中的Token参数.
	 * 
	 * @param request
	 *            : HttpServletRequest request
	 * @return void
	 */
	protected void resetToken(HttpServletRequest request) {
		List<String> tokens = getCurrentTokens(request);
		String token = request.getParameter(Constants.TOKEN_KEY);
		if (!StringUtils.isEmpty(token)) {
			synchronized (tokens) {
				tokens.remove(token);
			}
		}
	}

	/**
	 * 重新设置Html标签中的Token参数.
	 * 
	 * @param request
	 *            : HttpServletRequest request
	 * @return void
	 */
	protected void saveToken(HttpServletRequest request) {
		List<String> tokens = getCurrentTokens(request);
		String token = generateToken(request);
		synchronized (tokens) {
			tokens.add(token);
		}
		request.setAttribute(Globals.TRANSACTION_TOKEN_KEY, token);
	}

	/**
	 * 获取会话中的TOKEN列表.
	 * 
	 * @param request
	 *            the request
	 * @return the current tokens
	 */
	@SuppressWarnings("unchecked")
	private List<String> getCurrentTokens(HttpServletRequest request) {
		List<String> tokens = (List<String>) request.getSession().getAttribute(TRANSACTION_TOKEN_LIST);
		if (tokens == null) {
			tokens = new ArrayList<String>();
			request.getSession().setAttribute(TRANSACTION_TOKEN_LIST, tokens);
		}
		return tokens;
	}

	/**
	 * 权限的检查.
	 * 
	 * @param method
	 *            当前的被调用方法
	 * @return boolean 有权限的方法返回true，没有权限的方法为false
	 * @throws PlatformException
	 *             the platform exception
	 */
	protected boolean hasFunction(String method) throws PlatformException {
		boolean flag = true;
		boolean isNeedPowerCheck = SystemResouceHandler.getInstance().isNeedCheckPowerPermissions();
		if (!isNeedPowerCheck) {
			return flag;
		}
		Method callMethod = null;
		try {
			Class<?>[] parameterTypes = { ActionMapping.class, ActionForm.class, HttpServletRequest.class,
					HttpServletResponse.class };
			callMethod = this.getClass().getMethod(method, parameterTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callMethod != null) {
			PermissionsMapping persissionMapping = callMethod
					.getAnnotation(PermissionsMapping.class);
			if (persissionMapping != null) {
				String functionId = persissionMapping.functionID();
				String[] functionIds = null;
				ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
				if (functionId.indexOf(",") > 0) {
					functionIds = functionId.split(",");
				} else {
					functionIds = new String[] { functionId };
				}
				for (String funID : functionIds) {
					// 任一功能权限满足即放行
					if (helper != null && helper.getUserPermissions() != null
							&& helper.getUserPermissions().hasFunction(funID)) {
						flag = true;
						return flag;
					} else {
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 帮助方法：将页面的Message的消息转化为PAGE_MESSAGE供页面显示提示信息.
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 */
	public static void processMessage(HttpServletRequest request, HttpServletResponse response) {
		boolean message = request.getAttribute(ACTION_MESSAGE) != null;
		boolean warning = request.getAttribute(ACTION_WARNING) != null;
		boolean error = request.getAttribute(ACTION_ERROR) != null;
		boolean question = request.getAttribute(ACTION_QUESTION) != null;
		boolean exists = message | warning | error | question;
		if (!exists) {
			return;
		}
		StringBuilder buffer = new StringBuilder(256);
		if (message) {
			buffer.append(request.getAttribute(ACTION_MESSAGE).toString()).append("&nbsp;");
		}
		if (warning) {
			buffer.append(request.getAttribute(ACTION_WARNING).toString()).append("&nbsp;");
		}
		if (error) {
			buffer.append(request.getAttribute(ACTION_ERROR).toString()).append("&nbsp;");
		}
		if (question) {
			buffer.append(request.getAttribute(ACTION_QUESTION).toString()).append("&nbsp;");
		}
		request.setAttribute(PAGE_MESSAGE, buffer.toString());
	}

}
