/*
 * Speaks the same JSON-over-UDP protocol with a plain NIO DatagramChannel. start opens and
 * connects the channel, registers it with a selector for reads and sends a login. It then
 * schedules a 10-second pull task and a 100 ms test sender on one Timer and finally starts a
 * receive thread. That thread blocks in select, decodes each datagram as UTF-8 JSON and routes it
 * by cmd to handlers that log its fields; a push message is acknowledged with RS. The receive and
 * timer threads share channel, isLogin and isException: LS sets isLogin, and a lost server sets
 * isException and clears isLogin.
 */
package com.fenrito.mobile.server.push.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

/**
 * 测试NIO方式的UDP客户端
 */
public class MobileUDPNioClient {

	private final Logger logger = Logger.getLogger(MobileUDPNioClient.class.getName());
	/**
	 * 默认服务器IP
	 */
	private static final String DEFAULT_SERVER = "localhost";
	/**
	 * 默认端口
	 */
	private static final int DEFAULT_PORT = 8383;
	/**
	 * 服务器IP
	 */
	private String server = DEFAULT_SERVER;
	/**
	 * 服务器端口
	 */
	private int port = DEFAULT_PORT;
	/**
	 * 运行状态
	 */
	public final static String RUNNING = "RUNNING";
	/**
	 * 停止状态
	 */
	public final static String STOPPED = "STOPPED";
	/**
	 * UDP连接类
	 */
	private DatagramChannel channel = null;
	/**
	 * NIO选择器
	 */
	private Selector selector = null;
	/**
	 * 状态
	 */
	private String status = STOPPED;
	/**
	 * 字符编码
	 */
	private Charset charset = Charset.forName("UTF-8");

	/**
	 * 拉取消息定时器
	 */
	private Timer timer = null;
	/**
	 * 是否登录过
	 */
	private volatile boolean isLogin = false;
	/**
	 * 是否发生异常
	 */
	private volatile boolean isException = false;

	private String username;
	private String password;
	private String deviceId;
	private String deviceType;

	/**
	 * The Timer created here runs both scheduled tasks on one background thread, so a slow write
	 * in one delays the other.
	 */
	private MobileUDPNioClient(String username, String password, String deviceId, String deviceType) {
		this.timer = new Timer();
		this.username = username;
		this.password = password;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
	}

	/**
	 * 开启
	 */
	public void start() throws Exception {
		if(STOPPED.equals(status)) {
			logger.info("开始启动Mobil UDP NIO Client，服务器IP是: " + server + ", 端口是：" + port);
			channel = DatagramChannel.open();
			// A channel must be non-blocking before it can be registered with a selector. connect
			// fixes the peer, so plain write can be used and an unreachable server can show up as
			// PortUnreachableException on read.
			channel.configureBlocking(false);
			channel.connect(new InetSocketAddress(server, port));
			selector = Selector.open();
			// Registration happens before the receive thread starts, so the first select already
			// watches this channel; a reply to the login below waits in the socket buffer until it
			// is read.
			channel.register(selector, SelectionKey.OP_READ);
			logger.info("Mobil UDP NIO Client启动成功！");
		}
		try {
			login();
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			// Both tasks are scheduled only if isException is still false, while processReceive in
			// this finally block starts even when login threw.
			if(!isException){
				ClientPullMessageTask clientPullMessageTask = new ClientPullMessageTask();
				// 启动定时拉取消息，每隔10秒执行一次
				start(clientPullMessageTask, 10000);
				TestSendMessage message = new TestSendMessage();
				start(message, 100);
			}
			processReceive();

		}
	}

