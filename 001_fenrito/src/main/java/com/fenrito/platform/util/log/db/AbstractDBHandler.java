/*
 * Writes six kinds of log records to database tables in JDBC batches and reads them back, using
 * the data source named by the shared jndi field. save splits a mixed list by exact runtime class
 * through getList, and each saveX method then opens its own connection, adds one batch row per log
 * and closes the statement and the connection in finally. getLog picks one getXLog method by
 * LogType. Each getXLog method builds a SELECT with optional #name# placeholders, passes it
 * through mergeSql, binds only the placeholders it appended and maps each row back into a log
 * bean. Each database method catches its exceptions and logs them, so callers never get an
 * exception, only missing rows or a null result.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.log.LogType;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.log.bean.DBLog;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.bean.LoginLog;
import com.fenrito.platform.util.log.bean.MenuLog;
import com.fenrito.platform.util.log.bean.ServiceLog;
import com.fenrito.platform.util.log.bean.TraceLog;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 日志数据库处理的基类，负责各类日志的批量写入与查询
 */
public abstract class AbstractDBHandler implements ILogDBHandler{
	/**
	 * The logger is named after the runtime class, so entries carry the concrete subclass name
	 * rather than this abstract class.
	 */
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Read once when the class is initialised, from platform.logger_record_size with a default of
	 * "5". A non-numeric value makes Integer.parseInt throw during class initialisation, and the
	 * class then cannot be used.
	 */
	protected static final int RECORD_SIZE = Integer.parseInt(Configuration
			.getProperty("platform.logger_record_size", "5"));
	// 数据源jndi
	private String jndi;
	
	
	
	/**
	 * Every save and query method passes this value to a new JdbcDAO on each call, so it must be
	 * set before the first call; a later change takes effect on the next call.
	 */
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getJndi() {
		return jndi;
	}

	/**
	 * Each getList call removes the entries it matches from logs, so the caller's list loses all
	 * six handled types and keeps only others. Once the list is empty, later getList calls return
	 * null, which every saveX treats as nothing to write. Each type is written on its own
	 * connection inside its own try, so a failed menu batch does not stop the login batch.
	 */
	@Override
	public void save(List<ILog> logs) {
		saveMenu(getList(logs, MenuLog.class));
		saveLogin(getList(logs, LoginLog.class));
		saveTrace(getList(logs, TraceLog.class));
		saveDB(getList(logs, DBLog.class));
		saveBusiness(getList(logs, BusinessLog.class));
		saveService(getList(logs, ServiceLog.class));
	}

