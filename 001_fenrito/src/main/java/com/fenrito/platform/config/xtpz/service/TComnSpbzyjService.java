/*
 * Maintains T_COMN_SPBZYJ rows, which are identified by LB, DM and ORGID together. A TComnSpbzyj
 * passed as the first vararg supplies every value for positional binding on a fresh JdbcDAO.
 * insert fills in LB with a UUID when it is empty, and update, selected and delete all match on
 * the same three columns. Audit names come from the bean, while the timestamps are the current
 * time at each call.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnSpbzyj;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnSpbzyjService extends BaseMaintService{
	
	@Override
	public void insert(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnSpbzyj实体bean
		TComnSpbzyj tmpTComnSpbzyj = (TComnSpbzyj)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		//如果tmpTComnSpbzyj的LB为空,将tmpTComnSpbzyj的LB设置为UUID
		if(StringUtils.isEmpty(tmpTComnSpbzyj.getLb()))
			tmpTComnSpbzyj.setLb(UUID.randomUUID().toString());

		// 拼接SQL字符串
		sql.append("INSERT INTO T_COMN_SPBZYJ(LB,DM,LXDM,MC,XZ,BZ,XGSJ,XGR,CJSJ,CJR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLb());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLxdm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getMc());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getXz());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getBz());
		// XGSJ and CJSJ each take new Date() at the call, ignoring any dates on the bean. There
		// are eleven placeholders and eleven values, in column order.
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getCjr());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getOrgid());

		// 执行SQL
		dao.executeSQL(null,query);
	}
	
	@Override
	public void update(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnSpbzyj实体bean
		TComnSpbzyj tmpTComnSpbzyj = (TComnSpbzyj)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("UPDATE T_COMN_SPBZYJ SET LXDM=?,MC=?,XZ=?,BZ=?,XGSJ=?,XGR=? ");
		// The three key columns only locate the row; CJR and CJSJ are not touched, and a key with
		// no matching row updates nothing.
		sql.append("WHERE LB = ? and DM = ? and ORGID = ? ");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLxdm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getMc());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getXz());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getBz());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getXgr());
		// The key values come last to fill the WHERE placeholders after the six SET values.
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLb());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getOrgid());

		// 执行SQL
		dao.executeSQL(null,query);
	}
	
	@Override
	public Object selected(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnSpbzyj实体bean
		TComnSpbzyj tmpTComnSpbzyj = (TComnSpbzyj)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("SELECT  LB,DM,LXDM,MC,XZ,BZ,XGSJ,XGR,CJSJ,CJR,ORGID ");
		sql.append("FROM T_COMN_SPBZYJ ");
		sql.append("WHERE LB = ? and DM = ? and ORGID = ?");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLb());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getOrgid());
		// 执行SQL
		BasicDynaBean bean=(BasicDynaBean)dao.getSingleRow(null,query);
		// A miss returns the passed bean unchanged, so a non-null result does not mean a row was
		// found.
		if(bean!=null){
			tmpTComnSpbzyj = BeanUtils.convertDybeanToModel(bean, TComnSpbzyj.class);
		}
		return tmpTComnSpbzyj;
	}

	@Override
	public void delete(Object ...obj) throws PlatformException{
		
		//将Object对象obj转换为TComnSpbzyj实体bean
		TComnSpbzyj tmpTComnSpbzyj = (TComnSpbzyj)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		// 创建SQL参数
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_SPBZYJ WHERE LB = ? and DM = ? and ORGID = ?");
		// This uses the same three-column key as update and selected, and all three must match for
		// the row to be deleted.
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getLb());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnSpbzyj.getOrgid());
		// 执行SQL
		dao.executeSQL(null,query);
	}
}
