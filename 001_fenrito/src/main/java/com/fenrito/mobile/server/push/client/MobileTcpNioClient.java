/*
 * A plain java.nio version of the same client, without MINA. start() connects a SocketChannel to
 * server:port, makes it non-blocking and registers it for reads, then sends LG, schedules the pull
 * task and starts a reader thread. The reader thread blocks on the shared selector, decodes each
 * read as UTF-8, removes CRLF pairs and dispatches the JSON on its "cmd" field to the process
 * methods. The Timer thread writes CPM polls, or after a disconnect flagged by the reader it
 * reopens the channel and registers it with the same selector. The volatile isLogin and
 * isException flags carry state between the two threads, and the Timer thread replaces channel
 * while the reader uses it.
 */
package com.fenrito.mobile.server.push.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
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
 * Mobil TCP 客户端
 * 
 */
public class MobileTcpNioClient {
	
	private final Logger logger = Logger.getLogger(MobileTcpNioClient.class.getName());
	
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
	
	// 客户端连接通道
	private SocketChannel channel = null;

	// 通道选择器
	private Selector selector = null;

	// 通道状态
	private String status = STOPPED;

	//编码/解码时字符集
	private Charset charset = Charset.forName("UTF-8");
	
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
	
	private MobileTcpNioClient(String username, String password, String deviceId,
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
	public void start() throws Exception{
		if (STOPPED.equals(status)) {
			logger.info("开始启动Mobil TCP NIO Client，服务器IP是: " + server + ", 端口是：" + port);
			
			// open(address) connects in blocking mode, and a refused or unreachable server throws
			// out to main.
			this.channel = SocketChannel.open(new InetSocketAddress(server, port)); 
	    	// The channel must be non-blocking before register, or register throws
	    	// IllegalBlockingModeException.
	    	this.channel.configureBlocking(false);  
	        this.selector = Selector.open();  
	        channel.register(selector, SelectionKey.OP_READ);   
			logger.info("Mobil TCP NIO Client启动成功！");
		}
		try {
			this.login();// 登录
		} catch (Exception ex) {
			ex.printStackTrace();
		}  finally {
			// processReceive in the finally block starts the reader even when login threw.
			if(!this.isException){
				//启动客户端拉取信息
		  		ClientPullMessageTask clientPullMessageTask = new ClientPullMessageTask();
		  		start(clientPullMessageTask,10000);
			}
			this.processReceive();
		}
	}
	
    /**
     * 把字符串转成ByteBuffer对象
     * @param message
     * @return
     */
    private ByteBuffer toByteBuffer(String message){
    	ByteBuffer buffer = ByteBuffer.allocate(message.length()*2);  
    	buffer.put(message.getBytes(this.charset));
    	// flip sets the limit to the bytes just put, so a write sends exactly the encoded message.
    	buffer.flip();
		return buffer;
    	
    }
    
	/**
	 * 接收消息
	 */
    private void processReceive(){
    	new Thread(new Runnable(){//启动单独线程接收处理，其他线程继续实现功能 
    		@Override
    		public void run(){
    			// One 8192-byte buffer is reused for every read and is cleared once its contents
    			// are decoded.
    			ByteBuffer buffer = ByteBuffer.allocate(8192);          // 接收缓冲区
	    		while(true){
	    			try {
	    				int res;
	    				// select blocks until a key is ready. A return of 0, as after
	    				// selector.wakeup() in the pull task, also ends this loop and passes
	    				// through the disconnect step below before while(true) selects again.
	    				receive: while((res = selector.select())>0){
	    					Iterator<SelectionKey> selectedIter = selector.selectedKeys().iterator();
	    					while(selectedIter.hasNext()){
	    						SelectionKey key = selectedIter.next();
	    						// The key must be removed, or it stays in the selected set and is
	    						// handled again after the next select.
	    						selectedIter.remove();  
	    						if(key.isReadable()){
	    							// -1 means the server closed the stream. The channel is closed
	    							// so the pull task sees !isOpen and reopens it.
	    							if(channel.read(buffer) < 0){
	    								channel.close();
	    								break receive;
	    							}
	    							buffer.flip();
	    							String message = String.valueOf(charset.decode(buffer));
	    							buffer.clear();
	    							// For example "{\"cmd\":\"LS\",...}\r\n" becomes
	    							// "{\"cmd\":\"LS\",...}" before it is parsed.
	    							message = message.replaceAll("\r\n", "");
	    							if(message.equals("")||message==null){
	    								// This leaves only the key loop, so selecting goes on.
	    								break;
	    							}
	    							// Bad JSON or an unknown "cmd" throws to the catch below.
	    							// There only PortUnreachableException marks a disconnect, and
	    							// the outer loop then selects again.
	    							JSONObject json = JSONObject.fromObject(message);
	    							String command = json.getString("cmd");
	    							MessageType type = MessageType.valueOf(command);
	    							if(type==MessageType.DU){
	    								processDeviceUnregistered(json);
	    							}else if(type==MessageType.LF){
	    								processLoginFailure(json);
	    							}else if(type==MessageType.LS){
	    								processLoginSuccess(json);
	    							}else if(type==MessageType.LR){
	    								processServerLoginRepeat(json);
	    							}else if(type==MessageType.SPM){
	    								processServerPushMessage(json);
	    							}else if(type==MessageType.SM){
	    								processSystemMessage(json);
	    							}else if(type==MessageType.UMC){
	    								processUnreadMessageCounts(json);
	    							}else if(type==MessageType.SOP){
	    								processSendOnlinePeople(json);
	    							}
	    							buffer.clear();
	    							
	    						}
	    					}
	    				}
	    				// Reached once the select loop ends, after end of stream or a zero select.
	    				isException = true;
						if(isLogin){
							logger.info("服务端连接断开，正在重连...");
						}else{
							logger.info("连接服务端失败，可能原因：1，服务端未开启;2,服务端IP或端口错误！");
						}
						isLogin = false;
					} catch (Exception e) {
						e.printStackTrace();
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
    	}).start();//使用run的话直接在该处接受数据 
    }
	
	/**
	 * 发送登录请求
	 * 在启动时和自动重连时调用
	 * @throws Exception
	 */
	public void login() throws Exception{
		// The trailing "\n" ends the line for the server; values are JSON-escaped.
		channel.write(this.toByteBuffer("{\"cmd\":\"LG\",\"did\":"+JSONUtils.quote(this.deviceId)+"," +
				"\"u\":"+JSONUtils.quote(this.username)+",\"p\":"+JSONUtils.quote(this.password)+",\"t\":"+JSONUtils.quote(this.deviceType)+"}\n"));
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
		// Once isLogin is set, the pull task switches from reconnecting to sending CPM.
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
		String xh = json.getString("xh");
		String xxnr = json.getString("xxnr");
		logger.info("消息： "+xxnr);
		//发送回执消息
		try {
			// The receipt echoes xh as it arrived, and the trailing "\n" ends its line.
			channel.write(this.toByteBuffer("{\"cmd\":\"RS\",\"xh\":\""+xh+"\"}\n"));
		} catch (IOException e) {
			e.printStackTrace();
		}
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
		JSONArray peoples = json.getJSONArray("online");
		for(int i=0;i<peoples.size();i++){
			logger.info("当前在线人员： "+peoples.get(i));
		}
		
		try {
			// After the list is logged, a fixed SMTP line addressed to system and admin is sent on
			// every SOP message.
			this.channel.write(this.toByteBuffer("{\"cmd\":\"SMTP\",\"XXBT\":\"测试消息标题\ue57d\",\"XXNR\":\"测试消息内容\ue190" +
				"\",\"YHXH\":[\"system\",\"admin\"]}\n"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same polling, reconnect and re-login rule as the timer task in the MINA client: a closed
	 * channel is opened again and registered with the receive selector. Throwable is caught so
	 * the Timer thread survives.
	 */
	private class ClientPullMessageTask extends TimerTask {
		@Override
		public void run() {
			try {
				if(isLogin){
					channel.write(toByteBuffer("{\"cmd\":\"CPM\",\"u\":\""+username+"\"}\n"));
				}else if(isException){
					try {
						// The reopened channel gets the same blocking connect, non-blocking mode
						// and registration as in start(). wakeup makes the reader's blocked select
						// return so it watches the new key.
						if(!channel.isOpen()){
							channel = SocketChannel.open(new InetSocketAddress(server, port));
							channel.configureBlocking(false);
							channel.register(selector, SelectionKey.OP_READ);
							selector.wakeup();
						}
						// LG is sent on both paths, after a reopen and on a channel that is still
						// open.
						login();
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
	 * 开始定时任务
	 * @param timerTask TimerTask的子类
	 * @param time 间隔时间
	 */
	private void start(TimerTask timerTask,int time){
		try {
			// As in the MINA client, the first run happens at once and then one every time
			// milliseconds. Scheduling errors are logged here.
			timer.scheduleAtFixedRate(timerTask, new Date(),time);
		} catch (Exception e) {
			logger.error("任务启动失败！",e);
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Exceptions from start(), such as a failed connect, end main.
		new MobileTcpNioClient("admin","1","111111","IPAD").start();
	}

}
