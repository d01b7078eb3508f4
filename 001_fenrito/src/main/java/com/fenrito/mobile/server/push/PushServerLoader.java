/*
 * Starts the push TCP and UDP servers when the servlet system starts and stops them when it stops.
 * Both servers get one shared InitServer, and its tasks start only after both servers have been
 * started.
 */
package com.fenrito.mobile.server.push;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;

public class PushServerLoader implements ISystemResourceLoader {
	
	protected final Logger logger = Logger.getLogger(PushServerLoader.class);
	/**
	 * Created anew at each system start and handed to both the TCP and UDP servers.
	 */
	private InitServer initServer;

	/** UDP服务器 */
	private PushUDPServer pushUDPServer = null;
	
	/** TCP服务器 */
	private PushTCPServer pushTCPServer = null;
	
	/**
	 * 是否抛出异常
	 * @return
	 */
	@Override
	public boolean throwException()
	{
		return false;
	}

	/**
	 * 系统启动监听
	 * @param sc
	 */
	@Override
	public void onSystemStart(ServletContextEvent sc) {
		initServer = new InitServer();
		//启动TCP
		pushTCPServer = PushTCPServer.getInstance(initServer);
		pushTCPServer.start();
		//启动UDP
		pushUDPServer = PushUDPServer.getInstance(initServer);
		pushUDPServer.start();
		/** 开始任务 */
		initServer.startTask();
	}

	/**
	 * 系统停止监听
	 * @param sc
	 */
	@Override
	public void onSystemStop(ServletContextEvent sc) {
		//UDP停止
		pushUDPServer.stop();
		//TCP停止
		pushTCPServer.stop();
	}
	
}
