/*
 * Maintains T_WORKFLOW_BZDYDZ rows keyed by GXBH and clears the rows that depend on them. insert,
 * update and selected map one TWorkflowBzdydz bean to that table. The delete methods first remove
 * dependent rows in T_WORKFLOW_LCBDGXZB, T_WORKFLOW_LCBDGX or T_WORKFLOW_DZWCQK, because the
 * subqueries that find those rows read the parent rows. operateDeleted wraps one such cascade in
 * transactionManager calls. Two read methods list the steps and actions of a flow by LCBH. Audit
 * user names come from the static ActionHelper.getShareName().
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
import com.fenrito.platform.workflow.config.bean.TWorkflowBzdydz;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 功能描述:工作流相关Service
 */
public class TWorkflowBzdydzService extends BaseMaintService {

	/**
	 * 保存对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz) obj[0];
		StringBuffer sql = new StringBuffer();
		// An empty GXBH gets a random UUID, set on the passed bean so the caller learns the key.
		if (StringUtils.isEmpty(tmpTWorkflowBzdydz.getGxbh())) {
			tmpTWorkflowBzdydz.setGxbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_BZDYDZ(GXBH,BZBH,DZBH,SFBXCL,SFZD,PXH,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		query.addParameter(12, tmpTWorkflowBzdydz.getBzbh());
		query.addParameter(12, tmpTWorkflowBzdydz.getDzbh());
		query.addParameter(12, tmpTWorkflowBzdydz.getSfbxcl());
		query.addParameter(12, tmpTWorkflowBzdydz.getSfzd());
		// PXH is bound with type code 4, the two audit dates with 91 and the rest with 12; the
		// order must match the ten listed columns.
		query.addParameter(4, tmpTWorkflowBzdydz.getPxh());
		query.addParameter(12, ActionHelper.getShareName());
		query.addParameter(91, new Date());
		query.addParameter(12, ActionHelper.getShareName());
		query.addParameter(91, new Date());
		JdbcDAO dao = new JdbcDAO(); 
		dao.executeSQL(query);
	}

	/**
	 * 更新对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz) obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_BZDYDZ SET BZBH=?,DZBH=?,SFBXCL=?,SFZD=?,PXH=?,XGR=?,XGSJ=? WHERE GXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpTWorkflowBzdydz.getBzbh());
		query.addParameter(12, tmpTWorkflowBzdydz.getDzbh());
		query.addParameter(12, tmpTWorkflowBzdydz.getSfbxcl());
		query.addParameter(12, tmpTWorkflowBzdydz.getSfzd());
		query.addParameter(4, tmpTWorkflowBzdydz.getPxh());
		query.addParameter(12, ActionHelper.getShareName());
		query.addParameter(91, new Date());
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		JdbcDAO dao = new JdbcDAO(); 
		dao.executeSQL(query);
	}

	/**
	 * 获取选中的实体
	 *
	 * @param obj
	 * @return
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  GXBH,BZBH,DZBH,SFBXCL,SFZD,PXH,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz) obj[0];
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		JdbcDAO dao = new JdbcDAO(); 
		// Unlike the other queries here, this read passes transactionManager.getConnection(); a
		// miss returns the passed bean unchanged rather than null.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if (bean!=null) {
			tmpTWorkflowBzdydz = (TWorkflowBzdydz) BeanUtils.convertDybeanToModel(bean, TWorkflowBzdydz.class);
		}
		return tmpTWorkflowBzdydz;
	}

	/**
	 * 删除对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz) obj[0];
		JdbcDAO dao = new JdbcDAO(); 
		QueryHelper query = new QueryHelper();
		// Selects the XH of LCBDGX rows of type STEP_ACTION linked by GLBH to this GXBH; used as a
		// subquery so the child rows in LCBDGXZB are found while their parent rows still exist.
		String bzGxbSql = "SELECT BDGX.XH  FROM T_WORKFLOW_LCBDGX BDGX WHERE BDGX.LX='STEP_ACTION' AND BDGX.GLBH=? ";
		String delBzZbSql = "DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN ("+bzGxbSql+") ";
		query.setHql(delBzZbSql);
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		// The QueryHelper is reused, so its parameters are cleared before the next statement's
		// single GXBH is added.
		dao.executeSQL(query); query.clearParameters();
		// Runs after the LCBDGXZB delete, since that delete finds its rows through these; it
		// matches GLBH alone with no LX filter, so every LCBDGX row with this GLBH is removed.
		String delBzGxbSql = "DELETE FROM T_WORKFLOW_LCBDGX WHERE GLBH=? ";
		query.setHql(delBzGxbSql);
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		dao.executeSQL(query); query.clearParameters();
		// The BZDYDZ row itself is removed last, once the rows found through it are gone.
		query.setHql("DELETE FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ? ");
		query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
		dao.executeSQL(query);		
	}
	
	/**
	 * 功能描述：删除记录 - 在事务中先删除动作办理情况，再删除步骤动作
	 * @param objs 
	 * @throws PlatformException 
	 */
	public void operateDeleted(Object... objs) throws PlatformException { 
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz) objs[0];  
		try {
			// Any exception is logged, triggers rollBack and is rethrown wrapped in
			// PlatformException; close runs in finally on both paths.
			transactionManager.open(); 
			// 步骤动作，则先删除步骤动作的办理情况
			String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH = ? ";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(12, tmpTWorkflowBzdydz.getGxbh());
			jdbcDao.executeSQL(query);
			// delete receives the same varargs, so it works on the same GXBH after its DZWCQK rows
			// are gone.
			this.delete(objs);
			transactionManager.commit();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			transactionManager.rollBack();
			throw new PlatformException(e);
		} finally {
			transactionManager.close();
		} 
	}
	
	/**
	 * 功能描述：删除记录
	 * @param dzbh 
	 * @throws PlatformException 
	 */
	public void deleteBzdyDzByDzBh(String dzbh) throws PlatformException {
		// Clears DZWCQK rows for every BZDYDZ row with this DZBH before those rows are deleted,
		// since the subquery finds them through BZDYDZ; an unknown DZBH removes nothing. Unlike
		// delete, the LCBDGX and LCBDGXZB tables are not touched.
		String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH IN (SELECT GXBH FROM T_WORKFLOW_BZDYDZ WHERE DZBH = ?) ";
		QueryHelper querygx = new QueryHelper(sql);
		querygx.addParameter(12, dzbh);
		jdbcDao.executeSQL(querygx);
		JdbcDAO dao = new JdbcDAO(); 
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZDYDZ WHERE DZBH = ? ");
		query.addParameter(12, dzbh);
		dao.executeSQL(query);		
	}
	
	/**
	 * 功能描述：删除记录
	 * @param bzbh 
	 * @throws PlatformException 
	 */
	public void deleteBzdyDzByBzbh(String bzbh) throws PlatformException {
		// 办理情况须在步骤动作删除前删除，否则子查询查不到关系编号
		String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH IN (SELECT GXBH FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ?) ";
		QueryHelper querygx = new QueryHelper(sql);
		querygx.addParameter(12, bzbh);
		jdbcDao.executeSQL(querygx);
		JdbcDAO dao = new JdbcDAO(); 
		// Removes every step action of this step, not just one row.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ? ");
		query.addParameter(12, bzbh);
		dao.executeSQL(query);
	}
	

	/**
	 * 功能描述：查询工作流相关 - 根据流程标识获取步骤数据
	 * @param lcbh  流程编号 
	 * @return list
	 * @throws PlatformException 
	 */
	public List<DynaBean> getWorkStepByLcbh(String lcbh) throws PlatformException {
		try { 
			// Only rows whose SFYX equals the string 1 are listed; any failure becomes a
			// PlatformException with its own message.
			QueryHelper query = new QueryHelper("SELECT BZBH,BZMC FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? AND SFYX=? ");
			query.addParameter(12, lcbh);
			query.addParameter(12, "1");
			return new JdbcDAO().getListValue(null, query); 
		} catch (Exception e) { 
			throw new PlatformException("获取工作流步骤出错!", e);
		}
	}
	
	/**
	 * 功能描述：查询工作流相关 - 根据流程标识获取动作数据
	 * @param lcbh  流程标识 
	 * @return list
	 * @throws PlatformException 
	 */
	public List<DynaBean> getWorkActionByLcbh(String lcbh) throws PlatformException {
		try { 
			// No SFYX filter here, so every action of the flow is listed.
			QueryHelper query = new QueryHelper("SELECT DZBH,DZMC FROM T_WORKFLOW_LCDYDZ WHERE LCBH = ? ");
			query.addParameter(12, lcbh);
			return new JdbcDAO().getListValue(null, query); 
		} catch (Exception e) {
			throw new PlatformException("获取工作动作出错！", e);
		}
	}

}
