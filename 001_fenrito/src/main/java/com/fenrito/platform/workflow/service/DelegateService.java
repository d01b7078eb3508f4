/*
 * Serves the HTTP actions for delegating workflow work from the current user to another user:
 * creating, listing, cancelling and deleting a delegation record, and assigning, listing,
 * cancelling and recovering single delegated tasks. Writing methods open a JDBC connection with
 * auto-commit off and change the record table T_ADMIN_RMS_WTJLB, the task table T_ADMIN_RMS_WTRW
 * or the user table T_ADMIN_RMS_YH. Where tasks move, they also re-point the workflow step's
 * processor through the workflow manager on that same connection, then commit. In each writing
 * method an exception rolls back and writes "0". Query methods fill the WHERE placeholders of
 * named queries through ServiceHelper and write the result.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

public class DelegateService {

	/**
	 * 保存委托
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void saveDelegate(HttpServletRequest request,HttpServletResponse response)throws IOException{
		
		// Dates are kept as raw request strings and stored unchanged in both tables, so the
		// record's WTKSRQ/WTJZRQ and the user's SQKSSJ/SQJZSJ hold identical values.
		String bwtr=request.getParameter("BWTR");//被委托人编号
		String bwtrmc=request.getParameter("BWTRMC");//被委托人名称
		String wtksrq=request.getParameter("WTKSRQ");//开始时间
		String wtjsrq=request.getParameter("WTJZRQ");//结束时间
		FormBeanDAO dao=new FormBeanDAO();
		Connection conn =null;
		try {
			conn =dao.getConnection();
			// Auto-commit is off so the record insert and the user update succeed or fail
			// together; the catch block rolls both back.
			conn.setAutoCommit(false);
			Map<String,Object> wtBean=new HashMap();
			// The generated number is both the record key and the success response body.
			String wtjlxh=IDGenerator.getInstance().generate();
			wtBean.put("XH", wtjlxh);
			wtBean.put("WTR",ActionHelper.getShareId());
			wtBean.put("WTRMC", ActionHelper.getShareName());
			wtBean.put("BWTR", bwtr);
			wtBean.put("BWTRMC", bwtrmc);
			// "0" marks an open delegation; cancelDelegate sets it to 1, and deleteDelegate reads
			// the client's copy of this flag to decide whether to reset the user row.
			wtBean.put("WTSFJS", "0");
			wtBean.put("WTKSRQ", wtksrq);
			wtBean.put("WTJZRQ", wtjsrq);
			dao.insert(conn, "T_ADMIN_RMS_WTJLB", wtBean);//保存委托记录表数据
			
			// The user bean carries the current user's YHID with the delegate's id, the period and
			// SFWTRW "1", the flag that cancelDelegate and deleteDelegate set back to '0'.
			Map<String,Object> yhBean =new HashMap();
			yhBean.put("YHID", ActionHelper.getShareId());
			yhBean.put("YHBJ",bwtr);
			yhBean.put("SQKSSJ", wtksrq);
			yhBean.put("SQJZSJ", wtjsrq);
			yhBean.put("SFWTRW", "1");
			dao.update(conn,"T_ADMIN_RMS_YH",yhBean);//更新用户表
			
			conn.commit();
			
			// The cache is refreshed only after commit so it reads the committed user row; here
			// only the current user is reloaded, while cancel and delete reload the whole cache.
			JDBCUsersCache.getInstance().loadUser(ActionHelper.getShareId());
			response.getWriter().print(wtjlxh);
		} catch (Exception e) {
			// On failure the body is "0" instead of a record number.
			response.getWriter().write("0");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 查询委托记录
	 * @param request
	 * @param response
	 */
	public void queryDelegate(HttpServletRequest request,HttpServletResponse response){
		// The only filter is an equality on WTR from the request, substituted for #WHERESTRING# in
		// the named query QUERY_WTJL.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WTJL");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(serviceHelper.bindWhere("WTR", Types.VARCHAR, LogicSymbol.Equals));
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 取消委托
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void cancelDelegate(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String jlxh=request.getParameter("JLXH");//委托记录序号
		JdbcDAO dao=new JdbcDAO();
		Connection conn =null;
		String sql ="";
		try{
			conn=dao.getConnection();
			conn.setAutoCommit(false);
			// Cancelling keeps the record and marks it finished; task rows and their step
			// processors are left unchanged here.
			sql ="UPDATE T_ADMIN_RMS_WTJLB SET WTSFJS = 1 WHERE XH = #JLXH#";//更新委托记录
			NamedQueryHelper helper=new NamedQueryHelper(sql);
			helper.bindParameter("JLXH", Types.VARCHAR,jlxh);
			dao.executeSQL(conn, helper);
			sql="UPDATE T_ADMIN_RMS_YH SET SFWTRW = '0'   WHERE YHID = #YHID#";//更新用户表上是否正在进行委托
			helper=new NamedQueryHelper(sql);
			helper.bindParameter("YHID", Types.VARCHAR,ActionHelper.getShareId());
			dao.executeSQL(conn, helper);
			conn.commit();
			JDBCUsersCache.getInstance().reload();
			response.getWriter().write("1");
		}catch(Exception e){
			response.getWriter().write("0");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 删除委托记录
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void deleteDelegate(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// XH is the record number; WTSFJS is the client's copy of the record's finished flag, used
		// for the last step.
		String jlxh = request.getParameter("XH");
		String sfjs = request.getParameter("WTSFJS");
		JdbcDAO dao=new JdbcDAO();
		Connection conn =null;
		String sql ="";
		try {
			conn =dao.getConnection();
			conn.setAutoCommit(false);
			NamedQueryHelper helper = new NamedQueryHelper();
			List<DynaBean> list = null;
			// Tasks with SFZH still null have not been recovered, so their steps still point at
			// the delegate; this lookup must run before the delete below removes those rows.
			sql = "SELECT * FROM T_ADMIN_RMS_WTRW WHERE SFZH IS NULL AND WTJLXH = #WTJLXH#";
			helper.setUsql(sql);
			helper.bindParameter("WTJLXH", Types.VARCHAR, jlxh);
			list = dao.getListValue(conn, helper);;
			if(!BeanUtils.emptyCollection(list)){
				// 通知流程引擎流程走向
				for (DynaBean bean : list) {
					// Each such step's processor goes back to the current user so no open step
					// stays with the delegate once its task row is gone.
					WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, BeanUtils.getString(bean, "LCBZBH"), ActionHelper.getShareId());
				}
			}
			
			sql="DELETE FROM T_ADMIN_RMS_WTRW WHERE WTJLXH = #WTJLXH# ";//根据委托记录编号删除所属委托任务
			helper.setUsql(sql);
			helper.bindParameter("WTJLXH", Types.VARCHAR, jlxh);
			dao.executeSQL(conn, helper);
			helper.clearParameters();
			
			sql="DELETE FROM T_ADMIN_RMS_WTJLB WHERE XH = #JLXH#";//删除委托记录
			helper.setUsql(sql);
			helper.bindParameter("JLXH", Types.VARCHAR, jlxh);
			dao.executeSQL(conn, helper);
			
			// Only an unfinished delegation ("0") still has SFWTRW '1' on the user row;
			// cancelDelegate already cleared it for a finished one.
			if(StringUtils.isNotEmpty(sfjs) && "0".equals(sfjs)){//委托尚未结束时
				helper.clearParameters();//更新用户表是否正在委托
				sql="UPDATE T_ADMIN_RMS_YH SET SFWTRW = '0'   WHERE YHID = #YHID#";
				helper=new NamedQueryHelper(sql);
				helper.bindParameter("YHID", Types.VARCHAR,ActionHelper.getShareId());
				dao.executeSQL(conn, helper);
			}
			
			conn.commit();
			JDBCUsersCache.getInstance().reload();
			response.getWriter().write("1");
		} catch (Exception e) {
			response.getWriter().write("0");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 判断是否是委托状态
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void isExistDelegate(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Writes "1" when DelegateUtils.isCompletedDelegate returns true for the current user,
		// otherwise "0".
		boolean sfwt = DelegateUtils.isCompletedDelegate(ActionHelper.getShareId());
		if(sfwt){
			response.getWriter().print("1");
		}else{
			response.getWriter().print("0");
		}
		
	}
	
	/**
	 * 查询被委托的任务
	 * @param request
	 * @param response
	 */
	public void queryDelegateTask(HttpServletRequest request,HttpServletResponse response){
		// Four placeholders of QUERY_WT_DBRW are filled separately: the period bounds BZQXCHAR
		// from both sides, the processor BZCLR is fixed to the current user, and record number,
		// process name and type come from request fields.
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WT_DBRW");
		StringBuilder sqlBuilder1 = new StringBuilder();
		sqlBuilder1.append(serviceHelper.bindWhere("WTKSRQ", "BZQXCHAR", Types.VARCHAR, LogicSymbol.GreaterOrEquals));
		sqlBuilder1.append(serviceHelper.bindWhere("WTJZRQ", "BZQXCHAR", Types.VARCHAR, LogicSymbol.LesserOrEquals));
		StringBuilder sqlBuilder2 = new StringBuilder();
		sqlBuilder2.append(serviceHelper.bindWhereValue("BZCLR", ActionHelper.getShareId(), LogicSymbol.Equals));
		StringBuilder sqlBuilder3 = new StringBuilder();
		sqlBuilder3.append(serviceHelper.bindWhere("WTJLXH1", "WTJLXH", Types.VARCHAR, LogicSymbol.Equals));
		StringBuilder sqlBuilder4 = new StringBuilder();
		sqlBuilder4.append(serviceHelper.bindWhere("LCMC1", "LCMC", Types.VARCHAR, LogicSymbol.Like));
		sqlBuilder4.append(serviceHelper.bindWhere("LCLX1", "LCLX", Types.VARCHAR, LogicSymbol.Like));
		
		// Only SFWT "0" (BWTR null) and "1" (BWTR not null) add a condition; any other value
		// leaves delegation state unfiltered.
		String sfwt = request.getParameter("SFWT");
		if(sfwt!="2" || StringUtils.isNotEmpty(sfwt)){
			if("0".equals(sfwt)){//未委托
				sqlBuilder4.append("\t AND \t"+"BWTR  IS NULL ");
			}else if ("1".equals(sfwt)){//已委托
				sqlBuilder4.append("\t AND \t"+"BWTR  IS  NOT NULL  ");
			}
		}

		serviceHelper.replaceSql("#WHERESTRING1#", sqlBuilder1.toString());
		serviceHelper.replaceSql("#WHERESTRING2#", sqlBuilder2.toString());
		serviceHelper.replaceSql("#WHERESTRING3#", sqlBuilder3.toString());
		serviceHelper.replaceSql("#WHERESTRING4#", sqlBuilder4.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 保存委托的任务
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void saveDelegateTask(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// LCBH and LCBZBH are comma-separated lists paired by position, e.g. "P1,P2" with "S1,S2"
		// saves two tasks, (P1,S1) and (P2,S2).
		String bwtr=request.getParameter("BWTRBH");//被委托人编号
		String bwtrmc=request.getParameter("BWTRMC");//被委托人名称
		String wtjlxh = request.getParameter("WTJLXH");//委托记录
		String lcbh = request.getParameter("LCBH");//流程编号
		String lcbzbh = request.getParameter("LCBZBH");//流程步骤编号
		String[] arrLcbh = lcbh.split(",");
		String[] arrLcbzbh = lcbzbh.split(",");
		if(arrLcbh.length > 0 && arrLcbzbh.length > 0){
			FormBeanDAO dao = new FormBeanDAO();
			Connection con = null;
			try {
				con = dao.getConnection();
				con.setAutoCommit(false);
				// All task inserts and processor changes share one connection, so a failure on any
				// step rolls back every task saved before it.
				for(int i=0;i<arrLcbh.length;i++){
					Map<String,Object> wtBean = new HashMap<String, Object>();
					String xh=IDGenerator.getInstance().generate();
					wtBean.put("XH", xh);
					wtBean.put("WTJLXH", wtjlxh);
					wtBean.put("LCBH", arrLcbh[i]);
					wtBean.put("LCBZBH", arrLcbzbh[i]);
					// In the task row BWTR holds the delegate's name and BWTRBH the number,
					// whereas in the record table BWTR is the number.
					wtBean.put("BWTR", bwtrmc);
					wtBean.put("BWTRBH",bwtr);
					wtBean.put("RWWTRBH",ActionHelper.getShareId());
					wtBean.put("RWWTR",ActionHelper.getShareName());

					dao.insert(con,"T_ADMIN_RMS_WTRW", wtBean);
					//更新对应流程步骤实例处理人
					WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(con, arrLcbzbh[i], bwtr);
				}
				con.commit();
				response.getWriter().write("1");
			}catch (Exception e) {
				response.getWriter().write("0");
				JdbcDAO.rollback(con);
				e.printStackTrace();
			}finally{
				CloseUtils.close(con);
			}
		}else{
			response.getWriter().write("0");
		}
	}
	
	/**
	 * 取消委托任务
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void cancelDelegateTask(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String bzbh = request.getParameter("BZBH");
		String wtrbh = request.getParameter("WTRBH");
		Connection conn =null;
		JdbcDAO dao = new JdbcDAO();
		try {
		      conn = dao.getConnection();
	          conn.setAutoCommit(false);
	          // The caller must be the delegator named in WTRBH and own a task on step BZBH;
	          // otherwise the exception reaches the catch, which rolls back and writes "0".
	          if(!ActionHelper.getShareId().equals(wtrbh) || !isOwnDelegateTask(dao, conn, bzbh)){
	        	  throw new IllegalStateException("delegate task not owned by current user");
	          }
	          // Deleting by step number removes every task row on that step; the processor then
	          // returns to WTRBH, which the check above made equal to the current user.
	          String delFxxm = "DELETE FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = ? ";
	          QueryHelper helpfxxm = new QueryHelper(delFxxm);
	          helpfxxm.addParameter(Types.VARCHAR, bzbh);
	          dao.executeSQL(conn, helpfxxm);
	          WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, bzbh, wtrbh);
	          conn.commit();
	          response.getWriter().write("1");
		}catch (Exception e) {
			response.getWriter().write("0");
			JdbcDAO.rollback(conn);
			e.printStackTrace();
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	/**
	 * 查询已经取消的委托任务
	 * @param request
	 * @param response
	 */
	public void queryCanceledDelegateTask(HttpServletRequest request,HttpServletResponse response){
		ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WT_RWWCQK");
		StringBuilder sqlBuilder1 = new StringBuilder();
		sqlBuilder1.append(serviceHelper.bindWhere("LCMC1", "SL.B_DWMC", Types.VARCHAR, LogicSymbol.Like));
		sqlBuilder1.append(serviceHelper.bindWhere("LCLX1", "LC.LCMC", Types.VARCHAR, LogicSymbol.Like));
		sqlBuilder1.append(serviceHelper.bindWhere("WTJLXH1", "WTJLXH", Types.VARCHAR, LogicSymbol.Equals));
		String sfwc = request.getParameter("SFWC");
		// "2" means all states; an empty SFWC defaults to "1", so with no parameter only rows with
		// SFDQBZ = 1 are listed.
		if(!"2".equals(sfwc)){//判断是否是全部状态（1.未完成；0.完成）
			if(StringUtils.isEmpty(sfwc))
				sfwc = "1";
			sqlBuilder1.append(serviceHelper.bindWhereValue("SFDQBZ", sfwc, LogicSymbol.Equals));
		}
		serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder1.toString());
		String result = serviceHelper.executeQuerySQL(null);
		serviceHelper.write(result);
	}
	
	/**
	 * 收回委托任务，处理人恢复为当前用户
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void recoverDelegateTask(HttpServletRequest request,HttpServletResponse response) throws IOException{
		// BZBH may hold several comma-separated step numbers; an empty value writes no response at
		// all.
		String rwxhs = request.getParameter("BZBH");
		if(StringUtils.isNotEmpty(rwxhs)){
			JdbcDAO dao = new JdbcDAO();
			Connection conn = null;
			String[] rwxhArr = rwxhs.split(",");
			try{
				conn = dao.getConnection();
				conn.setAutoCommit(false);
				for(int i=0;i<rwxhArr.length;i++){
					String rwxh = rwxhArr[i];
					// Ownership is checked per step inside the transaction, so one foreign step
					// aborts the whole batch, including steps already updated earlier in the loop.
					if(!isOwnDelegateTask(dao, conn, rwxh)){
						throw new IllegalStateException("delegate task not owned by current user");
					}
					// SFZH = 1 marks the task recovered, with ZHRQ as the time; the row is kept,
					// but deleteDelegate's SFZH IS NULL lookup no longer picks it up.
					String sql = "UPDATE T_ADMIN_RMS_WTRW SET SFZH = 1 , ZHRQ = ? WHERE LCBZBH = ?";
					QueryHelper helper = new QueryHelper(sql);
					helper.addParameter(Types.DATE, new Date());
					helper.addParameter(Types.VARCHAR, rwxh);
					dao.executeSQL(conn, helper);
					WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, rwxh, ActionHelper.getShareId());
				}
				conn.commit();
				response.getWriter().write("1");
			}catch (Exception e) {
				JdbcDAO.rollback(conn);
				response.getWriter().write("0");
				e.printStackTrace();
			}finally{
				CloseUtils.close(conn);
			}
		}
	}
	
	/**
	 * 判断流程步骤是否为当前用户委托的任务
	 */
	private boolean isOwnDelegateTask(JdbcDAO dao, Connection conn, String lcbzbh) throws Exception {
		// Runs on the caller's connection, so it sees rows written earlier in the same uncommitted
		// transaction; any matching row counts as ownership.
		NamedQueryHelper helper = new NamedQueryHelper("SELECT * FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = #LCBZBH# AND RWWTRBH = #RWWTRBH#");
		helper.bindParameter("LCBZBH", Types.VARCHAR, lcbzbh);
		helper.bindParameter("RWWTRBH", Types.VARCHAR, ActionHelper.getShareId());
		List<DynaBean> list = dao.getListValue(conn, helper);
		return !BeanUtils.emptyCollection(list);
	}
}
