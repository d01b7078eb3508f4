/*
 * Subscribes to one named topic and handles each delivered message in onMessage, which the JMS
 * provider calls once connect has registered this object as the listener. The handler is chosen
 * per message: the message's JMS type is looked up among the MessageType entries of the topic
 * description, and that type supplies the handler. Constructors check that the topic exists in
 * DescriptionInfoCache, and init loads the broker settings using the optional config suffix. When
 * handling fails, saveToFile writes the payload to a backup file and the error is rethrown as
 * PlatformException.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.DescriptionInfoCache;
import com.fenrito.platform.activemq.MessageType;
import com.fenrito.platform.activemq.TopicDescription;
import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.activemq.interfaces.IMessageListener;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MessageListener implements IMessageListener, javax.jms.MessageListener
{
	private Logger log = Logger.getLogger(getClass());
	private String url;
	private String user;
	private String password;
	private String topicBz;
	private String topicXh;
	/**
	 * Key suffix for the broker settings: empty by default, or a dot plus the config name passed
	 * to the two-argument constructor.
	 */
	private String config = "";

	private Connection connection;
	private Session session;
	private javax.jms.MessageConsumer consumer;
	private Topic topic;

	public MessageListener(String topicBz)
	{
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();
		TopicDescription topic = cache.getTopicDescription(topicBz);
		if (null == topic)
		{
			throw new PlatformException(String.format("消息主题[%1$s]不存在", new Object[] { topicBz }));
		}

		this.topicBz = topicBz;

		this.topicXh = topic.getXh();

		init();
	}

	public MessageListener(String topicBz, String config)
	{
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();
		TopicDescription topic = cache.getTopicDescription(topicBz);
		if (null == topic)
		{
			throw new PlatformException(String.format("消息主题[%1$s]不存在", new Object[] { topicBz }));
		}

		this.topicBz = topicBz;

		this.topicXh = topic.getXh();

		if (StringUtils.isNotEmpty(config))
		{
			this.config = (this.config + "." + config);
		}
		init();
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
	public void connect()
	{
		ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(this.url);
		// Adds MessageModel's package to the trusted list so the ActiveMQ client will deserialize
		// ObjectMessage payloads of that package.
		List<String> packages = new ArrayList<String>(f.getTrustedPackages());
		packages.add(MessageModel.class.getPackage().getName());
		f.setTrustedPackages(packages);
		try
		{
			this.connection = f.createConnection(this.user, this.password);

			// Mode 1 is JMS auto acknowledge, so the session itself acknowledges each message once
			// onMessage returns, and this class makes no acknowledge call.
			this.session = this.connection.createSession(false, 1);
			this.topic = this.session.createTopic(this.topicBz);

			this.consumer = this.session.createConsumer(this.topic);
			this.consumer.setMessageListener(this);

			// The connection is started only after the listener is set, because JMS delivers
			// nothing before start, so no message arrives before onMessage is in place.
			this.connection.start();
		}
		catch (JMSException e)
		{
			e.printStackTrace();
			// The failure is printed and the resources are closed but the error is not rethrown,
			// so no messages will arrive.
			close();
		}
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
	public void onMessage(Message message)
	{
		boolean isSaved = false;
		try
		{
			// The JMS type is the key into the topic's message types, and MessagePublisher sets it
			// from each model's message type.
			String messageType = message.getJMSType();

			DescriptionInfoCache cache = DescriptionInfoCache.getInstance();
			TopicDescription topic = cache.getTopicDescription(this.topicBz);
			if (null != topic)
			{
				MessageType type = topic.getMessageType(messageType);
				// When the type is unknown or its handler cannot be obtained, the message is only
				// logged, onMessage returns normally and nothing is backed up.
				if (null != type)
				{
					IMessageHandler handler = type.getMessageHandlerInstance();
					if (null != handler)
					{
						handler.handle(message);
					}
					else
					{
						this.log.info(String.format("不能实例化消息处理类：[%1$s]", new Object[] { type.getMessageHandler() }));
					}
				}
				else
				{
					this.log.info(String.format("消息类型不存在：[%1$s]", new Object[] { messageType }));
				}
			}
			else
			{
				this.log.info(String.format("消息主题不存在：[%1$s][%2$s]", new Object[] { this.topicXh, this.topicBz }));
			}
		}
		catch (JMSException e)
		{
			e.printStackTrace();
			if (!isSaved)
			{
				// The payload is backed up before the exception leaves onMessage, so the data is
				// kept on disk whatever the provider then does with the message.
				saveToFile(message);
				isSaved = true;
			}

			throw new PlatformException(e);
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			if (!isSaved)
			{
				saveToFile(message);
				isSaved = true;
			}

			throw new PlatformException(e2);
		}

		this.log.info("监听onMessage()结束");
	}

	private void saveToFile(Message m)
	{
		ObjectOutputStream oos = null;
		// The backup file name is a generated ID plus .backup. With no setting it goes under
		// /WEB-INF/, a setting of "/data/mq" gives /data/mq/<id>.backup, and with "/data/mq/" no
		// extra slash is added.
		String backupPath = Configuration.getProperty("platform.activemq.backupPath", null);
		if (StringUtils.isEmpty(backupPath))
		{
			backupPath = "/WEB-INF/" + IDGenerator.getInstance().generate() + ".backup";
		}
		else if (!backupPath.endsWith("/"))
		{
			backupPath = backupPath + "/" + IDGenerator.getInstance().generate() + ".backup";
		}
		else
		{
			backupPath = backupPath + IDGenerator.getInstance().generate() + ".backup";
		}

		this.log.info(String.format("备份数据到[%1$s]...", new Object[] { backupPath }));
		try
		{
			File f = new File(backupPath);
			if (!f.getParentFile().exists())
			{
				f.getParentFile().mkdirs();
			}

			// If the message is not an ObjectMessage, this cast throws, the catch below prints the
			// error and no file is written; the null check matters only for a null message.
			ObjectMessage om = (ObjectMessage) m;
			if (null != om)
			{
				oos = new ObjectOutputStream(new FileOutputStream(backupPath));
				oos.writeObject(om.getObject());
				oos.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			CloseUtils.closeOutputStream(oos);
		}
	}
}
