/*
 * Records one row update: the table name, key column, key value, and the row data before and after
 * the change, linked to a parent OperateRecord. Unlike the insert and delete details, the
 * single-entity accessors throw PlatformException, while the before/after pair is stored. toEntity
 * flattens everything into an Entity marked UPDATE and places the two snapshots under separate
 * keys.
 */
package com.fenrito.platform.util.record;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.exception.PlatformException;

public class UpdateRecordDetail implements IRecordDetail {

	private String table;
	private String pk;
	private String pkValue;
	private Entity beforeEntity;
	private Entity afterEntity;
	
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
	
	/**
	 * Rejected because an update keeps two snapshots; use the before/after accessors instead.
	 */
	@Override
	public Entity getEntity() {
		throw new PlatformException("更新记录中不能调用getEntity方法！");
	}
	@Override
	public void setEntity(Entity entity) {
		throw new PlatformException("更新记录中不能调用setEntity方法！");
	}
	
	public OperateRecord getRecord() {
		return record;
	}
	public void setRecord(OperateRecord record) {
		this.record = record;
	}
	
	@Override
	public Entity getBeforeEntity() {
		return beforeEntity;
	}
	@Override
	public void setBeforeEntity(Entity beforeEntity) {
		this.beforeEntity = beforeEntity;
	}
	@Override
	public Entity getAfterEntity() {
		return afterEntity;
	}
	@Override
	public void setAfterEntity(Entity afterEntity) {
		this.afterEntity = afterEntity;
	}
	/**
	 * setRecord must be called first, because getId is invoked on the record; GXQSJ receives
	 * beforeEntity and GXHSJ receives afterEntity.
	 */
	public Entity toEntity() {
		Entity entity = new Entity();
		entity.put("JLXH", this.record.getId());
		entity.put("CZLX", OperateType.UPDATE.name());
		entity.put("BM", table);
		entity.put("ZJ", pk);
		entity.put("ZJZ", pkValue);
		entity.put("GXQSJ", this.beforeEntity);
		entity.put("GXHSJ", this.afterEntity);
		return entity;
	}
}
