/*
 * Starts the WebSocketServiceListener over a mock servlet context that holds web.xml's
 * webSocketConfigImpl context-param, then drives the server with real javax.websocket clients on
 * the wsUrl of the root bean webSocketConfigVO. startListener runs before every test but starts
 * the listener only while servletContext is null, so one server serves the tests until
 * remoteClientConnectsAndDestroyClosesServer destroys it and clears the field. Client puts every
 * received text frame in a queue that next() reads with a timeout. bind() registers a user with a
 * platform.bindUser operation and waits until WebSocketHelper lists that user online.
 */
package com.fenrito.platform.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrito.platform.common.component.websocket.listener.WebSocketServiceListener;
import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.service.impl.PlatformWebSocketServiceImpl;
import com.fenrito.platform.common.component.websocket.utils.WebSocketHelper;
import com.fenrito.platform.message.model.WebSocketConfigVO;
import com.fenrito.platform.rms.PlatformTestSupport;

/**
 * 008 jobs: WebSocketServiceListener started as web.xml declares it (context-param webSocketConfigImpl)
 * after the root context, and WebSocket clients on the configured wsUrl. A case that destroys the listener leaves the next
 * case to start it again.
 */
public class WebSocketJobsTest extends PlatformTestSupport {

	/**
	 * One Jackson mapper, used both to write outgoing key/value maps and to parse incoming frames
	 * as maps.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Serves as the "already started" flag for startListener, so it must be set to null whenever
	 * the listener is destroyed.
	 */
	private static MockServletContext servletContext;
	private static WebSocketServiceListener listener;
	private static String wsUrl;

	/** A WebSocket client that keeps the text frames it receives. */
	static class Client extends Endpoint {
		/**
		 * The container's thread fills this through onMessage, and next() blocks on it, so a
		 * thread-safe blocking queue is needed.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		/**
		 * Set only in onOpen, so it is null until the handshake has run.
		 */
		Session session;

		static Client connect(String url) throws Exception {
			Client client = new Client();
			ContainerProvider.getWebSocketContainer().connectToServer(client, ClientEndpointConfig.Builder.create().build(), URI.create(url));
			return client;
		}

		@Override
		public void onOpen(Session session, EndpointConfig config) {
			this.session = session;
			// A Whole<String> handler gives one queue entry per complete text message; binary
			// frames have no handler here.
			session.addMessageHandler(new MessageHandler.Whole<String>() {
				@Override
				public void onMessage(String text) {
					received.add(text);
				}
			});
		}

		/**
		 * The arguments alternate key and value, e.g. ("wsOperateType", "platform.bindUser",
		 * "fsyhid", u) becomes one JSON object with those two fields, sent as a single text frame.
		 */
		void send(Object... pairs) throws Exception {
			session.getBasicRemote().sendText(JSON.writeValueAsString(map(pairs)));
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> next() throws Exception {
			// poll gives null after 10 s, so a missing message fails here with a clear text and
			// not later inside the JSON parse.
			String text = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no message within 10 s", text);
			return JSON.readValue(text, Map.class);
		}

		void close() throws IOException {
			session.close();
		}
	}

	/**
	 * The early return keeps the expensive start to once per listener lifetime.
	 */
	@Before
	public void startListener() throws Exception {
		if (servletContext != null) {
			return;
		}
		wsUrl = rootBean("webSocketConfigVO", WebSocketConfigVO.class).getWsUrl();
		URI uri = URI.create(wsUrl);
		// Binding a server socket on the URL's host and port first shows that the port is free;
		// try-with-resources releases it before the listener needs it.
		try (ServerSocket probe = new ServerSocket()) {
			probe.bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
		} catch (IOException e) {
			fail("port " + uri.getPort() + " of " + wsUrl + " is taken by another process (a running application?)");
		}
		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		// This is the only init parameter given to the listener, and it is copied from web.xml so
		// the test follows the deployed configuration.
		servletContext.addInitParameter("webSocketConfigImpl", contextParam("webSocketConfigImpl"));
		listener = new WebSocketServiceListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		// Tries up to 100 connects 100 ms apart (about 10 s); the first connect that succeeds ends
		// the method, and its socket is closed at once.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("the WebSocket server did not open " + wsUrl);
	}

	/** The value of a context-param of web.xml. */
	private static String contextParam(String name) throws Exception {
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"))
				.getElementsByTagName("context-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			// The first context-param whose trimmed name matches is returned; web.xml is parsed
			// again on each call.
			if (name.equals(param.getElementsByTagName("param-name").item(0).getTextContent().trim())) {
				return param.getElementsByTagName("param-value").item(0).getTextContent().trim();
			}
		}
		throw new AssertionError("web.xml has no context-param " + name);
	}

