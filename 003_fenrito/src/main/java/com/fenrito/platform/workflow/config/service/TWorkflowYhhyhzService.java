/*
 * Stores and reads T_WORKFLOW_YHHYHZ rows, each pairing a YHBH with a group ZBH under its own key
 * BH. The single-row methods act on the BH of the passed TWorkflowYhhyhz and build a new JdbcDAO
 * and QueryHelper per call. The per-group methods read, bulk-insert or delete every row of one ZBH
 * and wrap failures in PlatformException. The bulk methods are used by the group service inside
 * its transactions, which replace a group's members by deleting them all and inserting the new
 * list.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhhyhz;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class TWorkflowYhhyhzService extends BaseMaintService{

	public void insert(Object... obj)throws PlatformException {
		TWorkflowYhhyhz tmpTWorkflowYhhyhz =(TWorkflowYhhyhz)obj[0];
		StringBuffer sql = new StringBuffer();
		// A caller-supplied BH is kept; when it is empty, a random UUID is written back into the
		// bean, so the caller can read the new key after the call.
		if(StringUtils.isEmpty(tmpTWorkflowYhhyhz.getBh())){
			tmpTWorkflowYhhyhz.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_YHHYHZ(BH,YHBH,ZBH,BZ,CJR,CJSJ,XGR,XGSJ,PXH) VALUES(?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getBh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getYhbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getZbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getBz());
		// The creator and modifier are the same ActionHelper.getShareName() value, and both times
		// are the current time, bound as Types.DATE. Parameters must stay in the column order of
		// the INSERT.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.INTEGER,tmpTWorkflowYhhyhz.getPxh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);

	}

	public void update(Object... obj) throws PlatformException{
		TWorkflowYhhyhz tmpTWorkflowYhhyhz =(TWorkflowYhhyhz)obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list, so the creation data survives updates. BH is bound
		// last because it fills the WHERE placeholder.
		sql.append("UPDATE T_WORKFLOW_YHHYHZ SET YHBH=?,ZBH=?,BZ=?,XGR=?,XGSJ=?,PXH=? WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getYhbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getZbh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getBz());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.INTEGER,tmpTWorkflowYhhyhz.getPxh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHBH,ZBH,BZ,CJR,CJSJ,XGR,XGSJ,PXH FROM T_WORKFLOW_YHHYHZ WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowYhhyhz tmpTWorkflowYhhyhz =(TWorkflowYhhyhz)obj[0];
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhhyhz.getBh());
		JdbcDAO dao = new JdbcDAO();
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
        // With no matching row the argument itself is returned unchanged; otherwise a new bean is
        // built from the row. Callers must use the return value.
        if(bean!=null){
            tmpTWorkflowYhhyhz =(TWorkflowYhhyhz) BeanUtils.convertDybeanToModel(bean,TWorkflowYhhyhz.class);
        }
		return tmpTWorkflowYhhyhz;
	}

	public void delete(Object... obj) throws PlatformException{
		TWorkflowYhhyhz tmpTWorkflowYhhyhz =(TWorkflowYhhyhz)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhhyhz.getBh());
		dao.executeSQL(query);
	}
	
	/**
	 * 根据用户组编号获取用户信息
	 * @param zbh
	 * @return
	 * @throws PlatformException 
	 */
	public List<PermissionsUser> getUserinfo(String zbh) throws PlatformException{
		List<PermissionsUser> users = new ArrayList<PermissionsUser>();
		StringBuffer sql = new StringBuffer();
		// Because the join is LEFT, a YHBH with no row in V_ADMIN_RMS_YH still yields a user
		// entry.
		sql.append("SELECT Y.YHM,G.YHBH FROM T_WORKFLOW_YHHYHZ G  LEFT JOIN V_ADMIN_RMS_YH Y ON G.YHBH = Y.YHBH WHERE G.ZBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, zbh);
		JdbcDAO dao = new JdbcDAO();
        // The result is never null: no rows gives an empty list.
        List<DynaBean> beans = dao.getListValue(null,query);
        if(!BeanUtils.emptyCollection(beans)){
        	for(DynaBean bean:beans){
        		PermissionsUser user = new PermissionsUser();
        		user.setId(BeanUtils.getProperty(bean, "YHBH"));
        		user.setName(BeanUtils.getProperty(bean, "YHM"));
        		users.add(user);
        	}
        }
        return users;
	}
	
	/**
	 * 根据用户组编号删除用户信息
	 * @throws PlatformException 
	 */
	public void deleteYhzyhinfo(String zbh) throws PlatformException{
		try{
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE ZBH = ?");
			query.addParameter(Types.VARCHAR, zbh);
			int i = dao.executeSQL(query);
			// Zero deleted rows is only logged, not thrown, so a group with no members passes
			// through.
			if(i >0){
				log.info("删除用户组["+zbh+"]"+i+"条记录！");
			}else{
				log.error("删除用户组["+zbh+"]错误！");
			}
		}catch(Exception e){
			LoggerUtil.error(getClass(), "删除用户组["+zbh+"]错误！");
			throw new PlatformException("删除用户组["+zbh+"]错误！",e);
		}
		
	}
	
	
	/**
	 * 批量添加用户到用户组
	 * @throws PlatformException 
	 */
	public void bulidYhzyhInfo(String[] yhbhs,String zbh) throws PlatformException{
		try{
			// A null or empty array inserts nothing. Each element becomes a row with a fresh UUID
			// BH, and BZ and PXH are not set.
			if(yhbhs!=null && yhbhs.length > 0){
				for(int i=0;i<yhbhs.length;i++){
					TWorkflowYhhyhz tWorkflowYhhyhz = new TWorkflowYhhyhz();
					tWorkflowYhhyhz.setYhbh(yhbhs[i]);
					tWorkflowYhhyhz.setZbh(zbh);
					this.insert(tWorkflowYhhyhz);
				}
			}
		}catch(Exception e){
			LoggerUtil.error(getClass(), "批量添加用户到用户组["+zbh+"]错误！");
			throw new PlatformException("批量添加用户到用户组["+zbh+"]错误！",e);
		}
		
	}
	
	/**
	 * 批量删除用户
	 * @return
	 * @throws PlatformException 
	 */
	public int batchDelete(String bhs) throws PlatformException{
		// An empty string returns 0 without touching the database.
		if(StringUtils.isEmpty(bhs))return 0;
		try{
			// one bound parameter per comma-separated id
			String[] bhArray = bhs.split(",", -1);
			StringBuffer placeholders = new StringBuffer();
			// Builds one placeholder per id: two ids give "?,?".
			for(int k=0;k<bhArray.length;k++){
				if(k>0){
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHHYHZ WHERE BH IN ("+placeholders+")");
			for(String bh:bhArray){
				query.addParameter(Types.VARCHAR, bh);
			}
			int i = dao.executeSQL(query);
			if(i >0){
				log.info("批量删除用户"+i+"条记录！");
			}else{
				log.error("批量删除用户出错！");
			}
			// Returns the row count reported by executeSQL.
			return i;
		}catch(Exception e){
			LoggerUtil.error(getClass(), "批量删除用户出错！");
			throw new PlatformException("批量删除用户出错！",e);
		}

	}
	
  
}
