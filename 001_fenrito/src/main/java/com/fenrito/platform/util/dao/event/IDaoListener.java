/*
 * Paired hooks around insert, update and delete, each given a DaoEvent; the before-hooks return a
 * boolean, the after-hooks return nothing.
 */
package com.fenrito.platform.util.dao.event;

import com.fenrito.platform.util.event.IEventListener;

public interface IDaoListener extends IEventListener{

	public boolean beforeInsert(DaoEvent event);
	
	public void afterInsert(DaoEvent event);
	
	public boolean beforeUpdate(DaoEvent event);
	
	public void afterUpdate(DaoEvent event);
	
	public boolean beforeDelete(DaoEvent event);
	
	public void afterDelete(DaoEvent event);
	
}
