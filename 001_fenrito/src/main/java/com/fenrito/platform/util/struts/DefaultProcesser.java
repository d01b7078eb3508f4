/*
 * Runs the default form workflow for Struts dynamic forms against one configured table: init,
 * show, save, insert, update and delete, each wrapped by overridable before and after hook
 * methods. Each operation reads the table, keys, URI and data source from the form's FormConfig
 * and returns a FormResult holding the operation name, key column names, path, outcome, message,
 * form data and a freshly saved transaction token. Insert, update and delete first check and reset
 * the token, then run on one connection with auto-commit off that is also passed to their hooks;
 * they commit after the after hook or roll back on any exception. Save chooses update or insert by
 * checking whether a row with the form's keys exists. The hook methods here return true or do
 * nothing, and throwException returning true makes the dispatchers rethrow any hook exception.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.RequestUtils;

/**
 * 处理扩展的默认实现，所有监听方法直接返回，什么也不做
 */
public class DefaultProcesser implements IProcesserListener {
	protected static Logger LOG = Logger.getLogger(DefaultProcesser.class);

	/**
	 * A single static instance shared by every processor; all of the token helper methods near the
	 * end of the class delegate to it.
	 */
	protected static TokenProcessor token = TokenProcessor.getInstance();

	/**
	 * 初始化页面，设置初始化数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// When beforeInit returns false, the reset, populate and initial-value steps are skipped,
		// but afterInit still runs and a success result is still built.
		boolean go = fireBeforeEvent("beforeInit", mapping, form, request,
				response, null);
		if (go) {

			// form重新初始化
			StrutsDynaForm sdf = (StrutsDynaForm) form;
			// The form is reset first, so values left over from an earlier request do not leak
			// into the new page.
			sdf.reset(mapping, request);
			// Request values are copied in only when the parameter is exactly "true". processInit
			// runs afterwards, so a configured initial value overrides a request value for the
			// same column.
			if ("true".equals(request.getParameter("initFormRequest"))) {
				// 将request中的数据赋值到form中
				RequestUtils.populate(sdf, request);
			}

            this.processInit(sdf, request, response);

		}
		fireAfterEvent("afterInit", mapping, form, request, response, null);

		// 保存事物到session中以防止重复提交
		saveToken(request);
		// 返回值
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		// The same form object is cast again here, so this result reflects whatever the hooks and
		// processInit left in it.
		FormConfig config = sdf.getConfig();
		FormResult result = new FormResult("init");
		for (DataTable.DataTableColumn key : config.getKeys()) {
			result.addPrimaryKey(key.getName());
		}
		result.setPath(config.getUri());
		String message = "初始化成功!";
		result.setOperateResult("success");
		result.setMessage(message);
		result.setData(sdf.getMap());
		// The result's token is whatever the request attribute holds under the Struts transaction
		// token key after the saveToken call above.
		result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));

		return result;
	}

	/**
	 * 显示表中某一行数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult show(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		FormConfig config = sdf.getConfig();
		boolean go = fireBeforeEvent("beforeShow", mapping, form, request,
				response, null);
		// This stays null when beforeShow returns false, and the method then returns null.
		FormResult result = null;
		if (go) {
			// 使用主键进行数据查询
			boolean existsData = false;
			DynaBean bean = null;
			// The row is looked up in order: by the form's key values, then by key values in
			// request parameters, then by q_ parameters, then by configured query data. The first
			// lookup that finds a row wins.
			if (allKeyHasValue(sdf, config)) {
				// 主键值由form表达
				bean = new FormBeanDAO(config.getDataSource()).getRowByKey(null,
						config.getTable(), sdf.getMap());
			} else if (allKeyHasValue(request, config)) {
				// 主键值由parameter表达
				bean = new FormBeanDAO(config.getDataSource()).getRowByKey(null,
						config.getTable(), getParameterMap(request));
			}
			if (bean != null) {
				existsData = true;
				sdf.copyProperties(bean);
			} else {

				// 使用请求参数中的查询字段进行数据查询，约定：请求参数中所有以q_开头的使用xxx=value的参数
				Map<String, String> qParameter = retainTableColumns(
						getQParameterMap(request), config);
				if (qParameter.size() > 0) {
					bean = new FormBeanDAO(config.getDataSource())
							.getRowByColumns(null, config.getTable(),
									qParameter);
					if (bean != null) {
						existsData = true;
						sdf.copyProperties(bean);
					}
				}
			}
			if (!existsData) {
				// Configured query data is the last fallback, used when neither keys nor q_
				// parameters found a row.
				Map<String, String> queryDatas = config
						.getQueryDataConfigs();
				if (queryDatas != null && queryDatas.size() > 0) {
					bean = new FormBeanDAO(config.getDataSource())
							.getRowByColumns(null, config.getTable(), queryDatas);
					if (bean != null) {
						existsData = true;
						sdf.copyProperties(bean);
					}
				}
			}
			if (!existsData) {
				// With no row found, the request is handled as init. That call resets the form,
				// fires beforeInit and afterInit, and saves a token; afterShow and a second
				// saveToken then follow below.
				result = init(mapping, form, request, response);
			} else {
				
				// 返回值
				result = new FormResult("show");
				for (DataTable.DataTableColumn key : config.getKeys()) {
					result.addPrimaryKey(key.getName());
				}
				result.setPath(config.getUri());
				String message = "初始化成功!";
				result.setOperateResult("success");
				result.setMessage(message);
				result.setData(sdf.getMap());
			}
		}
		fireAfterEvent("afterShow", mapping, form, request, response, null);

		// 保存事物到session中以防止重复提交
		saveToken(request);
		if (result != null) {
			// Setting the token again here replaces the one init set with the token saved just
			// above.
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		}
		return result;
	}

	/**
	 * 信息保存，先查询是否有该数据，再确定进行新增或修改
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		FormConfig config = sdf.getConfig();
		boolean go = fireBeforeEvent("beforeSave", mapping, form, request,
				response, null);
		// This stays null when beforeSave returns false.
		FormResult result = null;
		if (go) {
			// When any key is empty, the row is always inserted, and insert may then generate the
			// missing keys. The SAVE_TYPE attribute records which path was taken so hooks and
			// views can read it.
			if (allKeyHasValue(sdf, config)) {
				boolean isExists = new FormBeanDAO(config.getDataSource())
						.isExistsByKey(null, config.getTable(), sdf.getMap());
				if (isExists) {
					request.setAttribute("SAVE_TYPE", "update");
					// update and insert check the token themselves and fire their own hooks, which
					// therefore run nested between beforeSave and afterSave.
					result = update(mapping, form, request, response);
				} else {
					request.setAttribute("SAVE_TYPE", "insert");
					result = insert(mapping, form, request, response);
				}
			} else {
				request.setAttribute("SAVE_TYPE", "insert");
				result = insert(mapping, form, request, response);
			}
		}
		fireAfterEvent("afterSave", mapping, form, request, response, null);
		return result;
	}

	protected FormConfig getFormConfig(HttpServletRequest request) {
		// The configuration is looked up by the page URI that parseUri resolves.
		return FormConfig.getFormConfig(parseUri(request));
	}
	protected String parseUri(HttpServletRequest request) {
		// An explicit pagePath parameter takes precedence over the request URI.
		String pageuri = request.getParameter("pagePath");
		if(pageuri == null){
			pageuri = request.getRequestURI();
			// 获取基路径
			String contextPath = request.getContextPath();
			// The context path is stripped. For example, "/app/form/user.do" with context "/app"
			// gives "/form/user.do"; an empty context path leaves the URI unchanged.
			if (pageuri != null && contextPath != null && pageuri.startsWith(contextPath)) {
				int index = pageuri.indexOf(contextPath);
				if (index > -1) {
					pageuri = pageuri.substring(index+ contextPath.length());
				}				
			}
		}
		return pageuri;
	}
	/**
	 * 信息新增
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult insert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		FormConfig config = sdf.getConfig();
		
		// 返回值
		FormResult result = new FormResult("insert");
		for (DataTable.DataTableColumn key : config.getKeys()) {
			result.addPrimaryKey(key.getName());
		}
		result.setPath(config.getUri());
		String message = "";

		// 判断是否重复提交
		if (!isTokenValid(request, true)) {
			resetToken(request);
			saveToken(request);
			message = "重复更新!";
			request.setAttribute("ACTION_ERROR", message);
			result.setOperateResult("fail");
			result.setMessage(message);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
			return result;
		}

		Connection connection = null;
		try {
			connection = new JdbcDAO(config.getDataSource()).getConnection();
			// Auto-commit is turned off so that work done by the hooks on this connection and the
			// insert commit or roll back together.
			connection.setAutoCommit(false);

			boolean go = fireBeforeEvent("beforeInsert", mapping, form, request,
					response, connection);
			// When beforeInsert returns false, the checks and the insert are skipped, but
			// afterInsert still runs, the connection commits, and success is reported.
			if (go) {

				// 检查所有非空字段是否赋值
				Set<String> temp = new HashSet<String>();
				// Every non-nullable, non-key column whose value is null or an empty string is
				// collected by title. Keys are skipped here because they may be generated below.
				for (DataTable.DataTableColumn dtc : config.getDataTable().getColMaps()
						.values()) {
					if (!dtc.isNullable() && !dtc.isPrimaryKey()) {
						Object o = sdf.get(dtc.getName());
						if (o == null || StringUtils.isEmpty(o.toString())) {
							temp.add(dtc.getTitle());
						}
					}
				}
				if (temp.size() > 0) {
					message = "没有为非空字段" + temp.toString() + "设置值，无法进行保存操作";
					request.setAttribute("ACTION_ERROR", message);
					result.setOperateResult("fail");
					result.setMessage(message);
					// This return still passes through the finally block, which closes the
					// connection and saves a new token; commit is not called on this path.
					return result;
				}

				// 主键生成处理规则
				if (!allKeyHasValue(sdf, config)) {
					for (DataTable.DataTableColumn dtc : config.getKeys()) {
						String name = dtc.getName();
						Object o = sdf.get(name);
						if (o == null || StringUtils.isEmpty(o.toString())) {
							processKeyGenerate(sdf, dtc, config, connection);
						}
					}
				}

				// 数据插入
				FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
				int i = dao.insert(connection, config.getTable(), sdf);
				// The row count from the DAO is exposed to afterInsert and to the view as
				// INSERT_RESULT.
				request.setAttribute("INSERT_RESULT", Integer.valueOf(i));
			}
			fireAfterEvent("afterInsert", mapping, form, request, response,
					connection);
			connection.commit();
			message = "新增数据成功!";
			// A message that a hook has already set in ACTION_MESSAGE is kept rather than
			// overwritten.
			if (request.getAttribute("ACTION_MESSAGE") == null) {
				request.setAttribute("ACTION_MESSAGE", message);
			}
			result.setOperateResult("success");
			result.setMessage(message);
			result.setData(sdf.getMap());
		} catch (Exception f) {
			// Hook exceptions reach this point only when throwException returns true for the
			// event, which is always the case with the default implementation.
			JdbcDAO.rollback(connection);
			processException(request, f);
			result.setOperateResult("exception");
			result.setMessage("操作失败，发生异常:" + f.getMessage());
			result.setExStack(FormAction.parseExcetion(f));
			return result;
		} finally {
			// The finally block runs on every exit from the try, including the early returns, so
			// the connection is always closed and a new token is always issued.
			CloseUtils.close(connection);
			saveToken(request);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		}
		return result;
	}

	private void processException(HttpServletRequest request, Throwable exception) {
		// Both the message and the exception object are put on the request so the view can show
		// them.
		request.setAttribute("ACTION_ERROR", "操作失败，发生异常：" + exception.getMessage());
		request.setAttribute("ACTION_EXCEPTION_OBJECT", exception);
	}

	/**
	 * 信息修改
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		FormConfig config = sdf.getConfig();
		
		// 返回值
		FormResult result = new FormResult("update");
		for (DataTable.DataTableColumn key : config.getKeys()) {
			result.addPrimaryKey(key.getName());
		}
		result.setPath(config.getUri());
		String message = "";

		// 判断是否重复提交
		if (!isTokenValid(request, true)) {
			resetToken(request);
			saveToken(request);
			message = "重复更新!";
			request.setAttribute("ACTION_ERROR", message);
			result.setOperateResult("fail");
			result.setMessage(message);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
			return result;
		}

		Connection connection = null;
		try {
			connection = new JdbcDAO(config.getDataSource()).getConnection();
			connection.setAutoCommit(false);

			// beforeUpdate runs before the key check, so a hook can still fill in key values on
			// the form.
			boolean go = fireBeforeEvent("beforeUpdate", mapping, form,
					request, response, connection);
			if (go) {
				if (!allKeyHasValue(sdf, config)) {
					message = "没有为所有主键赋值，无法执行修改操作!";
					result.setOperateResult("fail");
					result.setMessage(message);
					// As in insert, this return goes through finally without a commit.
					return result;
				}
				FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
				int i = dao.update(connection, config.getTable(), sdf);
				request.setAttribute("UPDATE_RESULT", Integer.valueOf(i));
			}
			fireAfterEvent("afterUpdate", mapping, form, request, response,
					connection);
			connection.commit();
			message = "更新数据成功!";
			if (request.getAttribute("ACTION_MESSAGE") == null) {
				request.setAttribute("ACTION_MESSAGE", message);
			}
			result.setOperateResult("success");
			result.setMessage(message);
			result.setData(sdf.getMap());
		} catch (Exception f) {
			JdbcDAO.rollback(connection);
			processException(request, f);
			result.setOperateResult("exception");
			result.setMessage("操作失败，发生异常:" + f.getMessage());
			result.setExStack(FormAction.parseExcetion(f));
			return result;
		} finally {
			CloseUtils.close(connection);
			saveToken(request);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		}
		return result;
	}

	/**
	 * 信息删除
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public FormResult delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		StrutsDynaForm sdf = (StrutsDynaForm) form;
		FormConfig config = sdf.getConfig();
		
		// 返回值
		FormResult result = new FormResult("delete");
		for (DataTable.DataTableColumn key : config.getKeys()) {
			result.addPrimaryKey(key.getName());
		}
		result.setPath(config.getUri());
		String message = "";

		// 判断是否重复提交
		if (!isTokenValid(request, true)) {
			resetToken(request);
			saveToken(request);
			message = "重复更新!";
			request.setAttribute("ACTION_ERROR", message);
			result.setOperateResult("fail");
			result.setMessage(message);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
			return result;
		}

		Connection connection = null;
		try {
			connection = new JdbcDAO(config.getDataSource()).getConnection();
			connection.setAutoCommit(false);

			boolean go = fireBeforeEvent("beforeDelete", mapping, form,
					request, response, connection);
			if (go) {
				// The key check comes after beforeDelete, so a hook can supply the key values.
				if (!allKeyHasValue(sdf, config)) {
					message = "没有为主键赋值，无法执行删除操作!";
					result.setOperateResult("fail");
					result.setMessage(message);
					return result;
				}
				FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
				int i = dao.delete(connection, config.getTable(), sdf);
				// The form is reset only when at least one row was deleted. With a count of 0, the
				// returned data still holds the submitted values.
				if (i > 0) {
					sdf.reset(mapping, request);
				}
				request.setAttribute("DELETE_RESULT", Integer.valueOf(i));
			}
			fireAfterEvent("afterDelete", mapping, form, request, response,
					connection);
			connection.commit();
			message = "删除数据成功!";
			if (request.getAttribute("ACTION_MESSAGE") == null) {
				request.setAttribute("ACTION_MESSAGE", message);
			}
			result.setOperateResult("success");
			result.setMessage(message);
			result.setData(sdf.getMap());
		} catch (Exception f) {
			JdbcDAO.rollback(connection);
			processException(request, f);
			result.setOperateResult("exception");
			result.setMessage("操作失败，发生异常:" + f.getMessage());
			result.setExStack(FormAction.parseExcetion(f));
			return result;
		} finally {
			CloseUtils.close(connection);
			saveToken(request);
			result.setToken((String) request.getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		}
		return result;
	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 */
	@Override
	public void afterDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {

	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	@Override
	public void afterInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 */
	@Override
	public void afterInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {

	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	@Override
	public void afterSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 */
	@Override
	public void afterShow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 */
	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {

	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 * @return
	 */
	@Override
	public boolean beforeDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {
		// Returning true lets the delete go ahead; subclasses return false to skip the DAO call.
		return true;
	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@Override
	public boolean beforeInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 * @return
	 */
	@Override
	public boolean beforeInsert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {
		return true;
	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@Override
	public boolean beforeSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	/**
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	@Override
	public boolean beforeShow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	/**
	 * @param request
	 * @param form
	 * @param connection
	 * @return
	 */
	@Override
	public boolean beforeUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {
		return true;
	}

	/**
	 * @return
	 */
	@Override
	public String getDescription() {
		return "默认的监听程序实现，啥也不干";
	}

	/**
	 * @param eventName
	 * @return
	 */
	@Override
	public boolean throwException(String eventName) {
		// Returning true for every event makes both fire methods rethrow whatever a hook throws.
		return true;
	}

	/**
	 * 触发before事件，统一捕捉异常
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private boolean fireBeforeEvent(String event, ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection connection)
			throws Exception {
		// go starts as true, so an unrecognised event name lets the operation proceed.
		boolean go = true;
		try {
			if ("beforeInit".equals(event)) {
				go = beforeInit(mapping, form, request, response);
			} else if ("beforeShow".equals(event)) {
				go = beforeShow(mapping, form, request, response);
			} else if ("beforeInsert".equals(event)) {
				go = beforeInsert(mapping, form, request, response, connection);
			} else if ("beforeSave".equals(event)) {
				go = beforeSave(mapping, form, request, response);
			} else if ("beforeUpdate".equals(event)) {
				go = beforeUpdate(mapping, form, request, response, connection);
			} else if ("beforeDelete".equals(event)) {
				go = beforeDelete(mapping, form, request, response, connection);
			}
		} catch (Exception f) {
			// When throwException returns false, the exception is swallowed and go keeps its
			// initial true, so the operation continues as if the hook had allowed it.
			if (throwException(event)) {
				throw f;
			}
		}
		return go;
	}

	/**
	 * 触发after事件，统一捕捉异常
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void fireAfterEvent(String event, ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection connection)
			throws Exception {
		try {
			if ("afterInit".equals(event)) {
				afterInit(mapping, form, request, response);
			} else if ("afterShow".equals(event)) {
				afterShow(mapping, form, request, response);
			} else if ("afterInsert".equals(event)) {
				afterInsert(mapping, form, request, response, connection);
			} else if ("afterSave".equals(event)) {
				afterSave(mapping, form, request, response);
			} else if ("afterUpdate".equals(event)) {
				afterUpdate(mapping, form, request, response, connection);
			} else if ("afterDelete".equals(event)) {
				afterDelete(mapping, form, request, response, connection);
			}
		} catch (Exception f) {
			// The rule matches fireBeforeEvent: the after-hook exception is rethrown only when
			// throwException agrees.
			if (throwException(event)) {
				throw f;
			}
		}
	}

	/**
	 * 将request对象中所有参数获取转换为map对象
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, String> getParameterMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			// getParameter returns the first value, so a parameter with several values adds only
			// one entry.
			String value = request.getParameter(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 将request对象中所有以q_开始的参数获取转换为map对象
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, String> getQParameterMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			// A bare "q_" is skipped by the length check, and the prefix is stripped, so
			// q_userName is stored as userName.
			if (key != null && key.startsWith("q_")
					&& key.length() > 2) {
				map.put(key.substring(2), request
						.getParameter(key));
			}
		}
		return map;
	}

	/**
	 * 只保留表中存在的字段
	 * 
	 * @param params
	 * @param config
	 * @return
	 */
	private Map<String, String> retainTableColumns(Map<String, String> params,
			FormConfig config) {
		Map<String, String> map = new HashMap<String, String>();
		// Each parameter is compared against every column by name without regard to case. The map
		// keeps the parameter's own spelling of the key.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			for (DataTable.DataTableColumn dtc : config.getDataTable()
					.getColMaps().values()) {
				if (dtc.getName() != null
						&& dtc.getName().equalsIgnoreCase(entry.getKey())) {
					map.put(entry.getKey(), entry.getValue());
					break;
				}
			}
		}
		return map;
	}

	/**
	 * 检查form中所有主键是否都有值
	 * 
	 * @param sdf
	 * @return
	 */
	private boolean allKeyHasValue(StrutsDynaForm sdf, FormConfig config) {
		// When the configuration has no key columns, the loop never runs and the method returns
		// true.
		boolean allHaveValue = true;
		for (DataTable.DataTableColumn key : config.getKeys()) {
			// Once one key is empty, the short-circuit stops getString from being called for the
			// remaining keys.
			allHaveValue = allHaveValue
					&& !StringUtils.isEmpty(sdf.getString(key.getName()));
		}
		return allHaveValue;
	}

	/**
	 * 检查request中所有主键是否都有值
	 * 
	 * @param request
	 * @return
	 */
	private boolean allKeyHasValue(HttpServletRequest request,
			FormConfig config) {
		boolean allHaveValue = true;
		for (DataTable.DataTableColumn key : config.getKeys()) {
			// A key counts as present only when its request parameter is non-null and non-empty.
			allHaveValue = allHaveValue
					&& !StringUtils
							.isEmpty(request.getParameter(key.getName()));
		}
		return allHaveValue;
	}

	/**
	 * 生成事务
	 * 
	 * @param request
	 */
	protected String generateToken(HttpServletRequest request) {
		return token.generateToken(request);
	}

	/**
	 * 判断事务是否有效
	 * 
	 * @param request
	 * @return
	 */
	protected boolean isTokenValid(HttpServletRequest request) {
		// This overload checks the token without resetting it, unlike the reset variant used by
		// insert, update and delete.
		return token.isTokenValid(request, false);
	}

	/**
	 * 判断事务是否有效并重置事务
	 * 
	 * @param request
	 * @return
	 */
	protected boolean isTokenValid(HttpServletRequest request, boolean reset) {
		return token.isTokenValid(request, reset);
	}

	/**
	 * 重置事务
	 * 
	 * @param request
	 */
	protected void resetToken(HttpServletRequest request) {
		token.resetToken(request);
	}

	/**
	 * 将事务保存到session中
	 * 
	 * @param request
	 */
	protected void saveToken(HttpServletRequest request) {
		token.saveToken(request);
	}
	
    /**
     * 初始化处理，按配置为form表单字段赋初始值
     * @param sdf
     * @param request
     * @param response
     */
    private void processInit(StrutsDynaForm sdf, HttpServletRequest request, HttpServletResponse response){
        FormConfig config = sdf.getConfig();
        // 程序初始化处理：form表单初始化时赋值
        Map<String, FormConfig.FormInitConfig> inits = config
                .getInitConfig();
        // For each configured column, a "defined" value is passed through
        // DynaQueryUtils.parseString and an "assign" value is used as given; any other type sets
        // the column to null.
        if (inits.size() > 0) {
            for (FormConfig.FormInitConfig fic : inits.values()) {
                String column = fic.getColumn();
                Object object = null;
                if ("defined".equals(fic.getType())) {
                    object = DynaQueryUtils.parseString(fic.getValue(), false);
                } else if ("assign".equals(fic.getType())) {
                    object = fic.getValue();
                }
                sdf.set(column, object);
            }
        }
    }
    /**
     * 主键值生成处理
     * @param sdf
     * @param dtc
     * @param config
     * @param connection
     */
    private void processKeyGenerate(StrutsDynaForm sdf, DataTable.DataTableColumn dtc, 
            FormConfig config, Connection connection){
        String column = dtc.getName();
        // The generator is looked up by column name and is given the insert's own connection.
        FormConfig.KeyGenerateConfig kgc = config.getKeyGenerateConfigs().get(column);
        if (kgc == null) {
            throw new PlatformException("表[" + config.getTable() + "]的主键["
                    + column + "]在插入时没有值，也没有为其指定生成规则!");
        }
        sdf.set(column, kgc.process(connection));
    }
}
