/*
 * Base class for data-extraction tasks. start runs the configured query through accessData and
 * hands the rows to preservationOfData, which concrete subclasses supply along with showLog. Query
 * text and the title, reject and context templates are read from Configuration under keys built
 * from sqlKey, with optional override keys. Helpers write company dynamic messages and work
 * notices to their tables on one connection per list, and skip dynamic messages that the
 * configured check query already finds. Construction reads the debug flag and that check query,
 * and fails when the check query is not configured.
 */
package com.fenrito.platform.taskengine.imp;

import com.fenrito.platform.taskengine.bean.CompanyDyanMessage;
import com.fenrito.platform.taskengine.bean.WorkNoticeInfo;
import com.fenrito.platform.taskengine.interfaces.IGenerateData;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.CanNotFindNeedInPropertiesException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * 
 *<p>
 * Description:<br>
 * 数据抽取类基类
 * </p>
 * 
 */
public abstract class BaseGenerateData implements IGenerateData
{

	protected Logger log = Logger.getLogger(getClass());

	/**
	 * Suffix appended to sqlKey to find how many numbered SQL pieces to join.
	 */
	private static final String SQL_KEY_SIZE = "_size";

	private static final String SQL_KEY_TITL = "_title";

	private static final String SQL_KEY_REJECT = "_reject";

	private static final String SQL_KEY_CONTEXT = "_context";

	/**
	 * The placeholder each argument replaces in order; every placeholder in a template uses this
	 * same text.
	 */
	private static final String SQL_KEY_ARG = "{0}";

	/**
	 * 内容字段的最大长度
	 */
	protected static final int CONTEXT_LENGTH = 4000;

	/**
	 * 单次提交允许插入的最大条数
	 */
	protected static final int MAX_INSERT_SIZE = 100;

	/** 任务容错显示 ：是否调试 */
	private static final String TASK_LOG_KEY = "task.operate.log.isshow";

	/** 任务容错显示 ： 判断是否已经插入数据 */
	private static final String ADJUST_SQL_KEY = "task.adjust.inserted.sql";

	/**
	 * Field initializers run before this body, so the null and false initial values declared below
	 * do not overwrite what initSetup sets.
	 */
	public BaseGenerateData()
	{
		initSetup();
	}

	/**正常的提取SQL的KEY */
	protected String sqlKey = null;
	/**当提取到任务标题时，另有标题Key的需要 */
	protected String sqlTitleKey = null;
	/**当有退回的时候，所使用的SQlkey*/
	protected String sqlRejectKey = null;
	/**当前内容处理提取时，使用的Key*/
	protected String sqlContextKey = null;
	
	/**
	 * Cached query text. getResultList loads it only while null, while getReusltList reloads it on
	 * each call.
	 */
	protected String sql = null;

	/** 任务容错显示 ：是否调试 */
	protected boolean isShowLog = false;

	/** 任务容错显示 ：判断是否已经插入数据 */
	protected String adjustSQL = null;

