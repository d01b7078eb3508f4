/*
 * Static helpers for workflow and free-flow instances. Most methods take a caller's Connection and
 * run SQL through JdbcDAO with QueryHelper (positional ?) or NamedQueryHelper (#NAME# markers).
 * They look up current steps, finished-step opinions and the signatures linked to them, change a
 * deadline, and delete an instance's business rows. Other methods work on engine objects instead:
 * IWorkflow steps, a FreeflowEvent, or the free-flow and workflow managers chosen in
 * updateBusinessInfo. Methods that use the current user read it from ActionHelperAuditor, so a
 * request context must be active when they are called.
 */
package com.fenrito.platform.mobile.util.flow;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflowStep;
import com.fenrito.platform.freeflow.listener.FreeflowEvent;
import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述: 对流程操作的封装类
 */
public class WorkflowUtils {

	 /**
     * 根据流程实例编号以及当前的用户查询出当前步骤的编号
     * 符合要求的当前步骤有多个，返回一个
     * @param connection     数据库连接
     * @param lcslbh 流程实例编号
     * @return  String   当前步骤编号
     */
    public static String getCurrentStep(Connection connection, String lcslbh){
    	// Stays "" when no row matches, so callers see "" rather than null for "no current step".
    	String currentStepId = "";
    	String sqlSelect = new StringBuffer(1000)
    			         .append("SELECT *  \n")
    			         .append("  FROM T_WORKFLOW_DQBZ  \n")
    			         .append(" WHERE SFZB IN ('SINGLE_MASTER','MULTI_MASTER')  \n")
    			         .append("   AND LCSLBH = #LCSLBH#  \n")
    			         .append("   AND CLR = #CLR#   \n")
    			         .toString();
    	// Unlike the three-argument overload, the handler is the logged-in user taken from
    	// ActionHelperAuditor.
    	String currentUser = ActionHelperAuditor.getInstance().getActionHelper().getId();
    	
    	NamedQueryHelper queryHelper = new NamedQueryHelper(sqlSelect);
    	queryHelper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh);
       	queryHelper.bindParameter("CLR", Types.VARCHAR, currentUser);
       	
