/*
 * Publishes MessageModel objects as ObjectMessages to one named topic. Each message's JMS type is
 * set to the model's message type, which is the key MessageListener uses to pick a handler.
 * Constructors check that the topic exists in DescriptionInfoCache, and init loads the broker
 * settings, optionally suffixed by a config name. connect must run before publish, and a failed
 * connect closes whatever was opened and is rethrown as PlatformException.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.DescriptionInfoCache;
import com.fenrito.platform.activemq.TopicDescription;
import com.fenrito.platform.activemq.interfaces.IMessagePublisher;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MessagePublisher implements IMessagePublisher {
	private Logger log = Logger.getLogger(getClass());
	private String url;
	private String user;
	private String password;
	private String topicBz;
	/**
	 * Either empty or a dot plus the config name, and it is appended to each platform.activemq key
	 * read in init.
	 */
	private String config = "";

	private Connection connection;
	private Session session;
	private javax.jms.MessageProducer publisher;
	private Topic topic;

	public MessagePublisher(String topicBz) {
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();

		TopicDescription topic = cache.getTopicDescription(topicBz);
		if (null == topic) {
			throw new PlatformException(String.format("消息主题[%1$s]不存在", new Object[] { topicBz }));
		}
		this.topicBz = topicBz;

		init();
	}

	public MessagePublisher(String topicBz, String config) {
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();

		TopicDescription topic = cache.getTopicDescription(topicBz);
		if (null == topic) {
			throw new PlatformException(String.format("消息主题[%1$s]不存在", new Object[] { topicBz }));
		}
		this.topicBz = topicBz;

		if (StringUtils.isNotEmpty(config)) {
			this.config = (this.config + "." + config);
		}
		init();
	}

	private void init() {
		this.url = Configuration.getProperty("platform.activemq.url" + this.config, null);
		if (null == this.url) {
			throw new PlatformException("配置文件中未找到：platform.activemq.url" + this.config);
		}

		this.user = Configuration.getProperty("platform.activemq.user" + this.config, null);
		if (null == this.user) {
			throw new PlatformException("配置文件中未找到：platform.activemq.user" + this.config);
		}

		this.password = Configuration.getProperty("platform.activemq.password" + this.config, null);
		if (null == this.password) {
			throw new PlatformException("配置文件中未找到：platform.activemq.password" + this.config);
		}
	}

	@Override
	public void connect() {
		ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(this.url);
		try {
			this.connection = f.createConnection(this.user, this.password);
			this.connection.start();
			// This is a non-transacted session in mode 1, JMS auto acknowledge, so each send goes
			// out on its own.
			this.session = this.connection.createSession(false, 1);
			this.topic = this.session.createTopic(this.topicBz);

			this.publisher = this.session.createProducer(this.topic);
		} catch (JMSException e) {
			close();
			throw new PlatformException(e);
		}
	}

	@Override
	public void close() {
		// Close errors are ignored so that the later steps still run and every field ends up null.
		if (null != this.publisher) {
			try {
				this.publisher.close();
			} catch (JMSException e) {
			}
			this.publisher = null;
		}
		if (null != this.session) {
			try {
				this.session.close();
			} catch (JMSException e) {
			}
			this.session = null;
		}
		if (null != this.connection) {
			try {
				this.connection.stop();
				this.connection.close();
			} catch (JMSException e) {
			}
			this.connection = null;
		}

		System.gc();
	}

	@Override
	public void publish(MessageModel... ms) {
		// A null or empty array publishes nothing and only logs.
		if ((null != ms) && (ms.length > 0)) {
			try {
				for (MessageModel m : ms) {
					// Each model is checked against this topic before it is sent, and a failing
					// model throws after the earlier models in the same call have already been
					// sent, since the session is not transacted.
					if (!m.check(this.topicBz))
						throw new PlatformException("消息不完整，不能发布该消息");
					ObjectMessage om = this.session.createObjectMessage();
					om.setObject(m);
					om.setJMSType(m.getMessageType());
					this.publisher.send(om);
				}
				return;
			} catch (JMSException e) {
				// JMS errors are logged without their cause and rethrown wrapped in
				// PlatformException.
				this.log.info("发布消息时发生异常");
				throw new PlatformException(e);
			}
		}
		this.log.info("没有可以发布的消息");
	}
}
