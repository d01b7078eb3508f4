/*
 * Represents one deleted row within an OperateRecord, holding table, pk, pkValue and the row data
 * as a single entity. toEntity flattens these into a detail Entity tagged DELETE, while the
 * before/after accessors, which fit updates, throw PlatformException.
 */
package com.fenrito.platform.v3.util.record;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.exception.PlatformException;

public class DeleteRecordDetail implements IRecordDetail {
	
	private String table;
	private String pk;
	private String pkValue;
	private Entity entity;
	private OperateRecord record;
	
	@Override
	public String getTable() {
		return table;
	}

	@Override
	public void setTable(String table) {
		this.table = table;
	}

	@Override
	public String getPk() {
		return pk;
	}

	@Override
	public void setPk(String pk) {
		this.pk = pk;
	}

	@Override
	public String getPkValue() {
		return pkValue;
	}

	@Override
	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	@Override
	public Entity getEntity() {
		return entity;
	}

	@Override
	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	@Override
	public OperateRecord getRecord() {
		return record;
	}

	@Override
	public void setRecord(OperateRecord record) {
		this.record = record;
	}
	
	/**
	 * All four before/after accessors throw, so deleted data is read only through getEntity.
	 */
	@Override
	public Entity getBeforeEntity() {
		throw new PlatformException("删除记录中不能调用getBeforeEntity方法！");
	}
	@Override
	public void setBeforeEntity(Entity beforeEntity) {
		throw new PlatformException("删除记录中不能调用setBeforeEntity方法！");
	}
	@Override
	public Entity getAfterEntity() {
		throw new PlatformException("删除记录中不能调用getAfterEntity方法！");
	}
	@Override
	public void setAfterEntity(Entity afterEntity) {
		throw new PlatformException("删除记录中不能调用setAfterEntity方法！");
	}
	
	

	@Override
	public Entity toEntity() {
		// JLXH takes the owning record's id, so record must be set first, normally through
		// OperateRecord.addDetail, or record.getId() throws NullPointerException; CZLX is the enum
		// name DELETE.
		Entity objEntity = new Entity();
		objEntity.put("JLXH", record.getId());
		objEntity.put("CZLX", OperateType.DELETE.name());
		objEntity.put("BM", table);
		objEntity.put("ZJ", pk);
		objEntity.put("ZJZ", pkValue);
		objEntity.put("SJ", entity);
		return objEntity;
	}

}
