package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.event.IEventListener;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 页面业务处理事件监听接口
 */
public interface IProcesserListener extends IEventListener {

	/**
	 * Each value equals the name of the matching listener method below, so BEFORE_SHOW is
	 * "beforeShow". The before methods return boolean, while the after methods return nothing.
	 */
	public static final String BEFORE_SHOW = "beforeShow";
	public static final String BEFORE_INIT = "beforeInit";
	public static final String BEFORE_UPDATE = "beforeUpdate";
	public static final String BEFORE_INSERT = "beforeInsert";
	public static final String BEFORE_SAVE = "beforeSave";
	public static final String BEFORE_DELETE = "beforeDelete";
	
	/**
	 * The after-event names follow the same pattern. Only the insert, update and delete methods
	 * take a Connection; show, init and save get the mapping, form, request and response alone.
	 */
	public static final String AFTER_SHOW = "afterShow";
	public static final String AFTER_INIT = "afterInit";
	public static final String AFTER_UPDATE = "afterUpdate";
	public static final String AFTER_INSERT = "afterInsert";
	public static final String AFTER_SAVE = "afterSave";
	public static final String AFTER_DELETE = "afterDelete";
	
	/**
	 * 数据显示之前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 数据显示后触发事件
	 * @param request
	 * @param response
	 */
	public void afterShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 页面数据重新初始化前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 页面数据重新初始化后触发事件
	 * @param request
	 * @param response
	 */
	public void afterInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 页面数据保存前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 页面数据保存后触发事件
	 * @param request
	 * @param response
	 */
	public void afterSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 页面数据插入前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
	
	/**
	 * 页面数据插入后触发事件
	 * @param request
	 * @param response
	 */
	public void afterInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
	
	/**
	 * 页面数据更新前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
	
	/**
	 * 页面数据更新后触发事件
	 * @param request
	 * @param response
	 */
	public void afterUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
	
	/**
	 * 页面数据删除前触发事件
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean beforeDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
	
	/**
	 * 页面数据删除后触发事件
	 * @param request
	 * @param response
	 */
	public void afterDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection);
}
