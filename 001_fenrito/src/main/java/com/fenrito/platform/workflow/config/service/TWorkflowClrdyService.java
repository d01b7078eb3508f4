/*
 * Maintains T_WORKFLOW_CLRDY rows keyed by DYBH and offers read-only lookups of user groups and
 * their members for choosing handlers. The CRUD methods take the record as the first varargs
 * element, cast to TWorkflowClrdy. selected passes its work to getTWorkflowClrdyByBH. The audit
 * name comes from the static ActionHelper.getShareName(). The read queries use the connection from
 * the inherited transactionManager. The three user queries return raw DynaBean rows from the
 * V_WORKFLOW_* views.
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
 * <b>功能：工作流配置管理-处理人定义TWorkflowClrdyService </b><br>
 */
public class TWorkflowClrdyService extends BaseMaintService{

	public TWorkflowClrdyService(){
		super();
	}
	
	@Override
	public void insert(Object... obj)throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy	 = (TWorkflowClrdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(tmpTWorkflowClrdy.getDybh())){
			tmpTWorkflowClrdy.setDybh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_CLRDY(DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CJR,CJSJ,XGR,XGSJ,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// The bound values follow the column order, which puts CJR, CJSJ, XGR and XGSJ between
		// CLLX and CSMC. Each addParameter call must stay in that sequence.
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getDybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getClrxzfs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getSfzyxbbmcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getCllx());
		// The creator and modifier get the same share name, and the creation and modification
		// times get the same current date.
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
		dao.executeSQL(query);
	}
	
	@Override
	public void update(Object... obj)throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy	 = (TWorkflowClrdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE T_WORKFLOW_CLRDY SET CLRXZFS=?,SFZYXBBMCL=?,CLLX=?,XGR=?,XGSJ=?,CSMC=?,BXCLLX=? ,JBBH = ?,ZZJGXZDY = ?,BBMDY = ?,BBMDYCS = ?,SJQX = ? ");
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
		// DYBH is the thirteenth parameter and fills the WHERE placeholder. An unknown DYBH
		// changes no row.
		query.addParameter(Types.VARCHAR, tmpTWorkflowClrdy.getDybh());
		dao.executeSQL(query);
	}
	
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy	 = (TWorkflowClrdy)obj[0];
		return this.getTWorkflowClrdyByBH(tmpTWorkflowClrdy.getDybh());
	}
	
	/**
	 * <b>功能描述：根据定义编号查询 </b><br>
	 * @return TWorkflowClrdy
	 * @throws PlatformException
	 */
	public TWorkflowClrdy getTWorkflowClrdyByBH(String bh)throws PlatformException{
		// Stays null unless a row is found, so a missing DYBH yields null. The parameter name bh
		// is matched against the DYBH column.
		TWorkflowClrdy tmpTWorkflowClrdy = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT  DYBH,CLRXZFS,SFZYXBBMCL,CLLX,CJR,CJSJ,XGR,XGSJ,CSMC,BXCLLX,JBBH,ZZJGXZDY,BBMDY,BBMDYCS,SJQX ");
		sql.append(" FROM T_WORKFLOW_CLRDY ");
		sql.append(" WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,bh);
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if(bean != null){
			tmpTWorkflowClrdy = BeanUtils.convertDybeanToModel(bean, TWorkflowClrdy.class);
		}
		return tmpTWorkflowClrdy;
	}
	
	@Override
	public void delete(Object... obj)throws PlatformException {
		TWorkflowClrdy tmpTWorkflowClrdy	 = (TWorkflowClrdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_CLRDY WHERE DYBH = ?");
		query.addParameter(Types.VARCHAR,tmpTWorkflowClrdy.getDybh());
		dao.executeSQL(query);
	}
	
	public List<DynaBean> getUserGroups(){
		// Only groups whose SFYX is '1' are returned, each row carrying ZBH and ZMC. With no ORDER
		// BY, the row order is left to the database.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT ZBH,ZMC FROM V_WORKFLOW_YHZ WHERE SFYX = '1' ");
		return  dao.getListValue(transactionManager.getConnection(), query);
	}
	
	/**
	 * <b>功能描述：查询所有用户组下的用户 </b><br>
	 * @return List<DynaBean>　关键字：ZBH,PXH,YHBH,YHM
	 */
	public List<DynaBean> getUser(){
		// The inner join drops membership rows whose YHBH has no match in V_WORKFLOW_YH. A user
		// who belongs to several groups comes back once per group. PXH is selected, but the rows
		// are not sorted by it, and no SFYX filter applies.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT G.PXH,G.ZBH,Y.YHBH,Y.YHM ");
		sql.append("FROM V_WORKFLOW_YHZHYH G ");
		sql.append("INNER JOIN V_WORKFLOW_YH Y ON G.YHBH = Y.YHBH ");
		QueryHelper query = new QueryHelper(sql.toString());
		return dao.getListValue(transactionManager.getConnection(), query);
	}
	
	/**
	 * <b>功能描述：根据用户组编号查找其所属用户众 </b><br>
	 * @param groupBh 用户组编号
	 * @return List<DynaBean>　关键字：ZBH,PXH,YHBH,YHM
	 */
	public List<DynaBean> getUserByGroupBH(String groupBh){
		// Uses the same join as getUser, narrowed to one group by G.ZBH. For example, groupBh "G1"
		// returns only the members whose membership row has ZBH "G1", each with its PXH.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT G.PXH,G.ZBH,Y.YHBH,Y.YHM ");
		sql.append("FROM V_WORKFLOW_YHZHYH G ");
		sql.append("INNER JOIN V_WORKFLOW_YH Y ON G.YHBH = Y.YHBH ");
		sql.append("WHERE G.ZBH = ?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, groupBh);
		return dao.getListValue(transactionManager.getConnection(), query);
	}
}
