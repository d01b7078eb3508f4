/*
 * Declares producing MessageModel messages for a single user or for a list of users, alongside
 * connect and close.
 */
package com.fenrito.platform.activemq.interfaces;

import com.fenrito.platform.activemq.model.MessageModel;

import java.util.List;

public interface IMessageProducer {

	public void connect();
	
	public void produce(String user, MessageModel... messages);
	
	public void produce(List<String> users, MessageModel... messages);

	public void close();
}
