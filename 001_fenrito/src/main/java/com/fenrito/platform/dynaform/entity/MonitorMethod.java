/*
 * Names the ten listener events that IDynaFormListener.throwException receives as strings.
 */
package com.fenrito.platform.dynaform.entity;

/**
 * 动态表单监听程序的事件（保存、新增、修改、删除、查询的前后）
 */
public enum MonitorMethod {
	beforeInsert,
	afterInsert,
	beforeUpdate,
	afterUpdate,
	beforeDelete,
	afterDelete,
	beforeSelect,
	afterSelect,
	beforeSave,
	afterSave
}
