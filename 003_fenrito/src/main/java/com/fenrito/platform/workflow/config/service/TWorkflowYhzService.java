/*
 * Maintains T_WORKFLOW_YHZ group rows keyed by BH and keeps each group's membership rows in step
 * through TWorkflowYhhyhzService. The plain insert, update, select and delete methods touch only
 * the group table, except that selected also loads the members. The operate methods wrap a group
 * change and its membership change in one TransactionManager transaction. Each opens the
 * transaction, does its statements, commits, and on any exception rolls back and rethrows as
 * PlatformException, closing the manager in finally.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYhz;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowYhzService extends BaseMaintService{

	public void insert(Object... obj)throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz =(TWorkflowYhz)obj[0];
		StringBuffer sql = new StringBuffer();
		// The generated BH is set on the caller's bean, which operateInsert relies on when it
		// later adds members under getBh().
		if(StringUtils.isEmpty(tmpTWorkflowYhz.getBh())){
			tmpTWorkflowYhz.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_YHZ(BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getBh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getYhzmc());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getYhzms());
		query.addParameter(Types.INTEGER,tmpTWorkflowYhz.getPxh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getSfyx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getBz());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);

	}

	public void update(Object... obj) throws PlatformException{
		TWorkflowYhz tmpTWorkflowYhz =(TWorkflowYhz)obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left alone; only the modifier fields are refreshed.
		sql.append("UPDATE T_WORKFLOW_YHZ SET YHZMC=?,YHZMS=?,PXH=?,SFYX=?,BZ=?,XGR=?,XGSJ=? WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getYhzmc());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getYhzms());
		query.addParameter(Types.INTEGER,tmpTWorkflowYhz.getPxh());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getSfyx());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getBz());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public Object selected(Object... obj) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz =(TWorkflowYhz)obj[0];
		// The users already on the argument are read before it may be replaced by the loaded bean.
		List<PermissionsUser> users = tmpTWorkflowYhz.getUsers();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_YHZ WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowYhz.getBh());
		JdbcDAO dao = new JdbcDAO();
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
        // With no matching row the argument is returned as is, users untouched.
        if(bean!=null){
            tmpTWorkflowYhz =(TWorkflowYhz) BeanUtils.convertDybeanToModel(bean,TWorkflowYhz.class);
            // A non-empty users list from the caller is kept; only an empty or missing one is
            // loaded from the membership table by this group's BH.
            if(BeanUtils.emptyCollection(users)){
            	TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
            	users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
            }
            tmpTWorkflowYhz.setUsers(users);
        }
		return tmpTWorkflowYhz;
	}

	public void delete(Object... obj) throws PlatformException{
		TWorkflowYhz tmpTWorkflowYhz =(TWorkflowYhz)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHZ WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBh());
		dao.executeSQL(query);
	}
	
	public void operateUpdate(Object... objs)throws PlatformException{
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz)objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try{
			transactionManager.open();
			// The group row is updated first, then its members are replaced: all rows for this BH
			// are deleted and the current getYhbhs() list is inserted.
			this.update(objs);
			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			tworkflowYhhyhzService.deleteYhzyhinfo(tmpTWorkflowYhz.getBh());
			tworkflowYhhyhzService.bulidYhzyhInfo(tmpTWorkflowYhz.getYhbhs(), tmpTWorkflowYhz.getBh());
			transactionManager.commit();
			// Members are reloaded after commit so the bean holds the stored list, including names
			// from the user view.
			List<PermissionsUser> users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
			tmpTWorkflowYhz.setUsers(users);
		}catch (Exception e) {
			transactionManager.rollBack();
			log.error("更新用户组信息出错:" + e.getMessage());
			throw new PlatformException("更新用户组信息出错", e);
		} finally {
			transactionManager.close();
		}	
	}
	
	public void operateInsert(Object... objs)throws PlatformException{
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz)objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try{
			transactionManager.open();
			// insert must run before the members are added, because it may assign the BH they are
			// linked to.
			this.insert(objs);
			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			// A null or empty getYhbhs() creates a group with no members.
			tworkflowYhhyhzService.bulidYhzyhInfo(tmpTWorkflowYhz.getYhbhs(), tmpTWorkflowYhz.getBh());
			transactionManager.commit();
			List<PermissionsUser> users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
			tmpTWorkflowYhz.setUsers(users);
		}catch (Exception e) {
			transactionManager.rollBack();
			log.error("添加用户组信息出错:" + e.getMessage());
			throw new PlatformException("添加用户组信息出错", e);
		} finally {
			transactionManager.close();
		}	
	}
	
	public void operateDeleted(Object... objs)throws PlatformException{
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz)objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try{
			transactionManager.open();
			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			// Membership rows go first, then the group row, both in the same transaction.
			tworkflowYhhyhzService.deleteYhzyhinfo(tmpTWorkflowYhz.getBh());
			this.delete(objs);
			// The bean's users are cleared to an empty list rather than null.
			tmpTWorkflowYhz.setUsers(new ArrayList<PermissionsUser>());
			transactionManager.commit();
		}catch (Exception e) {
			transactionManager.rollBack();
			log.error("添加用户组信息出错:" + e.getMessage());
			throw new PlatformException("添加用户组信息出错", e);
		} finally {
			transactionManager.close();
		}	
	}
}
