/*
 * Maps each kind of data change to the fixed integer written with its trace record: add 1, update
 * 2, delete 3.
 */
package com.fenrito.platform.common.component.datarecord.model;

/**
 * 数据留痕的操作类型（保存在留痕记录的 CZLX 字段）
 */
public enum OperationType {
    /**
     * 新增
     */
    ADD(1),
    /**
     * 修改
     */
    UPDATE(2),
    /**
     * 删除
     */
    DELETE(3);

    private final int value;

    OperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
