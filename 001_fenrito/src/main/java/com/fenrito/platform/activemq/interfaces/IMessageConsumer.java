/*
 * Declares argument-less connect, consume and close operations that return nothing.
 */
package com.fenrito.platform.activemq.interfaces;

public interface IMessageConsumer {
	public void connect();

	public void consume();

	public void close();
}
