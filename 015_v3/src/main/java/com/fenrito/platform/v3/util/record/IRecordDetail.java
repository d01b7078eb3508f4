/*
 * Common shape of one row change within an OperateRecord: table, pk and pkValue, row data as one
 * entity or a before/after pair, the owning record, and toEntity to flatten it.
 */
package com.fenrito.platform.v3.util.record;

import com.fenrito.platform.v3.dts.Entity;

public interface IRecordDetail {

	public String getTable();
	public void setTable(String table);
	public String getPk();
	public void setPk(String pk);
	public String getPkValue() ;
	public void setPkValue(String pkValue);
	public Entity getEntity() ;
	public void setEntity(Entity entity);
	public Entity getBeforeEntity();
	public void setBeforeEntity(Entity beforeEntity);
	public Entity getAfterEntity();
	public void setAfterEntity(Entity afterEntity);
	public OperateRecord getRecord();
	public void setRecord(OperateRecord record);
	public Entity toEntity();
}
