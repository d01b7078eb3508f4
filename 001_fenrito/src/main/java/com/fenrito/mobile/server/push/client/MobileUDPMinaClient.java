/*
 * Connects over UDP with Apache MINA and sends a JSON login. Every 10 seconds it then either pulls
 * messages or, after the server was unreachable, reconnects and logs in again. Incoming datagrams
 * reach messageReceived, are decoded as UTF-8 JSON and are routed by their cmd field to handlers
 * that mostly log a text field; a push message is acknowledged with RS. MINA's I/O threads and the
 * single timer thread share session, isLogin and isException. LS sets isLogin, a
 * PortUnreachableException sets isException and clears isLogin, and the timer task reads both to
 * choose what to send.
 */
package com.fenrito.mobile.server.push.client;

import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.buffer.SimpleBufferAllocator;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

/**
 * 测试Mina的UDP客户端
 */
public class MobileUDPMinaClient extends IoHandlerAdapter {

	private final Logger logger = Logger.getLogger(MobileUDPMinaClient.class.getName());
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
	private NioDatagramConnector connector = null;
	/**
	 * 会话
	 */
	private IoSession session = null;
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
	 * The Timer created here runs every scheduled task on one background thread and, being
	 * non-daemon, keeps the JVM alive after main returns.
	 */
	private MobileUDPMinaClient(String username, String password, String deviceId, String deviceType) {
		this.timer = new Timer();
		this.username = username;
		this.password = password;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
	}

	/**
	 * 开启
	 */
	public void start() {
		// status is never assigned in this class, so this branch runs on every call to start and
		// builds a new connector each time.
		if(STOPPED.equals(status)) {
			logger.info("开始启动Mobil UDP MINA Client，服务器IP是: " + server + ", 端口是：" + port);
			connector = new NioDatagramConnector();
			// Registering this instance as the handler makes MINA call sessionCreated,
			// messageReceived and exceptionCaught on it.
			connector.setHandler(this);
			ConnectFuture connFuture = connector.connect(new InetSocketAddress(server, port));
			logger.info("Mobil UDP MINA Client启动成功！");
			// login writes through the session field that sessionCreated fills in, so the connect
			// is awaited before login runs.
			connFuture.awaitUninterruptibly();
		}
		try {
			login();
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			// The pull task is scheduled only if no PortUnreachableException has been seen by this
			// point, and this check runs even when login threw.
			if(!isException){
				ClientPullMessageTask clientPullMessageTask = new ClientPullMessageTask();
				// 启动定时拉取消息，每隔10秒执行一次
				start(clientPullMessageTask, 10000);
			}

		}
	}

	/**
	 * Appends a newline terminator if one is missing, then encodes the text as UTF-8. The initial
	 * capacity is the char count, which is too small for multi-byte text (one CJK char is 3
	 * bytes), so auto-expand lets putString grow the buffer. flip then sets position 0 and the
	 * limit at the written bytes for sending. Returns null if encoding throws.
	 */
	private IoBuffer toIoBuffer(String message) {
		try {
			if(!message.endsWith("\n")) {
				message += '\n';
			}
			SimpleBufferAllocator allocator = new SimpleBufferAllocator();
			IoBuffer byteBuffer = allocator.allocate(message.length(), false);
			byteBuffer.setAutoExpand(true);
			byteBuffer.putString(message, charset.newEncoder());
			byteBuffer.flip();
			return byteBuffer;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * MINA calls this when the datagram session is set up; the stored session is what login, the
	 * handlers and the timer task write to.
	 */
	public void sessionCreated(IoSession session) throws Exception {
		this.session = session;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		cause.printStackTrace();
		// Only an unreachable port marks the link as lost. isException turns on the reconnect path
		// in the pull task and clearing isLogin stops CPM pulls; the log text depends on whether a
		// login had succeeded before.
		if(cause instanceof PortUnreachableException){
			isException = true;
			if(isLogin){
				logger.info("服务端连接断开，正在重连...");
			}else{
				logger.info("连接服务端失败，可能原因：1，服务端未开启;2,服务端IP或端口错误！");
			}
			isLogin = false;
		}
		// Every exception closes the session at once, which is what makes the pull task's
		// isConnected check open a new connection.
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// A buffer is decoded as UTF-8 from its position to its limit; any other object is taken
		// by its toString.
		if(!(message instanceof IoBuffer)) {
			message = message.toString();
		}else {
			IoBuffer bbuf = (IoBuffer) message;
			message = bbuf.getString(charset.newDecoder());
		}
		try {
			message = message.toString();
			message = message.toString().replaceAll("\r\n", "");
			if(message.equals("") || message == null){
				return;
			}
			JSONObject json = JSONObject.fromObject(message);
			String command = json.getString("cmd");
			// The chain is not else-if, but type holds a single value so at most one handler runs.
			// Bad JSON or a missing cmd throws and is caught below, dropping the datagram.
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
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务端注册登录
	 * @throws Exception
	 */
	public void login() throws Exception {
		// Fields are JSON-quoted and escaped.
		session.write(toIoBuffer("{\"cmd\":\"LG\",\"did\":" + JSONUtils.quote(deviceId) + "," +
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
		// This flag switches the pull task from reconnecting to sending CPM.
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
		String xh = message.getString("xh");
		String xxnr = message.getString("xxnr");
		logger.info("消息： " + xxnr);
		// Acknowledges the push by echoing its xh id back in an RS command; a missing xh or xxnr
		// throws before the reply is sent.
		session.write(toIoBuffer("{\"cmd\":\"RS\",\"xh\":\"" + xh + "\"}"));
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
		// Logs each entry of the online array on its own line; an empty array logs nothing.
		for (int i = 0; i < peoples.size(); i++) {
			logger.info("当前在线人员： " + peoples.get(i));
		}
	}

	/**
	 * Each tick sends CPM when logged in. After a PortUnreachableException it reconnects if the
	 * session is closed and resends login. Otherwise it does nothing.
	 */
	private class ClientPullMessageTask extends TimerTask{

		/**
		 * isException is never cleared and isLogin is tested first, so after a new LS the task
		 * goes back to CPM pulls. The Throwable catch stops one failure from ending the Timer
		 * thread, which would cancel every task on it.
		 */
		public void run() {
			try{
				if(isLogin){
					session.write(toIoBuffer("{\"cmd\":\"CPM\",\"u\":\"" + username + "\"}"));
				}else if(isException) {
					try {
						if(!session.isConnected()) {
							ConnectFuture connFuture = connector.connect(new InetSocketAddress(server, port));
							// The new connection's session replaces the field, so later writes and
							// login use it.
							session = connFuture.awaitUninterruptibly().getSession();
						}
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
			// The first run starts at once (the current Date) and later runs keep a fixed rate of
			// time milliseconds, so runs that fall behind are made up in quick succession.
			timer.scheduleAtFixedRate(task, new Date(),time);
		} catch (Exception e) {
			logger.error("任务启动失败！",e);
		}
	}

	/**
	 * 执行测试
	 * @param args
	 */
	public static void main(String[] args) {
		new MobileUDPMinaClient("admin", "1", "11111", "IPAD").start();
	}
}
