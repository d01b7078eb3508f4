package com.fenrito.mobile.server.push;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class PushTCPServer extends PushServer {
	private static PushTCPServer SERVER = null;
	private int port = 0;
	private IoAcceptor acceptor = null;
	
	private PushTCPServer(InitServer initServer) {
		super(initServer);
		this.port = Integer.parseInt(Configuration.getProperty("push.TCPPort", "8484"));
		this.handler = new PushServerHandler(initServer);
	}

	public static PushTCPServer getInstance(InitServer initServer) {
		if (null == SERVER)
			SERVER = new PushTCPServer(initServer);
		return SERVER;
	}

	public void start() {
		if ("STOPPED".equals(this.status)) {
			try {
			logger.info("开始启动Push TCP Server,端口是："+this.port);
								
				acceptor = new NioSocketAcceptor();
				acceptor.setHandler(this.handler);
				acceptor.getFilterChain().addLast("codec",
						new ProtocolCodecFilter(new TextLineCodecFactory(
								Charset.forName("UTF-8"))));
				
				acceptor.getSessionConfig().setReadBufferSize(1024);
				acceptor.bind( new InetSocketAddress(this.port) );
				startTask();
				this.status = "RUNNING";
				logger.info("启动Push TCP Server成功！");
			} catch (Exception e) {
				logger.error("Push TCP Server启动失败！", e);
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
