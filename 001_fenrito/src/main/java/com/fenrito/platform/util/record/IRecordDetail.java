/*
 * Common contract for insert, update and delete change details; implementations throw
 * PlatformException from the accessors that do not fit their operation, and toEntity flattens the
 * detail.
 */
package com.fenrito.platform.util.record;

import com.fenrito.platform.dts.Entity;

public interface IRecordDetail{

	String getTable();

	void setTable(String table);

	String getPk();

	void setPk(String pk);

	String getPkValue();

	void setPkValue(String pkValue);

	Entity getEntity();

	void setEntity(Entity entity);
	
	Entity getBeforeEntity();
	
	void setBeforeEntity(Entity beforeEntity);
	
	Entity getAfterEntity();
	
	void setAfterEntity(Entity afterEntity);

	OperateRecord getRecord();

	void setRecord(OperateRecord record);

	Entity toEntity();
}
