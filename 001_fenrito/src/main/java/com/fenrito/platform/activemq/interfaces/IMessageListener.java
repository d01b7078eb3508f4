/*
 * Declares just connect and close; no receive call appears here.
 */
package com.fenrito.platform.activemq.interfaces;

public interface IMessageListener {
	public void connect();

	public void close();
}
