/*
 * Maintains rows of T_COMN_GGDMZ, which are identified by DMJBH, DM and ORGID together. Each
 * method casts its first vararg to TComnGgdmz and binds that bean's fields as positional
 * parameters through QueryHelper. A fresh JdbcDAO then runs the statement. insert, update, delete
 * and addToPublic each call SystemCodesLoader's onSystemStart after their statement runs, while
 * selected and getList only read. addToPublic rewrites a row's DMJBH by stripping the share id
 * from it, and reports failure as false instead of throwing.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnGgdmz;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.SystemCodesLoader;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class TComnGgdmzService extends BaseMaintService{
	
	@Override
	public void insert(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		//如果tmpTComnGgdmz的代码集编号为空,将tmpTComnGgdmz的代码集编号设置为UUID
		if(StringUtils.isEmpty(tmpTComnGgdmz.getDmjbh()))
			tmpTComnGgdmz.setDmjbh(UUID.randomUUID().toString());

		// 拼接SQL字符串
		sql.append("INSERT INTO T_COMN_GGDMZ(DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");

		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters bind in placeholder order, so this list must stay aligned with the column
		// list above: twelve columns, twelve values.
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmnr());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getCjr());
		// CJSJ and XGSJ each get the current time at the call, and any dates already on the bean
		// are ignored. CJR and XGR, by contrast, come from the bean.
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getFdm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getBz());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getOrgid());
		query.addParameter(Types.INTEGER,tmpTComnGgdmz.getPxm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getSfyx());
		// 执行SQL
		dao.executeSQL(null,query);
		// This call is reached only after executeSQL returns normally. If the insert throws, it is
		// skipped and the exception reaches the caller.
		new SystemCodesLoader().onSystemStart(null);
	}
	
	@Override
	public void update(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("UPDATE T_COMN_GGDMZ SET DMNR=?,XGR=?,XGSJ=?,FDM=?,BZ=?,PXM=?,SFYX=? ");
		// DMJBH, DM and ORGID only locate the row and are never changed here, and CJR and CJSJ
		// keep their inserted values. A key that matches no row changes nothing.
		sql.append("WHERE DMJBH = ? AND DM=? AND ORGID=?");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmnr());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getFdm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getBz());
		query.addParameter(Types.INTEGER,tmpTComnGgdmz.getPxm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getSfyx());
		// The three key values come last because they fill the WHERE placeholders that follow the
		// seven SET placeholders.
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getOrgid());
		// 执行SQL
		dao.executeSQL(null,query);
		new SystemCodesLoader().onSystemStart(null);
	}
	
	@Override
	public Object selected(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("SELECT  DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX ");
		sql.append("FROM T_COMN_GGDMZ ");
		sql.append("WHERE DMJBH = ? AND DM=? AND ORGID=?");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getOrgid());
		// 执行SQL
		BasicDynaBean bean=(BasicDynaBean)dao.getSingleRow(null,query);
		// When no row matches, the passed-in bean is returned unchanged rather than null, so a
		// null check cannot detect a miss.
		if(bean!=null){
			tmpTComnGgdmz = BeanUtils.convertDybeanToModel(bean, TComnGgdmz.class);
		}
		return tmpTComnGgdmz;
	}
	
	/**
	 * Returns every row sharing the bean's DMJBH and ORGID, whatever its DM, each mapped to a
	 * TComnGgdmz. No matching rows gives an empty list.
	 */
	public  List<TComnGgdmz> getList(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("SELECT  DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX ");
		sql.append("FROM T_COMN_GGDMZ ");
		sql.append("WHERE DMJBH = ? AND ORGID=?");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getOrgid());
		// 执行SQL
		List<DynaBean> listvo = dao.getListValue(null,query);
		List<TComnGgdmz> list = new ArrayList<TComnGgdmz>();
		for(DynaBean bean : listvo) {
			TComnGgdmz tmpTComnGgdmzvo = new TComnGgdmz();
			tmpTComnGgdmzvo= BeanUtils.convertDybeanToModel(bean, TComnGgdmz.class);
			list.add(tmpTComnGgdmzvo);
		}
		return list;
	}
	
	@Override
	public void delete(Object ...obj) throws PlatformException{
		
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		// 创建SQL参数
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = ? AND DM=? AND ORGID=?");
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDm());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getOrgid());
		// 执行SQL
		dao.executeSQL(null,query);
		new SystemCodesLoader().onSystemStart(null);
	}
	
	/**
	 * 共享组织机构字典
	 */
	public boolean addToPublic(Object ...obj) {
		//将Object对象obj转换为TComnGgdmz实体bean
		TComnGgdmz tmpTComnGgdmz = (TComnGgdmz)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		// 创建SQL参数
		QueryHelper query = new QueryHelper("UPDATE T_COMN_GGDMZ SET DMJBH = ? WHERE DMJBH = ? AND DM = ?");
		// The new key is the current key with every occurrence of the share id removed; for
		// example, with share id "_S", key "SEX_S" becomes "SEX". This runs before the try block,
		// so a null DMJBH throws instead of returning false.
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh().replace(ActionHelper.getShareId(), ""));
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDmjbh());
		// Unlike update and delete, ORGID is not part of the match, so every row with this DMJBH
		// and DM is rewritten whatever its ORGID.
		query.addParameter(Types.VARCHAR,tmpTComnGgdmz.getDm());
		// 执行SQL
		int success = -1;
		try {
			success = dao.executeSQL(null,query);
			new SystemCodesLoader().onSystemStart(null);
		} catch (Exception e) {
			success = -1;
			e.printStackTrace();
		}
		// Any executeSQL result other than -1 counts as success, including 0.
		return success != -1;
	}
}