	/**
	 * Sends a numbered SMTP test message on each run; i counts the sends. After the 300th send
	 * (about 30 seconds at 100 ms) the task cancels itself, which stops later runs while the
	 * current one completes.
	 */
	private class TestSendMessage extends TimerTask {
		int i = 0;
		@Override
		public void run() {
			i ++;
			try {
				channel.write(toByteBuffer("{\"cmd\":\"SMTP\",\"XXBT\":\""+i+"\uE57D\",\"XXNR\":\"测试1_"+i+"\uE190\",\"YHXH\":[\"system\",\"admin\"]}"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (i == 300) {
				cancel();
			}
		}

	}

	/**
	 * Capacity is twice the char count and does not grow, so the UTF-8 bytes must fit in it; for
	 * example "ab" fills 2 of 4 bytes. flip readies the bytes for channel.write.
	 */
	private ByteBuffer toByteBuffer(String string) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(string.length() * 2);
		byteBuffer.put(string.getBytes(charset));
		byteBuffer.flip();
		return byteBuffer;
	}

	private void processReceive() {
		//启一个线程来处理接收到的消息
		new Thread(new Runnable() {

			@Override
			public void run() {
				Iterator<SelectionKey> selectedIter = null;
				SelectionKey key = null;
				int eventsCount = 0;
				// One 8192-byte buffer is reused for every datagram; DatagramChannel.read silently
				// drops the part of a longer datagram that does not fit.
				ByteBuffer receiveByteBuffer = ByteBuffer.allocate(8192);
				String content = "";
				while(true) {
					try {
						// select blocks until the channel is readable. A result of zero (after a
						// wakeup or an interrupt) takes the else branch below and is treated like
						// a lost server.
						eventsCount = selector.select();
						if(eventsCount > 0) {
							selectedIter = selector.selectedKeys().iterator();
							while(selectedIter.hasNext()) {
								key = selectedIter.next();
								selectedIter.remove();//立即删除，否则select还会检测到
								if(key.isReadable()){
									receiveByteBuffer.clear();
									channel.read(receiveByteBuffer);
									receiveByteBuffer.flip();
									// Charset.decode replaces malformed bytes instead of throwing.
									content = String.valueOf(charset.decode(receiveByteBuffer)); // charset缺省为utf-8
									content = content.replaceAll("\r\n", "");
									if(content.equals("") || content == null){
										break;
									}
									JSONObject json = JSONObject.fromObject(content);
									String command = json.getString("cmd");
									// Only one handler runs per message. A parse error or a
									// missing cmd throws into the catch below, and the loop then
									// waits for the next datagram.
									MessageType type = MessageType.valueOf(command);
									if(type == MessageType.DU) {
										processDeviceUnregistered(json);
									}if(type == MessageType.LF) {
										processLoginFailure(json);
									}if(type == MessageType.LS) {
										processLoginSuccess(json);
									}if(type == MessageType.LR) {
										processServerLoginRepeat(json);
									}if(type == MessageType.SPM) {
										processServerPushMessage(json);
									}if(type == MessageType.SM) {
										processSystemMessage(json);
									}if(type == MessageType.UMC) {
										processUnreadMessageCounts(json);
									}if(type == MessageType.SOP) {
										processSendOnlinePeople(json);
									}
									receiveByteBuffer.clear();
								}
							}
						} else {
							isException = true;
							if(isLogin){
								logger.info("服务端连接断开，正在重连...");
							}else{
								logger.info("连接服务端失败，可能原因：1，服务端未开启;2,服务端IP或端口错误！");
							}
							isLogin = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A connected DatagramChannel reports an ICMP port-unreachable reply as
						// this exception on read. Setting isException and clearing isLogin makes
						// the pull task retry login instead of pulling.
						if(e instanceof PortUnreachableException){
							isException = true;
							if(isLogin){
								logger.info("服务端连接断开，正在重连...");
							}else{
								logger.info("连接服务端失败，可能原因：1，服务端未开启;2,服务端IP或端口错误！");
							}
							isLogin = false;
						}
					}
				}
			}
		}).start();
	}


	/**
	 * 向服务端注册登录
	 * @throws Exception
	 */
	public void login() throws Exception {
		// Each field is wrapped in quotes and escaped by JSONUtils.quote, so the payload stays
		// valid JSON. On a non-blocking channel, write can send nothing if the socket buffer is
		// full.
		channel.write(toByteBuffer("{\"cmd\":\"LG\",\"did\":" + JSONUtils.quote(deviceId) + "," +
				"\"u\":" + JSONUtils.quote(username) + ",\"p\":" + JSONUtils.quote(password) + ",\"t\":" + JSONUtils.quote(deviceType) + "}"));
	}

	/**
	 * 设备未注册
	 * @param message
	 */
	private void processDeviceUnregistered(JSONObject message) {
		String xxnr = message.getString("xxnr");
		logger.info(xxnr);
	}

	/**
	 * 登录成功
	 * @param message
	 */
	private void processLoginSuccess(JSONObject message) {
		String xxnr = message.getString("xxnr");
		logger.info(xxnr);
		// Setting this makes the pull task send CPM instead of retrying login.
		isLogin = true;
	}

	/**
	 * 登录失败
	 * @param message
	 */
	private void processLoginFailure(JSONObject message) {
		String xxnr = message.getString("xxnr");
		logger.info(xxnr);
	}

	/**
	 * 重复登录
	 * @param message
	 */
	private void processServerLoginRepeat(JSONObject message) {
		String xxnr = message.getString("xxnr");
		logger.info(xxnr);
	}

	/**
	 * 服务端推送消息
	 * @param message
	 */
	private void processServerPushMessage(JSONObject message) {
		// All five keys must be present. json-lib's getString throws on a missing one, so no RS is
		// sent and the receive loop prints the trace.
		String xh = message.getString("xh");
		String xxnr = message.getString("xxnr");
		String xxlx = message.getString("xxlx");
		String zxfs = message.getString("zxfs");
		String ljdz = message.getString("ljdz");
		logger.info("消息： " + xxnr + " 消息类型：" + xxlx + "  展现方式：" + zxfs + " 链接地址：" + ljdz);
		try {
			// Acknowledges the push by echoing its xh back in an RS command; a write error is
			// printed and not retried.
			channel.write(toByteBuffer("{\"cmd\":\"RS\",\"xh\":\"" + xh + "\"}"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统消息
	 * @param message
	 */
	private void processSystemMessage(JSONObject message) {
		String xxnr = message.getString("xxnr");
		logger.info("系统消息： " + xxnr);
	}

	/**
	 * 未读消息数
	 * @param message
	 */
	private void processUnreadMessageCounts(JSONObject message) {
		String nums = message.getString("nums");
		logger.info("未读消息： " + nums + "条！");
	}

	/**
	 * 当前在线用户
	 * @param message
	 */
	private void processSendOnlinePeople(JSONObject message) {
		JSONArray peoples = message.getJSONArray("online");
		for (int i = 0; i < peoples.size(); i++) {
			// Logs each online entry on its own line; an empty array logs nothing.
			logger.info("当前在线人员： " + peoples.get(i));
		}
	}

	private class ClientPullMessageTask extends TimerTask{

		@Override
		public void run() {
			try{
				if(isLogin){
					channel.write(toByteBuffer("{\"cmd\":\"CPM\",\"u\":\"" + username + "\"}"));
				}else if(isException) {
					try {
						login();
					} catch (Exception e) {
						logger.error("自动重连登录失败",e);
					}
				}
			}catch(Throwable e){
				logger.error("启动定时向服务端拉取数据线程失败！",e);
			}
		}
	}

	/**
	 * 任务开启
	 * @param task
	 * @param time
	 */
	private void start(TimerTask task,int time){
		try {
			// The first run starts at once and later runs keep a fixed rate of time milliseconds,
			// so runs that fall behind are made up in quick succession.
			timer.scheduleAtFixedRate(task, new Date(),time);
		} catch (Exception e) {
			logger.error("任务启动失败！",e);
		}
	}

	/**
	 * 执行测试
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		new MobileUDPNioClient("admin", "1", "11111", "IPAD").start();
	}
}