	/**
	 * 插入动态信息数据
	 * 
	 * @param comdyanmsg
	 * @param conn
	 */
	protected void insertDynaTask(CompanyDyanMessage comdyanmsg, Connection conn)
	{
		JdbcDAO jdbcDao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
		        .append("INSERT INTO U_GZFW.T_GZFW_QYMH_QYDTXX(XH,YWLX,YWBH,YWBT,YWNR,SFYD,WRYBH,DWMC,YHID,CJSJ,CJR,QTBH,CLSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter("1", Types.VARCHAR, comdyanmsg.getXh());
		query.addParameter("2", Types.VARCHAR, comdyanmsg.getYwlx());
		query.addParameter("3", Types.VARCHAR, comdyanmsg.getYwbh());
		query.addParameter("4", Types.VARCHAR, comdyanmsg.getYwbt());
		query.addParameter("5", Types.VARCHAR, comdyanmsg.getYwnr());
		// SFYD is always stored as 0, and CJSJ takes the current time.
		query.addParameter("6", Types.VARCHAR, 0);
		query.addParameter("7", Types.VARCHAR, comdyanmsg.getWrybh());
		query.addParameter("8", Types.VARCHAR, comdyanmsg.getDwmc());
		query.addParameter("9", Types.VARCHAR, comdyanmsg.getYhid());
		query.addParameter("10", Types.DATE, new Date());
		query.addParameter("11", Types.VARCHAR, comdyanmsg.getCjr());
		query.addParameter("12", Types.VARCHAR, comdyanmsg.getQtbh());
		query.addParameter("13", Types.DATE, comdyanmsg.getClsj());
		jdbcDao.executeSQL(conn, query);
	}

	/**
	 * 插入动态信息数据列表
	 * 
	 * @param listComDyanMsgs
	 *            动态信息列表
	 */
	protected void insertDaynTaskList(List<CompanyDyanMessage> listComDyanMsgs)
	{
		// 参数类型及大小判断
		if (null != listComDyanMsgs && listComDyanMsgs.size() > 0) {
			// 已经插入对数据进行排除
			List<CompanyDyanMessage> listInsert = getNoInsertedList(listComDyanMsgs);
			// The commit interval is the list size capped at MAX_INSERT_SIZE. Example: 250 rows
			// commit after rows 100 and 200, and the final commit covers the last 50. With 30 rows
			// the interval is 30. An empty list gives 0, but the loop then never runs, so the
			// modulo is never evaluated.
			int size = listInsert.size() > MAX_INSERT_SIZE ? MAX_INSERT_SIZE : listInsert
			        .size();
			JdbcDAO dao = new JdbcDAO();
			Connection conn = dao.getConnection();
			try {
				conn.setAutoCommit(false);
				for (int i = 0; i < listInsert.size(); i++) {
					insertDynaTask(listInsert.get(i), conn);
					if ((i + 1) % size == 0) {
						conn.commit();
					}
				}
				log.info("插入企业动态信息数据 " + listInsert.size() + "条");
				conn.commit();
			} catch (Exception e) {
				log.error("插入企业动态信息数据出错: " + e.getMessage());
				// A rollback undoes only the rows since the last commit; earlier batches stay
				// stored.
				if (null != conn) {
					try {
						conn.rollback();
					} catch (SQLException e1) {
						log.error("插入企业动态信息 数据回滚出错: " + e.getMessage());
						e1.printStackTrace();
					}
				}
			} finally {
				CloseUtils.closeConnections(conn);
			}// 使用数据库连接
		}// 参数判断
	}

	/**
	 * 插入业务提醒信息
	 * 
	 * @param workNoticeInfo
	 * @param conn
	 */
	protected void insertWorkNotice(WorkNoticeInfo workNoticeInfo,
	        Connection conn)
	{
		JdbcDAO jdbcDao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
		        .append("INSERT INTO U_GZFW.T_GZFW_QYMH_YWTX(XH,WRYBH,XTBT,YWLX,YWNR,YWBH,SFYD,YWSJ,YHID,CJSJ,BZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter("1", Types.VARCHAR, workNoticeInfo.getXh());
		query.addParameter("2", Types.VARCHAR, workNoticeInfo.getWrybh());
		query.addParameter("3", Types.VARCHAR, workNoticeInfo.getXtbt());
		query.addParameter("4", Types.VARCHAR, workNoticeInfo.getYwlx());
		query.addParameter("5", Types.VARCHAR, workNoticeInfo.getYwnr());
		query.addParameter("6", Types.VARCHAR, workNoticeInfo.getYwbh());
		query.addParameter("7", Types.VARCHAR, workNoticeInfo.getSfyd());
		query.addParameter("8", Types.DATE, workNoticeInfo.getYwsj());
		query.addParameter("9", Types.VARCHAR, workNoticeInfo.getYhid());
		query.addParameter("10", Types.DATE, new Date());
		query.addParameter("11", Types.VARCHAR, workNoticeInfo.getBz());
		jdbcDao.executeSQL(conn, query);
	}

	/**
	 * 插入业务提醒信息列表
	 * 
	 * @param listWorkNotice
	 *            业务提醒信息列表
	 */
	protected void insertWorkNoticeList(List<WorkNoticeInfo> listWorkNotice)
	{
		if (null != listWorkNotice && listWorkNotice.size() > 0) {
			JdbcDAO dao = new JdbcDAO();
			Connection conn = dao.getConnection();
			try {
				conn.setAutoCommit(false);
				// All notices go in one transaction with a single commit.
				for (int i = 0; i < listWorkNotice.size(); i++) {
					insertWorkNotice(listWorkNotice.get(i), conn);
				}
				log.info("插入业务提醒数据 " + listWorkNotice.size() + "条");
				conn.commit();
			} catch (Exception e) {
				log.error("插入业务提醒数据出错: " + e.getMessage());
				if (null != conn) {
					try {
						conn.rollback();
					} catch (SQLException e1) {
						log.error("插入业务提醒 数据回滚出错: " + e.getMessage());
						e1.printStackTrace();
					}
				}
			} finally {
				CloseUtils.closeConnections(conn);
			}// 使用数据库连接
		}// 参数判断
	}

	/**
	 * 获取未插入对数据列表
	 * 
	 * @param listComDyanMsgs
	 * @return
	 */
	protected List getNoInsertedList(List<CompanyDyanMessage> listComDyanMsgs)
	{
		// Each message is checked only against the database, so two messages in the list with the
		// same business number both pass.
		List<CompanyDyanMessage> listMessage = new ArrayList<CompanyDyanMessage>();
		Connection conn = new JdbcDAO().getConnection();
		try {
			for (CompanyDyanMessage message : listComDyanMsgs) {
				Object obj = getCompanyMessageByYwbh(message.getYwbh(), conn);
				if (null == obj) {
					listMessage.add(message);
				}
			}
		} finally {
			CloseUtils.closeConnections(conn);
		}
		return listMessage;
	}

	protected String getProperiesSql()
	{
		// When sqlKey itself has no value, the query is assembled from sqlKey_1 through sqlKey_N,
		// with N read from sqlKey_size and each piece prefixed by a space. Example: size 2 gives "
		// partA partB". A missing size gives "", and a non-numeric size throws.
		String sql = Configuration.getProperty(sqlKey, null);
		if (sql == null) {
			StringBuffer sqlArray = new StringBuffer();
			try {
				/** 获取SQL数组的size */
				int sqlSize = Integer.valueOf(Configuration.getProperty(sqlKey
				        + SQL_KEY_SIZE, "0"));
				for (int i = 1; i < sqlSize + 1; i++) {
					sqlArray.append(" "
					        + Configuration.getProperty(sqlKey + "_" + i, ""));
				}
				sql = sqlArray.toString();
			} catch (NumberFormatException e) {
				log.error("配置 properties:" + sqlKey + "出错");
				throw new CanNotFindNeedInPropertiesException(e);
			}
		}
		this.sql = sql;
		return sql;
	}

	/**
	 * 获取正文的SQL
	 * 
	 * @param args
	 * @return
	 */
	protected String getContextBegin(String... args)
	{
		// sqlContextKey, when set, replaces the default key sqlKey + "_context"; the title and
		// reject getters below work the same way.
		return getProperitesWidthArgs(sqlContextKey != null ? sqlContextKey
		        : sqlKey + SQL_KEY_CONTEXT, args);
	}

	/**
	 * 获取到标题
	 * 
	 * @param args
	 * @return
	 */
	protected String getTaskTitle(String... args)
	{
		return getProperitesWidthArgs(sqlTitleKey != null ? sqlTitleKey
		        : sqlKey + SQL_KEY_TITL, args);
	}
	
	/**
	 * 获取到退回时的标题
	 * 
	 * @param args
	 * @return
	 */
	protected String getRejectTaskTitle(String... args)
	{
		return getProperitesWidthArgs(sqlRejectKey != null ? sqlRejectKey
		        : sqlKey + SQL_KEY_REJECT, args);
	}

	/**
	 * 获取配置项的值，并用参数依次替换其中的占位符
	 * 
	 * @param key
	 * @param args
	 * @return
	 */
	private String getProperitesWidthArgs(String key, String... args)
	{
		String value = Configuration.getProperty(key, null);
		// Only values containing the placeholder are rewritten. Others, including null for a
		// missing key, are returned unchanged.
		if (value != null && value.indexOf(SQL_KEY_ARG) >= 0) {
			StringBuffer values = new StringBuffer();
			value = value.replace(SQL_KEY_ARG, "#");
			// Each placeholder becomes "#" and the value is split there. split drops trailing
			// empty pieces, so "Task {0}" gives the single part "Task " and needs no arguments to
			// pass the check.
			String[] parts = value.split("\\#");
			if (args.length < (parts.length - 1)) {
				log.error("与properites:" + key + " 的参数不对应");
				throw new CanNotFindNeedInPropertiesException("与properites:"
				        + key + " 的参数不对应");
			}
			// Each part is followed by a space, its argument (or "" when absent or null) and
			// another space. Example: "Task {0} done" with "A" splits into "Task " and " done" and
			// yields "Task  A  done  ".
			for (int i = 0; i < parts.length; i++) {
				values
				        .append(parts[i]
				                + " "
				                + (i <= args.length - 1 && args[i] != null ? args[i]
				                        : "") + " ");
			}
			value = values.toString();
		}
		return value;
	}

	private void initSetup() throws PlatformException
	{
		String isShowLogSetup = Configuration
		        .getProperty(TASK_LOG_KEY, "false");
		adjustSQL = Configuration.getProperty(ADJUST_SQL_KEY, null);
		isShowLog = Boolean.parseBoolean(isShowLogSetup);
		// Thrown from the constructor, so no subclass can be built without this setting.
		if (adjustSQL == null) {
			throw new PlatformException("判断是否已经插入的SQL尚未配置或未找到，请配置");
		}
	}

	/**
	 * 获取得到大小规定内的string型字符串值
	 * 
	 * @param contextClob
	 *            文档规定的Clob字段内容
	 * @param length
	 *            文档规定的Clob字段内容长度，若实际大于此长度则截取
	 * @return 返回截取后的字符串
	 */
	protected String getClobString(Clob contextClob, int length)
	{
		String context = null;
		if (null != contextClob) {
			Reader reader = null;
			try {
				reader = contextClob.getCharacterStream();
				int size = 0;
				// read may return fewer characters than asked, so the loop continues until length
				// is reached or the stream ends. The result is null for a null Clob or on a read
				// error.
				char[] charAray = new char[length];
				int count;
				while (size < length
				        && (count = reader.read(charAray, size, length - size)) != -1) {
					size += count;
				}
				// 此处存储长度可能大于数据库存储长度
				context = new String(charAray, 0, size);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				CloseUtils.closeReader(reader);
			}
		}
		return context;
	}

	/**
	 * 根据业务编号获取动态信息
	 * 
	 * @param ywbh
	 * @param conn
	 * @return
	 */
	private Object getCompanyMessageByYwbh(String ywbh, Connection conn)
	{
		JdbcDAO jdbcDao = new JdbcDAO();
		// The business number is bound to the check query's first parameter. getNoInsertedList
		// treats a null result as not yet inserted.
		QueryHelper query = new QueryHelper(adjustSQL);
		query.addParameter("1", Types.VARCHAR, ywbh);
		return jdbcDao.getSingleRow(conn, query);
	}

	@SuppressWarnings({
	        "unchecked", "rawtypes"
	})
	protected List<DynaBean> getResultList()
	{
		JdbcDAO jdbcDao = new JdbcDAO();
		// If getProperiesSql assembles an empty string, the trim check rejects it as well as null.
		QueryHelper query = new QueryHelper(sql == null ? getProperiesSql()
		        : sql);
		if (sql == null || sql.trim().length() == 0) {
			throw new PlatformException(getClass().getName() + ":未配置要执行的SQL语句");
		}
		return jdbcDao.getListValue(null, query);
	}
	
	@SuppressWarnings({
	        "unchecked", "rawtypes"
	})
	protected List<DynaBean> getReusltList(QueryHelper query)
	{
		JdbcDAO jdbcDao = new JdbcDAO();
		// The query text is always reread from configuration; unlike getResultList, an empty
		// string is not rejected here.
		query.setHql(getProperiesSql());
		if (sql == null) {
			throw new PlatformException(getClass().getName() + ":未配置要执行的SQL语句");
		}
		return jdbcDao.getListValue(null, query);
	}

	@Override
	public List accessData()
	{
		List listResult = getResultList();
		/** 调试时显示提取到的数据 */
		if (isShowLog) {
			showLog(listResult);
		}
		return listResult;
	}

	/**
	 * 提示方法
	 * 
	 * @param result
	 */
	protected abstract void showLog(List<DynaBean> result);

	@Override
	public void start()
	{
		// The rows read by accessData go straight to preservationOfData.
		preservationOfData(accessData());
	}

	/**
	 * Ad hoc runner: it sets sqlKey directly, then prints the assembled SQL and the fetched rows.
	 */
	public static void main(String[] args)
	{
		ProjectApprovalGenerateData data = new ProjectApprovalGenerateData();
		data.sqlKey = "task.project.approval.sql";
		System.out.println(data.getProperiesSql());
		System.out.println(data.accessData());
	}

}
