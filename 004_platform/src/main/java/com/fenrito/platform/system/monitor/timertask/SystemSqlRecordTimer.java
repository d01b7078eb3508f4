/*
 * Scheduled task that takes the SQL records returned by the StatFilter bean and stores them.
 * Because the mode is fixed at "3", each run writes the records both to the database, through the
 * slow-SQL service, and to the druid.sql log as XML fragments. Errors inside a run are logged and
 * do not escape run().
 */
package com.fenrito.platform.system.monitor.timertask;

import com.alibaba.druid.support.logging.Log;
import com.alibaba.druid.support.logging.LogFactory;
import com.fenrito.platform.common.component.timer.PlatformTimerTask;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.monitor.exception.MonitorException;
import com.fenrito.platform.system.monitor.filter.StatFilter;
import com.fenrito.platform.system.monitor.service.ISlowSQLRecordService;
import com.fenrito.platform.system.monitor.service.impl.SlowSQLRecordServiceImpl;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *概要：记录执行的SQL的定时任务<br>
 */
public class SystemSqlRecordTimer extends PlatformTimerTask {

	/**
	 * Logger named druid.sql; it receives the XML built by save2Log at debug level.
	 */
	private static final Log SQL_LOG= LogFactory.getLog("druid.sql"); //SQL日志

	@Override
	public void run() {
		try {
			// If no StatFilter bean is found, the run does nothing.
			StatFilter statFilter = (StatFilter) Toolkit.getSpringBean(StatFilter.class);
			if (null != statFilter) {
				List<Map<String, Object>> sqlRecords = statFilter.getSqlRecords();
				// Mode "1" means database only, "2" means log only, and any other value means
				// both; with "3" the final else branch runs.
				String saveMode="3";
				if ("1".equals(saveMode)) {
					//表示写入数据库
					save2DB(sqlRecords);
				} else if ("2".equals(saveMode)) {
					//表示写入本地日志
					save2Log(sqlRecords);
				} else  {
					//都进行保存
					save2DB(sqlRecords);
					// This runs only if save2DB returned normally; a database failure throws out
					// of the branch, and that batch is not logged.
					save2Log(sqlRecords);
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(SystemSqlRecordTimer.class, "记录sql异常", e);
		}
	}

	/**
	 * 功能说明 将执行的慢的SQL记录写入数据库
	 * 参数： @param sqlRecords
	 * 无返回值
	 * @throws MonitorException
	 */
	public void save2DB(List<Map<String, Object>> sqlRecords) throws MonitorException{
		try{
			ISlowSQLRecordService sqlRecordService = (ISlowSQLRecordService) Toolkit.getSpringBean(SlowSQLRecordServiceImpl.class);
			// A null or empty list skips the service call.
			if(null != sqlRecords&& sqlRecords.size() > 0){
				sqlRecordService.addSlowSQLRecord(sqlRecords);
			}
		}catch (Exception e) {
			LoggerUtil.error(SystemSqlRecordTimer.class, "保存到数据库异常", e);
			throw new MonitorException("保存到数据库异常", e);
		}
	}

	/**
	 * 功能说明 将执行的慢的SQL记录写入日志文件
	 * 参数： @param sqlRecords
	 */
	public void save2Log(List<Map<String, Object>> sqlRecords){
		//表示走本地日志
		if(null != sqlRecords)
		{
			Iterator<Map<String, Object>> recordIterator=sqlRecords.iterator();
			Map<String,Object> sqlStatMap=null;
			// An empty list still produces one debug call with an empty string.
			StringBuilder sbLog=new StringBuilder(20000);
			String log="";
			while(recordIterator.hasNext()){
				sqlStatMap=recordIterator.next();
				log=getLogFromMap(sqlStatMap);
				sbLog.append(log);
				sbLog.append("\r\n");
			}
			SQL_LOG.debug(sbLog.toString());
		}
	}

	/**
	 * 功能说明 封装sql的xml
	 * 参数： @param sqlStatMap
	 * 参数： @return
	 * 返回值 ： String
	 */
	public String getLogFromMap(Map<String ,Object> sqlStatMap){
		StringBuilder log = new StringBuilder();
		// A new formatter is created per call, so no formatter is shared between concurrent runs.
		// ZXSJ must be a Date or a Number, or format throws IllegalArgumentException.
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		String zxsj = myFmt.format(sqlStatMap.get("ZXSJ"));

		// Double quotes become single quotes so the CS value cannot end the cs attribute early; a
		// null CS throws NullPointerException.
		String cs = sqlStatMap.get("CS").toString().replace("\"", "'");

		// ZXSC must be a String; it is parsed and divided by 1000, so "2500" gives executeTime
		// 2.5.
		log.append("<sql createTime = \"" + zxsj + "\" JLXH = \"" + sqlStatMap.get("JLXH") + "\" id = \"" + sqlStatMap.get("KEY") + "\" executeTime = \"" + Float.parseFloat((String)sqlStatMap.get("ZXSC"))/1000 + "\" cs = \"" + cs + "\">\n");
		// The SQL text goes inside CDATA, so characters such as < and & need no escaping.
		log.append("<both><![CDATA[\n");
		log.append(sqlStatMap.get("ZXSQL") + "\n");
		log.append("]]></both> \n");

		log.append("</sql>");
		return log.toString();
	}

}
