/*
 * Two sort levels; FIRST has ordinal 0, so it compares before SECOND.
 */
package com.fenrito.platform.util.sort;

/**
 * 排序分级
 */
public enum AtozSortLevel {
    FIRST,
    SECOND;
}
