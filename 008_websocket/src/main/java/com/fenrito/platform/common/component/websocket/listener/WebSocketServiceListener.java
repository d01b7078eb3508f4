/*
 * Reads the servlet init parameter `webSocketConfigImpl` as the class name of an IWebSocketConfig
 * and creates it by reflection. It publishes the configured URL and open flag as the servlet
 * context attributes `wsUrl` and `isOpen`. When the service is open and a URL is set, it starts a
 * WebSocketServer on a background thread, using the port taken from that URL, and closes that
 * server when the context is destroyed. The configuration is kept in a static field so the Netty
 * handler can read the URL and message listener.
 */
package com.fenrito.platform.common.component.websocket.listener;

import com.fenrito.platform.common.component.websocket.netty.WebSocketServer;
import com.fenrito.platform.common.component.websocket.service.IWebSocketConfig;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.StringUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 启动Netty服务。
 */
public class WebSocketServiceListener implements ServletContextListener {
	
	/**
	 * Stays null until contextInitialized finds the init parameter and builds the configuration,
	 * so callers of getWebSocketConfig depend on that having happened first.
	 */
	private static IWebSocketConfig webSocketConfig = null;
	private boolean isOpen = false;
	private WebSocketServer webSocketServer = null;
	
	@Override
	public void contextInitialized(final ServletContextEvent event) {
		try {
			final ServletContext servletContext = event.getServletContext();
			final String className = servletContext.getInitParameter("webSocketConfigImpl");
			if (StringUtils.hasText(className)) {
				// The named class needs an accessible no-argument constructor; any failure here is
				// caught below and only logged, so web application startup continues without
				// WebSocket.
				webSocketConfig = (IWebSocketConfig) Class.forName(className).newInstance();
				isOpen = webSocketConfig.isOpen();
				String wsUrl = webSocketConfig.getWsUrl();
				servletContext.setAttribute("wsUrl", wsUrl);
				servletContext.setAttribute("isOpen", isOpen);
				if (isOpen && StringUtils.hasText(wsUrl)) {
					int index = wsUrl.lastIndexOf(':') + 1;
					final int slash = wsUrl.indexOf('/', index);
					final int port = NumberUtils.toInt(wsUrl.substring(index, slash < 0 ? wsUrl.length() : slash));
					webSocketServer = new WebSocketServer();
					// Runs on its own thread so contextInitialized returns without waiting on the
					// server; errors from run are only logged.
					new Thread(() -> {
					    try {
					    		webSocketServer.run(port);
						} catch (Exception e) {
							LoggerUtil.error(WebSocketServiceListener.class, "启动WebSocket服务异常", e);
						}
					}).start();
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(WebSocketServiceListener.class, "初始化WebSocket配置异常", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Null when the service is closed, has no URL, or initialization failed.
		if (webSocketServer != null) {
			webSocketServer.close();
		}
	}

	public static IWebSocketConfig getWebSocketConfig() {
		return webSocketConfig;
	}
	
}
