package com.fenrito.platform.util.helper;

/**
 * 不需要实现任何方法的空接口
 */
public interface Implementable {

}
