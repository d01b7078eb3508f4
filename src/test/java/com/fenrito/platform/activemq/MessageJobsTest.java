/*
 * Drives the messaging layer end to end against the database. Users and one subscription are
 * seeded once per class, and broker() starts the broker lazily, once for all tests in the JVM.
 * Tests publish or produce messages and then poll unread counts until delivery arrives. Admin
 * actions are called directly with mock requests and hand-built Struts forms, and queue
 * configuration goes through its service. Delivery checks compare against counts taken before
 * sending, so rows left by earlier runs do not change their outcome.
 */
package com.fenrito.platform.activemq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionForward;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fenrito.platform.AppContextTestSupport;
import com.fenrito.platform.activemq.action.AppendixAction;
import com.fenrito.platform.activemq.action.MsgUserAction;
import com.fenrito.platform.activemq.action.TopicAction;
import com.fenrito.platform.activemq.interfaces.IMessageProducer;
import com.fenrito.platform.activemq.interfaces.IMessagePublisher;
import com.fenrito.platform.activemq.model.FileMessageModel;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.activemq.model.TAdminMsgTopic;
import com.fenrito.platform.config.activemq.bean.TAdminMsgQueue;
import com.fenrito.platform.config.activemq.service.TAdminMsgQueueService;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

/**
 * 001 messaging jobs: the embedded broker from MessageResourceLoader, the seeded NOTICE topic
 * and WORKFLOW queue, the read API, the admin actions and the queue configuration, on MariaDB.
 */
public class MessageJobsTest extends AppContextTestSupport {

	/**
	 * Guards the one-time broker start; it is only read and set inside the synchronized broker(),
	 * so concurrent callers cannot start two brokers.
	 */
	private static boolean started;
	/**
	 * JUnit 4 builds a new test instance per test method, so each test reads unread counts through
	 * its own factory.
	 */
	private final ActiveMQMessageFactory factory = new ActiveMQMessageFactory();

	/**
	 * Binds every argument as VARCHAR in order, so SQL must use one ? per argument and numeric
	 * columns take string values.
	 */
	static void exec(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		new JdbcDAO().executeSQL(q);
	}

	/**
	 * Same binding as exec; returns the single row as a DynaBean, and the queue tests expect null
	 * when nothing matches.
	 */
	static DynaBean row(String sql, Object... args) {
		QueryHelper q = new QueryHelper(sql);
		for (Object a : args) {
			q.addParameter(Types.VARCHAR, a);
		}
		return new JdbcDAO().getSingleRow(null, q);
	}

