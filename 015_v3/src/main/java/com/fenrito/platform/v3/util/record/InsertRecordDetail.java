/*
 * Represents one inserted row within an OperateRecord, holding table, pk, pkValue and the new row
 * data as a single entity. toEntity turns these into a detail Entity tagged INSERT; the
 * before/after accessors throw PlatformException because an insert has only one state.
 */
package com.fenrito.platform.v3.util.record;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.exception.PlatformException;

public class InsertRecordDetail implements IRecordDetail {
	
	private String table;
	private String pk;
	private String pkValue;
	private Entity entity;
	private OperateRecord record;
	
	public InsertRecordDetail(){
		
	}
	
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
	 * Each before/after getter and setter throws, so the inserted data is read and set through
	 * getEntity and setEntity.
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
	

	@Override
	public Entity toEntity() {
		// record must be set before this runs, as OperateRecord.addDetail does, or record.getId()
		// throws NullPointerException; the row data goes under SJ, the same key delete details
		// use.
		Entity objEntity = new Entity();
		objEntity.put("JLXH", record.getId());
		objEntity.put("CZLX", OperateType.INSERT.name());
		objEntity.put("BM", table);
		objEntity.put("ZJ", pk);
		objEntity.put("ZJZ", pkValue);
		objEntity.put("SJ", entity);
		return objEntity;
	}
	

}
