/*
 * Static helpers for delegation and task lookups. Each method opens its own JdbcDAO, binds VARCHAR
 * parameters to a QueryHelper in placeholder order, and reads one row with getSingleRow. Three
 * methods return a row count, and one copies a delegation record into a map. The helpers share no
 * state, so they can be called in any order.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class DelegateUtils {

	/**
	 * 根据用户id查询是否有未完成的委托任务
	 * @methodName isCompletedDelegate
	 * @param yhid
	 * @return boolean
	 */
	public static boolean isCompletedDelegate(String yhid){
		// Default count; it is kept when no row comes back, so the parse below sees "0" and the
		// method returns false.
		String bwtr = "0";
		//查询是否存在委托任务
		JdbcDAO dao = new JdbcDAO();
    	// Counts T_ADMIN_RMS_WTJLB rows with WTSFJS = '0' whose WTR is the given user; the method
    	// returns true when at least one such row exists.
    	QueryHelper helper = new QueryHelper("SELECT  COUNT(1) CNT "+
		 " FROM T_ADMIN_RMS_WTJLB "+
		 " WHERE WTSFJS = '0' AND WTR = ? ");
    	helper.addParameter(Types.VARCHAR, yhid);
    	DynaBean cntBean = dao.getSingleRow(null,helper);
    	if(cntBean != null){
    		bwtr = BeanUtils.getString(cntBean, "CNT");
    	}
    	// For example, CNT "3" parses to 3, and 3 > 0 gives true; CNT "0" gives false.
    	if(Integer. parseInt(bwtr) > 0){
    		return true;
    	} else {
    		return false;
    	}
	}
	
	/**
	 * Counts Underway tasks for handler clr whose BZQX, formatted as 'yyyy-MM-dd HH24:mi', lies
	 * between wtksrq and wtjsrq inclusive. The check compares text, so both bounds must use the
	 * same zero-padded pattern for text order to match time order.
	 */
	public static String getUnderwayTask(String wtksrq, String wtjsrq, String clr){
		//查询进行中的任务
    	JdbcDAO dao = new JdbcDAO();
    	QueryHelper helper = new QueryHelper("SELECT  COUNT(1) CNT " + 
         " FROM V_WORKFLOW_TASKLIST TASK " + 
         " WHERE TASK.BZDQZT = 'Underway' " + 
         " AND TASK.BZCLR = ? " + 
         " AND (U_POWER.P_TO_CHAR(TASK.BZQX,'yyyy-MM-dd HH24:mi')>=? "+
         " AND U_POWER.P_TO_CHAR(TASK.BZQX,'yyyy-MM-dd HH24:mi')<=?)");
    	 	
    	// Binding order must follow the placeholders: handler first, then the start bound, then
    	// the end bound.
    	helper.addParameter(Types.VARCHAR, clr);
         helper.addParameter(Types.VARCHAR, wtksrq);
         helper.addParameter(Types.VARCHAR, wtjsrq);
         DynaBean cntBean = dao.getSingleRow(null,helper);
         // The count is returned as text, and it is "0" when no row is read.
         String wtcs = "0";
         if(cntBean != null){
        	 wtcs = BeanUtils.getString(cntBean, "CNT");
         }
         return wtcs;
	}
	
	/**
	 * 查询委托任务数量
	 * @methodName getDelegateTask
	 * @param wtjlxh
	 * @param sfdb
	 * @return String
	 */
	public static String getDelegateTask(String wtjlxh, String sfdb){
		String bwtr = "0";
		JdbcDAO dao = new JdbcDAO();
    	// The inner joins count a step only if it has matching instance, step definition,
    	// delegated task and process definition rows; steps missing any of these are left out.
    	QueryHelper helper = new QueryHelper(
    			" SELECT COUNT(1) CNT "+
				" FROM V_WORKFLOW_BZXX BZXX "+
				" INNER JOIN T_WORKFLOW_GZLCSL SL ON SL.BH = BZXX.LCSLBH "+
				" INNER JOIN T_WORKFLOW_LCBZDY BZDY ON BZDY.BZBH = BZXX.BZDYBH  "+
				" INNER JOIN T_ADMIN_RMS_WTRW WTRW ON WTRW.LCBZBH = BZXX.BZBH "+
				" INNER JOIN T_WORKFLOW_YWLCDY LC ON LC.LCBH = SL.LCLXBH "+
				" WHERE BZXX.SFDQBZ = ? AND WTRW.WTJLXH = ? ");
    	
    	
    	// sfdb fills the SFDQBZ placeholder and wtjlxh fills WTJLXH, in that order.
    	helper.addParameter(Types.VARCHAR, sfdb);
    	helper.addParameter(Types.VARCHAR, wtjlxh);
    	 
    	DynaBean cntBean = dao.getSingleRow(null,helper);
    	if(cntBean!=null){
    		bwtr = BeanUtils.getString(cntBean, "CNT");
    	}
    	return bwtr;
	}
	
	
	/**
	 * 根据委托id查询委托信息
	 * @methodName queryDelegateById
	 * @param xh
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> queryDelegateById(String xh){
		// When no row matches, the map comes back empty rather than null, so callers must expect
		// absent keys.
		Map<String, Object> rwwtMap = new HashMap<String, Object>();
		// Only records with WTSFJS = 1 are returned. KSRQ and JZRQ both use the 24-hour HH24 clock.
		String sql = "SELECT WT.*, U_POWER.P_TO_CHAR(WT.WTKSRQ,'YYYY-MM-DD HH24:MI') KSRQ , U_POWER.P_TO_CHAR(WT.WTJZRQ,'YYYY-MM-DD HH24:mi') JZRQ "+ 
		 " FROM T_ADMIN_RMS_WTJLB WT WHERE WT.WTSFJS = 1 AND WT.XH = ? ORDER BY KSRQ DESC";
		 JdbcDAO dao = new JdbcDAO();
		 QueryHelper helper = new QueryHelper(sql);
		 helper.addParameter(Types.VARCHAR, xh);
		 DynaBean dynaBean = dao.getSingleRow(null, helper);
		 if(dynaBean != null){
			 rwwtMap.put("XH", BeanUtils.getString(dynaBean, "XH"));
			 // KSRQ and JZRQ hold the SQL-formatted text, while WTKSRQ and WTJZRQ below keep the
			 // raw date values, so both forms reach the caller.
			 rwwtMap.put("KSRQ", BeanUtils.getString(dynaBean, "KSRQ"));
			 rwwtMap.put("JZRQ", BeanUtils.getString(dynaBean, "JZRQ"));

			 rwwtMap.put("BWTRMC", BeanUtils.getString(dynaBean, "BWTRMC"));
			 rwwtMap.put("BWTR", BeanUtils.getString(dynaBean, "BWTR"));
			 
			 rwwtMap.put("WTKSRQ", BeanUtils.getDateValue(dynaBean, "WTKSRQ"));
			 rwwtMap.put("WTJZRQ",BeanUtils.getDateValue(dynaBean, "WTJZRQ"));
		 }

		 return rwwtMap;
	}

}
