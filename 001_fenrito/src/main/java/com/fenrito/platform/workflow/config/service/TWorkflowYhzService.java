/*
 * Maintains T_WORKFLOW_YHZ rows together with the user links that TWorkflowYhhyhzService stores
 * and reads. insert, update, selected and delete each run one parameterized statement on a new
 * JdbcDAO, take the record as the first vararg, and open no transaction themselves. The operate
 * methods open the shared TransactionManager, call the matching single-row method and then change
 * the link rows, so the row and its links commit or roll back together. After an insert or update
 * commits, the record's users list is reloaded from the stored links; a delete empties it.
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

/**
 * 用户组维护
 */
public class TWorkflowYhzService extends BaseMaintService {
	/**
	 * 新增用户组信息
	 * 
	 * @param obj
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// The generated BH is written back onto the caller's object, so operateInsert can read it
		// through getBh() when it builds the link rows right after this call.
		if (StringUtils.isEmpty(tmpTWorkflowYhz.getBh())) {
			tmpTWorkflowYhz.setBh(UUID.randomUUID().toString());
		}

		sql.append("INSERT INTO T_WORKFLOW_YHZ(BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getYhzmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getYhzms());
		query.addParameter(Types.INTEGER, tmpTWorkflowYhz.getPxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBz());
		// Creator and last modifier both get the current shared name, and both timestamps are set
		// at insert time.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());

		dao.executeSQL(query);
	}

	/**
	 * 更新用户组信息
	 * 
	 * @param obj
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// CJR and CJSJ are not in the SET list, so an update never changes who created the row or
		// when.
		sql.append("UPDATE T_WORKFLOW_YHZ SET YHZMC=?,YHZMS=?,PXH=?,SFYX=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH = ? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getYhzmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getYhzms());
		query.addParameter(Types.INTEGER, tmpTWorkflowYhz.getPxh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getSfyx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBz());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// BH is bound last because parameters bind by position and the WHERE placeholder follows
		// the seven SET values.
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBh());

		dao.executeSQL(query);
	}

	/**
	 * 查看用户组信息
	 * 
	 * @param obj
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) obj[0];
		List<PermissionsUser> users = tmpTWorkflowYhz.getUsers();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT  BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_YHZ ");
		sql.append("WHERE BH = ? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBh());

		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);

		// When no row has this BH, the argument object itself is returned unchanged rather than
		// null.
		if (bean != null) {
			tmpTWorkflowYhz = BeanUtils.convertDybeanToModel(bean, TWorkflowYhz.class);
			// A users list already on the argument is copied onto the loaded record, and links are
			// queried only when that list is null or empty; e.g. a caller passing two users gets
			// back those two even if five links are stored.
			if (BeanUtils.emptyCollection(users)) {
				TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
				users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
			}
			tmpTWorkflowYhz.setUsers(users);
		}
		return tmpTWorkflowYhz;
	}

	/**
	 * 删除用户组
	 * 
	 * @param obj
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) obj[0];
		JdbcDAO dao = new JdbcDAO();

		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YHZ WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowYhz.getBh());

		dao.executeSQL(query);

	}

	/**
	 * 更新用户组信息
	 * 
	 * @param objs
	 */
	@Override
	public void operateUpdate(Object... objs) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();

		try {
			transactionManager.open();

			// The row update, link delete and link rebuild all run inside the one open
			// transaction, so a failure in any of them rolls back the whole change.
			update(objs);

			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			// Existing links are deleted and rebuilt from getYhbhs(), so the stored set is
			// replaced by the submitted one rather than merged with it.
			tworkflowYhhyhzService.deleteYhzyhinfo(tmpTWorkflowYhz.getBh());
			tworkflowYhhyhzService.bulidYhzyhInfo(tmpTWorkflowYhz.getYhbhs(), tmpTWorkflowYhz.getBh());

			transactionManager.commit();
			// 重新获取用户组用户信息
			List<PermissionsUser> users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
			tmpTWorkflowYhz.setUsers(users);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is rolled back and rethrown wrapped in PlatformException, and the
			// finally block closes the transaction manager on both paths.
			transactionManager.rollBack();
			log.error("更新用户组信息出错:" + e.getMessage());
			throw new PlatformException("更新用户组信息出错", e);
		} finally {
			transactionManager.close();
		}
	}

	/**
	 * 新增用户组信息
	 * 
	 * @param objs
	 */
	@Override
	public void operateInsert(Object... objs) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();

			// insert fills in BH when it is empty, and the link rows below are keyed on that
			// value, so this call must come first.
			insert(objs);

			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			tworkflowYhhyhzService.bulidYhzyhInfo(tmpTWorkflowYhz.getYhbhs(), tmpTWorkflowYhz.getBh());

			transactionManager.commit();
			// 重新获取用户组用户信息
			List<PermissionsUser> users = tworkflowYhhyhzService.getUserinfo(tmpTWorkflowYhz.getBh());
			tmpTWorkflowYhz.setUsers(users);
		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			log.error("添加用户组信息出错:" + e.getMessage());
			throw new PlatformException("添加用户组信息出错", e);
		} finally {
			transactionManager.close();
		}
	}

	/**
	 * 删除用户组及其用户关联
	 * 
	 * @param objs
	 */
	@Override
	public void operateDeleted(Object... objs) throws PlatformException {
		TWorkflowYhz tmpTWorkflowYhz = (TWorkflowYhz) objs[0];
		TransactionManager transactionManager = TransactionManager.getInstance();

		try {
			transactionManager.open();
			TWorkflowYhhyhzService tworkflowYhhyhzService = new TWorkflowYhhyhzService();
			// Link rows for this BH are removed before the row itself, in the same transaction, so
			// no link is left referring to a deleted BH.
			tworkflowYhhyhzService.deleteYhzyhinfo(tmpTWorkflowYhz.getBh());

			delete(objs);

			// 清空用户组用户信息
			tmpTWorkflowYhz.setUsers(new ArrayList<PermissionsUser>());

			transactionManager.commit();

		} catch (Exception e) {
			e.printStackTrace();
			transactionManager.rollBack();
			log.error("添加用户组信息出错:" + e.getMessage());
			throw new PlatformException("添加用户组信息出错", e);
		} finally {
			transactionManager.close();
		}
	}
}
