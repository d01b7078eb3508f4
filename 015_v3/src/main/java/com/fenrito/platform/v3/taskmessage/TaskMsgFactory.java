/*
 * Stores and reads scheduler-generated task messages in two tables: one row per message in
 * T_XTGL_TASKMSG_XXB and one row per recipient in T_XTGL_TASKMSG_XXYH, joined by the recipient's
 * XXBXH to the message's XH. Insert and update methods map TaskMessage and TaskMessageUser beans
 * to column maps for FormBeanDAO. Recipient rows then move through sent-SMS, looked and confirmed
 * states through the setter methods. Per-user queries join both tables and skip confirmed rows.
 * Methods that take no Connection pass null to the DAO, while the rest use the caller's
 * connection.
 */
package com.fenrito.platform.v3.taskmessage;

import com.fenrito.platform.v3.taskmessage.bean.TaskMessage;
import com.fenrito.platform.v3.taskmessage.bean.TaskMessageUser;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.shortmessage.IShortMessage;
import com.fenrito.platform.util.shortmessage.IShortMessageSender;
import com.fenrito.platform.util.shortmessage.ShortMessageSenderFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class TaskMsgFactory {

	/**
	 * Created eagerly and returned by getInstance. The private constructor keeps this the only
	 * instance, and the class holds no other state.
	 */
	private static final TaskMsgFactory INSTANCE = new TaskMsgFactory();

	private TaskMsgFactory() {
		super();
	}

	public static TaskMsgFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取消息数量
	 *
	 * @param connection
	 * @return
	 */
	public int getMessageCount(Connection connection) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		// Counts every message row without any filter. The CNT alias is the key that the next call
		// reads from the result bean.
		query.setHql("SELECT COUNT(1) CNT FROM T_XTGL_TASKMSG_XXB");
		DynaBean bean = dao.getSingleRow(connection, query);
		return BeanUtils.getIntValue(bean, "CNT");
	}

	/**
	 * 获取消息与人员关联记录数量
	 *
	 * @param connection
	 * @return
	 */
	public int getMessageUserCount(Connection connection) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		query.setHql("SELECT COUNT(1) CNT FROM T_XTGL_TASKMSG_XXYH");
		DynaBean bean = dao.getSingleRow(connection, query);
		return BeanUtils.getIntValue(bean, "CNT");
	}

	/**
	 * 获取指定用户的消息ID
	 *
	 * @param refId
	 * @param yhid
	 * @return
	 */
	public String getMessageUserId(Connection conn, String refId, String yhid) {
		JdbcDAO dao = new JdbcDAO();
		// The WHERE test on T2.YHID only passes for matched recipient rows, so the result is the
		// recipient row's XH, not the message's. It is null when the message with this GLXH has no
		// row for this user.
		QueryHelper helper = new QueryHelper(
				"SELECT T2.XH FROM T_XTGL_TASKMSG_XXB T1  LEFT JOIN T_XTGL_TASKMSG_XXYH T2 ON T1.XH = T2.XXBXH WHERE T1.GLXH = ? AND T2.YHID = ?");
		helper.addParameter(refId);
		helper.addParameter(yhid);
		DynaBean bean = dao.getSingleRow(conn, helper);
		if (bean != null) {
			return BeanUtils.getString(bean, "XH");
		}
		return null;
	}

	/**
	 * 插入消息
	 *
	 * @param connection
	 * @param message
	 */
	public void insertMessage(Connection connection, TaskMessage message) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", message.getId());
		map.put("DETAILID", message.getJobRunDetailId());
		map.put("GLXH", message.getRefId());
		map.put("YWXH", message.getBusinessId());
		map.put("TSXX", message.getMessage());
		map.put("XQLJ", message.getPath());
		// 默认都不通知
		if (message.isSendShortMessage() == null) {
			message.setSendShortMessage(false);
		}
		if (message.isSendSystemMessage() == null) {
			message.setSendSystemMessage(false);
		}
		if (message.isSendEmail() == null) {
			message.setSendEmail(false);
		}
		// Flags are stored as the strings "1" and "0". converDbToTaskMsg turns them back into
		// booleans by comparing with 1.
		map.put("SFFDX", message.isSendShortMessage() ? "1" : "0");
		map.put("SFFXTXX", message.isSendSystemMessage() ? "1" : "0");
		map.put("SFFYJ", message.isSendEmail() ? "1" : "0");
		map.put("QRFS", message.getConfirmType());
		map.put("TXFS", message.getWarmWay());
		map.put("TXZQ", message.getWarmDay());
		map.put("BZ", message.getMark());
		map.put("BZ1", message.getMark1());
		map.put("BZ2", message.getMark2());
		map.put("BZ3", message.getMark3());
		map.put("BZ4", message.getMark4());
		map.put("YWLX", message.getBusinessType());
		map.put("XXLX", message.getMessageType());
		// Creator, modifier and org columns always get the fixed scheduler label, whatever the
		// message carries.
		map.put("CJR", "任务调度");
		map.put("XGR", "任务调度");
		map.put("ORGID", "任务调度");
		dao.insert(connection, "T_XTGL_TASKMSG_XXB",
				map);
	}

	/**
	 * 更新消息
	 *
	 * @param connection
	 * @param message
	 */
	public void updateMessage(Connection connection, TaskMessage message) {
		FormBeanDAO dao = new FormBeanDAO();
		// XH is always put. Other columns are put only when the bean holds a non-null value, so
		// null fields leave the stored value unchanged.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", message.getId());
		if (message.getJobRunDetailId() != null) {
			map.put("DETAILID", message.getJobRunDetailId());
		}
		if (message.getBusinessId() != null) {
			map.put("YWXH", message.getBusinessId());
		}
		if (message.getRefId() != null) {
			map.put("GLXH", message.getRefId());
		}
		if (message.getMessage() != null) {
			map.put("TSXX", message.getMessage());
		}
		if (message.getPath() != null) {
			map.put("XQLJ", message.getPath());
		}
		if (message.isSendShortMessage() != null) {
			map.put("SFFDX", message.isSendShortMessage() ? "1" : "0");
		}
		if (message.isSendSystemMessage() != null) {
			map.put("SFFXTXX", message.isSendSystemMessage() ? "1" : "0");
		}
		if (message.isSendEmail() != null) {
			map.put("SFFYJ", message.isSendEmail() ? "1" : "0");
		}
		if (message.getWarmWay() != null) {
			map.put("TXFS", message.getWarmWay());
		}
		// TXZQ is a number, so 0 stands for "not set" here. An update through this method can
		// never set the period to 0.
		if (message.getWarmDay() != 0.0) {
			map.put("TXZQ", message.getWarmDay());
		}
		if (message.getConfirmType() != null) {
			map.put("QRFS", message.getConfirmType());
		}
		if (message.getMark() != null) {
			map.put("BZ", message.getMark());
		}
		if (message.getMark1() != null) {
			map.put("BZ1", message.getMark1());
		}
		if (message.getMark2() != null) {
			map.put("BZ2", message.getMark2());
		}
		if (message.getMark3() != null) {
			map.put("BZ3", message.getMark3());
		}
		if (message.getMark4() != null) {
			map.put("BZ4", message.getMark4());
		}
		if (message.getBusinessType() != null) {
			map.put("YWLX", message.getBusinessType());
		}
		if (message.getMessageType() != null) {
			map.put("XXLX", message.getMessageType());
		}
		// These audit columns are overwritten on every update, even when nothing else in the map
		// changed.
		map.put("CJR", "任务调度");
		map.put("XGR", "任务调度");
		map.put("ORGID", "任务调度");
		dao.update(connection, "T_XTGL_TASKMSG_XXB", map);
	}

	/**
	 * 插入消息与人员关联
	 *
	 * @param connection
	 * @param messageUser
	 */
	public void insertMessageUser(Connection connection,
								  TaskMessageUser messageUser) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", messageUser.getId());
		map.put("XXBXH", messageUser.getMessageId());
		map.put("YHID", messageUser.getUserId());
		map.put("YHMC", messageUser.getUserName());
		map.put("XXLX", messageUser.getMessageType());
		// Unlike insertMessage, the flags here are primitive-style reads with no null defaulting.
		// The SMS-sent flag is later flipped by setSended.
		map.put("SFYFDX", messageUser.isSendedSMS() ? "1" : "0");
		map.put("SFYFYJ", messageUser.isSendedEmail() ? "1" : "0");
		map.put("SFCK", messageUser.isLooked() ? "1" : "0");
		map.put("SFQR", messageUser.isConfirmed() ? "1" : "0");
		map.put("CKCS", messageUser.getCkcs());
		map.put("CJR", "任务调度");
		map.put("XGR", "任务调度");
		map.put("ORGID", "任务调度");
		dao.insert(connection, "T_XTGL_TASKMSG_XXYH",
				map);
	}

	/**
	 * 发送短信
	 */
	public void sendShortMessage() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		// Picks each recipient row whose message asks for SMS and whose own SMS-sent flag is not
		// yet "1". Repeated calls therefore only handle recipients still pending.
		query
				.setHql("SELECT XXB.TSXX,YH.YHID,YH.XH FROM T_XTGL_TASKMSG_XXB XXB "
						+ "JOIN T_XTGL_TASKMSG_XXYH YH ON XXB.XH = YH.XXBXH WHERE XXB.SFFDX = '1' AND YH.SFYFDX <> '1'");
		List<DynaBean> list = dao.getListValue(null, query);
		if (!BeanUtils.emptyCollection(list)) {
			IShortMessageSender sender = ShortMessageSenderFactory.getSender();
			for (DynaBean bean : list) {
				// The mobile number comes from the cached user record for YHID, not from the
				// message tables.
				String mobile = JDBCUsersCache.getInstance().getUser(
						BeanUtils.getString(bean, "YHID")).getMobile();
				// Users with no mobile are skipped and left unmarked. Their rows match the query
				// again on the next run.
				if (!StringUtils.isEmpty(mobile)) {
					IShortMessage msg = sender.createMessage();
					msg.setDestAddr(mobile);
					msg.setContent(BeanUtils.getString(bean, "TSXX"));
					sender.sendMessage(msg);
					// Marks the recipient row only after sendMessage returns. A send that throws
					// leaves the row pending and stops the rest of the loop.
					setSended(BeanUtils.getString(bean, "XH"));
				}
			}
		}
	}

	/**
	 * 设置消息与人员关联表已发送短信的状态
	 *
	 * @param id
	 */
	public void setSended(String id) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", id);
		map.put("SFYFDX", "1");
		dao.update(null, "T_XTGL_TASKMSG_XXYH", map);
	}

	/**
	 * 设置消息与人员关联表已查看的状态
	 *
	 * @param id
	 */
	public void setLooked(Connection conn, String id) {
		JdbcDAO dao = new JdbcDAO();
		// Each call increments the view count CKCS and stamps the last-view time with now. Calling
		// it twice for one view counts two views.
		String sql = "UPDATE T_XTGL_TASKMSG_XXYH SET SFCK='1' ,CKCS=CKCS+1,ZHCKSJ=?  WHERE XH=?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.DATE, new Date());
		helper.addParameter(java.sql.Types.VARCHAR, id);
		dao.executeSQL(conn, helper);
	}

	/**
	 * 设置消息与人员关联表已确认的状态
	 *
	 * @param id
	 */
	public void setConfirmed(Connection connection, String id) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", id);
		map.put("SFQR", "1");
		// Stores the confirmation time next to the flag. The per-user queries exclude rows with
		// SFQR = '1' from then on.
		map.put("QRSJ", new Date());
		dao.update(connection, "T_XTGL_TASKMSG_XXYH", map);
	}

	/**
	 * 删除消息与人员关联表记录
	 *
	 * @param xxbxh
	 */
	public void deleteXxyh(Connection connection, String xxbxh) {
		JdbcDAO dao = new JdbcDAO();
		// Removes every recipient row of one message, matched by the message's XH, not by the
		// recipient's own XH.
		QueryHelper helper = new QueryHelper(
				"DELETE FROM T_XTGL_TASKMSG_XXYH WHERE XXBXH=?");
		helper.addParameter(java.sql.Types.VARCHAR, xxbxh);
		dao.executeSQL(connection, helper);
	}

	/**
	 * 删除消息表记录
	 *
	 * @param xh
	 */
	public void deleteXxb(Connection connection, String xh) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", xh);
		dao.delete(connection, "T_XTGL_TASKMSG_XXB", map);
	}

	/**
	 * 查询消息
	 *
	 * @param detailId
	 * @return
	 */
	public List<TaskMessage> queryTaskMessage(String detailId) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(
				"SELECT * FROM T_XTGL_TASKMSG_XXB WHERE DETAILID=?");
		helper.addParameter(java.sql.Types.VARCHAR, detailId);
		List<DynaBean> list = dao.getListValue(null, helper);
		// Returns null rather than an empty list when no row has this DETAILID.
		return converDbToTaskMsg(list);
	}

	/**
	 * 根据ID查询消息
	 *
	 * @param id
	 * @return
	 */
	public TaskMessage queryTaskMessageById(String id) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper	helper = new QueryHelper("SELECT * FROM T_XTGL_TASKMSG_XXB WHERE XH=?");
		helper.addParameter(java.sql.Types.VARCHAR, id);
		return  converDbToTaskMsg(dao.getSingleRow(null, helper));
	}

	/**
	 * 查询消息，如果参数为NULL，就不查询该条件
	 *
	 * @param message
	 * @return
	 */
	public List<TaskMessage> queryTaskMessage(TaskMessage message) {
		JdbcDAO dao = new JdbcDAO();
		// Starting from "1=1" lets every optional condition begin with AND. With all fields null
		// the query returns the whole table.
		StringBuffer sql = new StringBuffer(
				"SELECT * FROM T_XTGL_TASKMSG_XXB WHERE 1=1");
		if (message.getId() != null) {
			sql.append(" AND XH = ?");
		}
		if (message.getJobRunDetailId() != null) {
			sql.append(" AND DETAILID = ?");
		}
		if (message.getRefId() != null) {
			sql.append(" AND GLXH = ?");
		}
		if (message.getBusinessId() != null) {
			sql.append(" AND YWXH = ?");
		}
		if (message.getMark() != null) {
			sql.append(" AND BZ = ?");
		}
		if (message.getMark1() != null) {
			sql.append(" AND BZ1 = ?");
		}
		if (message.getMark2() != null) {
			sql.append(" AND BZ2 = ?");
		}
		if (message.getMark3() != null) {
			sql.append(" AND BZ3 = ?");
		}
		if (message.getMark4() != null) {
			sql.append(" AND BZ4 = ?");
		}
		// Placeholders are positional, so the parameters below must be added in the same order and
		// under the same null tests as the conditions above. Adding a filter to only one block
		// misaligns every later value.
		QueryHelper helper = new QueryHelper(sql.toString());
		if (message.getId() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getId());
		}
		if (message.getJobRunDetailId() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message
					.getJobRunDetailId());
		}
		if (message.getRefId() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getRefId());
		}
		if (message.getBusinessId() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getBusinessId());
		}
		if (message.getMark() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getMark());
		}
		if (message.getMark1() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getMark1());
		}
		if (message.getMark2() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getMark2());
		}
		if (message.getMark3() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getMark3());
		}
		if (message.getMark4() != null) {
			helper.addParameter(java.sql.Types.VARCHAR, message.getMark4());
		}
		List<DynaBean> list = dao.getListValue(null, helper);
		return converDbToTaskMsg(list);
	}

	/**
	 * 根据用户ID查找对应的任务信息
	 *
	 * @param yhid
	 * @return
	 */
	public List<DynaBean> queryTaskInfo(String yhid) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT M.*,M.XH XXBXH,Z.XH AS XXYHXH,Z.XH XXH,Z.YHID,Z.YHMC,Z.SFYFDX,Z.SFYFYJ,Z.SFCK,Z.SFQR,Z.CJSJ FROM T_XTGL_TASKMSG_XXB M ");
		sql.append("JOIN T_XTGL_TASKMSG_XXYH Z ON M.XH = Z.XXBXH ");
		// Only unconfirmed rows for the user are kept, newest recipient row first.
		sql
				.append("WHERE  Z.SFQR <> '1' AND Z.YHID=? ORDER BY Z.CJSJ DESC");
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(java.sql.Types.VARCHAR, yhid);
		List<DynaBean> list = dao.getListValue(null, helper);
		// 过滤掉超出提醒周期的数据
		List<DynaBean> nList = new ArrayList<DynaBean>();
		Date curDate = new Date();
		if (!BeanUtils.emptyCollection(list)) {
			for (DynaBean db : list) {
				String txfs = BeanUtils.getString(db, "TXFS");
				// TXFS "2" marks a message reminded within a period. Its due date comes from
				// DateUtils, using the recipient row's creation time, TXZQ and the unit "Day". The
				// row is kept only while now is at or before that due date. Any other TXFS, null
				// included, is kept with no time limit.
				if ("2".equals(txfs)) {
					int txzq = BeanUtils.getInteger(db, "TXZQ");
					Date cjsj = BeanUtils.getDateValue(db, "CJSJ");
					Date dueDate = DateUtils.calcuteTaskDue(cjsj, txzq, "Day");
					if ((curDate.getTime() - dueDate.getTime()) <= 0) {
						nList.add(db);
					}
				} else {// 不按周期
					nList.add(db);
				}
			}
		}
		return nList;
	}

	private List<TaskMessage> converDbToTaskMsg(List<DynaBean> beans) {
		// Null or empty input gives null, not an empty list. Callers of the list-returning queries
		// must check for null.
		List<TaskMessage> messages = null;
		if (!BeanUtils.emptyCollection(beans)) {
			messages = new ArrayList<TaskMessage>();
			for (DynaBean bean : beans) {
				messages.add(converDbToTaskMsg(bean));
			}
		}
		return messages;
	}

	private TaskMessage converDbToTaskMsg(DynaBean bean) {
		TaskMessage message = new TaskMessage();
		message.setId(BeanUtils.getString(bean, "XH"));
		message.setJobRunDetailId(BeanUtils.getString(bean, "DETAILID"));
		message.setRefId(BeanUtils.getString(bean, "GLXH"));
		message.setBusinessId(BeanUtils.getString(bean, "YWXH"));
		message.setMessage(BeanUtils.getString(bean, "TSXX"));
		message.setPath(BeanUtils.getString(bean, "XQLJ"));
		// Flag columns are read as integers and only the value 1 counts as true. A stored "0" or
		// any other number gives false.
		message.setSendShortMessage(BeanUtils.getInteger(bean, "SFFDX") == 1);
		message
				.setSendSystemMessage(BeanUtils.getInteger(bean, "SFFXTXX") == 1);
		message.setSendEmail(BeanUtils.getInteger(bean, "SFFYJ") == 1);
		message.setWarmWay(BeanUtils.getString(bean, "TXFS"));
		// TXZQ is read with getIntValue. This is the number that updateMessage treats as unset
		// when it is 0.
		message.setWarmDay(BeanUtils.getIntValue(bean, "TXZQ"));
		message.setConfirmType(BeanUtils.getString(bean, "QRFS"));
		message.setMark(BeanUtils.getString(bean, "BZ"));
		message.setMark1(BeanUtils.getString(bean, "BZ1"));
		message.setMark2(BeanUtils.getString(bean, "BZ2"));
		message.setMark3(BeanUtils.getString(bean, "BZ3"));
		message.setMark4(BeanUtils.getString(bean, "BZ4"));
		message.setMessageType(BeanUtils.getString(bean, "XXLX"));
		message.setBusinessType(BeanUtils.getString(bean, "YWLX"));
		return message;
	}

	/**
	 * 根据用户ID查找对应的所有未确认任务信息
	 *
	 * @param yhid
	 * @return
	 */
	public List<DynaBean> queryUserAllMsg(String yhid) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Same join and unconfirmed filter as queryTaskInfo, but with no reminder-period filtering
		// and without the XXH alias.
		sql
				.append("SELECT M.*,M.XH XXBXH,Z.XH AS XXYHXH,Z.YHID,Z.YHMC,Z.SFYFDX,Z.SFYFYJ,Z.SFCK,Z.SFQR,Z.CJSJ FROM T_XTGL_TASKMSG_XXB M ");
		sql.append("JOIN T_XTGL_TASKMSG_XXYH Z ON M.XH = Z.XXBXH ");
		sql
				.append("WHERE Z.YHID=? AND SFQR != '1'  ORDER BY Z.CJSJ DESC");

		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(java.sql.Types.VARCHAR, yhid);

		return dao.getListValue(null, helper);
	}

	/**
	 * 根据用户ID查找对应的指定分钟数的新任务信息
	 *
	 * @param yhid
	 * @param time
	 * @return
	 */
	public List<DynaBean> queryUserLastMsg(String yhid, String time) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// A missing or empty window defaults to 2 minutes. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if (StringUtils.isEmpty(time)) {
			time = "2";

		}
		Date curDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int curMin = curDate.getMinutes();
		int min = curMin - Integer.parseInt(time);
		Date start = new Date();
		// Date.setMinutes is lenient, so a negative value rolls back into the previous hour. At
		// 10:01:30 with time "2", min is -1 and the start becomes 09:59:30.
		start.setMinutes(min);
		String endDate = format.format(curDate);
		// Both bounds are formatted to whole seconds, matching the TO_DATE masks in the SQL below.
		String startDate = format.format(start);
		sql
				.append("SELECT M.*,M.XH XXBXH,Z.XH AS XXYHXH,Z.YHID,Z.YHMC,Z.SFYFDX,Z.SFYFYJ,Z.SFCK,Z.SFQR,Z.CJSJ FROM T_XTGL_TASKMSG_XXB M ");
		sql.append("JOIN T_XTGL_TASKMSG_XXYH Z ON M.XH = Z.XXBXH ");
		sql
				.append("WHERE Z.YHID=? AND Z.SFQR != '1' AND Z.CJSJ>= TO_DATE(?,'yyyy-mm-dd hh24:mi:ss') AND Z.CJSJ < TO_DATE(?,'yyyy-mm-dd hh24:mi:ss') ORDER BY Z.CJSJ DESC");

		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(java.sql.Types.VARCHAR, yhid);
		helper.addParameter(java.sql.Types.VARCHAR, startDate);
		helper.addParameter(java.sql.Types.VARCHAR, endDate);
		return dao.getListValue(null, helper);
	}

}
