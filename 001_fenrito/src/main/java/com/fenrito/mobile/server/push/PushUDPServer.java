package com.fenrito.mobile.server.push;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.net.InetSocketAddress;

import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class PushUDPServer extends PushServer {
	private static PushUDPServer SERVER = null;
	private int port = 0;
	private NioDatagramAcceptor acceptor = null;
	
	private PushUDPServer(InitServer initServer) {
		super(initServer);
		port = Integer.parseInt(Configuration.getProperty("push.UDPPort", "8383"));
		this.handler = new PushServerHandler(initServer);
	}

	public static PushUDPServer getInstance(InitServer initServer) {
		if (null == SERVER)
			SERVER = new PushUDPServer(initServer);
		return SERVER;
	}

	public void start() {
		if ("STOPPED".equals(this.status)) {
			try {
			logger.info("开始启动Push UDP Server,端口是："+this.port);
				acceptor = new NioDatagramAcceptor();
				acceptor.setHandler(this.handler);
				acceptor.getFilterChain();
				DatagramSessionConfig dcfg = acceptor.getSessionConfig();
				dcfg.setReuseAddress(true);
                acceptor.bind(new InetSocketAddress(this.port) );
                startTask();
                this.status = "RUNNING";
                logger.info("启动Push UDP Server成功！");
			} catch (Exception e) {
				logger.error("Push UDP Server启动失败！", e);
				if (acceptor != null) {
					acceptor.dispose();
					acceptor = null;
				}
				throw new PlatformException(e);
			}
		}
	}

	public void stop() {
		if ("RUNNING".equals(this.status)) {
			this.handler.destory();
			acceptor.unbind();
			acceptor.dispose();
			this.initServer.MESSAGEQUEUE.clear();
			this.initServer.TIMER.cancel();
			this.status = "STOPPED";
		}
	}
}
