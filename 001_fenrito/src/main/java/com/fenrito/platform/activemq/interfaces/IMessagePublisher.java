/*
 * Declares publishing MessageModel messages with no recipient argument, plus connect and close.
 */
package com.fenrito.platform.activemq.interfaces;

import com.fenrito.platform.activemq.model.MessageModel;

public interface IMessagePublisher {

	public void connect();

	public void close();

	public void publish(MessageModel... messages);
}
