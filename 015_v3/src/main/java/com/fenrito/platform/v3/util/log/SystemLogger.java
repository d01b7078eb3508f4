/*
 * Records application log messages: each message is written to the log4j root logger at once and
 * is also turned into a LogInfo record that goes into a shared buffer. The buffer is written to
 * the database in one JDBC transaction when it reaches 100 records or when immediateSaveToDB is
 * called. The info overloads build the record through setInfo, print it through logMsg and then
 * pass it to saveLogToDB, which drops records below the configured write level. A single instance
 * comes from getInstance. The static parse and replace methods fill placeholders in
 * system-parameter message templates.
 */
package com.fenrito.platform.v3.util.log;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.listener.SystemListener;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.resources.SystemParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * 类描述: 系统异常日志记录工具类
 */
public class SystemLogger {
	
	/**
	 * The root logger prints every message and also reports failures to write the buffer to the
	 * database.
	 */
	private static Logger log = Logger.getRootLogger();
	/**
	 * The DAO is built once from the configured datasource name, and saveLog takes a fresh
	 * connection from it on each flush.
	 */
	private JdbcDAO dao = new JdbcDAO(Configuration.getProperty("platform.logger_datasource", null));
	//日志列表
	private List<LogInfo> logList = null;
	//最大可记录的日志列表长度，达到这个长度进行一次批量入库
	private static final int MAX_LOG_COUNT = 100;
	//日志记录器
	private static SystemLogger SYSTEM_LOGGER = null;
	/**
	 * Only records whose level number is greater than or equal to this value are buffered for the
	 * database. The default is 6, and the constructor replaces it with
	 * platform.logger_write_level.
	 */
	private int logWriteLevel=6;
	
	/**
     * 类描述:私有构造方法
     */
	private SystemLogger(){
		logList = new Vector<>();
		Object lev=Configuration.getProperty("platform.logger_write_level", String.valueOf(this.logWriteLevel));
		// If the configured value is not an integer, parseInt throws, construction fails and
		// getInstance leaves SYSTEM_LOGGER null.
		logWriteLevel=Integer.parseInt(lev.toString());
	}
	
	/**
     * 类描述:获取日志记录器的唯一实例
     * 
     * @return SystemLoger
     */
	public static synchronized SystemLogger getInstance(){
		// Because the method is synchronized, the instance is created once even when several
		// threads make the first call together.
		if(SYSTEM_LOGGER==null){
			SYSTEM_LOGGER = new SystemLogger();
		}
		return SYSTEM_LOGGER;
	}
	
	/**
	 * 类/方法说明：解析参数信息.
	 * 
	 * @param paramName 参数名称
	 * @param paramValues 可变参数值
	 * @return 解析后的参数内容
	 */
	public static String parse(String paramName , String... paramValues){
		// The parameter templates come from the application attribute SYS_PARAM, which maps each
		// parameter name to its SystemParameter.
		Map<String, SystemParameter> map = (Map<String, SystemParameter>)SystemListener.getSysApplication().getAttribute("SYS_PARAM");
		if(!StringUtils.isBlank(paramName)){
			SystemParameter sp = map.get(paramName);
			if(sp!=null){
				String value = sp.getCsz();
				//操作人员信息
				String czr = ActionHelper.getShareName();
				//操作时间信息
				String czsj = DateUtils.stringFormat(new Date(), "%1$tY\u5E74%1$tm\u6708%1$td\u65E5%1$tH\u65F6%1$tM\u5206");
				
				//进行参数的转换操作
				if(!StringUtils.isBlank(czr))
					value = value.replaceAll("[{]CZR[}]", Matcher.quoteReplacement(czr));
				// The operator name passes through quoteReplacement so that any $ or \ in it is
				// copied literally, while the time text built from the fixed date format is used
				// directly.
				if(!StringUtils.isBlank(czsj))
					value = value.replaceAll("[{]CZSJ[}]", czsj);
				
				// For example, the template "{CZR} removed {0}" with user "li" and paramValues
				// "order 7" becomes "li removed order 7".
				return replace(value, paramValues);
			}
		}
		// A blank name or an undefined parameter gives this message text rather than null.
		return "没有为参数["+paramName+"]定义内容...";
	}
	
