/*
 * Static helpers that connect cached event definitions to the event tables. They group cached
 * definitions by module, write definitions, async flags and handler order through FormBeanDAO rows
 * keyed on XH, and save an execution log with one detail row per handler. They also read log
 * details back and delete handler rows. Each method uses the Connection it is given, and only
 * insertEventLog opens its own when none is usable.
 */
package com.fenrito.platform.util.event.service;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.event.publish.EventCache;
import com.fenrito.platform.util.event.publish.EventDefinition;
import com.fenrito.platform.util.event.publish.EventLog;
import com.fenrito.platform.util.event.publish.EventLogDetail;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class EventUtils {

	/**
	 * 用于获取事件通过按模块分组后的事件集合
	 * @return
	 */
	public static Map<String, List<EventDefinition>> getEventsGroupByModule() {
		List<EventDefinition> events = EventCache.getInstance().getEventsList();
		// An empty or missing cache yields null, not an empty map, so callers must check for null.
		if(events == null || events.size() <= 0)
			return null;
		
		Map<String, List<EventDefinition>> map = new HashMap<String, List<EventDefinition>>();
		// Cache order is kept within each module, but module order follows HashMap and is
		// unspecified. For example, events A(m1), B(m2), C(m1) give m1 → [A, C] and m2 → [B].
		for(EventDefinition event : events) {
			if(!map.containsKey(event.getModule())) {
				List<EventDefinition> list = new ArrayList<EventDefinition>();
				list.add(event);
				map.put(event.getModule(), list);
			}
			else {
				map.get(event.getModule()).add(event);
			}
		}
		
		return map;
	}
	
	/**
	 * 插入事件数据到数据库中
	 * @param event
	 */
	public static void insertEventDefinition(Connection connection, EventDefinition event) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("XH", event.getId());
		param.put("SJMC", event.getName());
		param.put("MKMC", event.getModule());
		// The async boolean is stored as the string "1" or "0".
		param.put("SFYBZX", event.isAsync() ? "1" : "0");
		FormBeanDAO dao = new FormBeanDAO();
		dao.insert(connection, "T_XTGL_SJFB_SJDY", param);
	}
	
	/**
	 * 修改事件属性异步信息
	 * @param connection
	 * @param eventId
	 * @param asyna
	 */
	public static void updateEventAsync(Connection connection, String eventId, String asyna) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("XH", eventId);
		// asyna is written unchanged, so callers should pass the same "1"/"0" form that
		// insertEventDefinition stores.
		param.put("SFYBZX", asyna);
		FormBeanDAO dao = new FormBeanDAO();
		dao.update(connection, "T_XTGL_SJFB_SJDY", param);
	}
	
	/**
	 * 修改事件处理顺序信息
	 * @param connection
	 * @param handlerId
	 * @param order
	 */
	public static void updateEventHandlerOrder(Connection connection, String handlerId, int order) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("XH", handlerId);
		param.put("PXH", order);
		FormBeanDAO dao = new FormBeanDAO();
		dao.update(connection, "T_XTGL_SJFB_SJCLCX", param);
	}
	
	/**
	 * 插入事件日志
	 * @param log
	 */
	public static void insertEventLog(Connection connection, EventLog log) {
		boolean hasConnection = false;
		PreparedStatement ps = null;;
		try {
			// A caller's open connection is reused and left uncommitted and open, so the log joins
			// the caller's transaction. Otherwise a new connection with auto-commit off is opened
			// here and owned by this method.
			hasConnection = (connection == null || connection.isClosed()) ? false : true;
			
			FormBeanDAO dao = new FormBeanDAO();
			if(!hasConnection) {
				connection = dao.getConnection();
				connection.setAutoCommit(false);
			}
			// 保存主表记录信息
			ps = connection.prepareStatement("INSERT INTO T_XTGL_SJFB_SJZXRZ(XH,SJXH,SJDYR,SJDYRMC,SJDYSJ,SJCLCXZS,CGS,SBS,CS,CJR,CJSJ,XGR,XGSJ,ORGID,SJMC)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setString(1, log.getId());
			ps.setString(2, log.getEventId());
			ps.setString(3, log.getInvokerId());
			ps.setString(4, log.getInvokerName());
			ps.setTimestamp(5, new Timestamp(log.getInvokeTime().getTime()));
			ps.setInt(6, log.getHandlerNumber());
			ps.setInt(7, log.getSuccessNumber());
			ps.setInt(8, log.getFailNumber());
			// Parameters longer than 2000 characters are cut to their first 2000; a 2500-character
			// string keeps characters 0–1999, and null stays null.
			ps.setString(9, log.getParameter() != null && log.getParameter().length() > 2000 ? log.getParameter().substring(0, 2000) : log.getParameter());
			// 取当前登录的用户和时间
			Date date = new Date();
			// Creator, modifier and organisation come from ActionHelper's static share accessors,
			// not from the log object.
			ps.setString(10, ActionHelper.getShareId());
			ps.setTimestamp(11, new Timestamp(date.getTime()));
			ps.setString(12, ActionHelper.getShareId());
			ps.setTimestamp(13, new Timestamp(date.getTime()));
			ps.setString(14, ActionHelper.getShareOrgId());
			ps.setString(15, log.getEventName());
			ps.executeUpdate();
			
			// 保存各事件处理器的处理详情
			if(log.getLogDetails() != null && log.getLogDetails().size() > 0) {
				// The master statement is closed before the detail statement is prepared, so only
				// one statement is held at a time.
				CloseUtils.close(ps);
				ps = connection.prepareStatement("INSERT INTO T_XTGL_SJFB_SJZXRZXQ("
						+ "XH,RZXH,SJCLCXXH,SFZXCG,YWXX,YCXX,CJR,CJSJ,XGR,XGSJ,ORGID,SJCLCXMC,PXH) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
				for(EventLogDetail detail : log.getLogDetails()) {
					ps.setString(1, detail.getId());
					// Each detail row points to its master row through RZXH, which equals the log
					// id.
					ps.setString(2, log.getId());
					ps.setString(3, detail.getHandlerId());
					ps.setString(4, detail.getState());
					ps.setString(5, detail.getMessage());
					// Exception text is cut to 2000 characters in the same way as the parameters.
					ps.setString(6, detail.getException() != null && detail.getException().length() > 2000 ? detail.getException().substring(0, 2000) : detail.getException());
					ps.setString(7, ActionHelper.getShareId());
					ps.setTimestamp(8, new Timestamp(date.getTime()));
					ps.setString(9, ActionHelper.getShareId());
					ps.setTimestamp(10, new Timestamp(date.getTime()));
					ps.setString(11, ActionHelper.getShareOrgId());
					ps.setString(12, detail.getHandlerName());
					ps.setInt(13, detail.getOrder());
					ps.executeUpdate();
				}
			}
			// Only a connection opened here is committed.
			if(!hasConnection) {
				connection.commit();
			}
		}
		catch(Exception e) {
			// Exceptions are printed and not rethrown, so callers return normally even when
			// nothing was saved. Rollback is applied only to a connection opened here.
			e.printStackTrace();
			if(!hasConnection) {
				JdbcDAO.rollback(connection);
			}
		}
		finally {
			// The statement is always closed, but the connection is closed only when this method
			// opened it.
			CloseUtils.close(ps);
			if(!hasConnection) {
				CloseUtils.close(connection);
			}
		}
	}
	
	/**
	 * 取事件日志中的详细内容
	 * @param eventLogId
	 * @param eventId
	 * @return
	 */
	public static List<DynaBean> queryEventLogDetail(Connection connection, String eventLogId, String eventId) {
		JdbcDAO dao = new JdbcDAO();
		// Because of the left joins, a log with no details still returns one row with null detail
		// and handler columns. RZ.SJXH must also match eventId, so a log id paired with a
		// different event returns no rows. Rows are ordered by the detail's PXH.
		String sql  = " SELECT CX.XH,RZ.CS,XQ.SJCLCXMC AS CLCXMC,XQ.SFZXCG,XQ.YCXX,XQ.YWXX,CX.SFTGYC,CX.SFYX,CX.CLCXNR "
        + " FROM T_XTGL_SJFB_SJZXRZ RZ "
        + " LEFT JOIN T_XTGL_SJFB_SJZXRZXQ XQ ON XQ.RZXH=RZ.XH "
        + " LEFT JOIN T_XTGL_SJFB_SJCLCX CX ON XQ.SJCLCXXH=CX.XH "
        + " WHERE RZ.XH = ? AND RZ.SJXH = ? ORDER BY XQ.PXH ASC ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, eventLogId);
		helper.addParameter(Types.VARCHAR, eventId);
		
		return dao.getListValue(connection, helper);
	}
	
	/**
	 * 删除事件与事件处理器之间的联系信息
	 * @param connection
	 * @param handlerId
	 */
	public static void deleteEventHandler(Connection connection, String handlerId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("XH", handlerId);
		FormBeanDAO dao = new FormBeanDAO();
		// Uses the same handler table and XH key as updateEventHandlerOrder.
		dao.delete(connection, "T_XTGL_SJFB_SJCLCX", param);
	}
}
