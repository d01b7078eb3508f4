/*
 * Base listener to extend: each before-hook returns true, each after-hook does nothing and
 * throwException returns false, so a subclass overrides only the hooks it needs.
 */
package com.fenrito.platform.util.dao.event;

public class DaoListenerAdapter implements IDaoListener{

	public void afterDelete(DaoEvent event) {	}

	public void afterInsert(DaoEvent event) {	}

	public void afterUpdate(DaoEvent event) {	}

	public boolean beforeDelete(DaoEvent event) {
		return true;
	}

	public boolean beforeInsert(DaoEvent event) {
		return true;
	}

	public boolean beforeUpdate(DaoEvent event) {
		return true;
	}

	/* 
	 * @see com.fenrito.platform.util.event.IEventListener#getDescription()
	 */
	public String getDescription() {
		return "数据库操作监听程序";
	}

	public boolean throwException(String eventName) {
		return false;
	}

}
