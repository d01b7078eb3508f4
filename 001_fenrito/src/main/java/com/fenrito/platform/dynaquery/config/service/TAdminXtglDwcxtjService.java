/*
 * Maintains rows of T_ADMIN_XTGL_DWCXTJ, keyed by XH, and keeps the child rows in
 * T_ADMIN_XTGL_DWCXTJ_SUB, matched by BH, in step with them. Each method takes the record as the
 * first varargs element. Update and delete change both tables between one TransactionManager open
 * and commit, and roll back on any exception. Insert and lookup each run a single statement with
 * no transaction opened. Creator, modifier and ORGID come from the current action helper, not from
 * the record.
 */
package com.fenrito.platform.dynaquery.config.service;

import com.fenrito.platform.dynaquery.config.bean.TAdminXtglDwcxtj;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TAdminXtglDwcxtjService extends BaseMaintService{

	
	public void insert(Object... obj) throws PlatformException {
		TAdminXtglDwcxtj dwcxtj = (TAdminXtglDwcxtj)obj[0];
		
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// A blank XH is replaced with a random UUID string and set back on the passed record, so
		// the caller can read the generated key after the insert.
		if(StringUtils.isEmpty(dwcxtj.getXh()))dwcxtj.setXh(UUID.randomUUID().toString());
		sql.append("INSERT INTO T_ADMIN_XTGL_DWCXTJ(XH,BH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,dwcxtj.getXh());
		query.addParameter(Types.VARCHAR,dwcxtj.getBh());
		query.addParameter(Types.VARCHAR,dwcxtj.getBz());
		// CJR and XGR both take the current user name, and CJSJ and XGSJ both take the current
		// time, so a new row starts as created and last changed by the same user.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		
		dao.executeSQL(null, query);
	
	}

	public void update(Object... obj) throws PlatformException {
		TAdminXtglDwcxtj dwcxtj = (TAdminXtglDwcxtj)obj[0];
		
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			
			JdbcDAO dao=new JdbcDAO();
			QueryHelper query = new QueryHelper();
			//修改子表的编号
			query.setHql("UPDATE T_ADMIN_XTGL_DWCXTJ_SUB SET BH = ? WHERE BH = (SELECT BH FROM T_ADMIN_XTGL_DWCXTJ WHERE XH = ?)");
			query.addParameter(Types.VARCHAR,dwcxtj.getBh());
			query.addParameter(Types.VARCHAR,dwcxtj.getXh());
			// This must run before the parent update, because the subquery reads the parent's
			// current BH. Renaming BH from A to B first moves the children from A to B, then sets
			// the parent to B. In the other order, the subquery would find B and the children
			// would stay on A.
			dao.executeSQL(query);
			//修改自身的属性
			query.clearParameters();
			// The shared QueryHelper has its parameters cleared so the five placeholders below
			// bind from the first position. CJR, CJSJ and ORGID are not in the SET list and keep
			// their inserted values.
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE T_ADMIN_XTGL_DWCXTJ SET BH=?,BZ=?,XGR=?,XGSJ=? ");
			sql.append("WHERE XH=?  ");
			query.setHql(sql.toString());
			query.addParameter(Types.VARCHAR,dwcxtj.getBh());
			query.addParameter(Types.VARCHAR,dwcxtj.getBz());
			query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
			query.addParameter(Types.DATE, new Date());
			query.addParameter(Types.VARCHAR,dwcxtj.getXh());
			
			dao.executeSQL(query);
			transactionManager.commit();
		} catch (Exception e) {
			// Rolling back undoes both statements. A PlatformException is rethrown as it is, and
			// any other exception is wrapped in an unchecked RuntimeException.
			transactionManager.rollBack();
			e.printStackTrace();
			if (e instanceof PlatformException) throw (PlatformException) e;
			throw new RuntimeException(e);
		}
		
	}

	public Object selected(Object... obj) throws PlatformException {
		TAdminXtglDwcxtj dwcxtj = (TAdminXtglDwcxtj)obj[0];
		
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT XH,BH,BZ,CJR,CJSJ,XGR,XGSJ,ORGID ");
		sql.append("FROM T_ADMIN_XTGL_DWCXTJ ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,dwcxtj.getXh());
		BasicDynaBean bean=(BasicDynaBean)dao.getSingleRow(null, query);
		// When no row has this XH, the passed record is returned unchanged rather than null, so a
		// null check cannot detect a miss.
		if(bean!=null){
			dwcxtj=BeanUtils.convertDybeanToModel(bean, TAdminXtglDwcxtj.class);
		}
		return dwcxtj;
	}
	
	
	public void delete(Object... obj) throws  PlatformException {
		TAdminXtglDwcxtj dwcxtj = (TAdminXtglDwcxtj)obj[0];
		
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			JdbcDAO dao=new JdbcDAO();
			// Children are deleted first because their match depends on the parent row still
			// existing. Deleting the parent first would leave the subquery empty, and the children
			// would never be removed.
			QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_XTGL_DWCXTJ_SUB WHERE BH = (SELECT BH FROM T_ADMIN_XTGL_DWCXTJ WHERE XH = ?)");
			query.addParameter(Types.VARCHAR,dwcxtj.getXh());
			dao.executeSQL(query);
			query.clearParameters();
			query.setHql("DELETE FROM T_ADMIN_XTGL_DWCXTJ WHERE XH=?");
			query.addParameter(Types.VARCHAR,dwcxtj.getXh());
			dao.executeSQL(query);
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			e.printStackTrace();
			if (e instanceof PlatformException) throw (PlatformException) e;
			throw new RuntimeException(e);
		}
		
	
	}
	
}
