/*
 * Serves the task-message HTTP endpoints: listing a user's messages, confirming or viewing them,
 * listing recipients and business types, browsing and refreshing the message configuration, and
 * exporting configuration rows as INSERT text. Most query handlers follow one path. A
 * ServiceHelper loads a named SQL for this class, bindWhere calls turn request parameters into
 * condition fragments, the fragments replace the #WHERESTRING# placeholder, and the JSON result is
 * written to the response. State changes go through the shared TaskMsgFactory singleton, while the
 * configuration cache lives in TaskMsgConfigFactory.
 */
package com.fenrito.platform.v3.taskmessage;

import com.fenrito.platform.mvc.DBHelper;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;

/**
 * <Description>任务调度模块服务层
 * <p>
 */
public class TaskMsgService {

	/**
	 * Singleton taken once per service instance and used by the confirm and view handlers;
	 * queryShowUserMsg fetches the instance again directly.
	 */
	TaskMsgFactory taskMsgFactory = TaskMsgFactory.getInstance();
	
	/**
	 * 描述：查询当前用户的消息列表
	 * <p>
	 * <b>objects in request:</b>
	 * <ul>
	 * <li>ywlx：业务类型</li>
	 * <li>xxlx：消息类型，1为普通,2为警告,3为报警</li>
	 * <li>sfyqr：是否有确认</li>
	 * <li>sfyck：是否有查看</li>
	 * <li>xxcjrq1：消息创建日期对比</li>
	 * <li>xxcjrq2：消息创建日期对比</li>
	 * <li>tsxx：提示信息</li>
	 * <li>yhid：用户编号</li>
	 * </ul>
	 * 
	 * @param request
	 * @param response
	 * @return void
	 */
    public void queryUserAllMsg(HttpServletRequest request,HttpServletResponse response){
    	// The SQL named QUERY_USER_ALLMSG uses aliases M and Z, which the column names below must
    	// match; queryTaskViewInfo reuses the same SQL.
    	ServiceHelper serviceHelper =new ServiceHelper(request,response,this.getClass(),"QUERY_USER_ALLMSG");
    	StringBuilder sqlBuilder = new StringBuilder();
    	// Each bindWhere ties one request parameter to a column and comparison, and the fragments
    	// are appended in this order.
    	sqlBuilder.append(serviceHelper.bindWhere("ywlx", "M.YWLX", Types.VARCHAR, LogicSymbol.Equals));
    	sqlBuilder.append(serviceHelper.bindWhere("xxlx", "M.XXLX", Types.VARCHAR, LogicSymbol.Equals));
    	sqlBuilder.append(serviceHelper.bindWhere("sfyqr", "Z.SFQR", Types.VARCHAR, LogicSymbol.Equals));
    	sqlBuilder.append(serviceHelper.bindWhere("sfyck", "Z.SFCK", Types.VARCHAR, LogicSymbol.Equals));
    	// Both date parameters bind Z.CJSJ, giving an inclusive range: xxcjrq1 is the lower bound
    	// (>=) and xxcjrq2 the upper (<=).
    	sqlBuilder.append(serviceHelper.bindWhere("xxcjrq1", "Z.CJSJ", Types.DATE, LogicSymbol.GreaterOrEquals));
    	sqlBuilder.append(serviceHelper.bindWhere("xxcjrq2", "Z.CJSJ", Types.DATE, LogicSymbol.LesserOrEquals));
    	sqlBuilder.append(serviceHelper.bindWhere("tsxx", "M.TSXX", Types.VARCHAR, LogicSymbol.Like));
    	sqlBuilder.append(serviceHelper.bindWhere("yhid", "Z.YHID", Types.VARCHAR, LogicSymbol.Equals));
    	// The placeholder must be replaced before execution, or the stored SQL would run with
    	// #WHERESTRING# still in it.
    	serviceHelper.replaceSql("#WHERESTRING#",sqlBuilder.toString());
    	// Passes a null connection and the XH column name to the paged query.
    	String result = serviceHelper.executePagedSQL(null,"XH");
    	serviceHelper.write(result);
    }
    
    /**
     * 描述：当前用户确认
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>xh：消息接收用户记录表的主键</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @throws IOException:
     * @return void
     */
    public void confirmMsg(HttpServletRequest request,HttpServletResponse response) throws IOException{
    	String xh = request.getParameter("xh");
    	// Connection is null, so the factory works without a caller-supplied connection.
    	taskMsgFactory.setConfirmed(null, xh);
    	// The body is always the plain text success once setConfirmed returns.
    	response.getWriter().print("success");
    }
    
    /**
     * 描述：当前用户批量确认
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>xh：消息接收用户记录表的主键数组</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @return void
     * @throws IOException
     */
    public void confirmMsgList(HttpServletRequest request,HttpServletResponse response) throws IOException{
    	// getParameterValues yields null when no xh is sent; the loop is then skipped but success
    	// is still printed.
    	String[] array = request.getParameterValues("xh");
    	if(array != null && array.length > 0)
    		for(String xh : array){
    			// Each key is confirmed with its own call, so duplicate keys are simply confirmed
    			// again.
    			taskMsgFactory.setConfirmed(null, xh);
    		}
    	response.getWriter().print("success");
    }
    
