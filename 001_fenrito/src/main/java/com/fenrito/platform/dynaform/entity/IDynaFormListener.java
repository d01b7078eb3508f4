/*
 * Defines hooks that a dynamic form calls around its init, select, insert, update, delete and save
 * steps, each getting the form, the HTTP request and the record as a DynaBean. Every before method
 * returns a boolean while every after method returns nothing. throwException lets an
 * implementation choose per event whether its failures should surface.
 */
package com.fenrito.platform.dynaform.entity;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;

/**
 * 动态表单监听程序：表单初始化、查询、新增、修改、删除、保存前后调用。
 * before* 返回false时不再继续操作。
 */
public interface IDynaFormListener {

	public boolean beforeInit(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterInit(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public boolean beforeSelect(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterSelect(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public boolean beforeInsert(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterInsert(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public boolean beforeUpdate(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterUpdate(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public boolean beforeDelete(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterDelete(Connection conn, Dynaform form, HttpServletRequest request, DynaBean bean);

	/**
	 * The save hooks, unlike all the others, take no Connection, so they cannot share the caller's
	 * database work through a parameter.
	 */
	public boolean beforeSave(Dynaform form, HttpServletRequest request, DynaBean bean);

	public void afterSave(Dynaform form, HttpServletRequest request, DynaBean bean);

	/**
	 * 监听程序的描述
	 */
	public String getDescription();

	/**
	 * 指定事件出现异常时是否抛出
	 * @param event 事件名称（MonitorMethod的名称）
	 */
	public boolean throwException(String event);
}
