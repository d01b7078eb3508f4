/*
 * Maintains rows of T_WORKFLOW_LCDYDZ, keyed by DZBH, through the BaseMaintService hooks insert,
 * update, selected and delete. Each hook builds parameterised SQL with QueryHelper and runs it
 * through a new JdbcDAO. Each hook takes its TWorkflowLcdydz as the first vararg. Creator and
 * modifier columns come from ActionHelper.getShareName() and the current time, not from the bean.
 * operateDeleted runs a cascade inside one TransactionManager transaction: delete removes the
 * form-relation rows and the action row, then TWorkflowBzdydzService removes the step-action
 * links, and any failure rolls all of it back.
 */
package com.fenrito.platform.workflow.config.service;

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

public class TWorkflowLcdydzService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read and any further arguments are ignored; an empty array or a bean of
		// another type fails here with an exception.
		TWorkflowLcdydz tmpTWorkflowLcdydz = (TWorkflowLcdydz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing key is replaced by a random UUID written back into the bean, so the caller can
		// read the new DZBH after insert returns.
		if(StringUtils.isEmpty(tmpTWorkflowLcdydz.getDzbh()))
		{
			tmpTWorkflowLcdydz.setDzbh(UUID.randomUUID().toString());
		}
		// The fifteen placeholders are bound by position, so the addParameter calls below must
		// keep the same order as this column list.
		sql.append("INSERT INTO T_WORKFLOW_LCDYDZ(DZBH,LCBH,DZMC,DZMS,DZLX,DZLJ,BZ,CJR,CJSJ,XGR,XGSJ,SFYX,SFZD,SFYXSJCL,DZDM) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzlj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getBz());
		// CJR/CJSJ and XGR/XGSJ get the same user and the current time, so a new row starts out
		// created and last modified by the same user.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzdm());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcdydz tmpTWorkflowLcdydz = (TWorkflowLcdydz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list, so an update keeps the original creator; DZBH is
		// bound last to fill the WHERE placeholder.
		sql.append("UPDATE T_WORKFLOW_LCDYDZ SET LCBH=?,DZMC=?,DZMS=?,DZLX=?,DZLJ=?,BZ=?,XGR=?,XGSJ=?,SFYX=?,SFZD=?,SFYXSJCL=?,DZDM=? ");
		sql.append("WHERE DZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzlj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getBz());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfzd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getSfyxsjcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzdm());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowLcdydz tmpTWorkflowLcdydz = (TWorkflowLcdydz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  DZBH,LCBH,DZMC,DZMS,DZLX,DZLJ,BZ,CJR,CJSJ,XGR,XGSJ,SFYX,SFZD,SFYXSJCL,DZDM ");
		sql.append("FROM T_WORKFLOW_LCDYDZ ");
		sql.append("WHERE DZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		// Unlike the writes, this read is given the connection of the inherited transactionManager
		// field.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		// With no matching row the caller's own bean comes back unchanged rather than null.
		if (bean != null) {
			tmpTWorkflowLcdydz = BeanUtils.convertDybeanToModel(bean, TWorkflowLcdydz.class);
		}
		return tmpTWorkflowLcdydz;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcdydz tmpTWorkflowLcdydz = (TWorkflowLcdydz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// One QueryHelper is reused for all five statements; clearParameters before each new SQL
		// keeps exactly one bound DZBH per statement.
		QueryHelper query = new QueryHelper();
		//delete bzzb
		String bzGxbSql = "SELECT BDGX.XH "
				+ " FROM T_WORKFLOW_BZDYDZ BZDYDZ "
				+ " LEFT JOIN T_WORKFLOW_LCBDGX BDGX ON BZDYDZ.GXBH=BDGX.GLBH "
				+ " WHERE BDGX.LX='STEP_ACTION' AND BZDYDZ.DZBH=? ";
		// Detail rows in T_WORKFLOW_LCBDGXZB are found through T_WORKFLOW_LCBDGX.XH, so they must
		// go first; deleting the LCBDGX rows first would leave this subquery empty and the detail
		// rows in place.
		String delBzZbSql = "DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN ("+bzGxbSql+") ";
		query.setHql(delBzZbSql);
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
		query.clearParameters();
		
		String delBzGxbSql = "DELETE FROM T_WORKFLOW_LCBDGX WHERE XH IN("+bzGxbSql+")";
		query.setHql(delBzGxbSql);
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
		
		//delete dzzb
		String dzGxbSql = "SELECT XH FROM T_WORKFLOW_LCBDGX WHERE LX='WORKFLOW_ACTION' AND GLBH=? ";
		query.clearParameters();
		String delDzGxzbSql = "DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN("+dzGxbSql+") ";
		query.setHql(delDzGxzbSql);
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
		
		query.clearParameters();
		query.setHql("DELETE FROM T_WORKFLOW_LCBDGX WHERE LX='WORKFLOW_ACTION' AND GLBH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
		
		query.clearParameters();
		// The action row is removed last, after all relation rows that point at it.
		query.setHql("DELETE FROM T_WORKFLOW_LCDYDZ WHERE DZBH = ? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcdydz.getDzbh());
		dao.executeSQL(query);
	}

	/**
	 * 删除工作流动作信息
	 */
	@Override
	public void operateDeleted(Object... objs) throws PlatformException {
		TWorkflowLcdydz tmpLcdydz = null;
		// The local manager covers delete and the step-action cleanup together, so both commit or
		// neither does.
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			tmpLcdydz = (TWorkflowLcdydz) objs[0];
			//先删除动作：delete()经步骤动作对应查找其表单关系
			delete(tmpLcdydz);
			//删除步骤动作对应
			TWorkflowBzdydzService dzbydzService = new TWorkflowBzdydzService();
			//再删除对应
			dzbydzService.deleteBzdyDzByDzBh(tmpLcdydz.getDzbh());
			
			transactionManager.commit();
		} catch (Exception e) {
			// Any exception rolls back and is rethrown with the action's DZMC in the message, or
			// 未知 if the cast of objs[0] failed before the bean was known.
			transactionManager.rollBack();
			e.printStackTrace();
			throw new PlatformException(String.format("删除工作流的【 %1$s 】动作处理", tmpLcdydz == null ? "未知" : tmpLcdydz.getDzmc()), e);
		} finally {
			// Close runs in every case, after either commit or rollback.
			transactionManager.close();
		}
	}
}
