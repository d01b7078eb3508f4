/*
 * A text-line TCP client on Apache MINA that logs in to a server, polls it on a timer and reacts
 * to the JSON commands it sends back. start() builds a connector with a UTF-8 line codec and
 * blocks until the connect attempt ends. MINA callbacks drive the rest: sessionCreated stores the
 * session, sessionOpened sends LG and schedules the timer tasks, and messageReceived parses each
 * line as JSON and dispatches on its "cmd" field. The volatile flags isLogin and isException are
 * shared between the MINA I/O threads and the Timer thread, and they decide whether the pull task
 * polls, reconnects or does nothing.
 */
package com.fenrito.mobile.server.push.client;

import java.io.IOException;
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
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Mobil TCP 客户端
 * 
 */
public class MobileTcpMinaClient extends IoHandlerAdapter {
	private final Logger logger = Logger.getLogger(MobileTcpMinaClient.class.getName());
	// 服务器地址
	private static final String DEFAULT_SERVER = "localhost";

	// 默认使用得端口
	private static final int DEFAULT_PORT = 8484;

	// 服务器地址
	private String server = DEFAULT_SERVER;

	// 服务器使用的端口
	private int port = DEFAULT_PORT;

	// 服务器状态
	public static final String RUNNING = "RUNNING"; // 运行状态

	public static final String STOPPED = "STOPPED"; // 结束状态

	// 客户端连接器
	private NioSocketConnector connector = null;

	// 连接到服务器的会话
	private volatile IoSession session = null;

	// 通道状态
	private String status = STOPPED;

	//编码/解码时字符集
	private Charset charset = Charset.forName("UTF-8");
	
	/**
	 * One Timer carries both the pull task and the test sender. start() cancels it when the
	 * connect fails.
	 */
	private Timer timer=null;
	
	//是否己经登录
	private volatile boolean isLogin = false;

	//是否发生服务端退出的时候 true表示发生 false没有问题 
	private volatile boolean isException = false;
	
	//登录用户名
	private String username;
	//密码
	private String password;
	//设备ID
	private String deviceId;
	//设备类型
	private String deviceType;
	
	/**
	 * Instances are only created through main. new Timer() starts a non-daemon thread, which keeps
	 * the JVM alive until the timer is cancelled.
	 */
	private MobileTcpMinaClient(String username, String password, String deviceId,
			String deviceType) {
		timer = new Timer();
		this.username = username;
		this.password = password;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
	}

	/**
	 * 启动客户端
	 */
	public void start() {
		if (STOPPED.equals(status)) {
			logger.info("开始启动Mobil TCP MINA Client，服务器IP是: " + server + ", 端口是：" + port);
			
			connector = new NioSocketConnector();
			connector.setHandler(this);
			// The codec splits incoming bytes at line ends into Strings, so messageReceived
			// normally gets a String. It also appends the line delimiter to each String that is
			// written.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
			ConnectFuture connFuture = connector.connect(new InetSocketAddress(server, port));
			logger.info("Mobil TCP MINA Client启动成功！");
			// connect is asynchronous, so this call blocks the caller until the attempt either
			// succeeds or fails.
			connFuture.awaitUninterruptibly();
			// On failure the connector and the Timer thread are released so the process can end.
			// No retry follows, because the pull task is only scheduled from sessionOpened.
			if(!connFuture.isConnected()){
				connector.dispose();
				timer.cancel();
			}
		}
	}
	