       	JdbcDAO dao = new JdbcDAO();
       	// getSingleRow yields at most one row even when several master steps match, so which BZBH
       	// is returned among several is not fixed here.
       	DynaBean db = dao.getSingleRow(connection, queryHelper);
       	if(db != null){
       		currentStepId = BeanUtils.getString(db, "BZBH");
       	}
    	return currentStepId;
    }
	
    /**
     * 根据流程实例编号以及处理人查询出当前步骤
     * 符合要求的当前步骤有多个，返回一个
     * @param connection     数据库连接
     * @param lcslbh 流程实例编号
     * @param clr 处理人
     * @return  DynaBean   当前步骤记录
     */
    public static DynaBean getCurrentStep(Connection connection, String lcslbh, String clr){
    	String sqlSelect = new StringBuffer(1000)
    			         .append("SELECT *  \n")
    			         .append("  FROM T_WORKFLOW_DQBZ  \n")
    			         .append(" WHERE SFZB IN ('SINGLE_MASTER','MULTI_MASTER')  \n")
    			         .append("   AND LCSLBH = #LCSLBH#  \n")
    			         .append("   AND CLR = #CLR#   \n")
    			         .toString();
    	// The same query as the two-argument overload, but the handler is supplied by the caller
    	// rather than read from the session.
    	String currentUser = clr;
    	
    	NamedQueryHelper queryHelper = new NamedQueryHelper(sqlSelect);
    	queryHelper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh);
       	queryHelper.bindParameter("CLR", Types.VARCHAR, currentUser);
       	
       	JdbcDAO dao = new JdbcDAO();
    	// Returns the whole row, or whatever getSingleRow gives when nothing matches, and not only
    	// BZBH.
    	return dao.getSingleRow(connection, queryHelper);
    }
    
	/**
	 * 根据流程实例编号以及当前的用户
	 * @param workflow  IWorkflow 实例
	 * @return
	 */
	public static String getCurrentStepIdByWorkflow(IWorkflow workflow){
		
		/*
		 * 获取当前步骤集合
		 */
		List<WorkflowStep> workflowStepList = workflow.getWorkflowSteps();
		
		/*
		 * 当前步骤id
		 */
		String currentStepId = "";
		
		// Stops at the first step that matches. If none matches, the result stays "", which
		// includes an empty step list.
		for(WorkflowStep tempStep : workflowStepList){
			/*
			 * 判断流程步骤是否为当前步骤
			 */
			boolean isCurrentStep = tempStep.isCurrentStep();
			
			/*
			 * 当前步骤处理人
			 */
			String clr = tempStep.getProcesser();
			
			/*
			 * 当前用户
			 */
			String currentUser = ActionHelperAuditor.getInstance().getActionHelper().getId();
			
			/*
			 * 处理人类型  处理人可能是角色
			 */
			ProcessType processType = tempStep.getProcessType();
			
			/*
			 * 查找当前步骤的id的依据:
			 * 1、步骤为当前步骤
			 * 2、处理人是当前用户
			 * 3、处理人是非角色
			 */
			if(isCurrentStep
					&& currentUser.equalsIgnoreCase(clr)
					&& (processType == ProcessType.SINGLE_MASTER || processType == ProcessType.MULTI_MASTER)){
				// Only steps whose handler type is SINGLE_MASTER or MULTI_MASTER count, so a step
				// assigned to a role never matches here, even when it is current.
				currentStepId = tempStep.getStepId();
				break;
			}
		}
		
		return currentStepId;
	}
    
    /**
     * 根据流程步骤定义ID查询相关的回复意见
     * @param conn		数据库连接
     * @param workflowId	流程实例
     * @param stepDefId		流程步骤定义ID
     * @param userId		用户ID  为空时,则查询所有用户的回复意见
     * @return
     */
    public static List<DynaBean> getStepOpinionsByStepDefId(Connection conn, final String workflowId, final String stepDefId, final String userId){
    	StringBuffer sql = new StringBuffer("SELECT BZXX.*, BZDY.LCZTM AS BZZTM\t\n")
    	.append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
    	.append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
    	.append("\t   WHERE BZXX.DQZT='Finished' \t\n")
     	.append(" \t AND BZXX.LCSLBH=?\t\t\t\n")
    	.append("\t\t AND BZXX.BZDYBH=?\t\t\t\n");
    	// The CLR clause and its parameter are added under the same test, so the number of ?
    	// placeholders always matches the parameters bound below.
    	if(StringUtils.isNotEmpty(userId)){
    		sql.append("\t AND BZXX.CLR=?\t\t\t\t\n");
    	}
    	QueryHelper qHelper = new QueryHelper(sql.toString());
    	// Parameters are positional and must follow clause order: instance number, then step
    	// definition id, then the optional user.
    	qHelper.addParameter(Types.VARCHAR, workflowId);
    	qHelper.addParameter(Types.VARCHAR, stepDefId);
    	if(StringUtils.isNotEmpty(userId)){
    		qHelper.addParameter(Types.VARCHAR, userId);
    	}
    	return new JdbcDAO().getListValue(conn, qHelper);
    }
    
    /**
     * 根据流程步骤定义ID查询相关的回复意见
     * @param conn		数据库连接
     * @param workflowId	流程实例
     * @param stepCode		流程步骤定义ID
     * @param userId		用户ID  为空时,则查询所有用户的回复意见
     * @return
     */
    public static List<DynaBean> getStepOpinionsByStepCode(Connection conn, final String workflowId, final String stepCode, final String userId){
    	// Differs from getStepOpinionsByStepDefId only in filtering on BZDY.LCZTM, the step code
    	// from the definition table, instead of BZXX.BZDYBH.
    	StringBuffer sql = new StringBuffer("SELECT BZXX.*, BZDY.LCZTM AS BZZTM\t\t\n")
    	.append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
    	.append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
    	.append("\t   WHERE BZXX.DQZT='Finished' \t\n")
     	.append("\t\t AND BZXX.LCSLBH=?\t\t\t\n")
    	.append("\t\t AND BZDY.LCZTM=?\t\t\t\n");
    	
    	// As in the step-definition variant, the optional clause and its parameter are added
    	// together to keep placeholders and values in step.
    	if(StringUtils.isNotEmpty(userId)){
    		sql.append("\t AND BZXX.CLR=?\t\t\t\t\n");
    	}
    	
    	QueryHelper qHelper = new QueryHelper(sql.toString());
    	qHelper.addParameter(Types.VARCHAR, workflowId);
    	qHelper.addParameter(Types.VARCHAR, stepCode);
    	if(StringUtils.isNotEmpty(userId)){
    		qHelper.addParameter(Types.VARCHAR, userId);
    	}
    	
    	return new JdbcDAO().getListValue(conn, qHelper);
    }
    
    /**
     * 根据流程步骤定义ID查询相关的网页签章
     * @param conn		数据库连接
     * @param workflowId	流程实例
     * @param stepDefId		流程步骤定义ID
     * @param userId		用户ID  为空时,则查询所有用户的回复意见
     * @return
     */
    public static List<DynaBean> getWebRevisionByStepDef(Connection conn, final String workflowId, final String stepDefId, final String userId){
    	StringBuffer sql = new StringBuffer("");
    	// The two branches differ only in how 'opinion_' is joined to BZXX.BZBH in the SYBZ match:
    	// || in the first branch and + in the second.
    	if (SystemDbLoader.getDbtype() == 1) {
    		sql.append("SELECT BZXX.*, QP.XH AS QPXH\t\n")
    		   .append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
    		   .append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
				.append("\t\tLEFT JOIN T_COMN_DZQZ_DZQM QP ON BZXX.BZBH=QP.YWXH\t\n")
				.append("\t   WHERE BZXX.DQZT='Finished' \t\n")
				.append(" \t AND BZXX.LCSLBH=?\t\t\t\n")
				.append("\t\t AND BZXX.BZDYBH=?\t\t\t\n")
				.append("\t\t AND QP.SYBZ='opinion_'||BZXX.BZBH \t\n");
		}else if (SystemDbLoader.getDbtype() == 2 || SystemDbLoader.getDbtype() == 4){
			sql.append("SELECT BZXX.*, QP.XH AS QPXH\t\n")
			   .append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
			   .append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
			   .append("\t\tLEFT JOIN T_COMN_DZQZ_DZQM QP ON BZXX.BZBH=QP.YWXH\t\n")
			   .append("\t   WHERE BZXX.DQZT='Finished' \t\n")
			   .append(" \t AND BZXX.LCSLBH=?\t\t\t\n")
			   .append("\t\t AND BZXX.BZDYBH=?\t\t\t\n")
			   .append("\t\t AND QP.SYBZ='opinion_'+BZXX.BZBH \t\n");
		}
    	// Appended after the database-specific part, so the user clause and its parameter come
    	// last in both branches.
    	if(StringUtils.isNotEmpty(userId)){
    		sql.append("\t AND BZXX.CLR=?\t\t\t\t\n");
    	}
    	QueryHelper qHelper = new QueryHelper(sql.toString());
    	qHelper.addParameter(Types.VARCHAR, workflowId);
    	qHelper.addParameter(Types.VARCHAR, stepDefId);
    	if(StringUtils.isNotEmpty(userId)){
    		qHelper.addParameter(Types.VARCHAR, userId);
    	}
    	return new JdbcDAO().getListValue(conn, qHelper);
    }
    
    /**
     * 根据流程步骤定义ID查询相关的网页签章
     * @param conn		数据库连接
     * @param workflowId	流程实例
     * @param stepCode		流程步骤定义ID
     * @param userId		用户ID  为空时,则查询所有用户的回复意见
     * @return
     */
    public static List<DynaBean> getWebRevisionByStepCode(Connection conn, final String workflowId, final String stepCode, final String userId){
    	StringBuffer sql = new StringBuffer("");
    	if (SystemDbLoader.getDbtype() == 1) {
    		sql.append("SELECT BZXX.*, QP.XH AS QPXH\t\n")
    		   .append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
    		   .append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
				.append("\t\tLEFT JOIN T_COMN_DZQZ_DZQM QP ON BZXX.BZBH=QP.YWXH\t\n")
				.append("\t   WHERE BZXX.DQZT='Finished' \t\n")
				.append("\t\t AND BZXX.LCSLBH=?\t\t\t\n")
				.append("\t\t AND BZDY.LCZTM=?\t\t\t\n")
				.append("\t\t AND QP.SYBZ='opinion_'||BZXX.BZBH\t\n");
		}else if (SystemDbLoader.getDbtype() == 2 || SystemDbLoader.getDbtype() == 4){
			// Same text as the first branch except for the + concatenation in the last line.
			sql.append("SELECT BZXX.*, QP.XH AS QPXH\t\n")
			   .append("\t\tFROM V_WORKFLOW_BZXX BZXX\t\n")
			   .append("\t\tLEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH=BZXX.BZDYBH\t\n")
			   .append("\t\tLEFT JOIN T_COMN_DZQZ_DZQM QP ON BZXX.BZBH=QP.YWXH\t\n")
			   .append("\t   WHERE BZXX.DQZT='Finished' \t\n")
			   .append("\t\t AND BZXX.LCSLBH=?\t\t\t\n")
			   .append("\t\t AND BZDY.LCZTM=?\t\t\t\n")
			   .append("\t\t AND QP.SYBZ='opinion_'+BZXX.BZBH\t\n");
		}
    	if(StringUtils.isNotEmpty(userId)){
    		sql.append("\t AND BZXX.CLR=?\t\t\t\t\n");
    	}
    	QueryHelper qHelper = new QueryHelper(sql.toString());
    	qHelper.addParameter(Types.VARCHAR, workflowId);
    	qHelper.addParameter(Types.VARCHAR, stepCode);
    	// Binding order mirrors the clause order: instance number, step code, then the optional
    	// user.
    	if(StringUtils.isNotEmpty(userId)){
    		qHelper.addParameter(Types.VARCHAR, userId);
    	}
    	return new JdbcDAO().getListValue(conn, qHelper);
    }
    
    /**
     * 业务记录修改后更新其流程（自由流或工作流，业务表 BWBH）的业务信息，同 QjProcesser、SwProcesser 的 afterUpdate
     * @param table 业务表
     * @param xh    业务记录序号
     */
    public static void updateBusinessInfo(String table, Object xh) {
    	// Loads the business row by its XH through FormBeanDAO with a null connection. BWBH on
    	// that row holds the flow instance number.
    	DynaBean record = new FormBeanDAO().select(null, table, Collections.singletonMap("XH", xh));
    	String workflowId = record == null ? null : BeanUtils.getString(record, "BWBH");
    	// Returns quietly when the record is missing or has no BWBH, so records without a flow are
    	// skipped.
    	if (StringUtils.isEmpty(workflowId)) {
    		return;
    	}
    	// Free-flow instances go to the free-flow manager. Every other id is treated as a workflow
    	// instance and loaded through WorkflowFactory.
    	if (FreeflowFactory.getManager().isFreeflowInstance(null, workflowId)) {
    		FreeflowFactory.getManager().updateBusinessInfo(null, FreeflowFactory.getManager().loadFreeflow(null, workflowId, true));
    	} else {
    		WorkflowFactory.getWorkflowManager().updateBusinessInfo(null, WorkflowFactory.loadWorkflow(workflowId));
    	}
    }

    /**
     * 修改流程的期限
     * @param conn
     * @param xh  				流程xh 同流程实例号
     * @param date  			修改的期限
     * @return boolean 是否修改成功
     */
    public static boolean modifyWorkflowDeadline(Connection conn, String xh, Date date){
    	// A null date is logged and reported as false without touching the database.
    	if(date == null){
    		SysLog.error(WorkflowUtils.class, "日期值不能为null");
    		return false;
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	// The format has no milliseconds part, so the string handed to DateUtils.parseDate carries
    	// the time only to the second.
    	String dateStr = sdf.format(date);
    	
    	Date lcqx = DateUtils.parseDate(dateStr);
    	
    	try{
    		JdbcDAO dao = new JdbcDAO();
        	// Rows are matched on YWXTBH. Every row with that value gets the new RWQX, and a match
        	// count of zero still returns true.
        	QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_GZLCSL SET RWQX=? WHERE YWXTBH=? ");
        	query.addParameter(Types.DATE, lcqx);
        	query.addParameter(Types.VARCHAR, xh);
        	dao.executeSQL(conn, query);
        	SysLog.info(WorkflowUtils.class, "修改了流程期限为:"+sdf.format(lcqx));
        	return true;
    	}catch(Exception e){
    		SysLog.error(WorkflowUtils.class, e.getMessage());
    		return false;
    	}
    }

    /**
     * 删除流程相关业务数据
     * @param connection			数据库连接
     * @param xh				表xh
     * @param modids		表对应的modid
     * @param tableNames	关联表名(表名，外键字段名) 第一个为真正的表名 此关联表必须写  之后是流程的子表
     */
    public static boolean deleteWorkflowInfos(Connection connection, String xh, String[] modids, String[] tableNames){
    	boolean result = false;
    	try {
    		JdbcDAO dao = new JdbcDAO();
    		QueryHelper qHelper = null;
    		// Each entry is "TABLE,COLUMN". Child tables (index 1 onward) are deleted first, then
    		// T_PLATFORM_GLYQ_GLGX rows whose LYYWXH is xh, and the main table (index 0) last. For
    		// {"t_main,xh","t_sub,zbxh"} this runs DELETE FROM T_SUB WHERE ZBXH = ?, then the link
    		// table, then DELETE FROM T_MAIN WHERE  XH= ?, each bound to xh.
    		if(tableNames.length > 1){  // 第一个为主表  其他为子表
    			int size=tableNames.length;    	
    			for(int i=1;i<size;i++){
    				// Table and column names are upper-cased and placed into the SQL text; only xh
    				// is bound as a parameter.
    				qHelper = new QueryHelper("DELETE FROM " + tableNames[i].split(",")[0].toUpperCase() + " WHERE " + tableNames[i].split(",")[1].toUpperCase() + " = ? ");
    				qHelper.addParameter(Types.VARCHAR, xh);
    				dao.executeSQL(connection, qHelper);
    			}
    		}
    		qHelper = new QueryHelper("DELETE FROM T_PLATFORM_GLYQ_GLGX WHERE LYYWXH=? ");
    		qHelper.addParameter(Types.VARCHAR, xh);
    		dao.executeSQL(connection, qHelper);
    		qHelper = new QueryHelper("DELETE FROM " + tableNames[0].split(",")[0].toUpperCase() + " WHERE  " + tableNames[0].split(",")[1].toUpperCase() + "= ? " );
			qHelper.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(connection, qHelper);
    		result = true;
		} catch (Exception e) {
			SysLog.error(WorkflowUtils.class, "删除流程相关业务数据失败！" + e.getMessage());
			throw new PlatformException("删除流程相关业务数据失败！" + e.getMessage());
		}
    	return result;
    }

	/**
	 * 判断当前是否最后一个处理步骤	<br>
	 * 可以根据多实例和删除转移记录方式判断									
	 * @param event
	 * @return
	 */
	public static boolean isAllFinish(FreeflowEvent event) {		
		boolean result = false;
		List<IFreeflowStep> cslist = event.getFreeflow().getCurrentSteps();
		int bzNum = 0;
		// Counts only current steps whose handler type is SINGLE_MASTER or MULTI_MASTER.
		for (IFreeflowStep bz : cslist) {
			if (ProcessType.SINGLE_MASTER.equals(bz.getProcessType()) || ProcessType.MULTI_MASTER.equals(bz.getProcessType())) {
				bzNum += 1;
			}
		}		
		// True only when exactly one such step is current: 0 or 2 and more give false.
		if (bzNum == 1) {
			result = true;
		}		
		return result;
	}
	
	/**
	 * 检查是否有转移记录<br>
	 * @param lcslbh
	 * @return
	 */
	public static boolean hasTransitionRecode(String lcslbh) {
		boolean result = false;
		JdbcDAO dao = new JdbcDAO();
		// Counts rows in T_WORKFLOW_LSBZ for the instance; any count above zero means a transition
		// record exists.
		String sql = "SELECT COUNT(*) AS NUM FROM T_WORKFLOW_LSBZ WHERE LCSLBH = ? ";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, lcslbh);
		DynaBean bean = dao.getSingleRow(null, query);
		if(BeanUtils.getInteger(bean, "NUM") > 0) {
			result = true;
		}
		return result;
	}
	
}