    /**
     * 描述：当前用户查看
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>xh：消息接收用户记录表的主键</li>
     * <li>sfyqr：是否有确认</li>
     * <li>qrfs：确认方式</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @return void
     * @throws IOException:
     */
    public void lookMsg(HttpServletRequest request,HttpServletResponse response) throws IOException{
    	String xh = request.getParameter("xh");
    	String sfyqr = request.getParameter("sfyqr");
    	String qrfs = request.getParameter("qrfs");
    	// Viewing also confirms only when the confirm type is click ("1") and the row is not yet
    	// confirmed; for example, qrfs=1 with sfyqr=0 confirms then marks viewed, while qrfs=2
    	// only marks viewed.
    	if(TaskMsgUtils.MESSAGE_CONFIRM_CLICK.equals(qrfs) && !TaskMsgUtils.MESSAGE_CONFIRM_CLICK.equals(sfyqr))
    		taskMsgFactory.setConfirmed(null, xh);
    	// Runs in every case, whether or not the confirm above ran.
    	taskMsgFactory.setLooked(null, xh);
    	response.getWriter().print("success");
    }
    
    /**
     * 描述：查询任务调度详情
     * 
     * @param xh 消息接收用户记录表的主键
     * @return DynaBean
     */
    public DynaBean queryTaskViewInfo(String xh){
    	String sql = DBHelper.getSql(this.getClass(),"QUERY_USER_ALLMSG");
    	String whereSql = " AND Z.XH=? ";
    	// Swaps the placeholder for a fixed key condition; the replacement text holds no $ or
    	// backslash, so replaceAll inserts it literally.
    	sql = sql.replaceAll("#WHERESTRING#",whereSql);
    	QueryHelper helper = new QueryHelper(sql);
    	// Binds xh to the single ? added in whereSql.
    	helper.addParameter(Types.VARCHAR, xh);
    	JdbcDAO dao =new JdbcDAO();
    	return dao.getSingleRow(null, helper);
    }
    
    /**
     * 描述：查询消息的收件人列表
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>XXBXH：任务消息单据表</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @return void
     */
    public void queryMsgUsers(HttpServletRequest request,HttpServletResponse response){
    	ServiceHelper serviceHelper =new ServiceHelper(request,response,this.getClass(),"QUERY_MSG_ALLUSERS");
    	StringBuilder sqlBuilder = new StringBuilder();
    	// Request parameter and column share the name XXBXH.
    	sqlBuilder.append(serviceHelper.bindWhere("XXBXH", "XXBXH", Types.VARCHAR, LogicSymbol.Equals));
    	serviceHelper.replaceSql("#WHERESTRING#",sqlBuilder.toString());
    	String result = serviceHelper.executePagedSQL(null,"XH");
    	serviceHelper.write(result);
    }
    
    /**
     * 查询用户的任务消息，取前10条显示
     * 
     * @param request
     * @param response
     */
    public void queryShowUserMsg(HttpServletRequest request,HttpServletResponse response){
    	// Placeholder only; it is replaced by fromObject below.
    	JSONArray json = new JSONArray();
    	String userid = request.getParameter("YHID");
    	List<DynaBean> resultlist = new ArrayList<DynaBean>();
    	List<DynaBean> list = TaskMsgFactory.getInstance().queryTaskInfo(userid);
    	// Walks the whole list but keeps indexes 0–9; a list of 25 yields 10 entries, and an empty
    	// list writes [].
    	for(int i=0;i<list.size();i++){
    		if(i<10){
    			resultlist.add(list.get(i));
    		}
    	}
    	json = JSONArray.fromObject(resultlist);
    	try {
			response.getWriter().write(json.toString());
		} catch (IOException e) {
			// On a write failure the trace is printed and nothing else is returned to the client.
			e.printStackTrace();
		}
    }
    
    /**
     * 描述：查询用户业务类型
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>YHID：用户编号</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @return void
     */
    public void queryUserYwlx(HttpServletRequest request,HttpServletResponse response){
    	ServiceHelper serviceHelper =new ServiceHelper(request,response,this.getClass(),"QUERY_USER_YWLX");
    	StringBuilder sqlBuilder = new StringBuilder();
    	sqlBuilder.append(serviceHelper.bindWhere("YHID", "YHID", Types.VARCHAR, LogicSymbol.Equals));
    	serviceHelper.replaceSql("#WHERESTRING#",sqlBuilder.toString());
    	// Unlike the other queries this one is not paged and returns the full result.
    	String result = serviceHelper.executeQuerySQL(null);
    	serviceHelper.write(result);
    }
    
