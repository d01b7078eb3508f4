/*
 * Persists flowchart layout rows in T_WORKFLOW_LCSTZB, each linked to a step (BZBH) and a flow
 * definition (LCDYBH), with every layout value bound as VARCHAR. operateUpdate is the save path:
 * it calls selected to see whether a row with the given BH exists, then picks update or insert.
 * deleteByLcbh removes rows by step number. loadWorkflowLcstzByLcbh lists the rows of one flow
 * definition.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcstzb;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * T_WORKFLOW_LCSTZB dao
 * </p>
 */
public class TWorkflowLcstzbService extends BaseMaintService {
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcstzb lcstzb = (TWorkflowLcstzb)obj[0];
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(lcstzb.getBh())) {
			// An empty BH gets a random UUID written back to the caller's object, which is how
			// operateUpdate creates keys for new rows.
			lcstzb.setBh(UUID.randomUUID().toString() );
		}
		sql.append("INSERT INTO T_WORKFLOW_LCSTZB(BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcstzb.getBh());
		query.addParameter(Types.VARCHAR, lcstzb.getLcdybh());
		query.addParameter(Types.VARCHAR, lcstzb.getBzbh());
		query.addParameter(Types.VARCHAR, lcstzb.getXzb());
		query.addParameter(Types.VARCHAR, lcstzb.getYzb());
		query.addParameter(Types.VARCHAR, lcstzb.getGd());
		query.addParameter(Types.VARCHAR, lcstzb.getKd());
		query.addParameter(Types.VARCHAR, lcstzb.getZsys());
		query.addParameter(Types.VARCHAR, lcstzb.getWbys());
		query.addParameter(Types.VARCHAR, lcstzb.getXz());
		query.addParameter(Types.VARCHAR, lcstzb.getQtsx());
		// Here the column list puts each time before its user (CJSJ, CJR, XGSJ, XGR), so each DATE
		// parameter precedes its share-name parameter.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		TWorkflowLcstzb lcstzb = (TWorkflowLcstzb)obj[0];
		StringBuffer sql = new StringBuffer();
		// Only XGSJ and XGR are refreshed; CJSJ and CJR keep their inserted values, and BH is
		// bound last for the WHERE clause.
		sql.append("UPDATE T_WORKFLOW_LCSTZB SET LCDYBH=?,BZBH=?,XZB=?,YZB=?,GD=?,KD=?,ZSYS=?,WBYS=?,XZ=?,QTSX=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH=?  ");
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcstzb.getLcdybh());
		query.addParameter(Types.VARCHAR, lcstzb.getBzbh());
		query.addParameter(Types.VARCHAR, lcstzb.getXzb());
		query.addParameter(Types.VARCHAR, lcstzb.getYzb());
		query.addParameter(Types.VARCHAR, lcstzb.getGd());
		query.addParameter(Types.VARCHAR, lcstzb.getKd());
		query.addParameter(Types.VARCHAR, lcstzb.getZsys());
		query.addParameter(Types.VARCHAR, lcstzb.getWbys());
		query.addParameter(Types.VARCHAR, lcstzb.getXz());
		query.addParameter(Types.VARCHAR, lcstzb.getQtsx());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.VARCHAR, lcstzb.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR ");
		sql.append("FROM T_WORKFLOW_LCSTZB ");
		sql.append("WHERE BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcstzb lcstzb = (TWorkflowLcstzb)obj[0];
		query.addParameter(Types.VARCHAR, lcstzb.getBh());
		JdbcDAO dao = new JdbcDAO();
		// A null connection is passed to getSingleRow here, whereas the action and listener
		// services pass their transactionManager's connection.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		if(bean != null) {
			lcstzb = (TWorkflowLcstzb)BeanUtils.convertDybeanToModel(bean, TWorkflowLcstzb.class);
		}
		// Returns a new object for a found row, or the argument object itself when none matches;
		// operateUpdate tells the two apart by identity.
		return lcstzb;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcstzb lcstzb = (TWorkflowLcstzb)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCSTZB WHERE BH=? ");
		query.addParameter(Types.VARCHAR, lcstzb.getBh());
		// Uses the two-argument executeSQL with a null connection, while insert and update call
		// the one-argument form.
		dao.executeSQL(null, query);
	}
	
	/**
	 * <p>
	 * 根据步骤编号删除流程图坐标设置
	 * </p>
	 * @param bzbh
	 * @throws PlatformException
	 */
	public void deleteByLcbh(String bzbh) throws PlatformException {
		try{
			JdbcDAO dao = new JdbcDAO();
			// The condition is on BZBH, so every layout row of that step is removed, whatever its
			// BH.
			QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCSTZB WHERE BZBH=? ");
			query.addParameter(Types.VARCHAR, bzbh);
			dao.executeSQL(query);
		}catch(Exception e){
			throw new PlatformException("删除工作流步骤["+bzbh+"]坐标出错：",e);
		}
	}
	
	/**
	 * <p>
	 * 保存流程图坐标，已存在则更新，否则新增
	 * </p>
	 * @param objs
	 * @throws PlatformException
	 */
	public void operateUpdate(Object... objs)throws PlatformException{
		// The choice rests on what selected returns. With no stored row that is the caller's own
		// object, which leads to insert; insert assigns a UUID when BH is empty.
		try{
			TWorkflowLcstzb lcstzb=(TWorkflowLcstzb)selected(objs);
			// Update is chosen only when selected returned a different object with a non-empty BH,
			// meaning a stored row exists; an exception from either branch is logged and
			// rewrapped.
			if(lcstzb!=null&&lcstzb!=objs[0]&&!StringUtils.isEmpty(lcstzb.getBh())){
				update(objs);
			}else{
				insert(objs);
			}
		}catch(Exception e){
			LoggerUtil.error(this.getClass(), "更新工作流步骤坐标出错：");
			throw new PlatformException("更新工作流步骤坐标出错：",e);
		}
	}
	
	/**
	 * <p>
	 * 根据流程编号加载流程图坐标数据
	 * </p>
	 * @param lcbh
	 * @return
	 * @throws PlatformException
	 */
	public List<TWorkflowLcstzb> loadWorkflowLcstzByLcbh(String lcbh) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR ");
		sql.append("FROM T_WORKFLOW_LCSTZB WHERE LCDYBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		JdbcDAO dao = new JdbcDAO();
		// The query has no ORDER BY, so rows come back in no fixed order; BeanUtils converts each
		// DynaBean into a TWorkflowLcstzb.
		List<DynaBean> beans = (List<DynaBean>)dao.getListValue(null, query);
		return BeanUtils.convertDybeanToList(beans, TWorkflowLcstzb.class);
	}
}
