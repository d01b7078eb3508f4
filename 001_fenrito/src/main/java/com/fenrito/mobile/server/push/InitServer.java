package com.fenrito.mobile.server.push;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * 服务端推送初始化类
 *
 */
public class InitServer{
	
	protected final Logger logger = Logger.getLogger(InitServer.class);
	/**
	 * 定时器
	 */
	protected final Timer TIMER = new Timer();
	/**
	 * 获得全部未读消息的时间间隔 5分钟
	 */
	protected final int GETALLUNREADMESSAGETASKTIME = 5*60*1000;
	/**
	 * 从数据库取得消息的时间间隔 15秒
	 */
	protected final int GETMESSAGEBYDBTASKTIME = 15*1000;
	
	/**
	 * 消息发送器的调度时间 3秒钟
	 */
	protected final int MESSAGESENDERTASKTIME = 3*1000;
	
	
	/**
	 * 获得未读消息的调度 30秒
	 */
	protected final int GETUNREADMESSAGETASKTIME = 30*1000;
	
	/**
	 * 获得全部未读消息到当前的时间界限 60秒
	 */
	protected final int GETUNREADMESSAGEBEFORETIME = 60*1000;
	
	/**
	 * 获得全部装载的时间 30分钟
	 */
	protected final int LOADTIME = 30*60*1000;
	/**
	 * 初始化配置文件的管理类
	 */
	protected final ProcessService processService = new ProcessService();
	/**
	 * 获取待发消息的的类的集合
	 */
	protected List<IPushServerService> pushServerServices = null;
	/**
	 * 消息队列
	 */
	protected final Queue<Message> MESSAGEQUEUE = new ConcurrentLinkedQueue<Message>();
	/**
	 * 正在发送消息的集合，key为消息id
	 */
	protected final Map<String,Message> SENDMAP = new ConcurrentHashMap<String,Message>();
	/**
	 * 客户端集合，先用用户ID归类，也就是说用户id相同的进入同一个map。
	 * 集合元素的key为客户端id,value为Client类对象
	 */
	protected final Map<String,ConcurrentHashMap<String, Client>> CLIENTS = new ConcurrentHashMap<String,ConcurrentHashMap<String, Client>>();
	/**
	 * 在线用户集合
	 */
	protected final Map<String, String> USERS = new ConcurrentHashMap<String, String>();

	/**
	 * The five-minute all-unread scan starts immediately on construction; the 15-second scan
	 * starts only when startTask is called.
	 */
	public InitServer(){
		GetAllUnreadMessage getAllUnreadMessage = new GetAllUnreadMessage();
		TIMER.schedule(getAllUnreadMessage, new Date(), GETALLUNREADMESSAGETASKTIME);
	}

	/**
	 * 获得子类的实现类集合
	 * @return list
	 */
	public synchronized List<IPushServerService> getPushServerServices(){

		// Loaded once on first use; the method lock keeps the timer task and other callers from
		// loading it twice.
		if(null == pushServerServices){
			pushServerServices = processService.loadProcessClass();
		}
		return pushServerServices;
	}

	/**
	 * Each message takes link path, type and show mode from the service that produced it.
	 */
	public void loadMessageType(IPushServerService service,Vector<Message> messageVector){
		for(Message mess:messageVector){
			mess.setLinkPath(service.getLinkPath());
			mess.setMessageType(service.getMessageType());

			mess.setShowMode(service.getShowMode());
		}
	}

	/**
	 * 以下为定时器执行的类
	 * <p>
	 */

	protected void startTask(){
		GetMessageByDBTask getMessageByDBTask = new GetMessageByDBTask();
		start(getMessageByDBTask,GETMESSAGEBYDBTASKTIME);
	}

	protected class GetMessageByDBTask extends TimerTask{

		@Override
		public void run(){
			try{
				// An exception from one service ends this run for the remaining services; catching
				// it here keeps the Timer thread alive.
				for(IPushServerService loader:getPushServerServices()){
					try{
						Vector<Message> messageVector = loader.getMessage(1,null);
						loadMessageType(loader,messageVector);
						if(messageVector.size()>0){
							MESSAGEQUEUE.addAll(messageVector);
						}
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}
			}catch(Exception e){
				logger.error("启动得到数据库中需要发送的消息线程失败！",e);
			}
		}
	}
	
	protected class GetAllUnreadMessage extends TimerTask{

		@Override
		public void run(){
			try{
				for(IPushServerService loader:getPushServerServices()){
					try{
						// Flag 0 returns all unread rows, including ones already queued, so a
						// message can be queued again on later runs.
						Vector<Message> messageVector = loader.getMessage(0,null);
						loadMessageType(loader,messageVector);
						if(messageVector.size()>0){
							MESSAGEQUEUE.addAll(messageVector);
						}
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	protected void start(TimerTask timerTask,int time){
		try{
			// First run is immediate, then repeats at the given delay; a TimerTask already
			// scheduled throws IllegalStateException, which is logged here.
			TIMER.schedule(timerTask, new Date(), time);
			}catch (Exception e){
			logger.error("任务启动失败！",e);
		}
	}
}
