/*
 * Represents one updated row within an OperateRecord, holding table, pk, pkValue and the row's
 * before and after states. toEntity flattens them into a detail Entity tagged UPDATE. getEntity
 * and setEntity throw PlatformException, since an update carries two states rather than one.
 */
package com.fenrito.platform.v3.util.record;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.exception.PlatformException;

public class UpdateRecordDetail implements IRecordDetail {

	private String table;
	private String pk;
	private String pkValue;
	private Entity beforeEntity;
	private Entity afterEntity;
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

	/**
	 * Use getBeforeEntity and getAfterEntity instead; both single-entity accessors throw.
	 */
	@Override
	public Entity getEntity() {
		throw new PlatformException("更新记录中不能调用getEntity方法！");
	}

	@Override
	public void setEntity(Entity entity) {
		throw new PlatformException("更新记录中不能调用setEntity方法！");
	}

	@Override
	public OperateRecord getRecord() {
		return record;
	}

	@Override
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

	@Override
	public Entity toEntity() {
		// The before and after states go under GXQSJ and GXHSJ in place of the SJ key used by
		// insert and delete details; record must be set first or record.getId() throws
		// NullPointerException.
		Entity entity = new Entity();
		entity.put("JLXH", record.getId());
		entity.put("CZLX", OperateType.UPDATE.name());
		entity.put("BM", table);
		entity.put("ZJ", pk);
		entity.put("ZJZ", pkValue);
		entity.put("GXQSJ", beforeEntity);
		entity.put("GXHSJ", afterEntity);
		return entity;
	}

}
