/*
 * Carries the data of one database operation to DAO listeners: a field-name-to-value map, which
 * also serves as the generic event object, plus an optional DataTable set through the constructor
 * or setter.
 */
package com.fenrito.platform.util.dao.event;

import com.fenrito.platform.util.dao.DataTable;
import com.fenrito.platform.util.event.BaseEvent;

import java.util.Map;

public class DaoEvent extends BaseEvent{
	private Map<String, Object> map;

	private DataTable dataTable; 
	public DaoEvent(){
	}
	
	public DaoEvent(Map<String, Object> map) {
		super();
		this.map = map;
	}
	
	public DaoEvent(Map<String, Object> map,DataTable dataTable) {
		super();
		this.map = map;
		this.dataTable = dataTable;
	}

	/* 
	 * @see com.fenrito.platform.util.event.BaseEvent#getDescription()
	 */
	public String getDescription() {
		return "数据库操作生命周期事件";
	}

	/* 
	 * @see com.fenrito.platform.util.event.BaseEvent#getEventObject()
	 */
	public Object getEventObject() {
		return map;
	}

	/* 
	 * @see com.fenrito.platform.util.event.BaseEvent#setEventObject(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public void setEventObject(Object obj) {
		// A null argument clears the map; any non-Map argument is rejected with a
		// RuntimeException, so after this call the map is either null or the given Map.
		if(obj==null){
			map = null;
		}
		else if(obj instanceof Map){
			try{
				map = (Map<String, Object>)obj;
			}catch(Exception e){
				throw new RuntimeException("事件源对象是Map实例,但不能转换为Map<String,Object>");
			}
		}
		else{
			throw new RuntimeException("事件源对象不是Map实例");
		}
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

}
