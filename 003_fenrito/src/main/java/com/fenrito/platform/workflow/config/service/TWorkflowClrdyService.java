/*
 * Stores processor definitions in T_WORKFLOW_CLRDY keyed by DYBH, and offers read-only lists of
 * user groups and their users from views. insert fills DYBH with a UUID when it is empty and
 * records ActionHelper.getShareName() and the current time as both creator and modifier. update
 * rewrites every column except the creator ones. selected delegates to getTWorkflowClrdyByBH,
 * which returns null when no row matches. The three list methods return raw DynaBeans without
 * conversion to a model class.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowClrdy;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 处理人定义Service 
 *
 */
public class TWorkflowClrdyService extends BaseMaintService {

	public void insert(Object... obj) throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy = (TWorkflowClrdy)obj[0];
		StringBuffer sql = new StringBuffer();
		// The generated DYBH is set on the bean itself, so after insert the caller can read the
		// new key from the object it passed.
		if (StringUtils.isEmpty(tmpTWorkflowClrdy.getDybh())) {
			tmpTWorkflowClrdy.setDybh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_CLRDY");
		sql.append("(DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CJR,CJSJ,XGR,XGSJ,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX)");
		sql.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getDybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getClrxzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getSfzyxbbmcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getCllx());
		// The user name comes from the static ActionHelper.getShareName() rather than
		// getActionHelper(), and it fills both CJR and XGR.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getCsmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBxcllx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getJbbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getZzjgxzdy());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBbmdy());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBbmdycs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getSjqx());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy = (TWorkflowClrdy)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE T_WORKFLOW_CLRDY SET ");
		// CJR and CJSJ are left out, so the original creator and creation time survive every
		// update.
		sql.append("CLRXZFS=?,SFZYXBBMCL=?,CLLX=?,XGR=?,XGSJ=?,CSMC=?,BXCLLX=?,JBBH = ?,ZZJGXZDY = ?,BBMDY = ?,BBMDYCS = ?,SJQX = ? ");
		sql.append(" WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getClrxzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getSfzyxbbmcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getCllx());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getCsmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBxcllx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getJbbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getZzjgxzdy());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBbmdy());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getBbmdycs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getSjqx());
		// DYBH is bound last to match the WHERE placeholder after the twelve SET columns.
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getDybh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
    public Object selected(Object... obj) throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy = (TWorkflowClrdy)obj[0];
		// Only the bean's DYBH is used; the result is a new object or null, never the argument.
		return getTWorkflowClrdyByBH(tmpTWorkflowClrdy.getDybh());
	}

	/**
	 * 通过定义编号获取处理人定义
	 * @param bh
	 * @return
	 * @throws PlatformException
	 */
	public TWorkflowClrdy getTWorkflowClrdyByBH(String bh) throws PlatformException {
		// Starting from null means a missing row yields null, unlike the other services' selected
		// methods, which hand back their argument.
		TWorkflowClrdy tmpTWorkflowClrdy = null;
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT  DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CJR,CJSJ,XGR,XGSJ,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX  FROM T_WORKFLOW_CLRDY ");
		sql.append(" WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, bh);
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if(bean!=null){
			tmpTWorkflowClrdy = (TWorkflowClrdy)BeanUtils.convertDybeanToModel(bean, TWorkflowClrdy.class);
		}
		return tmpTWorkflowClrdy;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy = (TWorkflowClrdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_CLRDY WHERE DYBH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getDybh());
		dao.executeSQL(query);
	}
	
	/**
	 * 获取有效的用户分组
	 * @return
	 */
	public List<DynaBean> getUserGroups(){
		JdbcDAO dao = new JdbcDAO();
		// Only groups whose SFYX is '1' are listed, with just their ZBH and ZMC.
		QueryHelper query = new QueryHelper("SELECT ZBH,ZMC FROM V_WORKFLOW_YHZ WHERE SFYX = '1' ");
		return dao.getListValue(transactionManager.getConnection(), query);
	}
	
	/**
	 * 获取所有用户组下的用户
	 * @return
	 */
	public List<DynaBean> getUser(){
		StringBuffer sql = new StringBuffer();
		// Every group membership is joined to its user, with no filter. Memberships whose YHBH has
		// no row in V_ADMIN_RMS_YH drop out of the inner join, and with no ORDER BY the row order
		// is not fixed even though PXH is returned.
		sql.append("SELECT G.PXH,G.ZBH,Y.YHBH,Y.YHM FROM V_WORKFLOW_YHZHYH G INNER JOIN V_ADMIN_RMS_YH Y ON G.YHBH = Y.YHBH ");
		QueryHelper query = new QueryHelper(sql.toString());
		JdbcDAO dao = new JdbcDAO();
		return dao.getListValue(transactionManager.getConnection(), query);
	}
	
	/**
	 * 通过用户组获取用户组下面的所有用户
	 * @param groupBh
	 * @return
	 */
	public List<DynaBean> getUserByGroupBH(String groupBh){
		StringBuffer sql = new StringBuffer();
		// The same join as getUser, narrowed to one group's ZBH.
		sql.append("SELECT G.PXH,G.ZBH,Y.YHBH,Y.YHM FROM V_WORKFLOW_YHZHYH G INNER JOIN V_ADMIN_RMS_YH Y ON G.YHBH = Y.YHBH WHERE G.ZBH = ?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, groupBh);
		JdbcDAO dao = new JdbcDAO();
		return dao.getListValue(transactionManager.getConnection(), query);
	}
}
