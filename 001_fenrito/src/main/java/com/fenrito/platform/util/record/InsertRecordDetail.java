/*
 * Records one row insertion into a table: the table name, key column, key value and the inserted
 * row data, linked to a parent OperateRecord. toEntity flattens these into an Entity under fixed
 * keys and marks the operation as INSERT. The before/after accessors from IRecordDetail throw
 * PlatformException, because an insertion carries a single data snapshot rather than a pair.
 */
package com.fenrito.platform.util.record;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.exception.PlatformException;

public class InsertRecordDetail implements IRecordDetail {

	private String table;
	private String pk;
	private String pkValue;
	private Entity entity;
	
	private OperateRecord record;

	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getPkValue() {
		return pkValue;
	}
	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}
	public Entity getEntity() {
		return entity;
	}
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	public OperateRecord getRecord() {
		return record;
	}
	public void setRecord(OperateRecord record) {
		this.record = record;
	}
	
	/**
	 * Rejected here; an insertion's row data goes through getEntity/setEntity instead.
	 */
	@Override
	public Entity getBeforeEntity() {
		throw new PlatformException("新增记录中不能调用getBeforeEntity方法！");
	}
	@Override
	public void setBeforeEntity(Entity beforeEntity) {
		throw new PlatformException("新增记录中不能调用setBeforeEntity方法！");
	}
	@Override
	public Entity getAfterEntity() {
		throw new PlatformException("新增记录中不能调用getAfterEntity方法！");
	}
	@Override
	public void setAfterEntity(Entity afterEntity) {
		throw new PlatformException("新增记录中不能调用setAfterEntity方法！");
	}
	/**
	 * setRecord must be called first, because getId is invoked on the record; CZLX receives the
	 * string "INSERT" from the enum name.
	 */
	public Entity toEntity(){
		Entity entity = new Entity();
		entity.put("JLXH", this.record.getId());
		entity.put("CZLX", OperateType.INSERT.name());
		entity.put("BM", table);
		entity.put("ZJ", pk);
		entity.put("ZJZ", pkValue);
		entity.put("SJ", this.entity);
		return entity;
	}
}
