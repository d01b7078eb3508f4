/*
 * Sends MessageModel objects as ObjectMessages to one named queue, and each message's JMS type
 * carries the recipient user IDs. Constructors check that the queue exists in
 * DescriptionInfoCache, and init loads the broker settings from Configuration with the optional
 * config suffix. connect must run before produce, which uses the session and producer that connect
 * creates. close releases the producer, session and connection in that order.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.DescriptionInfoCache;
import com.fenrito.platform.activemq.QueueDescription;
import com.fenrito.platform.activemq.interfaces.IMessageProducer;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MessageProducer implements IMessageProducer
{
	private Logger log = Logger.getLogger(getClass());
	private String url;
	private String user;
	private String password;
	private String queueBz;
	private String queueXh;
	private String config = "";

	private Connection connection;
	private Session session;
	private javax.jms.MessageProducer producer;
	private Destination dest;

	public MessageProducer(String queueBz)
	{
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();

		QueueDescription queue = cache.getQueueDescription(queueBz);
		if (null == queue)
		{
			throw new PlatformException(String.format("消息队列[%1$s]不存在", new Object[] { queueBz }));
		}

		this.queueBz = queueBz;

		this.queueXh = queue.getXh();

		init();
	}

	public MessageProducer(String queueBz, String config)
	{
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();

		QueueDescription queue = cache.getQueueDescription(queueBz);
		if (null == queue)
		{
			throw new PlatformException(String.format("消息队列[%1$s]不存在", new Object[] { queueBz }));
		}

		this.queueBz = queueBz;

		this.queueXh = queue.getXh();

		if (StringUtils.isNotEmpty(config))
		{
			this.config = (this.config + "." + config);
		}
		init();
	}

	@Override
	public void close()
	{
		if (null != this.producer)
		{
			try
			{
				this.producer.close();
			}
			catch (JMSException e)
			{
				e.printStackTrace();
			}
			this.producer = null;
		}
		if (null != this.session)
		{
			try
			{
				this.session.close();
			}
			catch (JMSException e)
			{
				e.printStackTrace();
			}
			this.session = null;
		}
		if (null != this.connection)
		{
			try
			{
				this.connection.stop();
				this.connection.close();
			}
			catch (JMSException e)
			{
				e.printStackTrace();
			}
			this.connection = null;
		}

		System.gc();
	}

	@Override
	public void connect()
	{
		ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(this.url);
		try
		{
			this.connection = f.createConnection(this.user, this.password);
			this.connection.start();

			this.session = this.connection.createSession(false, 1);
			this.dest = this.session.createQueue(this.queueBz);

			this.producer = this.session.createProducer(this.dest);
			// Delivery mode 2 is JMS persistent, so the broker stores each sent message.
			this.producer.setDeliveryMode(2);
		}
		catch (JMSException e)
		{
			e.printStackTrace();
			// Unlike the consuming classes, a failed connect is rethrown after closing, so the
			// caller learns that the producer cannot be used.
			close();
			throw new PlatformException(e);
		}
	}

	private void init()
	{
		this.url = Configuration.getProperty("platform.activemq.url" + this.config, null);
		if (null == this.url)
		{
			throw new PlatformException("配置文件中未找到：platform.activemq.url" + this.config);
		}

		this.user = Configuration.getProperty("platform.activemq.user" + this.config, null);
		if (null == this.user)
		{
			throw new PlatformException("配置文件中未找到：platform.activemq.user" + this.config);
		}

		this.password = Configuration.getProperty("platform.activemq.password" + this.config, null);
		if (null == this.password)
		{
			throw new PlatformException("配置文件中未找到：platform.activemq.password" + this.config);
		}
	}

	@Override
	public void produce(String userIds, MessageModel... ms)
	{
		// A null or empty array sends nothing and only logs.
		if ((null != ms) && (ms.length > 0))
		{
			try
			{
				for (MessageModel m : ms)
				{
					// Validation runs for each message inside the loop on a non-transacted
					// session, so when a later message fails check, the earlier ones have already
					// been sent.
					if (!m.check())
					{
						throw new PlatformException("消息不完整，不能生产该消息");
					}
					m.setMessageType(m.getMessageType());
					ObjectMessage om = this.session.createObjectMessage();
					om.setObject(m);
					// Every message in one call gets the same userIds string as its JMS type.
					om.setJMSType(userIds);
					this.producer.send(om);
				}

				// Returning here skips the log line that is kept for the empty case.
				return;
			}
			catch (JMSException e)
			{
				e.printStackTrace();
				throw new PlatformException(e);
			}
		}

		this.log.info("没有可以生产的消息");
	}

	@Override
	public void produce(List<String> userList, MessageModel... ms)
	{
		if (null != userList)
		{
			// Builds the ID string from the list's toString by removing the brackets, so [u1, u2]
			// becomes "u1, u2" with the comma and space kept. A null list sends nothing and logs
			// nothing.
			String userIds = userList.toString().replaceAll("[\\[\\]]", "");
			produce(userIds, ms);
		}
	}
}
