/*
 * Gives the edit hooks a default body that hands the form's bean property to the service the
 * parent's execute loads for the mapping, then forwards to the page forward. Insert, update and
 * delete add a success message and switch the page to view mode, while selected swaps the bean for
 * the service's result. The ajax methods, reached through the parent's fallback dispatch, call the
 * same service, print a JSON string to the response and return null, so no forward follows.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.generator.GeneratorBeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * 定义：所有维护性的Action的基类。
 */
public class BaseEidtAction extends AbstractBaseEditAction {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrito.platform.util.struts.AbstractBaseEditAction#init(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {

		// Nothing to prepare by default; a subclass overrides this to load lists or defaults, and
		// the parent also reruns it before each select and after a rejected token.
		return mapping.findForward(ACTION_FORWARD_PAGE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrito.platform.util.struts.AbstractBaseEditAction#insert(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		// The bean is whatever the form populated from the request; the duplicate-submit token was
		// already checked and consumed by the parent before this runs.
		service.operateInsert(dynaform.get(ACTION_FORM_BEAN));
		request.setAttribute(ACTION_MESSAGE, "插入数据成功");
		// The view flag makes the page render read-only after a successful insert; the parent's
		// processMessage later turns the message into PAGE_MESSAGE.
		request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
		return mapping.findForward(ACTION_FORWARD_PAGE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrito.platform.util.struts.AbstractBaseEditAction#selected(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward selected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		Object obj = dynaform.get(ACTION_FORM_BEAN);
		// The posted bean serves as the lookup criterion, and whatever the service returns
		// replaces it in the form for the page to show.
		obj = service.operateSelected(obj);
		dynaform.set(ACTION_FORM_BEAN, obj);
		return mapping.findForward(ACTION_FORWARD_PAGE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrito.platform.util.struts.AbstractBaseEditAction#update(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		DynaActionForm dynaform = (DynaActionForm) form;
		service.operateUpdate(dynaform.get(ACTION_FORM_BEAN));
		request.setAttribute(ACTION_MESSAGE, "更新成功");
		request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
		return mapping.findForward(ACTION_FORWARD_PAGE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenrito.platform.util.struts.AbstractBaseEditAction#delete(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		// getObjectForm reads the same bean property as the other hooks, so the page must post at
		// least the key fields.
		service.operateDeleted(getObjectForm(form));
		request.setAttribute(ACTION_MESSAGE, "删除成功");
		request.setAttribute(ACTION_OPERATE, ACTION_OPERATE_VIEW);
		return mapping.findForward(ACTION_FORWARD_PAGE);
	}

	/**
	 * ajax处理删除
	 */
	public ActionForm ajaxDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		// Set before getWriter is first called, so the JSON text is written as UTF-8.
		response.setCharacterEncoding("UTF-8");
		String jsonMessage = "";
		try {
			try {
				service.operateDeleted(getObjectForm(form));
				jsonMessage = "{\"result\":true}";
			} catch (Exception e) {
				e.printStackTrace();
				log.error("ajax删除记录出错:" + e.getMessage());
				// A service failure is reported inside the JSON with result false instead of being
				// thrown; only a failure to write the response escapes as PlatformException.
				jsonMessage = "{\"result\":false,\"error\":\"" + e.getMessage() + "\"}";
			}
			response.getWriter().print(jsonMessage);
			// Returning null tells Struts the response is already complete and no forward is
			// followed.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax删除记录返回json信息出错：", e);
		}
	}

	/**
	 * ajax处理插入，返回新记录的主键值
	 */
	public ActionForward ajaxInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		try {
			// The key is read back from the same bean object that insert passed to the service, so
			// any key value the service set on it is picked up.
			insert(mapping, form, request, response);
			Object obj = getObjectForm(form);
			String key = GeneratorBeanUtils.getKeyJavaBean(obj);
			// A comma after the first character marks a composite key: for key names "A,B" each
			// field's value is parsed and joined, giving bh like "a,b"; a single key yields one
			// value.
			int isUniteKey = key.indexOf(",");
			String bh = "";
			if (isUniteKey > 0) {
				String keys[] = key.split(",");
				for (String ky : keys) {
					if (!StringUtils.isEmpty(bh)) {
						bh += ",";
					}
					bh += GeneratorBeanUtils.parseKeyValue(BeanUtils.getProperty(obj,
							GeneratorBeanUtils.getFieldName(ky)));
				}
			} else {
				bh = GeneratorBeanUtils.parseKeyValue(BeanUtils.getProperty(obj,
						GeneratorBeanUtils.getFieldName(key)));
			}
			message = "{\"result\":true,\"bh\":\"" + bh + "\"}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax插入记录出错:" + e.getMessage());
			message = "{\"result\":false,\"error\":\"" + e.getMessage() + "\"}";
		}
		try {
			response.getWriter().print(message);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax插入记录返回json信息出错：", e);
		}
	}

	/**
	 * ajax处理更新，可通过newMethod参数指定其他更新方法
	 */
	public ActionForward ajaxUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		String method = request.getParameter("newMethod");
		try {
			if (StringUtils.isEmpty(method)) {
				// Without newMethod the plain update runs; otherwise the named method passes the
				// same hasFunction rule as execute and is invoked reflectively with the four
				// Struts arguments.
				update(mapping, form, request, response);
			} else {
				if (!hasFunction(method)) {
					throw new PlatformException("没有执行[" + method + "]的权限");
				}
				Method methodObj = getMethod(method);
				methodObj.invoke(this, mapping, form, request, response);
			}
			message = "{\"result\":true}";
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax更新记录出错:" + e.getMessage());
			message = "{\"result\":false,\"error\":\"" + e.getMessage() + "\"}";
		}
		try {
			response.getWriter().print(message);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax更新记录返回json信息出错：", e);
		}
	}

	/**
	 * 处理ajax主键的查找
	 */
	public ActionForward ajaxSelect(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws PlatformException {
		String message = "";
		response.setCharacterEncoding("UTF-8");
		try {
			// Unlike selected, this calls the service's selected method, and JSONArray.fromObject
			// wraps the result, so a single bean reaches the client as a one-element array.
			Object obj = service.selected(getObjectForm(form));
			JSONArray json = JSONArray.fromObject(obj);
			message = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ajax的获取信息出错:" + e.getMessage());
			message = "{\"result\":false,\"error\":\"" + e.getMessage() + "\"}";
		}
		try {
			response.getWriter().print(message);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("ajax的获取信息记录返回json信息出错：", e);
		}
	}
}
