/*
 * Manages rows of T_WORKFLOW_YWLCJTCXDY, each linking an LCXH value to a JTCXBH value with a PXH
 * ordering number, keyed by BH. insert, update, selected and delete take the bean as obj[0] and
 * bind positional parameters in SQL column order. deleteListener removes every row for one JTCXBH,
 * whatever its LCXH. insert writes a new key back into the caller's bean when BH is empty.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcjtcxdy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 业务流程与监听程序对应关系服务类
 */
public class TWorkflowYwlcjtcxdyService extends BaseMaintService {

	/**
	 * 方法描述：插入TWorkflowYwlcjtcxdy对象
	 * @param obj
	 */
	public void insert(Object ...obj) throws PlatformException {
		TWorkflowYwlcjtcxdy tmpTWorkflowYwlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		StringBuffer sql = new StringBuffer();
		// An empty BH is replaced by a random UUID, which is set on the caller's bean before the
		// SQL is built; a non-empty BH is inserted as given.
		if(StringUtils.isEmpty(tmpTWorkflowYwlcjtcxdy.getBh())){
			tmpTWorkflowYwlcjtcxdy.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_YWLCJTCXDY");
		// The eight columns here must match both the eight placeholders and the order of the
		// addParameter calls below.
		sql.append("(BH,LCXH,JTCXBH,PXH,CJR,CJSJ,XGR,XGSJ) VALUES("); 
		sql.append("?,?,?,?,?,?,?,?");
		sql.append(") ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getLcxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getJtcxbh());
		// PXH is bound as INTEGER and the rest as text or DATE.
		query.addParameter(Types.INTEGER, tmpTWorkflowYwlcjtcxdy.getPxh());
		// CJR and XGR both take the current share name, and CJSJ and XGSJ each get their own new
		// Date().
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //cjr
		query.addParameter(Types.DATE, new Date()); //cjsj
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //xgr
		query.addParameter(Types.DATE, new Date()); //xgsj
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * 方法描述：更新TWorkflowYwlcjtcxdy对象
	 * @param obj
	 */
	public void update(Object ...obj) throws PlatformException {
		TWorkflowYwlcjtcxdy tmpTWorkflowYwlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_YWLCJTCXDY SET ");
 		// CJR and CJSJ are not in the SET list, so creation data survives updates.
 		sql.append("LCXH=?,JTCXBH=?,PXH=?,XGR=?,XGSJ=? WHERE BH = ? "); 
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getLcxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getJtcxbh());
		query.addParameter(Types.INTEGER, tmpTWorkflowYwlcjtcxdy.getPxh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //xgr
		query.addParameter(Types.DATE, new Date()); //xgsj
		// BH goes last to fill the WHERE placeholder.
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * 方法描述：显示TWorkflowYwlcjtcxdy对象
	 * @param obj
	 * @return
	 */
	@Override
	public Object selected(Object ...obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCXH,JTCXBH,PXH,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_YWLCJTCXDY WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowYwlcjtcxdy tmpTWorkflowYwlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getBh()); //BH
		JdbcDAO dao = new JdbcDAO();
		// The read runs on the connection held by this service's transactionManager.
		BasicDynaBean dynabean = (BasicDynaBean)dao.getSingleRow(this.transactionManager.getConnection(),query);
		// With no matching row, the argument bean is returned unchanged.
		if(dynabean != null){
		    tmpTWorkflowYwlcjtcxdy = (TWorkflowYwlcjtcxdy)BeanUtils.convertDybeanToModel(dynabean,TWorkflowYwlcjtcxdy.class);
		}
		return tmpTWorkflowYwlcjtcxdy;
	}

	/**
	 * 方法描述：删除TWorkflowYwlcjtcxdy对象
	 * @param obj
	 */
	public void delete(Object ...obj) throws PlatformException {
		TWorkflowYwlcjtcxdy tmpTWorkflowYwlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Removes at most the one row whose BH matches.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE BH = ?");
        query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcjtcxdy.getBh());
		dao.executeSQL(query);
	}

	/**
	 * 根据监听程序编号删除业务关系
	 * @param jtcxbh
	 * @throws PlatformException
	 */
	public void deleteListener(String jtcxbh) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		// Matches on JTCXBH, so every link to that listener is removed, across all LCXH values.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE JTCXBH = ?");
        query.addParameter(Types.VARCHAR, jtcxbh);
		dao.executeSQL(query);
	}

}
