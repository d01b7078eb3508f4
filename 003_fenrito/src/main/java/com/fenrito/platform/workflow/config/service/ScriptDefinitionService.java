/*
 * Reads and writes rows of T_COMN_ZDYJBXX keyed by JBBH, one ScriptDefinition per call, taken from
 * obj[0], so a call with no arguments fails at once. Each method builds a QueryHelper whose
 * addParameter calls must follow the order of the ? placeholders and runs it through a new
 * JdbcDAO. The first addParameter argument is a type code: 91 for the two audit dates and 12 for
 * every other value.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.ScriptDefinition;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 功能描述:工作流相关Service
 */
public class ScriptDefinitionService extends BaseMaintService {

	/**
	 * 保存对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition) obj[0];
		StringBuffer sql = new StringBuffer();
		// An empty JBBH is replaced by a random UUID set on the passed bean, so the caller holds
		// the generated key after insert returns.
		if (StringUtils.isEmpty(tmpScriptDefinition.getJbbh())) {
			tmpScriptDefinition.setJbbh(UUID.randomUUID().toString());
		}
		// Eleven columns, eleven placeholders and eleven addParameter calls below; adding a column
		// means changing all three in step.
		sql.append("INSERT INTO T_COMN_ZDYJBXX(JBBH,YYLX,YYBH,JBZYY,JBNR,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpScriptDefinition.getJbbh());
		query.addParameter(12, tmpScriptDefinition.getYylx());
		query.addParameter(12, tmpScriptDefinition.getYybh());
		query.addParameter(12, tmpScriptDefinition.getJbzyy());
		query.addParameter(12, tmpScriptDefinition.getJbnr());
		query.addParameter(12, tmpScriptDefinition.getSfyx());
		query.addParameter(12, tmpScriptDefinition.getBz());
		// CJR and XGR both take the current user from getActionHelper(), so a new row starts with
		// its creator equal to its modifier.
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(null, query);
	}

	/**
	 * 更新对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition) obj[0];
		StringBuffer sql = new StringBuffer();
		// The creation columns CJR and CJSJ are not set, so they keep their insert values; JBBH
		// comes last to bind the WHERE placeholder.
		sql.append("UPDATE T_COMN_ZDYJBXX SET YYLX=?,YYBH=?,JBZYY=?,JBNR=?,SFYX=?,BZ=?,XGR=?,XGSJ=? WHERE JBBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(12, tmpScriptDefinition.getYylx());
		query.addParameter(12, tmpScriptDefinition.getYybh());
		query.addParameter(12, tmpScriptDefinition.getJbzyy());
		query.addParameter(12, tmpScriptDefinition.getJbnr());
		query.addParameter(12, tmpScriptDefinition.getSfyx());
		query.addParameter(12, tmpScriptDefinition.getBz());
		query.addParameter(12, getActionHelper().getName());
		query.addParameter(91, new Date());
		query.addParameter(12, tmpScriptDefinition.getJbbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(null, query);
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
		sql.append("SELECT  JBBH,YYLX,YYBH,JBZYY,JBNR,SFYX,BZ,CJR,CJSJ,XGR,XGSJ FROM T_COMN_ZDYJBXX WHERE JBBH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition) obj[0];
		query.addParameter(12, tmpScriptDefinition.getJbbh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		// With no matching row the argument itself is returned, not null.
		if (bean!=null) {
			tmpScriptDefinition = (ScriptDefinition) BeanUtils.convertDybeanToModel(bean, ScriptDefinition.class);
		}
		return tmpScriptDefinition;
	}

	/**
	 * 删除对象
	 *
	 * @param obj
	 * @throws PlatformException
	 */
	public void delete(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Deletes by JBBH alone; rows in other tables that refer to this JBBH are not touched
		// here.
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH=? ");
		query.addParameter(12, tmpScriptDefinition.getJbbh());
		dao.executeSQL(null, query);
	}

}
