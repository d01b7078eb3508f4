/*
 * Serves HTTP requests for rest-time settings stored in T_COMN_ZXSJ. saveRestTime replaces one
 * year's rows and the DEFAULT rows from a JSON array in one transaction. queryRestTime returns
 * those rows as JSON, and reloadRestTime rebuilds SysHolidayCache from the database. Results are
 * written straight to the response as small JSON texts.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.timer.HolidayFromSource;
import com.fenrito.platform.util.timer.RestTimeType;
import com.fenrito.platform.util.timer.SysHolidayCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public class RestTimeService {
	/**
	 * 保存休息时间
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveRestTime(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String restTime = request.getParameter("restTime");	
		// year is parsed before any database work, so a missing or non-numeric value throws
		// NumberFormatException without touching the table.
		Integer year = Integer.valueOf(request.getParameter("year"));	 
		JSONArray arr = JSONArray.fromObject(restTime);				
		// An empty array skips both the delete and the inserts, yet the response still reports
		// success.
		if(arr.size() > 0){
			Connection connection = null;
			try {
				FormBeanDAO dao = new FormBeanDAO();	
				connection = dao.getConnection();
				// With auto-commit off, the delete and all inserts on this connection commit
				// together, or the catch block rolls them all back.
				connection.setAutoCommit(false);
				//保存前先将指定年份以及默认时间删除
				QueryHelper query = new QueryHelper("DELETE FROM T_COMN_ZXSJ WHERE LX = 'DEFAULT' OR NF = ?");
				query.addParameter(Types.INTEGER, year);
				new JdbcDAO().executeSQL(connection, query);
				
				for(int i=0; i<arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Date beginDate = null;
					Date endDate = null;
					String type = obj.getString("type");
					// DATE_RANGE sets both dates and SPECIFIC_DATE only the begin date. Any other
					// type, such as DEFAULT, stores null for both.
					if(RestTimeType.DATE_RANGE.toString().equals(type)) {
						beginDate = DateUtils.parseDate(obj.getString("beginDate"));
						endDate = DateUtils.parseDate(obj.getString("endDate"));
					} else if(RestTimeType.SPECIFIC_DATE.toString().equals(type)) {
						beginDate = DateUtils.parseDate(obj.getString("beginDate"));
					}					
					String amBeginTime = obj.getString("amBeginTime");
					String amEndTime = obj.getString("amEndTime");
					String pmBeginTime = obj.getString("pmBeginTime");
					String pmEndTime = obj.getString("pmEndTime");
					
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("XH", IDGenerator.getInstance().generate());
					// DEFAULT rows get no NF. That is why both the delete and the query match them
					// by LX alone.
					if(!RestTimeType.DEFAULT.toString().equals(type)) {						
						map.put("NF", year);
					}					
					map.put("LX", type);
					map.put("KSRQ", beginDate);
					map.put("JSRQ", endDate);
					map.put("SWKSSJ", amBeginTime);
					map.put("SWJSSJ",amEndTime);
					map.put("XWKSSJ", pmBeginTime);
					map.put("XWJSSJ", pmEndTime);
					dao.insert(connection, "T_COMN_ZXSJ", map);
				}
				connection.commit();
			} catch(Exception e) {
				JdbcDAO.rollback(connection);
				// The rollback happens before the cause is wrapped. The finally block closes the
				// connection on both the success and failure paths.
				throw new PlatformException("保存作息时间失败!" + e.getMessage(), e);
			} finally {
				CloseUtils.close(connection);
			}
		}
		response.getWriter().write("{\"result\":\"success\"}");
	}
	
	/**
	 * 查询休息时间
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void queryRestTime(HttpServletRequest request,
			HttpServletResponse response) throws Exception {	
		Integer year = Integer.valueOf(request.getParameter("year"));	
			QueryHelper query = new QueryHelper("SELECT XH,NF,LX,U_POWER.P_TO_CHAR(KSRQ,'yyyy-MM-dd') KSRQ,"
				+ "U_POWER.P_TO_CHAR(JSRQ,'yyyy-MM-dd') JSRQ,SWKSSJ,SWJSSJ,XWKSSJ,XWJSSJ FROM T_COMN_ZXSJ WHERE LX = 'DEFAULT' OR NF = ?");
			query.addParameter(Types.VARCHAR, year);
			List<DynaBean> list = new JdbcDAO().getListValue(null, query);
			// When no rows match, {"result":"fail"} is sent instead of an empty array.
			if (list != null && list.size() > 0) {
				response.getWriter().write(JSONArray.fromObject(list).toString());
			} else {
				response.getWriter().write("{\"result\":\"fail\"}");
			}
	}
	
	/**
	 * 从数据库重新加载休息时间
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void reloadRestTime(HttpServletRequest request,
			HttpServletResponse response) throws Exception {			
		// saveRestTime does not touch SysHolidayCache; this call rebuilds the cache from the rows
		// in the database.
		SysHolidayCache.getInstance(HolidayFromSource.db).loadFormDatabase();
		response.getWriter().write("{\"result\":\"success\"}");
	}
}
