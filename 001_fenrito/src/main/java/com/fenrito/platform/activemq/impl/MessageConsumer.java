/*
 * Receives messages from one named queue on a background thread and passes each to the default
 * queue message handler from ActiveMQMessageFactory, acknowledging a message only after the
 * handler returns. Both constructors require the queue to exist in DescriptionInfoCache, then call
 * init, which loads the broker url, user and password from Configuration. consume must follow
 * connect, because consume starts a thread whose loop runs only while the consumer field is
 * non-null. close releases the consumer, session and connection in that order and nulls each
 * field, which also ends the receive loop.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.ActiveMQMessageFactory;
import com.fenrito.platform.activemq.DescriptionInfoCache;
import com.fenrito.platform.activemq.QueueDescription;
import com.fenrito.platform.activemq.interfaces.IMessageConsumer;
import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MessageConsumer implements IMessageConsumer, Runnable
{
	private Logger log = Logger.getLogger(this.getClass());
	private String url;
	private String user;
	private String password;
	private String queueBz;
	private String queueXh;
	/**
	 * Key suffix for the broker settings: it stays empty unless a non-empty config name is given,
	 * and then it becomes a dot plus that name.
	 */
	private String config = "";

	private Connection connection;
	private Session session;
	private javax.jms.MessageConsumer consumer;
	private Destination dest;

	public MessageConsumer(String queueBz)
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

	public MessageConsumer(String queueBz, String config)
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
			// For config "backup" the settings are read from keys such as
			// platform.activemq.url.backup, while a null or empty config keeps the plain keys.
			this.config = (this.config + "." + config);
		}
		init();
	}

	@Override
	public void close()
	{
		if (null != this.consumer)
		{
			try
			{
				this.consumer.close();
			}
			catch (JMSException e)
			{
				e.printStackTrace();
			}
			this.consumer = null;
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
		// Copies the factory's trusted package list and adds MessageModel's package, so the
		// ActiveMQ client will deserialize ObjectMessage payloads of that package.
		List<String> packages = new ArrayList<String>(f.getTrustedPackages());
		packages.add(MessageModel.class.getPackage().getName());
		f.setTrustedPackages(packages);
		try
		{
			this.connection = f.createConnection(this.user, this.password);
			this.connection.start();

			// This is a non-transacted session in JMS mode 2, client acknowledge, so a message
			// counts as consumed only when run calls acknowledge.
			this.session = this.connection.createSession(false, 2);
			this.dest = this.session.createQueue(this.queueBz);

			this.consumer = this.session.createConsumer(this.dest);
		}
		catch (JMSException e)
		{
			// On failure the partly opened resources are closed and nothing is thrown, so consumer
			// stays null and a later consume thread leaves its loop at once.
			e.printStackTrace();
			close();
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
	public void consume()
	{
		// Each call starts a new thread that runs run on this same instance and shares its
		// consumer and session.
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		// Runs until the consumer is closed. Any other exception is logged and the next receive follows.
		while (null != this.consumer)
		{
			try
			{
				// Blocks with no timeout, and JMS returns null here when the consumer is closed
				// concurrently, which the else branch turns into a loop exit.
				Message message = this.consumer.receive();
				if (null != message)
				{
					DescriptionInfoCache cache = DescriptionInfoCache.getInstance();
					QueueDescription queue = cache.getQueueDescription(this.queueBz);
					// The queue description is looked up again for each message, so a queue
					// removed from the cache after construction leaves its messages unhandled and
					// unacknowledged.
					if (null != queue)
					{
						IMessageHandler handler = ActiveMQMessageFactory.getDefaultQueueMessageHandler();
						if (null != handler)
						{
							try
							{
								handler.handle(message);
							}
							catch (Exception e)
							{
								this.session.recover();
								throw e;
							}
							// A failed message is handed back through recover() so a later
							// acknowledge() does not confirm it. In this mode it also acknowledges
							// every earlier message of the session, including ones skipped above.
							message.acknowledge();

							message = null;
							System.gc();
							this.log.info("消费结束");
						}
					}
					else
					{
						this.log.info(String.format("消息队列不存在：[%1$s]", new Object[] { this.queueXh }));
					}
				}
				else
				{
					this.log.info("消费实例已经关闭");
					break;
				}
			}
			catch (JMSException e)
			{
				this.log.error("消息消费时发生异常", e);
				e.printStackTrace();
			}
			catch (Exception e2)
			{
				this.log.error("消息消费时发生异常", e2);
				e2.printStackTrace();
			}
		}
	}
}
