/*
 * Shared base for push servers. A subclass sets handler and calls startTask. After that,
 * InitServer runs MessageSenderTask on its schedule, and each run calls handler.broadcast to send
 * the queued messages.
 */
package com.fenrito.mobile.server.push;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 推送服务器基类：TCP和UDP推送服务器共用的状态、消息处理器和消息发送任务
 */
public abstract class PushServer {

	protected final Logger logger = Logger.getLogger(this.getClass());

	/** 服务器状态：STOPPED 或 RUNNING */
	protected String status = "STOPPED";

	/** 消息处理器 */
	protected PushServerHandler handler = null;

	/** 推送初始化对象（客户端、消息队列、定时器） */
	protected InitServer initServer = null;

	public PushServer(InitServer initServer) {
		this.initServer = initServer;
	}

	/**
	 * 启动消息发送任务：按消息发送器的调度时间把队列中的消息发给在线的客户端
	 */
	protected void startTask() {
		initServer.start(new MessageSenderTask(), initServer.MESSAGESENDERTASKTIME);
	}

	/**
	 * 消息发送器
	 */
	protected class MessageSenderTask extends TimerTask {

		@Override
		public void run() {
			// Errors are logged and not rethrown, so a failed broadcast does not propagate out of
			// the scheduled run.
			try {
				handler.broadcast();
			} catch (Exception e) {
				logger.error("推送消息失败！", e);
			}
		}
	}
}
