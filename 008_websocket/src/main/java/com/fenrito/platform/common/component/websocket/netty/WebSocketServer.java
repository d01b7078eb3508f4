/*
 * Starts a Netty server. Each connection's pipeline decodes HTTP, aggregates each request up to 64
 * KB, supports chunked writes and hands everything to WebSocketServerHandler. run blocks its
 * calling thread until the bound channel closes. close, called from another thread, brings that
 * about by closing the channel held in the volatile field.
 */
package com.fenrito.platform.common.component.websocket.netty;

import com.fenrito.platform.common.utils.LoggerUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.stream.ChunkedWriteHandler;

/**
 * <p>
 * 类说明：Netty WebSocket 服务。管道：HTTP 编解码 → 聚合为完整 HTTP 请求 → WebSocketServerHandler
 * （握手并处理文本帧）。run 在端口上监听，直到服务通道关闭才返回。
 * </p>
 */
public class WebSocketServer {

	/** HTTP 请求聚合的最大长度 */
	private static final int MAX_CONTENT_LENGTH = 65536;

	/** 监听中的服务通道 */
	private volatile Channel channel;

	/**
	 * 启动服务并阻塞，直到通道关闭
	 *
	 * @param port
	 *            监听端口
	 */
	public void run(int port) throws Exception {
		// One boss thread accepts connections, and the worker group uses Netty's default thread
		// count for I/O.
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap bootstrap = new ServerBootstrap();
			bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							ChannelPipeline pipeline = ch.pipeline();
							pipeline.addLast("http-codec", new HttpServerCodec());
							// A request whose body exceeds 65536 bytes is not passed on to the
							// handler as a full request.
							pipeline.addLast("aggregator", new HttpObjectAggregator(MAX_CONTENT_LENGTH));
							pipeline.addLast("http-chunked", new ChunkedWriteHandler());
							// A new handler instance is created for each connection.
							pipeline.addLast("handler", new WebSocketServerHandler());
						}
					});
			// sync waits for the bind and rethrows a bind failure, such as a port already in use.
			// The finally block then shuts down both event loop groups.
			channel = bootstrap.bind(port).sync().channel();
			LoggerUtil.info(WebSocketServer.class, "WebSocket服务已启动，端口：{}", port);
			channel.closeFuture().sync();
		} finally {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}
	}

	/**
	 * 关闭服务通道并释放端口，run 随之返回
	 */
	public void close() {
		if (channel != null) {
			// Calling close before run has bound does nothing, since channel is still null.
			channel.close().syncUninterruptibly();
		}
	}
}