	/**
	 * Writes all menu-visit logs as one JDBC batch on a fresh connection. A null or empty list
	 * returns before any connection is opened.
	 */
	public void saveMenu(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			// The column list and the 19 placeholders must stay in step with the parameter indexes
			// 1 to 19 set below; adding a column means changing all three.
			String sql= "INSERT INTO T_XTGL_XTRZ_CDFWB(XH,YHBH,YHMC,BMBH,BMMC,SESSIONID,FWSJ"
					+ ",YMBT,YMDZ,XDLJ,YM,CDBH,CDMC,CDML,CDMLMC,KHDLX,LM,XCID,XCMC) "
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				MenuLog log = (MenuLog) logs.get(i);
				// The row key is the log id parsed as a long plus the position in the batch; id
				// "1000" at index 2 is stored as "1002". A null or non-numeric id throws
				// NumberFormatException, which jumps to the catch, so no row of this batch is
				// executed.
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setString(2, log.getUserId());
				ps.setString(3, log.getUserName());
				ps.setString(4, log.getDepartId());
				ps.setString(5, log.getDepartName());
				ps.setString(6, log.getSessionId());
				// A null view time binds SQL NULL. Otherwise the value goes through
				// DateUtils.getSQLDate and is rewrapped as a Timestamp from its millisecond value.
				ps.setTimestamp(7, log.getViewTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getViewTime()).getTime()):null);
				ps.setString(8, log.getPageTitle());
				ps.setString(9, log.getPageLocation());
				ps.setString(10, log.getRelativePath());
				ps.setString(11, log.getDomainName());
				ps.setString(12, log.getMenuBh());
				ps.setString(13, log.getMenuName());
				ps.setString(14, log.getMenuCatalog());
				ps.setString(15, log.getMenuCatalogName());
				ps.setString(16, log.getClientType());
				ps.setString(17, log.getClassName());
				ps.setString(18, log.getThreadId());
				ps.setString(19, log.getThreadName());
				ps.addBatch();
			}
			// Rows are only collected by addBatch until this call sends them all together.
			ps.executeBatch();
		} catch (Exception e) {
			// Any failure, from getting the connection to the batch itself, is only logged here.
			// The logs were already removed from the caller's list by getList, so this method does
			// not retry them.
			logger.error("T_XTGL_XTRZ_CDFWB表插入数据出错!"+e.getMessage(),e);
		} finally {
			// Runs on success and on failure; ps or connection may still be null when
			// getConnection or prepareStatement failed. The statement is closed before its
			// connection.
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * Writes login records as one batch of 25 columns, using the same key, time and error rules as
	 * saveMenu.
	 */
	public void saveLogin(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			String sql= "INSERT INTO T_XTGL_XTRZ_DLJLB(XH,YHBH,YHMC,BMBH,BMMC,SESSIONID,DLSJ"
					+ ",TCSJ,DLFS,DLJG,KHDLX,CZXT,IP,AGENT,LLQ,LLQNH,FBL,YY,COOKIE,JAVASCRIPT"
					+ ",FLASH,CJ,LM,XCID,XCMC) "
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				LoginLog log = (LoginLog) logs.get(i);
				// Same key rule as in saveMenu: id plus the position in the batch, and a
				// non-numeric id abandons the whole batch.
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setString(2, log.getUserId());
				ps.setString(3, log.getUserName());
				ps.setString(4, log.getDepartId());
				ps.setString(5, log.getDepartName());
				ps.setString(6, log.getSessionId());
				ps.setTimestamp(7, log.getLoginTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getLoginTime()).getTime()):null);
				// The logout time is checked for null on its own, so a record with a login time
				// and no logout time stores NULL in TCSJ.
				ps.setTimestamp(8, log.getLoginoutTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getLoginoutTime()).getTime()):null);
				ps.setString(9, log.getLoginType());
				ps.setString(10, log.getLoginResult());
				ps.setString(11, log.getClientType());
				ps.setString(12, log.getOs());
				ps.setString(13, log.getIp());
				ps.setString(14, log.getAgent());
				ps.setString(15, log.getBrowser());
				ps.setString(16, log.getBrowserKernel());
				ps.setString(17, log.getResolution());
				ps.setString(18, log.getLanguage());
				// The three boolean flags are stored as the strings "1" and "0". getLoginLog turns
				// them back into booleans by comparing getIntValue with 1.
				ps.setString(19, log.isCookie()?"1":"0");
				ps.setString(20, log.isJavascript()?"1":"0");
				ps.setString(21, log.isFlash()?"1":"0");
				ps.setString(22, log.getPlugin());
				ps.setString(23, log.getClassName());
				ps.setString(24, log.getThreadId());
				ps.setString(25, log.getThreadName());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			logger.error("T_XTGL_XTRZ_DLJLB表插入数据出错!"+e.getMessage(),e);
		} finally {
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * Writes trace records with only 8 columns. Unlike the other tables, no user or department
	 * columns are written.
	 */
	public void saveTrace(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			String sql= "INSERT INTO T_XTGL_XTRZ_XTGZB(XH,GZSJ,GZJB,GZXX,BT,LM,XCID,XCMC)  VALUES(?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				TraceLog log = (TraceLog) logs.get(i);
				// Same id plus index key as the other save methods.
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setTimestamp(2, log.getTraceTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getTraceTime()).getTime()):null);
				// The trace level is bound as an int and read back with getIntValue in
				// getTraceLog.
				ps.setInt(3, log.getLevel());
				ps.setString(4, log.getTraceInfo());
				ps.setString(5, log.getBt());
				ps.setString(6, log.getClassName());
				ps.setString(7, log.getThreadId());
				ps.setString(8, log.getThreadName());

				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			logger.error("T_XTGL_XTRZ_XTGZB表插入数据出错!"+e.getMessage(),e);
		} finally {
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * Writes database-access records as one batch of 13 columns, with separately null-checked
	 * start and end times.
	 */
	public void saveDB(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			String sql= "INSERT INTO T_XTGL_XTRZ_SJFWB(XH,YHBH,YHMC,SQLYJ,BDCSZ,KSSJ"
					+ ",JSSJ,SYSJ,YXHS,SJKLJXX,LM,XCID,XCMC) "
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				DBLog log = (DBLog) logs.get(i);
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setString(2, log.getUserId());
				ps.setString(3, log.getUserName());
				ps.setString(4, log.getSql());
				ps.setString(5, log.getBindParams());
				ps.setTimestamp(6, log.getStartTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getStartTime()).getTime()):null);
				ps.setTimestamp(7, log.getEndTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getEndTime()).getTime()):null);
				// The elapsed time and the affected row count are bound as ints, matching the
				// getIntValue reads in getDBLog.
				ps.setInt(8, log.getUseTime());
				ps.setInt(9, log.getAffectRow());
				ps.setString(10, log.getConnectionInfo());
				ps.setString(11, log.getClassName());
				ps.setString(12, log.getThreadId());
				ps.setString(13, log.getThreadName());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			logger.error("T_XTGL_XTRZ_SJFWB表插入数据出错!"+e.getMessage(),e);
		} finally {
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * Writes business-operation records as one batch of 16 columns. getBusinessLog and
	 * getRecentBusiLog read this table back.
	 */
	public void saveBusiness(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			String sql= "INSERT INTO T_XTGL_XTRZ_YWCZB(XH,YHBH,YHMC,BMBH,BMMC,RZJB,IP"
					+ ",CZSJ,CZLX,CZNR,CZDXSJ,GNMK,KHDLX,LM,XCID,XCMC) "
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				BusinessLog log = (BusinessLog) logs.get(i);
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setString(2, log.getUserId());
				ps.setString(3, log.getUserName());
				ps.setString(4, log.getDepartId());
				ps.setString(5, log.getDepartName());
				// The log level is stored as an int.
				ps.setInt(6, log.getLevel());
				ps.setString(7, log.getIp());
				ps.setTimestamp(8, log.getOperaTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getOperaTime()).getTime()):null);
				ps.setString(9, log.getOperaType());
				ps.setString(10, log.getOperaContent());
				ps.setString(11, log.getOperaObjData());
				ps.setString(12, log.getModuleName());
				ps.setString(13, log.getClientType());
				ps.setString(14, log.getClassName());
				ps.setString(15, log.getThreadId());
				ps.setString(16, log.getThreadName());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			logger.error("T_XTGL_XTRZ_YWCZB表插入数据出错!"+e.getMessage(),e);
		} finally {
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * Writes service-call records as one batch of 21 columns, including the call start and end
	 * times and the response size.
	 */
	public void saveService(List<ILog> logs) {
		if(logs==null||logs.size()<=0){
			return ;
		}
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection  = new JdbcDAO(jndi).getConnection();
			String sql= "INSERT INTO T_XTGL_XTRZ_FWDYB(XH,YHBH,YHMC,BMBH,BMMC,DYFW,DYCSLB,QQCSLB"
					+ ",DYKSSJ,DYJSSJ,SYSJ,XYDX,XYNR,KHDLX,ZDBBH,ZDSBBH,ZDSJH,SIM"
					+ ",LM,XCID,XCMC) "
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < logs.size(); i++) {
				ServiceLog log = (ServiceLog) logs.get(i);
				ps.setString(1, (Long.parseLong(log.getId())+i)+"");
				ps.setString(2, log.getUserId());
				ps.setString(3, log.getUserName());
				ps.setString(4, log.getDepartId());
				ps.setString(5, log.getDepartName());
				ps.setString(6, log.getServiceName());
				ps.setString(7, log.getServiceParams());
				ps.setString(8, log.getRequestParams());
				ps.setTimestamp(9, log.getStartTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getStartTime()).getTime()):null);
				ps.setTimestamp(10, log.getEndTime()!=null?new Timestamp(DateUtils.getSQLDate(log.getEndTime()).getTime()):null);
				// The elapsed time and the response size are ints, matching the getIntValue reads
				// in getServiceLog.
				ps.setInt(11, log.getUseTime());
				ps.setInt(12, log.getResponseSize());
				ps.setString(13, log.getResponseContent());
				ps.setString(14, log.getClientType());
				ps.setString(15, log.getVersion());
				ps.setString(16, log.getEquipmentNumber());
				ps.setString(17, log.getPhone());
				ps.setString(18, log.getSim());
				ps.setString(19, log.getClassName());
				ps.setString(20, log.getThreadId());
				ps.setString(21, log.getThreadName());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			logger.error("T_XTGL_XTRZ_FWDYB表插入数据出错!"+e.getMessage(),e);
		} finally {
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(connection);
		}
	}
	/**
	 * <p>从日志列表中取出指定类型的日志，并将其从原列表中移除</p>
	 * @param logs 所有日志
	 * @param clazz 要取出的日志类型
	 * @return 该类型的日志，原列表为空时返回null
	 */
	public List<ILog> getList(List<ILog> logs, Class<?> clazz){
		// Returns null, not an empty list, for null or empty input. Once matches have emptied a
		// shared list, later calls from save therefore get null.
		if(logs==null||logs.size()<=0){
			return null;
		}
		List<ILog> list = new ArrayList<ILog>();
		 Iterator<ILog> it = logs.iterator();
		while(it.hasNext()){
			ILog log = it.next();
			// Uses exact class equality, so a subclass of clazz is not picked up and stays in
			// logs.
			if(log.getClass() == clazz){
				list.add(log);
				// Removing through the iterator avoids ConcurrentModificationException, and it
				// changes the caller's list in place.
				it.remove();
			}
		}
		return list;
	}

	/**
	 * Forwards userId, startTime and lastQueryId unchanged. A null logType, or a type not listed
	 * here, gives null.
	 */
	@Override
	public List<ILog> getLog(String userId, Date startTime,String lastQueryId,
			LogType logType) {
		if(logType!=null){
			if(logType == LogType.MENU){
				return getMenuLog(userId, startTime, lastQueryId);
			}else  if(logType==LogType.BUSINESS){
				return getBusinessLog(userId, startTime, lastQueryId);
			}else  if(logType==LogType.LOGIN){
				return getLoginLog(userId, startTime,lastQueryId);
			}else  if(logType==LogType.DB){
				return getDBLog(userId, startTime,lastQueryId);
			}else  if(logType==LogType.SERVICE){
				return getServiceLog(userId, startTime,lastQueryId);
			}else  if(logType==LogType.TRACE){
				return getTraceLog(userId, startTime,lastQueryId);
			}
		}
		return null;
	}
	/**
	 * 查询菜单访问日志
	 * @param userId 用户编号，为空则查询所有用户
	 * @param startTime 开始时间，lastQueryId为空时使用
	 * @param lastQueryId 上次查询的最后一条序号，不为空时只查询其后的日志
	 * @return 日志列表，无数据时返回null
	 */
	public List<ILog> getMenuLog(String userId, Date startTime,String lastQueryId) {
		// logs stays null unless at least one row comes back, so an empty result is null rather
		// than an empty list.
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			// "WHERE 1=1" lets every optional filter below start with AND whatever combination is
			// present.
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_CDFWB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			// lastQueryId takes precedence, and startTime is ignored whenever lastQueryId is
			// non-empty. With userId "u1" and lastQueryId "1005" the text becomes "... WHERE 1=1
			// AND YHBH = #YHBH# AND XH > #XH# ORDER BY XH".
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND FWSJ >= #FWSJ# ");
			}
			// Ascending XH order puts the highest key last, which is the value to pass as
			// lastQueryId on the next call.
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			// These checks must match the append checks above exactly, so that each placeholder in
			// the text gets exactly one bound value.
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				// The key is bound as VARCHAR, the same type the save methods use when they write
				// it.
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				// The start time is bound with Types.DATE against the visit time column FWSJ.
				helper.bindParameter("FWSJ", Types.DATE, startTime);
			}
			// Every row comes back as a DynaBean whose property names are the column names read
			// below.
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					MenuLog log = new MenuLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setUserId(BeanUtils.getString(bean, "YHBH"));
					log.setUserName(BeanUtils.getString(bean, "YHMC"));
					log.setDepartId(BeanUtils.getString(bean, "BMBH"));
					log.setDepartName(BeanUtils.getString(bean, "BMMC"));
					log.setMenuBh(BeanUtils.getString(bean, "CDBH"));
					log.setMenuName(BeanUtils.getString(bean,"CDMC"));
					log.setMenuCatalog(BeanUtils.getString(bean, "CDML"));
					log.setMenuCatalogName(BeanUtils.getString(bean, "CDMLMC"));
					log.setPageLocation(BeanUtils.getString(bean, "YMDZ"));
					log.setRelativePath(BeanUtils.getString(bean, "XDLJ"));
					log.setPageTitle(BeanUtils.getString(bean, "YMBT"));
					log.setDomainName(BeanUtils.getString(bean, "YM"));
					// Visit time is read with getDateValue; the other fields are read as strings.
					log.setViewTime(BeanUtils.getDateValue(bean, "FWSJ"));
					log.setClientType(BeanUtils.getString(bean, "KHDLX"));
					log.setSessionId(BeanUtils.getString(bean, "SESSIONID"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			// If mapping fails part way, logs already holds the rows mapped so far, and that
			// partial list is returned.
			logger.error("查询T_XTGL_XTRZ_CDFWB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}
	/**
	 * 查询业务操作日志
	 * @param userId 用户编号，为空则查询所有用户
	 * @param startTime 开始时间，lastQueryId为空时使用
	 * @param lastQueryId 上次查询的最后一条序号，不为空时只查询其后的日志
	 * @return 日志列表，无数据时返回null
	 */
	public List<ILog> getBusinessLog(String userId, Date startTime,String lastQueryId) {
		// Same query shape as getMenuLog, but the time filter uses the operation time CZSJ of the
		// business table.
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_YWCZB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND CZSJ >= #CZSJ# ");
			}
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				helper.bindParameter("CZSJ", Types.DATE, startTime);
			}
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					BusinessLog log = new BusinessLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setUserId(BeanUtils.getString(bean, "YHBH"));
					log.setUserName(BeanUtils.getString(bean, "YHMC"));
					log.setDepartId(BeanUtils.getString(bean, "BMBH"));
					log.setDepartName(BeanUtils.getString(bean, "BMMC"));
					// The level comes back through getIntValue, matching the setInt in
					// saveBusiness.
					log.setLevel(BeanUtils.getIntValue(bean, "RZJB"));
					log.setOperaTime(BeanUtils.getDateValue(bean, "CZSJ"));
					log.setIp(BeanUtils.getString(bean, "IP"));
					log.setOperaType(BeanUtils.getString(bean, "CZLX"));
					log.setOperaContent(BeanUtils.getString(bean, "CZNR"));
					log.setModuleName(BeanUtils.getString(bean, "GNMK"));
					log.setOperaObjData(BeanUtils.getString(bean, "CZDXSJ"));
					log.setClientType(BeanUtils.getString(bean, "KHDLX"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			logger.error("查询T_XTGL_XTRZ_YWCZB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}
	/**
	 * 查询登录日志
	 * @param userId 用户编号，为空则查询所有用户
	 * @param startTime 开始时间，lastQueryId为空时使用
	 * @param lastQueryId 上次查询的最后一条序号，不为空时只查询其后的日志
	 * @return 日志列表，无数据时返回null
	 */
	public List<ILog> getLoginLog(String userId, Date startTime,String lastQueryId) {
		// Same query shape as getMenuLog, with the time filter on the login time DLSJ.
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_DLJLB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND DLSJ >= #DLSJ# ");
			}
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				helper.bindParameter("DLSJ", Types.DATE, startTime);
			}
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					LoginLog log = new LoginLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setUserId(BeanUtils.getString(bean, "YHBH"));
					log.setUserName(BeanUtils.getString(bean, "YHMC"));
					log.setDepartId(BeanUtils.getString(bean, "BMBH"));
					log.setDepartName(BeanUtils.getString(bean, "BMMC"));
					log.setLoginTime(BeanUtils.getDateValue(bean, "DLSJ"));
					log.setLoginoutTime(BeanUtils.getDateValue(bean, "TCSJ"));
					log.setIp(BeanUtils.getString(bean, "IP"));
					log.setLoginType(BeanUtils.getString(bean, "DLFS"));
					log.setLoginResult(BeanUtils.getString(bean, "DLJG"));
					log.setOs(BeanUtils.getString(bean, "CZXT"));
					log.setAgent(BeanUtils.getString(bean, "AGENT"));
					log.setBrowser(BeanUtils.getString(bean, "LLQ"));
					log.setBrowserKernel(BeanUtils.getString(bean, "LLQNH"));
					log.setResolution(BeanUtils.getString(bean, "FBL"));
					log.setLanguage(BeanUtils.getString(bean, "YY"));
					// Only a stored value of 1 gives true; "0", or any other value, gives false.
					log.setCookie(BeanUtils.getIntValue(bean, "COOKIE")==1);
					log.setJavascript(BeanUtils.getIntValue(bean, "JAVASCRIPT") ==1);
					log.setFlash(BeanUtils.getIntValue(bean, "FLASH") ==1);
					log.setPlugin(BeanUtils.getString(bean, "CJ"));
					log.setClientType(BeanUtils.getString(bean, "KHDLX"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			logger.error("查询T_XTGL_XTRZ_DLJLB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}
	/**
	 * 查询数据库访问日志
	 * @param userId 用户编号，为空则查询所有用户
	 * @param startTime 开始时间，lastQueryId为空时使用
	 * @param lastQueryId 上次查询的最后一条序号，不为空时只查询其后的日志
	 * @return 日志列表，无数据时返回null
	 */
	public List<ILog> getDBLog(String userId, Date startTime,String lastQueryId) {
		// Same query shape as getMenuLog, with the time filter on the start time KSSJ of the
		// database-access table.
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_SJFWB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND KSSJ >= #KSSJ# ");
			}
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				helper.bindParameter("KSSJ", Types.DATE, startTime);
			}
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					DBLog log = new DBLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setUserId(BeanUtils.getString(bean, "YHBH"));
					log.setUserName(BeanUtils.getString(bean, "YHMC"));
					log.setSql(BeanUtils.getString(bean, "SQLYJ"));
					log.setBindParams(BeanUtils.getString(bean, "BDCSZ"));
					log.setStartTime(BeanUtils.getDateValue(bean, "KSSJ"));
					log.setEndTime(BeanUtils.getDateValue(bean, "JSSJ"));
					// Elapsed time and affected rows are read as ints, matching saveDB.
					log.setUseTime(BeanUtils.getIntValue(bean, "SYSJ"));
					log.setAffectRow(BeanUtils.getIntValue(bean, "YXHS"));
					log.setConnectionInfo(BeanUtils.getString(bean, "SJKLJXX"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			logger.error("查询T_XTGL_XTRZ_SJFWB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}
	/**
	 * 查询服务调用日志
	 * @param userId 用户编号，为空则查询所有用户
	 * @param startTime 开始时间，lastQueryId为空时使用
	 * @param lastQueryId 上次查询的最后一条序号，不为空时只查询其后的日志
	 * @return 日志列表，无数据时返回null
	 */
	public List<ILog> getServiceLog(String userId, Date startTime,String lastQueryId) {
		// Same query shape as getMenuLog, with the time filter on the call start time DYKSSJ.
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_FWDYB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND DYKSSJ >= #DYKSSJ# ");
			}
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				helper.bindParameter("DYKSSJ", Types.DATE, startTime);
			}
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					ServiceLog log = new ServiceLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setUserId(BeanUtils.getString(bean, "YHBH"));
					log.setUserName(BeanUtils.getString(bean, "YHMC"));
					log.setDepartId(BeanUtils.getString(bean, "BMBH"));
					log.setDepartName(BeanUtils.getString(bean, "BMMC"));
					log.setServiceName(BeanUtils.getString(bean, "DYFW"));
					log.setServiceParams(BeanUtils.getString(bean, "DYCSLB"));
					log.setRequestParams(BeanUtils.getString(bean, "QQCSLB"));
					log.setStartTime(BeanUtils.getDateValue(bean, "DYKSSJ"));
					log.setEndTime(BeanUtils.getDateValue(bean, "DYJSSJ"));
					log.setUseTime(BeanUtils.getIntValue(bean, "SYSJ"));
					// The response size is read as an int, matching the setInt in saveService.
					log.setResponseSize(BeanUtils.getIntValue(bean, "XYDX"));
					log.setResponseContent(BeanUtils.getString(bean, "XYNR"));
					log.setClientType(BeanUtils.getString(bean, "KHDLX"));
					log.setVersion(BeanUtils.getString(bean, "ZDBBH"));
					log.setEquipmentNumber(BeanUtils.getString(bean, "ZDSBBH"));
					log.setPhone(BeanUtils.getString(bean, "ZDSJH"));
					log.setSim(BeanUtils.getString(bean, "SIM"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			logger.error("查询T_XTGL_XTRZ_FWDYB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}
	
	/**
	 * Same query shape as the other getXLog methods: lastQueryId wins over startTime, and the time
	 * filter is on GZSJ. Returns null when no rows come back or when the query fails.
	 */
	public List<ILog> getTraceLog(String userId, Date startTime,String lastQueryId) {
		List<ILog> logs = null;
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_XTGZB WHERE 1=1 ");
			if(StringUtils.isNotEmpty(userId)){
				sql.append(" AND YHBH = #YHBH# ");
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				sql.append(" AND XH > #XH# ");
			}else if(startTime!=null){
				sql.append(" AND GZSJ >= #GZSJ# ");
			}
			String execSql=mergeSql(sql.toString()+" ORDER BY XH ");
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			if(StringUtils.isNotEmpty(userId)){
				helper.bindParameter("YHBH", Types.VARCHAR, userId);
			}
			if(StringUtils.isNotEmpty(lastQueryId)){
				helper.bindParameter("XH", Types.VARCHAR, lastQueryId);
			}else if(startTime!=null){
				helper.bindParameter("GZSJ", Types.DATE, startTime);
			}
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				logs = new ArrayList<ILog>();
				for (Object object : list) {
					DynaBean bean = (DynaBean)object;
					TraceLog log = new TraceLog();
					log.setId(BeanUtils.getString(bean, "XH"));
					log.setTraceTime(BeanUtils.getDateValue(bean, "GZSJ"));
					// The trace level is read as an int, matching the setInt in saveTrace.
					log.setLevel(BeanUtils.getIntValue(bean,"GZJB"));
					log.setTraceInfo(BeanUtils.getString(bean,"GZXX"));
					log.setBt(BeanUtils.getString(bean, "BT"));
					log.setClassName(BeanUtils.getString(bean, "LM"));
					log.setThreadId(BeanUtils.getString(bean, "XCID"));
					log.setThreadName(BeanUtils.getString(bean, "XCMC"));
					logs.add(log);
				}
			}
		} catch (Exception e) {
			logger.error("查询T_XTGL_XTRZ_XTGZB表数据出错!"+e.getMessage(),e);
		}
		return logs;
	}

	/**
	 * <p>获取指定类型的一条日志，目前只支持业务日志</p>
	 * @param logType 日志类型
	 * @return 日志，不支持的类型或无数据时返回null
	 */
	@Override
	public ILog getRecentLog(LogType logType) {
		// Only BUSINESS is routed; every other type, and null, falls through to return null.
		if(logType!=null){
			if(logType==LogType.BUSINESS){
				return getRecentBusiLog();
			}
		}
		return null;
	}
	/**
	 * <p>按序号倒序查询业务日志，取结果中的第一条</p>
	 * @return 业务日志，无数据或出错时返回null
	 */
	public ILog getRecentBusiLog() {
		// Selects the whole business table in descending key order and maps only the first row,
		// which is the one with the highest XH.
		try {
			JdbcDAO dao = new JdbcDAO(this.getJndi());
			StringBuffer sql = new StringBuffer("SELECT * FROM T_XTGL_XTRZ_YWCZB WHERE 1=1 ORDER BY XH DESC ");
			// This query has no placeholders, so the helper is built from the merged text and
			// nothing is bound.
			String execSql=mergeSql(sql.toString());
			NamedQueryHelper helper = new NamedQueryHelper(execSql);
			List<?> list = dao.getListValue(null, helper);
			if(list!=null&&list.size()>0){
				// With the DESC ordering, index 0 is the most recent record by key.
				DynaBean bean = (DynaBean) list.get(0);
				BusinessLog log = new BusinessLog();
				log.setId(BeanUtils.getString(bean, "XH"));
				log.setUserId(BeanUtils.getString(bean, "YHBH"));
				log.setUserName(BeanUtils.getString(bean, "YHMC"));
				log.setDepartId(BeanUtils.getString(bean, "BMBH"));
				log.setDepartName(BeanUtils.getString(bean, "BMMC"));
				log.setLevel(BeanUtils.getIntValue(bean, "RZJB"));
				log.setOperaTime(BeanUtils.getDateValue(bean, "CZSJ"));
				log.setIp(BeanUtils.getString(bean, "IP"));
				log.setOperaType(BeanUtils.getString(bean, "CZLX"));
				log.setOperaContent(BeanUtils.getString(bean, "CZNR"));
				log.setModuleName(BeanUtils.getString(bean, "GNMK"));
				log.setOperaObjData(BeanUtils.getString(bean, "CZDXSJ"));
				log.setClientType(BeanUtils.getString(bean, "KHDLX"));
				log.setClassName(BeanUtils.getString(bean, "LM"));
				log.setThreadId(BeanUtils.getString(bean, "XCID"));
				log.setThreadName(BeanUtils.getString(bean, "XCMC"));
				return log;
			}
		} catch (Exception e) {
			// A failed query is logged and the method falls through to return null, the same
			// result as an empty table.
			logger.error("查询T_XTGL_XTRZ_YWCZB表数据出错!"+e.getMessage(),e);
		}
		return null;
	}
}