	/**
	 * 方法说明:进行参数信息的最终替换操作.
	 *
	 * @param value 参数内容
	 * @param paramValues 可变参数值
	 * @return 替换后的参数信息
	 */
	private static String replace(String value, String... paramValues) {
		String temp = value;
		try {
			//可变参数中有内容,需要将参数{n}替换为paramValues中的第n个参数的实际值
			if (paramValues != null && paramValues.length > 0) {
				for (int i=0; i<paramValues.length; i++) {
					String param = paramValues[i];
					// Each "{i}" is replaced by the i-th argument in every place it appears. A
					// null argument makes quoteReplacement throw, and the exception is caught
					// below.
					temp = temp.replaceAll("[{]"+i+"[}]", Matcher.quoteReplacement(param));
				}
			}
		} catch (Exception e) {
			// After an exception, the text is returned with the replacements made before the
			// failure.
			log.error("计算参数信息内容时发生异常：" + e.getMessage(), e);
		}
		return temp;
	}

	/**
     * 类描述:将指定的日志信息记录到数据库并根据日志级别记录到服务器日志
     * 
     * @param message 指定的日志信息
     * @param logLevel 日志级别
     */
	public void info(String message , LogLevel logLevel){
		// The exception only carries the message into setInfo, which reads its message and text
		// and, for ERROR, its stack trace taken at this point.
		Exception e = new Exception(message);
		LogInfo info = setShareInfo(e, logLevel);
		// The log4j output happens whatever logWriteLevel is set to; only the database copy is
		// filtered.
		logMsg(message,logLevel);
		saveLogToDB(info);
	}
	/**
     * 类/方法说明：日志信息中记录功能模块
     * 
     * @param message
     * @param logLevel
     * @param mk
     * @param commit
     */
	public void info(String message , LogLevel logLevel, String mk, boolean commit){
		Exception e = new Exception(message);
		LogInfo info = setShareInfo(e, logLevel, mk);
		logMsg(message,logLevel);
		saveLogToDB(info);
		if(commit){
			// This flushes the whole shared buffer, including records buffered by other callers.
			immediateSaveToDB();
		}
	}
		
	/**
	 * 方法说明:根据日志级别记录到服务器日志
	 *
	 * @param message
	 * @param logLevel
	 */
	public void logMsg(String message, LogLevel logLevel){
		// DEBUG goes to log4j debug, ERROR goes to error, and every other level, including null,
		// goes to info.
		if(logLevel==LogLevel.DEBUG){
			log.debug(message);
		}else if(logLevel==LogLevel.MESSAGE){
			log.info(message);
		}else if(logLevel==LogLevel.ERROR){
			log.error(message);
		}else if(logLevel==LogLevel.MESSAGE){
			log.info(message);
		}else {
			log.info(message);
		}
	}
	   
    /**
     * 类描述:将指定的信息记录为提示级别的日志信息并保存到数据库
     * 
     * @param message 信息内容
     */
    public void info(String message){
		info(message,LogLevel.INFO);
	} 	
    
    /**
     * 类描述:将指定的信息记录为最高级别的日志信息并保存到数据库
     * 
     * @param message 信息内容
     */
    public void message(String message){
		info(message,LogLevel.MESSAGE);
	}
    
    /**
     * 类描述:将指定的信息记录为调试用的日志信息并保存到数据库
     * 
     * @param message 信息内容
     */
	public void debug(String message){
		info(message, LogLevel.DEBUG);
	}
	
	/**
     * 类描述:将指定的信息记录为错误级别的日志信息并保存到数据库
     * 
     * @param message 信息内容
     */
	public void error(String message){
		info(message, LogLevel.ERROR);
	}
	
	/**
     * 类描述:获取系统需要记录的日志信息
     * @param throwable 异常信息
     * @param logLevel 异常级别
     * @return LogInfo
     */
	private LogInfo setShareInfo(Throwable throwable,LogLevel logLevel){
		return setInfo(throwable,logLevel,null);
	}
	/**
     * 类/方法说明：获取系统需要记录的日志信息,并记录功能模块
     * 
     * @param throwable
     * @param logLevel
     * @param mk
     * @return
     */
	private LogInfo setShareInfo(Throwable throwable,LogLevel logLevel, String mk){
		return setInfo(throwable,logLevel,mk);
	}
	
