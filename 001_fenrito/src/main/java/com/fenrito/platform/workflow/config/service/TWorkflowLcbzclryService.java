/*
 * Maintains T_WORKFLOW_LCBZCLRY rows, each assigning a user group YHZBH and an optional default
 * handler MRCLR, with an order PXH, to a step definition DYBH. insert and update stamp the audit
 * columns from ActionHelper.getShareName() and the current time, and insert fills a random UUID
 * into an empty BH. Reads fetch one row by BH, list a definition's handlers with group and user
 * names from the V_WORKFLOW_YHZ and V_WORKFLOW_YH views, or count them; deleteByClrdybh clears a
 * whole definition. Reads use the inherited transactionManager connection, while writes go through
 * executeSQL.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzclry;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 流程各步骤处理人员表-->表： T_WORKFLOW_LCBZCLRY
 */ 
public class TWorkflowLcbzclryService extends BaseMaintService {
	
	/**
	 * 新增
	 * @param obj obj[0]：TWorkflowLcbzclry bean
	 * @throws PlatformException
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// A key the caller supplies is kept; only an empty BH gets a random UUID, written back
		// into the bean.
		if(StringUtils.isEmpty(tmpTWorkflowLcbzclry.getBh())) {
			tmpTWorkflowLcbzclry.setBh(UUID.randomUUID().toString()); // 编号
		}
		
		sql.append("INSERT INTO T_WORKFLOW_LCBZCLRY(BH,DYBH,YHZBH,MRCLR,PXH,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?) ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh()); // 编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getDybh()); // 定义编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getYhzbh()); // 用户组编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getMrclr()); // 默认处理人
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzclry.getPxh()); // 排序号
		// Creator and modifier are both taken from the current share name, so any CJR, CJSJ, XGR
		// or XGSJ already in the bean is ignored on insert.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); // 创建人
		// Each new Date() is taken separately, so CJSJ and XGSJ can differ by the moment between
		// the two calls.
		query.addParameter(Types.DATE, new Date()); // 创建时间
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); // 修改人
		query.addParameter(Types.DATE, new Date()); // 修改时间
		
		dao.executeSQL(query);
	}

	/**
	 * 修改
	 * @param obj obj[0]：TWorkflowLcbzclry bean
	 * @throws PlatformException
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// CJR and CJSJ are left out of the SET list so the creation audit stays as inserted; only
		// the modifier and time are refreshed.
		sql.append("UPDATE T_WORKFLOW_LCBZCLRY SET DYBH=?,YHZBH=?,MRCLR=?,PXH=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getDybh()); // 定义编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getYhzbh()); // 用户组编号
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getMrclr()); // 默认处理人
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzclry.getPxh()); // 排序号
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); // 修改人
		query.addParameter(Types.DATE, new Date()); // 修改时间
		// BH is bound last to match the WHERE placeholder after the six SET placeholders.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh()); // 编号
		
		dao.executeSQL(query);
	}

	/**
	 * 查询
	 * @param obj obj[0]：TWorkflowLcbzclry bean
	 * @return TWorkflowLcbzclry bean
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT  BH,DYBH,YHZBH,MRCLR,PXH,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_LCBZCLRY ");
		sql.append("WHERE BH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh()); // 编号
		
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		
		// When no row matches, the passed-in bean is returned unchanged rather than null.
		if(bean != null) {
			tmpTWorkflowLcbzclry = BeanUtils.convertDybeanToModel(bean, TWorkflowLcbzclry.class);
		}
		
		return tmpTWorkflowLcbzclry;
	}

	/**
	 * 删除
	 * @param obj obj[0]：TWorkflowLcbzclry bean
	 * @throws PlatformException
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry)obj[0];
		JdbcDAO dao = new JdbcDAO();
		
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBZCLRY WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh()); // 编号
		
		dao.executeSQL(query);
	}
	
	/**
	 * 根据流程步骤定义编号删除流程步骤处理人员
	 * @param dybh 步骤定义编号
	 * @throws PlatformException
	 */
	public void deleteByClrdybh(String dybh) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		
		// Removes every handler row of one step definition at once, whatever its group or default
		// handler.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBZCLRY WHERE DYBH = ?");
		query.addParameter(Types.VARCHAR, dybh); // 步骤定义编号
		
		dao.executeSQL(query);
	}
	
	/**
	 * 获取流程步骤处理人信息
	 * @param dybh 步骤定义编号
	 * @return TWorkflowLcbzclry[] 流程步骤处理人信息数组，无记录时为null
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	public TWorkflowLcbzclry[] selectedByDybh(String dybh) throws PlatformException {
		TWorkflowLcbzclry[] tmpTWorkflowLcbzclry = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT G.ZMC, U.YHM, A.BH,A.DYBH,A.YHZBH,A.MRCLR,A.PXH,A.CJR,A.CJSJ,A.XGR,A.XGSJ ");
		sql.append("FROM T_WORKFLOW_LCBZCLRY A ");
		// The inner join drops handler rows whose YHZBH has no group in V_WORKFLOW_YHZ, while the
		// left join keeps rows whose MRCLR is null or matches no user, leaving YHM null.
		sql.append("INNER JOIN V_WORKFLOW_YHZ G ON A.YHZBH = G.ZBH ");
		sql.append("LEFT  JOIN V_WORKFLOW_YH  U ON A.MRCLR = U.YHBH ");
		sql.append("WHERE DYBH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dybh); // 定义编号
		
		List<DynaBean> bean = dao.getListValue(transactionManager.getConnection(), query);
		
		// Returns null, not an empty array, when there are no rows, so callers must check for null
		// before reading the length.
		if(bean != null && bean.size() > 0) {
			tmpTWorkflowLcbzclry = new TWorkflowLcbzclry[bean.size()];
			for(int i=0; i<bean.size(); i++) {
				tmpTWorkflowLcbzclry[i] = BeanUtils.convertDybeanToModel(bean.get(i), TWorkflowLcbzclry.class);
				// ZMC and YHM come from the views, not the handler table, so they are copied by
				// hand, keeping null as null instead of calling toString on it.
				Object yhzmc = bean.get(i).get("ZMC"); // 用户组名称
				Object yhmc = bean.get(i).get("YHM"); // 用户名
				tmpTWorkflowLcbzclry[i].setYhzmc(yhzmc==null ? null : yhzmc.toString());
				tmpTWorkflowLcbzclry[i].setYhmc(yhmc==null ? null : yhmc.toString());
			}
		}
		
		return tmpTWorkflowLcbzclry;
	}
	
	/**
	 * 某个步骤定义是否有处理人信息
	 * @param dybh 步骤定义编号
	 * @return boolean
	 */
	public boolean hasClryInfo(String dybh) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// COUNT yields one row even when no handler exists, so NUM is 0 rather than the row being
		// missing; for example, two handlers for dybh give NUM 2 and a result of true.
		sql.append("SELECT  COUNT(BH) NUM ");
		sql.append("FROM T_WORKFLOW_LCBZCLRY ");
		sql.append("WHERE DYBH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dybh); // 定义编号
		
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		Integer num  = BeanUtils.getInteger(bean, "NUM");
		return num.intValue() > 0;
	}
}
