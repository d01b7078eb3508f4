/*
 * Declares handling of zero or more JMS messages, which may throw any Exception.
 */
package com.fenrito.platform.activemq.interfaces;

import javax.jms.Message;

public interface IMessageHandler {
	public String getDisplayPage();

	public void handle(Message... messages) throws Exception;
}
