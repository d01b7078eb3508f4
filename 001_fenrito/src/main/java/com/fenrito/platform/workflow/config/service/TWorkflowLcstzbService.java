/*
 * Maintains the step coordinate rows in T_WORKFLOW_LCSTZB, keyed by BH and linked to a workflow by
 * LCDYBH and to a step by BZBH. insert, update, selected and delete each run one parameterised
 * statement through a new JdbcDAO, and each takes the bean as its first vararg. operateUpdate
 * combines selected with insert or update to give an upsert by BH. deleteByLcbh and
 * loadWorkflowLcstzByLcbh act on all rows of one step or one workflow. Creator and modifier
 * columns come from ActionHelper.getShareName() and the current time.
 */
package com.fenrito.platform.workflow.config.service;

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

public class TWorkflowLcstzbService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcstzb tmpTWorkflowLcstzb = (TWorkflowLcstzb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// An empty BH gets a random UUID written back into the bean, which is the path
		// operateUpdate takes for a new record.
		if(StringUtils.isEmpty(tmpTWorkflowLcstzb.getBh()))
		{
			tmpTWorkflowLcstzb.setBh(UUID.randomUUID().toString());
		}
		// Here CJSJ comes before CJR, the reverse of the LCDYDZ table, and the bound parameters
		// follow this order.
		sql.append("INSERT INTO T_WORKFLOW_LCSTZB(BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getLcdybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getXzb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getYzb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getGd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getKd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getZsys());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getWbys());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getXz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getQtsx());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcstzb tmpTWorkflowLcstzb = (TWorkflowLcstzb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJSJ and CJR are left out, so updates keep the creation data; BH is bound last for the
		// WHERE clause.
		sql.append("UPDATE T_WORKFLOW_LCSTZB SET LCDYBH=?,BZBH=?,XZB=?,YZB=?,GD=?,KD=?,ZSYS=?,WBYS=?,XZ=?,QTSX=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getLcdybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getXzb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getYzb());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getGd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getKd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getZsys());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getWbys());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getXz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getQtsx());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowLcstzb tmpTWorkflowLcstzb = (TWorkflowLcstzb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR ");
		sql.append("FROM T_WORKFLOW_LCSTZB ");
		sql.append("WHERE BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBh());
		// On no match the caller's bean itself is returned; operateUpdate detects a miss by this
		// identity.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowLcstzb = BeanUtils.convertDybeanToModel(bean, TWorkflowLcstzb.class);
		}
		return tmpTWorkflowLcstzb;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcstzb tmpTWorkflowLcstzb = (TWorkflowLcstzb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCSTZB WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcstzb.getBh());
		dao.executeSQL(null, query);
	}
	
	/**
	 * 通过步骤编号删除坐标
	 */
	public void deleteByLcbh(String bzbh) throws PlatformException
	{
		try {
			JdbcDAO dao = new JdbcDAO();
			// Every row of the step is removed; no affected-row count is checked, so a step with
			// no coordinates passes silently.
			QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCSTZB WHERE BZBH=? ");
			query.addParameter(Types.VARCHAR, bzbh);
			dao.executeSQL(query);
		} catch (Exception e) {
			// The step number is put in the message so the failing step can be identified.
			throw new PlatformException("删除工作流步骤["+bzbh+"]坐标出错：",e);
		}
	}
	
	
	/**
	 * 更新工作流步骤坐标
	 */
	@Override
	public void operateUpdate(Object... objs) throws PlatformException {
		try {
			// selected receives the same varargs, so it looks up by the BH of objs[0].
			TWorkflowLcstzb tmpTWorkflowLcstzb = (TWorkflowLcstzb) selected(objs);  
			// Example: a new bean with empty BH finds no row, comes back as objs[0] and is
			// inserted with a fresh UUID. A bean whose BH exists yields a newly converted object,
			// so update runs with the caller's values. A non-empty BH with no row is inserted
			// under that BH.
			if (tmpTWorkflowLcstzb == null || tmpTWorkflowLcstzb == objs[0] || StringUtils.isEmpty(tmpTWorkflowLcstzb.getBh())) {
				insert(objs);
			} else {				
				update(objs);
			}
		} catch (Exception e) {
			// Any failure from the lookup, the insert or the update is wrapped in a single
			// PlatformException.
			e.printStackTrace();
			throw new PlatformException("更新工作流步骤坐标出错：",e);
		}
	}
	
	/**
	 * 通过工作流编号查询坐标
	 */
	public List<TWorkflowLcstzb> loadWorkflowLcstzByLcbh(String lcbh) throws PlatformException
	{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCDYBH,BZBH,XZB,YZB,GD,KD,ZSYS,WBYS,XZ,QTSX,CJSJ,CJR,XGSJ,XGR ");
		sql.append("FROM T_WORKFLOW_LCSTZB ");
		// The filter is on LCDYBH, so all steps' coordinates for the given workflow are returned
		// together.
		sql.append("WHERE LCDYBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, lcbh);
		List<DynaBean> beans = dao.getListValue(null, query);
		return BeanUtils.convertDybeanToList(beans, TWorkflowLcstzb.class);
	}
}
