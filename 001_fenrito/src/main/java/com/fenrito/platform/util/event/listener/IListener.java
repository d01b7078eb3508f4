/*
 * Listener contract with two boolean queries, each keyed by a method name.
 */
package com.fenrito.platform.util.event.listener;

public interface IListener {
	boolean isAsyncInvoke(String methodName);
	boolean throwException(String methodName);
}