	/**
     * 类描述:获取系统需要记录的日志信息
     * @param throwable 异常信息
     * @param logLevel 异常级别
     * @param mk 记录功能模块
     * @return	LogInfo
     */
	public LogInfo setInfo(Throwable throwable, LogLevel logLevel, String mk) {
		Date current = new Date();
		// The helper can be null, for example when no action context exists; the IP is then left
		// unset and the organisation id is read from system.orgid.
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		LogInfo logInfo = new LogInfo();
		logInfo.setXh(UUID.randomUUID().toString());
		// A null level is stored as the INFO level number.
		logInfo.setJkjb(logLevel == null ? LogLevel.INFO.getLevel() : logLevel.getLevel());
		logInfo.setCzr(ActionHelper.getShareName());
		logInfo.setCzsj(current);
		logInfo.setCjr(ActionHelper.getShareName());
		logInfo.setCjsj(current);
		logInfo.setMk(mk);		
		String orgid = null;
		if (helper != null) {
			logInfo.setJqip(helper.getIp());		
		    orgid=helper.getOrgId();
		}else{
			//没有ActionHelper时,机构编号取自系统配置
			orgid = Configuration.getProperty("system.orgid",null);
		}
		logInfo.setOrgId(orgid);
		logInfo.setRzxx(throwable.getMessage());
		// rzxx holds the bare message, and rznr holds toString, which puts the exception class
		// name in front of the message.
		logInfo.setRznr(throwable.toString());
		// Only ERROR records get the stack trace, with one frame per line; other records leave
		// rzdz unset here.
		if (logLevel == LogLevel.ERROR) {
			StringBuilder build = new StringBuilder();
			StackTraceElement[] elements = throwable.getStackTrace();
			for (StackTraceElement e : elements) {
				build.append(e.toString()).append('\n');
			}
			logInfo.setRzdz(build.toString());
		}
		return logInfo;
	}

	
    /**
     * 类描述:将当前需要记录的日志信息持久化
     * 
     * @param logInfo 当前需要记录的日志信息
     */	
	private synchronized void saveLogToDB(LogInfo logInfo) {
		if(logInfo.getJkjb()>=logWriteLevel){
			logList.add(logInfo);
			// For example, the 100th buffered record triggers a write of all 100 records, after
			// which the buffer is emptied.
			if (logList.size() >= MAX_LOG_COUNT) {
				try {
					saveLog(logList);
				} catch (Exception e) {
					// On failure, the error and each buffered message go to the server log, and
					// the clear below still removes the records.
					saveToLogFile(e);
				}
				logList.clear();
			}
		}
	}
	
	/**
	 * 类描述:立即将指定的日志列表持久化到数据库
	 * 
	 */
	public synchronized void immediateSaveToDB() {
		if (logList.size() > 0) {
			try {
				saveLog(logList);
			} catch (Exception e) {
				saveToLogFile(e);
			} finally {
				// The buffer is cleared whether the write succeeds or fails.
				logList.clear();
			}
		} else {
			log.error("日志列表中没有日志信息...");
		}
	}
	
	/**
     * 类描述:执行日志持久化操作
     * 
     * @param loginfos 待持久化的日志列表
     */	
	private boolean saveLog(List<LogInfo> loginfos) throws Exception {
		boolean flag = false;
		// With no SQL configured, nothing is written and false is returned, and the callers still
		// clear the buffer.
		String sql = Configuration.getProperty("platform.log_insert_sql", "");
		if (StringUtils.isEmpty(sql))
			return flag;
		Connection conn = dao.getConnection();
		PreparedStatement pst = null;
		try {
			// With autocommit off, the whole batch commits together, or it is rolled back as a
			// whole on any exception.
			conn.setAutoCommit(false);
			pst = conn.prepareStatement(sql);
			for (LogInfo info : loginfos) {
				// Parameters 1 to 12 are bound by position, so the placeholders in the configured
				// insert SQL must follow this order.
				pst.setString(1, info.getXh());
				pst.setInt(2, info.getJkjb());
				pst.setString(3, info.getJqip());
				pst.setString(4, info.getRzxx());
				pst.setString(5, info.getRznr());
				pst.setString(6, info.getRzdz());
				pst.setString(7, info.getCjr());
				pst.setTimestamp(8, new Timestamp(info.getCjsj().getTime()));
				pst.setString(9, info.getCzr());
				pst.setTimestamp(10, new Timestamp(info.getCzsj().getTime()));				
				pst.setString(11,info.getOrgId());
				pst.setString(12,info.getMk());
				pst.executeUpdate();				
				pst.clearParameters();
			}
			conn.commit();
			flag = true;
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			flag = false;
			// The failure is wrapped in PlatformException. Both callers catch it and fall back to
			// saveToLogFile.
			throw new PlatformException(e);
		} finally {
			CloseUtils.closeStatements(pst);
			CloseUtils.closeConnections(conn);
		}
		return flag;
	}
	
	/**
     * 类描述:当系统日志无法被持久化到数据库中时，将这些日志以记录信息方式直接打印到服务器日志中
     * 
     * @param e 持久化时发生的异常
     */	
	private void saveToLogFile(Exception e) {
		// This runs inside the synchronized callers before the clear, so logList still holds the
		// records that failed to be written.
		log.error("将系统日志信息持久化到数据库时发生异常：" + e.getMessage(), e);
		log.error("以下日志信息没有被持久化到数据库中：");
		// 直接将日志信息打印到服务器日志中
		for (LogInfo rzxx : logList) {
			log.info(rzxx.getRzxx());
		}
	}
}
