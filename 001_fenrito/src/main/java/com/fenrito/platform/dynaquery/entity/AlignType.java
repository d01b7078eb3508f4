/*
 * Three horizontal alignment values: left, right and center.
 */
package com.fenrito.platform.dynaquery.entity;

/**
 * 对齐类型
 * 
 */
public enum AlignType {
	LEFT,
	RIGHT,
	CENTER
}
