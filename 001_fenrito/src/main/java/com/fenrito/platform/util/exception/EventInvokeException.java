/*
 * Merges the exceptions that several listeners threw into one unchecked platform exception.
 */
package com.fenrito.platform.util.exception;

import java.util.List;

/**
 * 事件调用异常，汇总各监听器执行时抛出的异常
 */
public class EventInvokeException extends PlatformException {

	private static final long serialVersionUID = 2310482466384815720L;

	/**
	 * @param message 异常描述
	 * @param causes 各监听器抛出的异常，第一个作为原因，其余作为附加异常
	 */
	public EventInvokeException(String message, List<? extends Throwable> causes) {
		// A null or empty list leaves the cause null. For three causes, index 0 becomes the cause,
		// and indexes 1 and 2 are attached as suppressed exceptions.
		super(message, causes == null || causes.isEmpty() ? null : causes.get(0));
		if (causes != null) {
			for (int i = 1; i < causes.size(); i++) {
				addSuppressed(causes.get(i));
			}
		}
	}
}