	@AfterClass
	public static void removeMessages() {
		// Skips cleanup when the shared jdbc was never set.
		if (jdbc != null) {
			// Receiver rows go first because they refer to the message rows deleted next.
			jdbc.update("DELETE FROM T_PLATFORM_XXJS WHERE JSYHID LIKE 't004%' OR XXXH IN (SELECT XH FROM T_PLATFORM_XX WHERE FSYHID LIKE 't004%')");
			jdbc.update("DELETE FROM T_PLATFORM_XX WHERE FSYHID LIKE 't004%'");
		}
	}

	private static Client bind(String user) throws Exception {
		Client client = Client.connect(wsUrl);
		// sendText returns once the frame is sent, not once the server has bound the user, hence
		// the wait for the online list.
		client.send("wsOperateType", "platform.bindUser", "fsyhid", user);
		eventually(() -> WebSocketHelper.getOnlineUserIds(null).contains(user), true);
		return client;
	}

	/** The listener reads its config class from web.xml, publishes the URL and opens the server on its port. */
	@Test
	public void serverRunsOnConfiguredUrl() throws Exception {
		assertEquals(wsUrl, servletContext.getAttribute("wsUrl"));
		assertEquals(true, servletContext.getAttribute("isOpen"));
		Client client = Client.connect(wsUrl);
		assertTrue(client.session.isOpen());
		client.close();
	}

	/** Two clients bind two users; one sends a message to the other, which receives it, stored first. */
	@Test
	public void boundUsersExchangeMessages() throws Exception {
		String u1 = unique();
		String u2 = unique();
		Client a = bind(u1);
		Client b = bind(u2);
		try {
			// b sends, and a, bound as u1, is the only receiver.
			b.send("wsOperateType", "platform.sendMessage", "fsyhid", u2, "jsyhids", Arrays.asList(u1), "xxlx", "t", "xxbt", "title", "xxnr", "text");
			Map<String, Object> message = a.next();
			assertEquals("title", message.get("xxbt"));
			assertEquals("text", message.get("xxnr"));
			assertEquals(u2, message.get("fsyhid"));
			// The delivered message carries the xh of its stored row, which shows it was saved
			// before it was pushed.
			assertEquals("title", jdbc.queryForObject("SELECT XXBT FROM T_PLATFORM_XX WHERE XH = ?", String.class, message.get("xh")));
			assertTrue(b.received.isEmpty());
		} finally {
			a.close();
			b.close();
		}
	}

	/** Server code sees the online users and pushes to one user, to a list, and to all. */
	@Test
	public void serverCodePushesToOnlineUsers() throws Exception {
		String user = unique();
		Client client = bind(user);
		try {
			// At least one, not exactly one, because other clients may still be bound.
			assertTrue(WebSocketHelper.getOnlineUserCount(null) >= 1);
			WsMessageVO vo = new WsMessageVO();
			vo.setXxbt("one");
			WebSocketHelper.send(user, vo);
			assertEquals("one", client.next().get("xxbt"));
			vo.setXxbt("all");
			WebSocketHelper.send4All(vo);
			assertEquals("all", client.next().get("xxbt"));
			vo.setXxbt("list");
			vo.setJsyhids(Arrays.asList(user));
			new PlatformWebSocketServiceImpl().send(vo);
			assertEquals("list", client.next().get("xxbt"));
		} finally {
			client.close();
		}
		// After close the server drops the user from the online list, though not at once, hence
		// the wait.
		eventually(() -> WebSocketHelper.getOnlineUserIds(null).contains(user), false);
	}

	/** A client on another machine connects by this machine's network address; undeploying closes the server and frees its port. */
	@Test
	public void remoteClientConnectsAndDestroyClosesServer() throws Exception {
		URI uri = URI.create(wsUrl);
		// Picks the first non-loopback IPv4 address of any interface; with none, the remote
		// connect is skipped and only the destroy is checked.
		InetAddress address = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
				.flatMap(nic -> Collections.list(nic.getInetAddresses()).stream())
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst()
				.orElse(null);
		if (address != null) {
			Client.connect("ws://" + address.getHostAddress() + ":" + uri.getPort() + uri.getPath()).close();
		}
		listener.contextDestroyed(new ServletContextEvent(servletContext));
		// Cleared so that a later test's startListener starts a new listener.
		servletContext = null;
		// Binding the port again succeeds only if contextDestroyed released it.
		try (ServerSocket probe = new ServerSocket(uri.getPort())) {
		} catch (IOException e) {
			fail("port " + uri.getPort() + " is still taken after contextDestroyed");
		}
	}
}
