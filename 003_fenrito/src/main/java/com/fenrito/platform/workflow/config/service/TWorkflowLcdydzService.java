/*
 * Stores and removes workflow action rows in T_WORKFLOW_LCDYDZ, taking one TWorkflowLcdydz as the
 * first varargs element. insert and update bind the bean's fields by position and stamp the
 * current share name and time as audit values, while selected reloads a row by DZBH. delete clears
 * the relation tables tied to the action before removing the action row itself. operateDeleted
 * runs delete and the step-action cleanup in one transaction, rolling back and rethrowing as
 * PlatformException on failure.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcdydz;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * <p>
 * T_WORKFLOW_LCDYDZ dao
 * </p>
 */
public class TWorkflowLcdydzService extends BaseMaintService {
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcdydz lcdydz = (TWorkflowLcdydz)obj[0];
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(lcdydz.getDzbh())) {
			// The generated key is written back into the caller's object, so after insert the
			// caller can read the DZBH that was stored.
			lcdydz.setDzbh(UUID.randomUUID().toString() );
		}
		sql.append("INSERT INTO T_WORKFLOW_LCDYDZ(DZBH,LCBH,DZMC,DZMS,DZLX,DZLJ,BZ,CJR,CJSJ,XGR,XGSJ,SFYX,SFZD,SFYXSJCL,DZDM) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// Parameters are bound by position, so the addParameter calls below must follow the INSERT
		// column list exactly; a new column needs a placeholder and a parameter at the same place.
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		query.addParameter(Types.VARCHAR, lcdydz.getLcbh());
		query.addParameter(Types.VARCHAR, lcdydz.getDzmc());
		query.addParameter(Types.VARCHAR, lcdydz.getDzms());
		query.addParameter(Types.VARCHAR, lcdydz.getDzlx());
		query.addParameter(Types.VARCHAR, lcdydz.getDzlj());
		query.addParameter(Types.VARCHAR, lcdydz.getBz());
		// Creator and modifier (CJR, XGR) both get the current share name, and CJSJ and XGSJ both
		// get the current time as Types.DATE.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, lcdydz.getSfyx());
		query.addParameter(Types.VARCHAR, lcdydz.getSfzd());
		query.addParameter(Types.VARCHAR, lcdydz.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, lcdydz.getDzdm());//自定义动作代码
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		TWorkflowLcdydz lcdydz = (TWorkflowLcdydz)obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list, so the creation audit values survive an update;
		// DZBH is bound last to fill the WHERE placeholder.
		sql.append("UPDATE T_WORKFLOW_LCDYDZ SET LCBH=?,DZMC=?,DZMS=?,DZLX=?,DZLJ=?,BZ=?,XGR=?,XGSJ=?,SFYX=?,SFZD=?,SFYXSJCL=?,DZDM=? ");
		sql.append("WHERE DZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcdydz.getLcbh());
		query.addParameter(Types.VARCHAR, lcdydz.getDzmc());
		query.addParameter(Types.VARCHAR, lcdydz.getDzms());
		query.addParameter(Types.VARCHAR, lcdydz.getDzlx());
		query.addParameter(Types.VARCHAR, lcdydz.getDzlj());
		query.addParameter(Types.VARCHAR, lcdydz.getBz());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, lcdydz.getSfyx());
		query.addParameter(Types.VARCHAR, lcdydz.getSfzd());
		query.addParameter(Types.VARCHAR, lcdydz.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, lcdydz.getDzdm());//自定义动作代码
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  DZBH,LCBH,DZMC,DZMS,DZLX,DZLJ,BZ,CJR,CJSJ,XGR,XGSJ,SFYX,SFZD,SFYXSJCL,DZDM ");
		sql.append("FROM T_WORKFLOW_LCDYDZ ");
		sql.append("WHERE DZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcdydz lcdydz = (TWorkflowLcdydz)obj[0];
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		JdbcDAO dao = new JdbcDAO();
		// The row is read on the connection of the inherited transactionManager field.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if(bean != null) {
			lcdydz = (TWorkflowLcdydz)BeanUtils.convertDybeanToModel(bean, TWorkflowLcdydz.class);
		}
		// With no matching row, the caller's own object comes back unchanged rather than null, so
		// a null check cannot detect a missing action.
		return lcdydz;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcdydz lcdydz = (TWorkflowLcdydz)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		
		//删除本步骤中的机构与用户组、岗位的关联关系数据
		String bzGxbSql = "SELECT BDGX.XH  FROM T_WORKFLOW_BZDYDZ BZDYDZ  LEFT JOIN T_WORKFLOW_LCBDGX BDGX ON BZDYDZ.GXBH=BDGX.GLBH  WHERE BDGX.LX='STEP_ACTION' AND BZDYDZ.DZBH=? ";
		// Rows in T_WORKFLOW_LCBDGXZB are found through the XH values of their parent
		// T_WORKFLOW_LCBDGX rows, so they must be deleted first; deleting the parents first would
		// empty the subquery and leave the child rows behind.
		String delBzZbSql = "DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN (" + bzGxbSql + ") ";
		query.setHql(delBzZbSql);
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		dao.executeSQL(query);
		// The same QueryHelper is reused for every statement, so its parameters are cleared before
		// the next single DZBH is bound.
		query.clearParameters();
		String delBzGxbSql = "DELETE FROM T_WORKFLOW_LCBDGX WHERE XH IN(" + bzGxbSql + ")";
		query.setHql(delBzGxbSql);
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		dao.executeSQL(query);
		
		//删除动作中的机构与用户组、岗位的关联关系数据
		String dzGxbSql = "SELECT XH FROM T_WORKFLOW_LCBDGX WHERE LX='WORKFLOW_ACTION' AND GLBH=? ";
		query.clearParameters();
		// Same child-before-parent order as above, this time for relations attached directly to
		// the action (LX 'WORKFLOW_ACTION' with GLBH equal to DZBH).
		String delDzGxzbSql = "DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN("+dzGxbSql+") ";
		query.setHql(delDzGxzbSql);
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		dao.executeSQL(query);
		query.clearParameters();
		String delDzGxbSql = "DELETE FROM T_WORKFLOW_LCBDGX WHERE LX='WORKFLOW_ACTION' AND GLBH=? ";
		query.setHql(delDzGxbSql);
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		dao.executeSQL(query);
		
		//删除动作数据
		query.clearParameters();
		query.setHql("DELETE FROM T_WORKFLOW_LCDYDZ WHERE DZBH = ? ");
		query.addParameter(Types.VARCHAR, lcdydz.getDzbh());
		dao.executeSQL(query);
	}
	
	/**
	 * <p>
	 * 删除流程定义动作及其关联数据
	 * </p>
	 * @param objs [0]-流程定义动作对象
	 * @throws PlatformException
	 */
	public void operateDeleted(Object... objs) throws PlatformException {
		TWorkflowLcdydz lcdydz = null;
		// This local shadows the inherited transactionManager field; open, commit, rollBack and
		// close all act on the instance returned by getInstance.
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			lcdydz = (TWorkflowLcdydz) objs[0];
			//删除动作数据：先于关联数据，delete()经步骤动作关联查找其表单关系
			delete(lcdydz);
			//删除流程定义动作与步骤动作关联数据
			TWorkflowBzdydzService dzbydzService = new TWorkflowBzdydzService();
			dzbydzService.deleteBzdyDzByDzBh(lcdydz.getDzbh());
			transactionManager.commit();
		} catch (Exception e) {
			// lcdydz stays null if the cast of objs[0] failed, hence the fallback name in the log
			// and exception messages.
			transactionManager.rollBack();
			LoggerUtil.error(
					this.getClass(),
					String.format(
							"删除工作流的【 %1$s 】动作处理",
							lcdydz == null ? "未知" : lcdydz.getDzmc()));
			throw new PlatformException(
					String.format("删除工作流的【 %1$s 】动作处理", lcdydz == null ? "未知"
							: lcdydz.getDzmc()), e);
		} finally {
			transactionManager.close();
		}
	}
}
