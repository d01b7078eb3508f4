package com.fenrito.platform.v3.util.helper;

/**
 * 标记接口
 */
public interface Implementable {
}