	/**
	 * Runs before any test of the class, so the serialization property is set before the broker or
	 * any consumer deserializes a message body.
	 */
	@BeforeClass
	public static void setUp() {
		// message bodies carry java.util types; ActiveMQ 5.15.16 trusts only java.lang by default
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES",
				"java.lang,java.util,org.apache.activemq,org.fusesource.hawtbuf,com.thoughtworks.xstream.mapper");
		// Delete-then-insert makes the seed rerunnable; the two test users are recreated with a
		// zero error count and the valid flag set.
		exec("DELETE FROM T_ADMIN_RMS_YH WHERE YHID IN (?, ?)", "MQTEST1", "MQTEST2");
		exec("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, SFYX, CWCS) VALUES (?, ?, '消息一', '1', 0)", "MQTEST1", "MQTEST1");
		exec("INSERT INTO T_ADMIN_RMS_YH (YHID, XTZH, YHMC, SFYX, CWCS) VALUES (?, ?, '消息二', '1', 0)", "MQTEST2", "MQTEST2");
		// Old message relations and subscriptions of both users are cleared so a rerun starts from
		// known subscriptions.
		exec("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE YHXH IN (?, ?)", "MQTEST1", "MQTEST2");
		exec("DELETE FROM T_ADMIN_MSG_SUBSCRIPTION WHERE YHXH IN (?, ?)", "MQTEST1", "MQTEST2");
		// Only MQTEST1 subscribes to the NOTICE_TZGG type, so a NOTICE publish adds an unread
		// message for MQTEST1 and none for MQTEST2.
		exec("INSERT INTO T_ADMIN_MSG_SUBSCRIPTION (XXLBXH, YHXH) VALUES ('NOTICE_TZGG', ?)", "MQTEST1");
	}

	/** The broker as MessageResourceLoader starts it at program start, once per JVM (also for the engine's MQ notices). */
	public static synchronized void broker() {
		// Once started is true, later calls from any test return without touching the broker.
		if (!started) {
			// The loader is given no servlet context here, as the tests call it outside a web
			// container.
			new MessageResourceLoader().onSystemStart(null);
			started = true;
		}
	}

	/**
	 * Builds a minimally filled message; the text content is the title plus a fixed suffix, and
	 * the type decides which topic or queue accepts it.
	 */
	private static MessageModel message(String type, String title) {
		MessageModel m = new MessageModel();
		m.setMessageType(type);
		m.setTitle(title);
		m.setTextContent(title + "内容");
		m.setPublishDate(new Date());
		m.setSender("admin");
		return m;
	}

	/**
	 * Polls at most 50 times with 200 ms pauses, about 10 seconds, and returns quietly on timeout;
	 * the assertion after the call reports a failure.
	 */
	private void waitUnread(String user, int expected) throws InterruptedException {
		// The count is read before each sleep, so an already-delivered message ends the wait
		// without any pause.
		for (int i = 0; i < 50 && factory.getUnreadMessageCount(user) < expected; i++) {
			Thread.sleep(200);
		}
	}

	/** The loader starts the broker on the configured address with the topic listener and queue consumer. */
	@Test
	public void loaderStartsBroker() {
		broker();
		// Connecting and closing a producer on WORKFLOW shows the broker accepts connections on
		// the configured address.
		IMessageProducer producer = factory.getProducer("WORKFLOW");
		producer.connect();
		producer.close();
		// The description cache is filled by the loader, so these keys exist only after broker()
		// has run.
		assertTrue(DescriptionInfoCache.getInstance().getTopicMap().containsKey("NOTICE"));
		assertTrue(DescriptionInfoCache.getInstance().getQueueMap().containsKey("WORKFLOW"));
	}

	private static void publishNotice() throws Exception {
		// A fresh factory is used because this static helper cannot reach the instance field.
		IMessagePublisher publisher = new ActiveMQMessageFactory().getPublisher("NOTICE");
		publisher.connect();
		MessageModel notice = message("NOTICE_TZGG", "放假通知");
		FileMessageModel file = new FileMessageModel();
		file.setFileName("通知.txt");
		// The attachment body is a list of byte chunks; one UTF-8 chunk is added so the download
		// test can compare the text it gets back.
		file.getBytesContent().add("附件内容".getBytes("UTF-8"));
		notice.addFileMessageModel(file);
		publisher.publish(notice);
		try {
			publisher.publish(message("NO_SUCH_TYPE", "x"));
			fail("a type outside the topic was published");
		} catch (RuntimeException expected) {
			// refused by MessageModel.check(topic)
		} finally {
			// The publisher is closed in finally, so it is released whether the second publish
			// throws as expected or wrongly succeeds.
			publisher.close();
		}
	}

	/** A topic message reaches the subscriber, a queue message the named users; unread counts and reads follow; a type outside the topic is refused. */
	@Test
	public void publishAndProduceReachUsers() throws Exception {
		broker();
		// MQTEST1 is counted over all types because it receives both the notice and the queue
		// message; MQTEST2 is counted on WORKFLOW only.
		int before1 = factory.getUnreadMessageCount("MQTEST1");
		int before2 = factory.getUnreadMessageCount("MQTEST2", "WORKFLOW");
		publishNotice();
		IMessageProducer producer = factory.getProducer("WORKFLOW");
		producer.connect();
		producer.produce(Arrays.asList("MQTEST1", "MQTEST2"), message("WORKFLOW", "待办"));
		producer.close();
		// Example: with 3 unread for MQTEST1 beforehand, the wait ends when the count reaches 5,
		// one from the notice and one from the queue.
		waitUnread("MQTEST1", before1 + 2);
		waitUnread("MQTEST2", before2 + 1);
		assertEquals(before1 + 2, factory.getUnreadMessageCount("MQTEST1"));
		assertEquals(before2 + 1, factory.getUnreadMessageCount("MQTEST2", "WORKFLOW"));
		// The unread list must match the count, so every delivered message is also readable in
		// full.
		assertEquals(before1 + 2, factory.getAllUnreadMessage("MQTEST1").size());
	}

	/** A publisher asked for a named extra configuration reads that configuration's settings, as a producer does. */
	@Test
	public void publisherUsesNamedConfig() {
		broker();
		try {
			// Asking for a configuration name with no matching property must fail, not fall back
			// to the default settings.
			factory.getPublisher("NOTICE", "NOSUCHCONFIG");
			fail("the publisher took the default configuration");
		} catch (RuntimeException expected) {
			// The message must name the suffixed url key, which shows the lookup key is built from
			// the configuration name.
			assertTrue(expected.getMessage(), expected.getMessage().contains("platform.activemq.url.NOSUCHCONFIG"));
		}
	}

	/** A topic is saved through the edit action and read back. */
	@Test
	public void topicEditAction() throws Exception {
		// Removing the topic first makes the save an insert on every run.
		exec("DELETE FROM T_ADMIN_MSG_TOPIC WHERE ZTBZ = ?", "TESTTOPIC");
		DynaActionForm form = form("model", TAdminMsgTopic.class);
		TAdminMsgTopic topic = new TAdminMsgTopic();
		topic.setZtbz("TESTTOPIC");
		topic.setZtmc("测试主题");
		topic.setPxh(9);
		form.set("model", topic);
		ActionMapping mapping = new ActionMapping();
		// The mapping has only the "edit" forward, so the action must return it for the assertion
		// on the forward name to pass.
		mapping.addForwardConfig(new ActionForward("edit", "/pages/platform/activemq/topicEdit.jsp", false));
		MockHttpServletRequest req = new MockHttpServletRequest();
		assertEquals("edit", new TopicAction().saveTopic(mapping, form, req, new MockHttpServletResponse()).getName());
		assertEquals("测试主题", row("SELECT ZTMC FROM T_ADMIN_MSG_TOPIC WHERE ZTBZ = ?", "TESTTOPIC").get("ZTMC"));
	}

	/** A message is marked read and its attachment downloaded. */
	@Test
	public void markReadAndDownload() throws Exception {
		broker();
		// With MQTEST1's relations cleared, the notice below is the only NOTICE_TZGG row, so the
		// single-row query finds it.
		exec("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE YHXH = ?", "MQTEST1");
		publishNotice();
		waitUnread("MQTEST1", 1);
		String gx = (String) row("SELECT G.XH FROM T_ADMIN_MSG_USER_GXB G JOIN T_ADMIN_MSG_CONTENT C ON C.XH = G.XXXH WHERE G.YHXH = ? AND C.XXLB = 'NOTICE_TZGG'", "MQTEST1").get("XH");
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("xh", gx);
		// Mapping and form are unused by this action path, so null is passed for both.
		new MsgUserAction().updateTAdminMsgUserGxb(null, null, req, new MockHttpServletResponse());
		assertEquals("1", row("SELECT SFYD FROM T_ADMIN_MSG_USER_GXB WHERE XH = ?", gx).get("SFYD"));
		// The attachment is found through the relation's message key, linking the user's copy to
		// the stored file.
		String appendix = (String) row("SELECT A.XH FROM T_ADMIN_MSG_APPENDIX A JOIN T_ADMIN_MSG_USER_GXB G ON G.XXXH = A.XXXH WHERE G.XH = ?", gx).get("XH");
		req = new MockHttpServletRequest();
		req.addParameter("xh", appendix);
		req.addParameter("name", "通知.txt");
		MockHttpServletResponse res = new MockHttpServletResponse();
		new AppendixAction().download(null, null, req, res);
		assertEquals("附件内容", new String(res.getContentAsByteArray(), "UTF-8"));
	}

	/** A queue is configured with its message type; the same flag again is refused. */
	@Test
	public void queueConfiguration() {
		// Both the queue and its type row are removed first, since insert also writes a type keyed
		// by the queue flag.
		exec("DELETE FROM T_ADMIN_MSG_QUEUE WHERE DLBZ = ?", "TESTQUEUE");
		exec("DELETE FROM T_ADMIN_MSG_TYPE WHERE XH = ?", "TESTQUEUE");
		TAdminMsgQueueService service = new TAdminMsgQueueService();
		TAdminMsgQueue queue = new TAdminMsgQueue();
		queue.setDlbz("TESTQUEUE");
		queue.setDlmc("测试队列");
		queue.setPxh(5);
		service.insert(queue);
		// The type row written by insert is keyed by the queue flag and names the queue handler
		// class.
		assertEquals("com.fenrito.platform.activemq.impl.QueueMessageHandler", row("SELECT HANDLER FROM T_ADMIN_MSG_TYPE WHERE XH = ?", "TESTQUEUE").get("HANDLER"));
		try {
			// Inserting the same flag a second time must throw a RuntimeException.
			service.insert(queue);
			fail("the same queue flag was accepted twice");
		} catch (RuntimeException expected) {
			// 标识已经存在
		}
	}

	/** A queue whose flag is changed keeps its message type, under the new flag. */
	@Test
	public void queueFlagChangeMovesItsType() {
		// Both the old and new flags are cleared so neither leftover row affects the rename.
		exec("DELETE FROM T_ADMIN_MSG_QUEUE WHERE DLBZ IN (?, ?)", "TESTQUEUE2", "TESTQUEUE3");
		exec("DELETE FROM T_ADMIN_MSG_TYPE WHERE XH IN (?, ?)", "TESTQUEUE2", "TESTQUEUE3");
		TAdminMsgQueueService service = new TAdminMsgQueueService();
		TAdminMsgQueue queue = new TAdminMsgQueue();
		queue.setDlbz("TESTQUEUE2");
		queue.setDlmc("测试队列二");
		queue.setPxh(6);
		service.insert(queue);
		queue.setDlbz("TESTQUEUE3");
		// The same bean, now carrying the new flag, is passed to update; the type row must follow
		// the flag.
		service.update(queue);
		assertTrue(row("SELECT XH FROM T_ADMIN_MSG_TYPE WHERE XH = ?", "TESTQUEUE3") != null);
		assertTrue(row("SELECT XH FROM T_ADMIN_MSG_TYPE WHERE XH = ?", "TESTQUEUE2") == null);
	}

	/**
	 * Builds a dynamic Struts form holding one property of the given class.
	 */
	private static DynaActionForm form(String property, Class<?> type) throws Exception {
		FormBeanConfig config = new FormBeanConfig();
		config.setName("testForm");
		config.setType(DynaActionForm.class.getName());
		config.addFormPropertyConfig(new FormPropertyConfig(property, type.getName(), null));
		// The null is cast to ActionServlet to select that overload of createActionForm.
		return (DynaActionForm) config.createActionForm((org.apache.struts.action.ActionServlet) null);
	}
}