    /**
     * 去掉结尾换行符并返回要发送的字符串
     * @param message
     * @return
     */
    private String toIoBuffer(String message){
    	try {
    		// The codec appends the line delimiter, so one trailing newline is removed here:
    		// "{...}\n" becomes "{...}" and "{...}" is left as is.
    		if(message.endsWith("\n")){
    			message = message.substring(0, message.length() - 1);
    		}
    		SimpleBufferAllocator sfb = new SimpleBufferAllocator();
    		IoBuffer buffer = sfb.allocate(message.length(), false);
    		buffer.setAutoExpand(true);//如果溢出自动增长
    		buffer.putString(message, this.charset.newEncoder());
    		buffer.flip();// 切换读写模式
    		return message;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Reached only when an exception was thrown above, so the caller then writes null.
    	return null;
    }

	/**
	 * 会话创建事件
	 * 
	 * @param session
	 *            IoSession
	 * @throws Exception
	 *             异常
	 */
	public void sessionCreated(IoSession session) throws Exception {
		// The pull task's reconnect also fires sessionCreated, so this field then points to the
		// new session.
		this.session = session;
	}

	/**
	 * 异常捕获事件
	 * 
	 * @param session
	 *            IoSession
	 * @param cause
	 *            Throwable
	 * @throws Exception
	 *             异常
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		cause.printStackTrace();
		//判断连接中断异常
		if(cause instanceof IOException){
			this.isException = true;
			if(isLogin){
				logger.info("服务端连接断开，正在重连...");
			}else{
				logger.info("连接服务端失败，可能原因：1，服务端未开启;2,服务端IP或端口错误！");
			}
			this.isLogin = false;
		}
		// The session is closed in every case, which leads to sessionClosed.
		session.close(true);
	}

	/**
	 * 会话关闭事件
	 * 
	 * @param session
	 *            IoSession
	 * @throws Exception
	 *             异常
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// Close events for any session other than the current one are ignored. A close that
		// arrives before LS sets isException only if exceptionCaught already set it.
		if(session==this.session){
			if(this.isLogin){
				this.isException = true;
				logger.info("服务端连接断开，正在重连...");
			}
			this.isLogin = false;
		}
	}

	/**
	 * 会话打开事件
	 * 
	 * @param session
	 *            IoSession
	 * @throws Exception
	 *             异常
	 */
	public void sessionOpened(IoSession session) throws Exception {
		try {
			this.login();// 登录
		} catch (Exception ex) {
			ex.printStackTrace();
		}  finally {
			// isException is never set back to false, so after a reconnect no new tasks are
			// scheduled. The pull task from the first session keeps running.
			if(!this.isException){
				//启动客户端拉取信息
		  		ClientPullMessageTask clientPullMessageTask = new ClientPullMessageTask();
		  		// It runs first at once and then every 10000 ms. Its first run does nothing,
		  		// because neither flag is set yet.
		  		start(clientPullMessageTask,10000);
		  		
		  		//测试发送数据
		  		TestSendMessage message = new TestSendMessage();
		  		// TestSendMessage cancels itself after its first run, so it sends one line.
		  		start(message,500);
			}
		}
	}

	/**
	 * 收到消息事件
	 * 
	 * @param session
	 *            IoSession
	 * @param message
	 *            Object
	 * @throws Exception
	 *             异常
	 */
	public void messageReceived(IoSession session, Object message) throws Exception {
		// With the text-line codec in the chain the message is already a String. The IoBuffer
		// branch decodes the remaining bytes as UTF-8.
		if (!(message instanceof IoBuffer)) { // 首先判别是否是IoBuffer格式。
			message = message.toString();//消息转换成字符串
		}else{
			IoBuffer buffer = (IoBuffer) message;
			message = buffer.getString(this.charset.newDecoder());
		}
		try {
			// Blank lines are skipped.
			if(message.equals("")||message==null){
				return;
			}
			// A missing "cmd" field or a value unknown to MessageType throws here. The catch below
			// logs it and the line is dropped. A known value that has no branch is ignored.
			JSONObject json = JSONObject.fromObject(message);
			String command = json.getString("cmd");
			MessageType type = MessageType.valueOf(command);
			if(type==MessageType.DU){
				this.processDeviceUnregistered(json);
			}else if(type==MessageType.LF){
				this.processLoginFailure(json);
			}else if(type==MessageType.LS){
				this.processLoginSuccess(json);
			}else if(type==MessageType.LR){
				this.processServerLoginRepeat(json);
			}else if(type==MessageType.SPM){
				this.processServerPushMessage(json);
			}else if(type==MessageType.SM){
				this.processSystemMessage(json);
			}else if(type==MessageType.UMC){
				this.processUnreadMessageCounts(json);
			}else if(type==MessageType.SOP){
				this.processSendOnlinePeople(json);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 发送登录请求
	 * 在会话打开时和自动重连时调用
	 * @throws Exception
	 */
	public void login() throws Exception{
		// Values are JSON-quoted and escaped.
		this.session.write(toIoBuffer("{\"cmd\":\"LG\",\"did\":"+JSONUtils.quote(this.deviceId)+"," +
				"\"u\":"+JSONUtils.quote(this.username)+",\"p\":"+JSONUtils.quote(this.password)+",\"t\":"+JSONUtils.quote(this.deviceType)+"}"));
	}
	/**
	 * 设备未注册
	 * @param json
	 */
	private void processDeviceUnregistered(JSONObject json){
		String xxnr = json.getString("xxnr");
		logger.info(xxnr);
	}
	/**
	 * 登录成功
	 * @param json
	 */
	private void processLoginSuccess(JSONObject json){
		String xxnr = json.getString("xxnr");
		logger.info(xxnr);
		// This is the only place isLogin becomes true, and from then on the pull task sends CPM
		// instead of idling or reconnecting.
		this.isLogin = true;
	}
	/**
	 * 登录失败
	 * @param json
	 */
	private void processLoginFailure(JSONObject json){
		String xxnr = json.getString("xxnr");
		logger.info(xxnr);
	}
	/**
	 * 重复登录 
	 * @param json
	 */
	private void processServerLoginRepeat(JSONObject json){
		String xxnr = json.getString("xxnr");
		logger.info(xxnr);
	}
	
	/**
	 * 从客户端拉取到的消息或服务器推送过来的消息
	 * @param json
	 */
	private void processServerPushMessage(JSONObject json){
		// getString throws if any of these fields is absent. messageReceived catches that, and no
		// RS receipt is sent.
		String xh = json.getString("xh");
		String fsr = json.getString("fsr");
		String xxnr = json.getString("xxnr");
		String xxlx = json.getString("xxlx");
		String zxfs = json.getString("zxfs");
		String ljdz = json.getString("ljdz");
		logger.info("发送人： "+fsr+" 消息： "+xxnr + " 消息类型：" + xxlx + "  展现方式："+zxfs +" 链接地址："+ljdz);
		
		//发送回执消息
		session.write(toIoBuffer("{\"cmd\":\"RS\",\"xh\":\""+xh+"\"}"));
	}
	/**
	 * 收到系统消息
	 * @param json
	 */
	private void processSystemMessage(JSONObject json){
		String xxnr = json.getString("xxnr");
		logger.info("系统消息： "+xxnr);
	}
	/**
	 * 未读消息数
	 * @param json
	 */
	private void processUnreadMessageCounts(JSONObject json){
		String nums = json.getString("nums");
		logger.info("未读消息： "+nums +"条！");
	}
	/**
	 * 在线人员
	 * @param json
	 */
	private void processSendOnlinePeople(JSONObject json){
		// getJSONArray throws when "online" is absent or is not an array.
		JSONArray peoples = json.getJSONArray("online");
		for(int i=0;i<peoples.size();i++){
			logger.info("当前在线人员： "+peoples.get(i));
		}
	}
	
	/**
	 * Runs on the timer thread. It polls with CPM once logged in, or reconnects and resends LG after a connection
	 * failure. It catches Throwable because an uncaught exception would end the Timer thread and
	 * every task on it.
	 */
	private class ClientPullMessageTask extends TimerTask {
		@Override
		public void run() {
			try {
				if(isLogin){
					session.write(toIoBuffer("{\"cmd\":\"CPM\",\"u\":\""+username+"\"}"));
				}else if(isException){
					try {
						// When the session is null or disconnected, the task waits for a new
						// connection, and MINA's sessionOpened then sends LG again. If the session
						// is still up, only LG is resent.
						if(session==null||!session.isConnected()){
							connector.connect(new InetSocketAddress(server, port)).awaitUninterruptibly();
						}else{
							login();
						}
					} catch (Exception e) {
						logger.error("自动重连登录失败",e);
					}
				}
			} catch (Throwable x) {
				logger.error("启动定时向服务端拉取数据线程失败！", x);
			} 
		}
	}
	
	/**
	 * The counter i goes into XXBT and XXNR. After the first run i is 1, so the task cancels
	 * itself.
	 */
	private class TestSendMessage extends TimerTask {
		int i = 0;
		@Override
		public void run() {
			i++;
            session.write(toIoBuffer("{\"cmd\":\"SMTP\",\"XXBT\":\""+i+"\ue57d\",\"XXNR\":\""+i+"\"," +
            		"\"YHXH\":[\"test1\",\"test2\",\"test3\",\"test4\"]}"));
            if(i==1)
            	this.cancel();
		}
	}

	/**
	 * 开始定时任务
	 * @param timerTask TimerTask的子类
	 * @param time 间隔时间
	 */
	private void start(TimerTask timerTask,int time){
		try {
			// The first run happens at once, then one every time milliseconds. An
			// IllegalStateException from a cancelled timer or an already scheduled task is caught
			// and logged here.
			timer.scheduleAtFixedRate(timerTask, new Date(),time);
		} catch (Exception e) {
			logger.error("任务启动失败！",e);
		}
	}

	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs the client against the default localhost:8484.
		new MobileTcpMinaClient("test4","1","00:00:5E:00:53:01","IPAD").start();
	}

}
