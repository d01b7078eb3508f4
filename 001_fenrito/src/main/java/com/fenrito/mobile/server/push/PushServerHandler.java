package com.fenrito.mobile.server.push;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.buffer.SimpleBufferAllocator;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class PushServerHandler extends IoHandlerAdapter {
	private final Logger logger = Logger.getLogger(PushServerHandler.class);
	private Charset charset;
	private InitServer initServer;
	public PushServerHandler(InitServer initServer){
		this.charset = Charset.forName("UTF-8");
		this.initServer = initServer;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)throws Exception {
		try {
			session.close(true);
		} catch (Exception f) {
			f.printStackTrace();
		}
		super.exceptionCaught(session, cause);
	}
	public void messageReceived(IoSession session, Object message) throws Exception {	
		try {
			if (message instanceof IoBuffer) {
				IoBuffer buffer = (IoBuffer)message;
				message = buffer.getString(charset.newDecoder());
			} else {
				message = message.toString();
			}
			if (message.equals("") || message == null) return;
				CommandType type = null;
				JSONObject json = JSONObject.fromObject(message);
				String command = json.getString("cmd");
				type = CommandType.valueOf(command);
			
				if (type == CommandType.LG) {
					processLogin(session, json);
				} else if (type == CommandType.CPM) {
					processClientPullMessage(json, session);
				}else if (type == CommandType.RS) {
					processReceiveSuccess(json);
				}else if (type == CommandType.SMTP) {
					processSendMessageToPeople(session, json);
				}
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	}

	private IoBuffer toIoBuffer(String message){
		try {
			if (!message.endsWith("\n")) message += "\n";
			SimpleBufferAllocator allocator = new SimpleBufferAllocator();
			IoBuffer buffer =allocator.allocate(message.length(), false);
			buffer.setAutoExpand(true);
			buffer.putString(message, this.charset.newEncoder());
			buffer.flip();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void processLogin(IoSession session, JSONObject json) {
		try{
			String deviceId = json.getString("did");
			String username = json.getString("u");
			String password = json.getString("p");
			String sessionId = "" + session.getId();
			if (null != initServer.processService.validateDeviceId(deviceId, null)) {
				if (null != initServer.processService.validateLogin(username, password)) {
					initServer.USERS.put(sessionId, username);
					Map<String, Client> clientMap = initServer.CLIENTS.get(username);
					Client client = new Client(deviceId, sessionId, session);
					if (null == clientMap) {
						clientMap = new ConcurrentHashMap<String, Client>();
					} else {
						if (clientMap.get(deviceId) != null) {
							clientMap.get(deviceId).getSession().close(true);
						}
					}
					clientMap.put(client.getDeviceId(), client);
					initServer.CLIENTS.put(username, (ConcurrentHashMap) clientMap);
					for (IPushServerService loader : initServer.getPushServerServices()) {
						try {
							Vector<Message> messageVector = loader.getMessage(2, username);
							
							initServer.loadMessageType(loader, messageVector);
							if (messageVector.size() > 0) {
								initServer.MESSAGEQUEUE.addAll(messageVector);
							}
						} catch (Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
					}
					String message = "{\"cmd\":\"LS\",\"xxnr\":\"用户" + username + "设备串号（" + deviceId + "）登录成功！\","
							+ "\"fbsj\":\"" + getCurrTime() + "\"}\r\n";
					logger.info("用户" + username + "设备串号（" + deviceId + "）登录成功！");
					IoBuffer buffer = toIoBuffer(message);
					session.write(buffer);
					sendOnlinePeople();
				} else {
					String message = "{\"cmd\":\"LF\",\"xxnr\":\"用户名或密码错误！\",\"fbsj\":\"" + getCurrTime() + "\"}\r\n";
					IoBuffer buffer = toIoBuffer(message);
					session.write(buffer);
					session.closeOnFlush();
				}
			} else {
				String message = "{\"cmd\":\"DU\",\"xxnr\":\"用户" + username + "的设备串号（"+ deviceId + "）尚未注册！\"," + "\"fbsj\":\"" + getCurrTime() + "\"}\r\n";
				IoBuffer buffer = toIoBuffer(message);
				session.write(buffer);
				session.closeOnFlush();
			}
		}catch (Exception e) {
			 e.printStackTrace();
		}
	}

	private void processClientPullMessage( JSONObject json, IoSession session) {
		String u = json.getString("u");
		int unreadMessageNums=0;
		try {
			Iterator<Message> messageIt = initServer.MESSAGEQUEUE.iterator();
			while (messageIt.hasNext()) {
				Message queueMessage = messageIt.next();
				if(u.equals(queueMessage.getYhid())){
				unreadMessageNums++;
				}
			}
			
			sendUnreadMessageNums(unreadMessageNums,u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void processReceiveSuccess(JSONObject json) {
			String xh = json.getString("xh");
			for (IPushServerService loader : initServer.getPushServerServices()) {
				try {
					loader.updateSFYD("1", xh);
					initServer.SENDMAP.remove(xh);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
	}

	private void processSendMessageToPeople(IoSession session, JSONObject json) {
		String xxbt = json.getString("XXBT");
		String xxnr = json.getString("XXNR");
		Object[] yhxh = json.getJSONArray("YHXH").toArray();
		String sessionId = "" + session.getId();
		String fsr =initServer.USERS.get(sessionId);
		for (IPushServerService loader : initServer.getPushServerServices()) {
			try {
				Vector<Message> messageVector = loader.insertMessageToPeople(xxbt, xxnr, yhxh, fsr);
				initServer.loadMessageType(loader, messageVector);
				initServer.MESSAGEQUEUE.addAll(messageVector);
				broadcast();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}


	public void sessionClosed(IoSession session) throws Exception {
		String sessionId = "" + session.getId();
		String deleteUser = initServer.USERS.get(sessionId);
		if(deleteUser!=null){
			Map<String, Client> clientMap = initServer.CLIENTS.get(deleteUser);
			if (null != clientMap && clientMap.size() != 0) {
				for (Iterator<String> clientIt = clientMap.keySet().iterator(); clientIt.hasNext();) {
					Client client = clientMap.get(clientIt.next());
					if (sessionId.equals(client.getSessionId())) {
						clientMap.remove(client.getDeviceId());
						logger.info("用户" + deleteUser + "设备串号（" + client.getDeviceId() + "）已退出！");
						break;
					}
				}
			}
			if (null != clientMap && clientMap.size() != 0){ 
			} else {
				if (initServer.CLIENTS != null && deleteUser != null && initServer.CLIENTS.get(deleteUser) != null){
					initServer.CLIENTS.remove(deleteUser);
					initServer.USERS.remove(sessionId);
					logger.info("用户" + deleteUser + "所有设备都已退出！");
					
					sendOnlinePeople();
				}

			}
		}
	}

	protected void destory() {
		try {
			for (Iterator<String> keyIt = initServer.CLIENTS.keySet().iterator(); keyIt.hasNext();) {
				Map<String, Client> clientMap = initServer.CLIENTS.get(keyIt.next());
				if (null != clientMap && clientMap.size() != 0) {
					for (Iterator<String> clientIt = clientMap.keySet().iterator(); clientIt.hasNext();) {
						Client client = clientMap.get(clientIt.next());
						IoSession session = client.getSession();
						if (session.isConnected()) session.close(true);
					}
				}
			}
			initServer.CLIENTS.clear();
			initServer.USERS.clear();
			initServer.SENDMAP.clear();
		} catch (Exception f) {
			f.printStackTrace();
		}
	}

	protected void broadcast() throws Exception {
		Calendar calendar = Calendar.getInstance();
		
		// messages loaded more than 30 minutes ago count as expired
		Date date = getBeforeTime(calendar, 1800000);
		if (initServer.CLIENTS.size() > 0) {
			for (Iterator<String> clientIt = initServer.CLIENTS.keySet().iterator(); clientIt.hasNext();) {
				String clientKey = clientIt.next();
				Iterator<Message> messageIt = initServer.MESSAGEQUEUE.iterator();
			while (messageIt.hasNext()){				
					Message queueMessage = messageIt.next();
				if (queueMessage.getLoadTime().before(date)) {
							for (IPushServerService loader : initServer.getPushServerServices()) {
								try {
									if ((loader.updateSFFS("1", queueMessage.getXh()) > 0) && 
											(loader.updateSFJZ("0", queueMessage.getXh()) > 0)) {
										initServer.MESSAGEQUEUE.remove(queueMessage);
									}
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						} else {
							if (clientKey.equalsIgnoreCase(queueMessage.getYhid())) {
								sendMessageAndToMap(queueMessage, clientKey);
							}
						}
					}
				}
		}else {
				Iterator<Message> messageIt = initServer.MESSAGEQUEUE.iterator();
				while (messageIt.hasNext()) {
					Message queueMessage = messageIt.next();
					if (queueMessage.getLoadTime().before(date)) {
						for (IPushServerService loader : initServer.getPushServerServices()) {
								try {
									if ((loader.updateSFFS("1", queueMessage.getXh()) > 0) && 
											(loader.updateSFJZ("0", queueMessage.getXh()) > 0)) {
											initServer.MESSAGEQUEUE.remove(queueMessage);
									}
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						}
					}
				}
	}

	private void sendMessageAndToMap(Message queueMessage, String clientKey) {
		initServer.MESSAGEQUEUE.remove(queueMessage);
		queueMessage.setFssj(new Date());
		initServer.SENDMAP.put(queueMessage.getXh(), queueMessage);
		Map<String, Client> clientMap = initServer.CLIENTS.get(clientKey);
	
		if (null != clientMap && clientMap.size() != 0){ 
			for (Iterator<String> keyIt = clientMap.keySet().iterator(); keyIt.hasNext();) {
				Client client = clientMap.get(keyIt.next());
				IoSession session = client.getSession();
				String message = "{\"cmd\":\"SPM\",\"xh\":\"" + queueMessage.getXh() + "\"" + ",\"fsr\":\""
						+ queueMessage.getFsr() + "\"" + ",\"xxbt\":\""
						+ queueMessage.getXxbt() + "\",\"xxnr\":\""
						+ queueMessage.getXxnr() + "\"" + ",\"fbsj\":\""
						+ getTimeStr(queueMessage.getFbsj()) + "\""
						+ ",\"xxlb\":\""+queueMessage.getXxlb()+"\""
						+ ",\"xxlx\": \""+queueMessage.getMessageType()+"\",\"zxfs\":\""+queueMessage.getShowMode()+"\""
								+",\"ljdz\":\""+queueMessage.getLinkPath()+"\"}\r\n";
				IoBuffer buffer = toIoBuffer(message);
				session.write(buffer);
			}
		}
	}
	
	private void sendOnlinePeople() {
	for (Iterator<String> keyIt = initServer.CLIENTS.keySet().iterator(); keyIt.hasNext();) {
			Map<String, Client> clientMap = initServer.CLIENTS.get(keyIt.next());
			if (null != clientMap && clientMap.size() != 0) {
				for (Iterator<String> clientIt = clientMap.keySet().iterator(); clientIt.hasNext();) {
				Client client = clientMap.get(clientIt.next());
				IoSession session = client.getSession();
				String onlinePeople = "{\"cmd\":\"SOP\",\"online\":" + getOnlinePeople()
						+ "}\r\n";
				IoBuffer buffer = toIoBuffer(onlinePeople);
				session.write(buffer);
				}
			}
		}
		logger.info("当前在线用户" + getOnlinePeople());
	}

	private void sendUnreadMessageNums(int unreadMessageNums, String u) {
		Map<String, Client> clientMap = initServer.CLIENTS.get(u);
		if (null != clientMap && clientMap.size() != 0){ 
			for (Iterator<String> keyIt = clientMap.keySet().iterator(); keyIt.hasNext();) {
				Client client = clientMap.get(keyIt.next());
				IoSession session = client.getSession();
				String message = "{\"cmd\":\"UMC\",\"nums\":\"" + unreadMessageNums+ "\",\"fbsj\":\"" 
						+ getCurrTime() + "\""+"}\r\n";
				IoBuffer buffer = toIoBuffer(message);
				session.write(buffer);
			}
		}
	}
	
	private String getOnlinePeople() {
		StringBuffer onlinePeoples = new StringBuffer();
		onlinePeoples.append("[");
	
		for (Iterator<String> clientIt = initServer.CLIENTS.keySet().iterator(); clientIt.hasNext();) {
			onlinePeoples.append((onlinePeoples.length() > 1 ? ",\"" : "\"") + clientIt.next() + "\"");
	}
		onlinePeoples.append("]");
		return onlinePeoples.toString();
	}

	protected Date getBeforeTime(Calendar calendar, int time) {
		long timeInMillis = calendar.getTimeInMillis() - time;
		calendar.setTimeInMillis(timeInMillis);
		return new Date(calendar.getTimeInMillis());
	}

	private String getCurrTime(){
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	private String getTimeStr(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

}
