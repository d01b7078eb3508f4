/*
 * Describes one database operation for listeners. It holds the operation's source data as a
 * String-keyed map, which also serves as the generic event object, and the DataTable being
 * operated on. Either field may be null, and both can be replaced after construction.
 */
package com.fenrito.platform.v3.util.dao.event;

import com.fenrito.platform.v3.util.dao.DataTable;
import com.fenrito.platform.v3.util.event.BaseEvent;

import java.util.Map;

/**
 * 数据库操作事件类型
 */
public class DaoEvent extends BaseEvent {

	private Map<String,Object> map;
	private DataTable dataTable;

	public DaoEvent() {
		super();
	}

	/**
	 * @param map 事件源数据
	 */
	public DaoEvent(Map<String,Object> map) {
		this.map = map;
	}
	
	/**
	 * @param map 事件源数据
	 * @param dataTable 操作的数据表
	 */
	public DaoEvent(Map<String,Object> map,DataTable dataTable) {
		this.map = map;
		this.dataTable = dataTable;
	}

	@Override
	public String getDescription() {
		return "数据库操作生命周期事件";
	}

	@Override
	public Object getEventObject() {
		// Only the map is exposed as the event object; the DataTable can be reached only through
		// getDataTable.
		return this.map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setEventObject(Object eventObject) {
		// Null clears the map; anything that is not a Map is rejected before the cast.
		if (eventObject == null) {
			this.map = null;
		} else if (!(eventObject instanceof Map<?,?>) ) {
			throw new RuntimeException("事件源对象不是Map实例");
		} else {
			try {
				this.map = (Map<String,Object>)eventObject;
			} catch (Exception e) {
				throw new RuntimeException("事件源对象是Map实例,但不能转换为Map<String,Object>");
			}
		}
	}

	/**
	 * @return the map
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * @param map the map to set
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * @return the dataTable
	 */
	public DataTable getDataTable() {
		return dataTable;
	}

	/**
	 * @param dataTable the dataTable to set
	 */
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}
}
