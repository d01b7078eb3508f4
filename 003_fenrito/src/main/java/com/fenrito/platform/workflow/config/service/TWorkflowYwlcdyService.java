/*
 * Stores and loads rows of T_WORKFLOW_YWLCDY, keyed by LCBH, through the CRUD hooks inherited from
 * BaseMaintService; each hook takes its TWorkflowYwlcdy as the first vararg. Each write builds a
 * positional QueryHelper and runs it on a fresh JdbcDAO, so parameters must be added in the same
 * order as the columns in the SQL. Audit columns (ORGID, CJR, XGR, CJSJ, XGSJ) are filled from
 * ActionHelper's share values and the clock, not from the bean. insert also writes a key back into
 * the caller's bean when LCBH is empty, so the caller can read the new key after the call.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcdy;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 业务流程定义服务类
 */
public class TWorkflowYwlcdyService extends BaseMaintService {

	/**
	 * 方法描述：插入TWorkflowYwlcdy对象
	 * @param obj
	 */
	public void insert(Object ...obj) throws PlatformException {
		// Only obj[0] is used; a missing argument or one of another type fails here with an array
		// index or cast exception.
		TWorkflowYwlcdy tmpTWorkflowYwlcdy = (TWorkflowYwlcdy)obj[0];
		StringBuffer sql = new StringBuffer();
		String orgid = "";
		// The key is generated only when LCBH is empty, so a caller-supplied key is inserted as
		// given and a duplicate key is left to the database to reject.
		if(StringUtils.isEmpty(tmpTWorkflowYwlcdy.getLcbh())){
			try {
				// The org id passed to IDGenerator comes from the system.orgid property, with
				// "440301" used when that property is unset.
				orgid = Configuration.getProperty("system.orgid","440301");
				tmpTWorkflowYwlcdy.setLcbh(IDGenerator.getInstance().generate(null, orgid,"工作流定义编号",true));
			}catch (Exception e) {
				// Any failure from configuration or ID generation is logged and replaced by a
				// random UUID, so the insert still goes ahead with a non-empty key instead of
				// throwing.
				LoggerUtil.error(this.getClass(), e.getMessage());
				tmpTWorkflowYwlcdy.setLcbh(UUID.randomUUID().toString());
			}
		}
		sql.append("INSERT INTO T_WORKFLOW_YWLCDY");
		// Thirty columns are listed here; the placeholder list below and the addParameter calls
		// that follow must keep exactly this count and order.
		sql.append("(LCBH,LCMC,YWLX,PYJX,LCQX,QXDW,XRYMLJ,YWLRYM,YWXXSTMC,LCSXL,BZ,ORGID,CJR,CJSJ,XGR,XGSJ,QDYM,SFFW,SSBM,SSXT,SFYX,SJYWNRYM,SJJKSXL,SFYXZDYLZ,SFYZDZWCQK,XSTPLJ,QDYMLX,YWNRYMLX,XRYMLX,LCMK) VALUES("); 
		sql.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
		sql.append(") ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getPyjx());
		// LCQX is the only parameter bound as INTEGER; the others are text apart from the two DATE
		// timestamps.
		query.addParameter(Types.INTEGER, tmpTWorkflowYwlcdy.getLcqx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQxdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXrymlj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwlrym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwxxstmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcsxl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getBz());
		// ORGID, CJR and XGR come from ActionHelper's share values rather than the bean, so
		// whatever the bean holds for them is ignored.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId()); //orgid
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //cjr
		// CJSJ and XGSJ each get their own new Date(), so the two values can differ slightly.
		query.addParameter(Types.DATE, new Date()); //cjsj
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //xgr
		query.addParameter(Types.DATE, new Date()); //xgsj
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQdym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSffw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSsbm());
		// SSXT comes from the system.id property, with "ebcm" as the default, and SFYX on the next
		// line is always "1" on insert.
		query.addParameter(Types.VARCHAR, Configuration.getProperty("system.id","ebcm")); //ssxt
		query.addParameter(Types.VARCHAR,"1"); //sfyx
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSjywnrym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSjjksxl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSfyxzdylz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSfyzdzwcqk());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXstplj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQdymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwnrymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXrymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcmk());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	
	/**
	 * 工作流闭环检查，当前始终返回null
	 * @param lcbh
	 * @return
	 */
	public List<String> checkWorkflow(String lcbh) throws PlatformException {
		return null;
	}

	/**
	 * 方法描述：更新TWorkflowYwlcdy对象
	 * @param obj
	 */
	public void update(Object ...obj) throws PlatformException {
		TWorkflowYwlcdy tmpTWorkflowYwlcdy = (TWorkflowYwlcdy)obj[0];
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_YWLCDY SET ");
 		// CJR, CJSJ, SSXT and SFYX are left out of the SET list, so an update keeps the creation
 		// values and the SFYX flag that insert wrote.
 		sql.append("LCMC=?,YWLX=?,PYJX=?,LCQX=?,QXDW=?,XRYMLJ=?,YWLRYM=?,YWXXSTMC=?,LCSXL=?,BZ=?,ORGID=?,XGR=?,XGSJ=?,QDYM=?,SFFW=?,SSBM=?,SJYWNRYM=?,SJJKSXL=?,SFYXZDYLZ=?,SFYZDZWCQK=?,XSTPLJ=?,QDYMLX=?,YWNRYMLX=?,XRYMLX=?,LCMK=? WHERE LCBH = ? "); 
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getPyjx());
		query.addParameter(Types.INTEGER, tmpTWorkflowYwlcdy.getLcqx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQxdw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXrymlj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwlrym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwxxstmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcsxl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getBz());
		// ORGID is overwritten with the current share org id on every update, not kept from the
		// insert.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId()); //orgid
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName()); //xgr
		query.addParameter(Types.DATE, new Date()); //xgsj
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQdym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSffw());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSsbm());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSjywnrym());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSjjksxl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSfyxzdylz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getSfyzdzwcqk());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXstplj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getQdymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getYwnrymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getXrymlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcmk());
		// LCBH is bound last because it fills the WHERE placeholder; nothing here checks how many
		// rows changed, so an unknown key is not reported by this method.
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * 方法描述：显示TWorkflowYwlcdy对象
	 * @param obj
	 * @return
	 */
	@Override
	public Object selected(Object ...obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		// The LEFT JOIN keeps the definition row even when SSBM has no match in V_ADMIN_RMS_ZZJG;
		// ZZJC is fetched only to fill the bean's ssbmmc value.
		sql.append("SELECT  A.*,B.ZZJC FROM T_WORKFLOW_YWLCDY A LEFT JOIN V_ADMIN_RMS_ZZJG B ON A.SSBM = B.ZZBH WHERE LCBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowYwlcdy tmpTWorkflowYwlcdy = (TWorkflowYwlcdy)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcbh()); //LCBH
		JdbcDAO dao = new JdbcDAO();
		// A null connection is passed here, while the listener service passes
		// this.transactionManager.getConnection().
		BasicDynaBean dynabean = (BasicDynaBean)dao.getSingleRow(null, query);
		// When no row matches, the argument bean is returned as it was passed in, so callers
		// cannot tell "not found" from the return being null.
		if(dynabean != null){
		    tmpTWorkflowYwlcdy = (TWorkflowYwlcdy)BeanUtils.convertDybeanToModel(dynabean,TWorkflowYwlcdy.class);
			tmpTWorkflowYwlcdy.setSsbmmc(BeanUtils.getProperty(dynabean, "ZZJC"));
		}
		return tmpTWorkflowYwlcdy;
	}

	/**
	 * 方法描述：删除TWorkflowYwlcdy对象
	 * @param obj
	 */
	public void delete(Object ...obj) throws PlatformException {
		TWorkflowYwlcdy tmpTWorkflowYwlcdy = (TWorkflowYwlcdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Only the T_WORKFLOW_YWLCDY row with this LCBH is deleted; rows in other tables that
		// refer to it are not touched by this method.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCDY WHERE LCBH = ? ");
        query.addParameter(Types.VARCHAR, tmpTWorkflowYwlcdy.getLcbh());
		dao.executeSQL(query);
	}

}
