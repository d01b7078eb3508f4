/*
 * Implements every IDaoListener callback as a no-op that lets the operation proceed, so subclasses
 * override only the events they handle.
 */
package com.fenrito.platform.v3.util.dao.event;

/**
 * 数据库操作监听程序适配器
 */
public class DaoListenerAdapter implements IDaoListener {

	@Override
	public String getDescription() {
		return "数据库操作监听程序";
	}

	@Override
	public boolean beforeDelete(DaoEvent event) {
		return true;
	}

	@Override
	public void afterDelete(DaoEvent event) {

	}

	@Override
	public boolean beforeInsert(DaoEvent event) {
		return true;
	}

	@Override
	public void afterInsert(DaoEvent event) {

	}

	@Override
	public boolean beforeUpdate(DaoEvent event) {
		return true;
	}

	@Override
	public void afterUpdate(DaoEvent event) {

	}
	
	@Override
	public boolean throwException(String eventName){
		// With false, DaoEventManager swallows any error raised while invoking this listener, for
		// every event name.
		return false;
	} 
}
