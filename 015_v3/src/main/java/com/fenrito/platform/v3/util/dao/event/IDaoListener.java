/*
 * Callbacks around insert, update and delete. DaoEventManager.fireBeforeEvent passes back each
 * before-method's boolean result, and each after-method is only notified.
 */
package com.fenrito.platform.v3.util.dao.event;

import com.fenrito.platform.v3.util.event.IEventListener;

/**
 * 数据库操作事件监听程序接口
 */
public interface IDaoListener extends IEventListener {

	public boolean beforeInsert(DaoEvent event);	// 插入之前
	public void afterInsert(DaoEvent event);		// 插入之后
	public boolean beforeUpdate(DaoEvent event);	// 更新之前
	public void afterUpdate(DaoEvent event);		// 更新之后
	public boolean beforeDelete(DaoEvent event);	// 删除之前
	public void afterDelete(DaoEvent event);		// 删除之后
}
