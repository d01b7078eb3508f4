package com.fenrito.platform.v3.util.sort;

/**
 * 首字A-Z排序等级
 * @see AtozSortCollection
 */
public enum AtozSortLevel {
    /**
     * Groups by first letter only; next-level calls throw.
     */
    FIRST,
    /**
     * Also records second letters under each first letter.
     */
    SECOND
}
