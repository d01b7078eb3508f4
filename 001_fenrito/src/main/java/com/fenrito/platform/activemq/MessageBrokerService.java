/*
 * Wraps an embedded ActiveMQ broker. Each constructor creates the broker and registers one
 * connector at the given address, or the local TCP default, then start and stop hand off to the
 * broker. Failures are logged and rethrown as the unchecked PlatformException.
 */
package com.fenrito.platform.activemq;

import com.fenrito.platform.util.exception.PlatformException;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;

public class MessageBrokerService {
	private Logger log = Logger.getLogger(getClass());
	private String url;
	/**
	 * Used only by the no-argument constructor.
	 */
	private String url_default = "tcp://localhost:61616";
	private BrokerService service;
	
	public MessageBrokerService() {
		url = url_default;
		try {
			init();
		} catch (Exception e) {
			log.info(String.format("Exception occurs when binding address: [%1$s]", url));
			throw new PlatformException(e);
		}
	}
	
	public MessageBrokerService(String url) {
		this.url = url;
		try {
			init();
		} catch (Exception e) {
			log.info(String.format("Exception when binding address: [%1$s]", this.url));
			throw new PlatformException(e);
		}
	}
	
	/**
	 * A connector failure is wrapped here, and the calling constructor's catch wraps it again, so
	 * the original cause sits two levels deep.
	 */
	private void init() throws Exception {
		service = new BrokerService();
		try {
			service.addConnector(url);
		} catch (Exception e) {
			throw new PlatformException(e);
		}
	}
	
	/**
	 * Opens the connector that init registered.
	 */
	public void start() {
		try {
			service.start();
		} catch (Exception e) {
			log.info(String.format("Exception when starting MessageBrokerService. Address: [%1$s]", url));
			throw new PlatformException(e);
		}
	}
	
	public void stop() {
		try {
			service.stop();
		} catch (Exception e) {
			log.info(String.format("Exception when stopping MessageBrokerService. Address: [%1$s]", url));
			throw new PlatformException(e);
		}
	}
	
	/**
	 * Returns the same broker instance the wrapper starts and stops.
	 */
	public BrokerService getService() {
		return service;
	}
	
	/**
	 * 对于单独启动AcitveMQ的情况
	 */
	public static void main(String[] args) {
		// Runs on the default address and never calls stop.
		MessageBrokerService service = new MessageBrokerService();
		service.start();
	}
}
