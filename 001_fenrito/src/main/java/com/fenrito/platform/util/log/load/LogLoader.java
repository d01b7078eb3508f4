package com.fenrito.platform.util.log.load;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.resources.Configuration;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***********************************************************************************
 * 日志加载器
 * 
 */
public class LogLoader {
	private static final ConcurrentHashMap<String, LogLoadConfig> maps = 
			new ConcurrentHashMap<String, LogLoadConfig>();

	private static final ExecutorService exector = Executors.newCachedThreadPool();
	
	private static final int QUEUE_REFRESH_PERIOD = Integer.parseInt(Configuration.getProperty(
			"platform.logger_queue_refresh_period", "5000"));// 查找周期：毫秒
	
	private static final int CLEAR_PERIOD = Integer.parseInt(Configuration.getProperty(
			"platform.logger_clear_period", "600000"));// 清理周期：毫秒
	
	private Timer timer = new Timer(true);
	
	private static LogLoader logLoader = null;
	
	private LogLoader() {
		this.start();
	}
	
	/********************************************************************************************
	 * @描述 获取实例
	 */
	public static synchronized LogLoader getInstance() {
		if(logLoader == null) {
			logLoader = new LogLoader();
		}
		
		return logLoader;
	}
	
	/********************************************************************************************
	 * @描述 启动日志定时查询器
	 */
	public void start() {
		// 使用定时器定时清理过期的加载配置
		timer.scheduleAtFixedRate(new LoadConfigClearTask(), 
				0, QUEUE_REFRESH_PERIOD);
	}
	
	/********************************************************************************************
	 * @描述 获取日志列表
	 * @参数  loaderId
	 * @参数	userId
	 * @参数	startTime
	 * @参数	configType
	 * @参数	reset
	 * @参数	lastQueryId
	 * @返回  消息列表
	 */
	public List<ILog> getLogList(String loaderId, String userId, Date startTime, 
			String configType, String reset, String lastQueryId){
		
		if(!maps.containsKey(loaderId) || (StringUtils.isNotEmpty(reset) && "true".equals(reset))){
			// 生成配置实例
			LogLoadConfig config = new LogLoadConfig();
			// 保存配置实例
			maps.put(loaderId, config);
			
			if(StringUtils.isNotEmpty(reset) && "true".equals(reset)) {
				lastQueryId = "";
			}
			
			// 执行任务
			config.start(exector, userId, startTime, configType, lastQueryId);
		}
		
		// 读取日志信息
		return maps.get(loaderId).getUnReadLogs(exector);
	}
	
	/********************************************************************************************
	 * 定时清理任务
	 *
	 */
	class LoadConfigClearTask extends TimerTask {

		@Override
		public void run() {
			Iterator<String> iterator = maps.keySet().iterator();
			
			while(iterator.hasNext()) {
				String key = iterator.next();
				LogLoadConfig config = maps.get(key);
				long lastReadTime = config.getLastReadTime();

				// 如果超过了清理时间，则清理
				if(lastReadTime > 0 && System.currentTimeMillis() - 
						lastReadTime > CLEAR_PERIOD) {
					config = null;
					maps.remove(key);// 移除元素
				}
			}
		}
		
	}
}