    // =================================================================
    // 以下为任务调度配置表相关服务
    
    /**
     * 描述：查询任务调度配置表
     * <p>
     * <b>parameters in request:</b>
     * <ul>
     * <li>searchInfo：搜索内容，匹配业务编号/业务类型/详情路径</li>
     * <li>msgType：消息类型</li>
     * <li>sfyx：是否有效</li>
     * </ul>
     * 
     * @param request
     * @param response
     * @return void
     */
    public void queryConfing(HttpServletRequest request,HttpServletResponse response){
    	ServiceHelper helper =new ServiceHelper(request,response,getClass(),"QUERY_CONFIG_ALL");
		StringBuilder sql = new StringBuilder();
		String searchInfo = request.getParameter("searchInfo");
		// The search text is only applied when present; one value is matched against three
		// columns.
		if(StringUtils.isNotEmpty(searchInfo)){
			// The three fragments form (YWXH LIKE x OR YWLX LIKE x OR XQLJ LIKE x) joined by AND.
			// The brackets keep the ORs from absorbing the msgType and sfyx conditions below.
			sql.append(helper.bindWhereValue("YWXH", searchInfo, LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
			sql.append(helper.bindWhereValue("YWLX", searchInfo, LogicSymbol.Like, ConnectSymbol.Or));
			sql.append(helper.bindWhereValue("XQLJ", searchInfo, LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
		}
		sql.append(helper.bindWhere("msgType","XXLX", Types.VARCHAR, LogicSymbol.Equals));
    	sql.append(helper.bindWhere("sfyx","SFYX", Types.VARCHAR, LogicSymbol.Equals));
		helper.replaceSql("#WHERESTRING#",sql.toString());
		String result = helper.executePagedSQL(null,"XH");
		helper.write(result);
    }

    /**
     * 刷新任务调度配置表缓存
     * 
     * @param request
     * @param response
     */
    public void refreshConfigCache(HttpServletRequest request,HttpServletResponse response) throws Exception {
    	// Reloads the cache so later getMsgConfig lookups see table edits.
    	TaskMsgConfigFactory.getInstance().reload();
    	response.getWriter().print("{\"result\":true}");
    }
    
    /**
     * 将任务调度配置表的记录生成INSERT语句
     */
    public static List<String> importSql(HttpServletRequest request,HttpServletResponse response) throws Exception {
    	// Exports every row of T_XTGL_TASKMSG_CONFIG as one INSERT statement string.
    	JdbcDAO dao = new JdbcDAO();
		
    	// This pattern matches the to_date mask dd-mm-yyyy hh24:mi:ss written below, so the
    	// exported text parses back to the same instant.
    	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		
		// Obtained before the try; the finally block closes it last.
		Connection conn = dao.getConnection();
		Statement sm = null;
		ResultSet rs = null;
		try {
		sm = conn.createStatement();
		rs = sm.executeQuery("SELECT * FROM T_XTGL_TASKMSG_CONFIG");
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		List<String> sqlList = new ArrayList<String>();
		while (rs.next())
		{
			StringBuffer columnName = new StringBuffer();
			StringBuffer columnValue = new StringBuffer();
			for (int i = 1; i <= columnCount; i++) 
			{
				// Names and values each get a ", " prefix. substring(2) later drops the first one,
				// so ", XH, YWXH" becomes "XH, YWXH".
				columnName.append(", " + rsmd.getColumnName(i).toUpperCase());
				String value = rs.getString(i);
				// Null and empty strings are both written as the SQL literal null.
				if(StringUtils.isEmpty(value)){
					columnValue.append(", null");
					continue;
				}
				
				// DATE, TIME and TIMESTAMP columns are read as timestamps and formatted rather
				// than quoted as raw strings.
				if(Types.DATE == rsmd.getColumnType(i) || Types.TIME == rsmd.getColumnType(i) || Types.TIMESTAMP == rsmd.getColumnType(i)){
					Date date = rs.getTimestamp(i);
					
					if(DatabaseType.ORACLE == dao.getDatabaseType())
						columnValue.append(", to_date('" + format.format(date) + "','dd-mm-yyyy hh24:mi:ss')");
				}
				else
					// 单引号转义，保证生成的语句有效
					columnValue.append(", '" + value.replace("'", "''") + "'");
			}
			StringBuilder sql = new StringBuilder("INSERT INTO T_XTGL_TASKMSG_CONFIG(");
			// Each statement ends with a semicolon, so the list can be joined into a script.
			sql.append(columnName.substring(2)).append(") VALUES (").append(columnValue.substring(2)).append(");");
			sqlList.add(sql.toString());
		}
		return sqlList;
		} finally {
			// Nested finally blocks close the result set, statement and connection in turn, even
			// if an earlier close throws.
			try {
				if (rs != null) rs.close();
			} finally {
				try {
					if (sm != null) sm.close();
				} finally {
					conn.close();
				}
			}
		}
    }
}
