package com.fenrito.mobile.server.http;

import com.fenrito.mobile.server.system.bean.DataRequestLog;
import com.fenrito.mobile.server.system.service.DataRequestLogService;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class HttpClientRequestLogger {
	
	private Logger log = Logger.getLogger(HttpClientRequestLogger.class);
	
	private static List<DataRequestLog> LOG_CACHE = new ArrayList<DataRequestLog>();
	
	/** 配置项 emop.server.logs.size 表示多少条数据进行一次写入到数据库 默认100*/
	private static int CACHE_SIZE = NumericUtils.parseInteger(Configuration.getProperty("emop.server.logs.size","100"));
	
	private DataRequestLogService logService = new DataRequestLogService();
	
	private static HttpClientRequestLogger LOGGER = new HttpClientRequestLogger(); 
	
	private HttpClientRequestLogger() {}
	
	public static synchronized HttpClientRequestLogger getIntance() {
		return LOGGER;
	}
	
	public void log(String machineNumber, String serviceName, String userId, Date startTime, int respnoseSize) {
		Date endTime = new Date();
		log.info(new StringBuilder().append("机器【").append(machineNumber).append("】请求【")
		.append(serviceName).append("】服务,").append("请求时间：").append(endTime.getTime() - startTime.getTime())
		.append("响应大小：").append(respnoseSize).toString());
		DataRequestLog requestLog = new DataRequestLog();
		requestLog.setFwmc(serviceName);
		requestLog.setDqyh(StringUtils.isEmpty(userId)? "WEB" : userId);
		requestLog.setKhdbh(StringUtils.isEmpty(machineNumber)? "WEB" : machineNumber);
		requestLog.setQqsj(startTime);
		requestLog.setXysj(endTime);
		requestLog.setXydx(respnoseSize);
		requestLog.setHssj((int)(endTime.getTime() - startTime.getTime()));
		synchronized (this) {
			LOG_CACHE.add(requestLog);
		}
		saveLog();
	}
	
	/**
	 * 根据加载配置文件的 CACHE_SIZE 大小 将日志信息写到数据库中
	 * @throws PlatformException
	 */
	protected synchronized void saveLog() throws PlatformException {
		if(LOG_CACHE.size() >= CACHE_SIZE) {
			saveLogToDb();
			LOG_CACHE.clear();
		}
	}
	
	/**
	 * 把web请求的相关信息写入到数据库
	 * @throws PlatformException
	 */
	public void saveLogToDb() throws PlatformException {
		TransactionManager transactionManager =TransactionManager.getInstance();
		try {
			transactionManager.open();
			for (DataRequestLog dataRequestLog : LOG_CACHE) {
				logService.insert(dataRequestLog);
			}
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			e.printStackTrace();
		} finally{
			transactionManager.close();
		}
	}


}
