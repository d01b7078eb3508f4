/*
 * Maintains rows of T_PORTAL_LJYYHGXB, each tying a GLBH and GLLX to a user YHBH within an SSXT
 * under a GXBH key. It does this through the BaseMaintService insert, update, selected and delete
 * hooks, plus bulk deletes and read queries. Each method builds its own JdbcDAO and a
 * parameterized QueryHelper, binding values in the exact order of the placeholders. Audit columns
 * come from getActionHelper(), so the action context must be available before insert or update.
 * The read methods answer which users hold a GLBH, which LJBH values a user may see in a system,
 * and whether a GLBH-user pair exists.
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalPower;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.permissions.PermissionsUser;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class PortalPowerService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read, and it must be a PortalPower; an empty array or another type fails
		// with a runtime exception before any SQL runs.
		PortalPower tmpPortaPower=(PortalPower) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		// A blank GXBH is replaced with a random UUID on the caller's own object, so after insert
		// the caller holds the generated key; a non-blank value is inserted as given.
		if(StringUtils.isEmpty(tmpPortaPower.getGxbh())){
			tmpPortaPower.setGxbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_PORTAL_LJYYHGXB(GXBH,GLBH,GLLX,YHBH,CJR,XGR,XGSJ,CJSJ,ORGID,SSXT) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGxbh());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGlbh());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGllx());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getYhbh());
		// CJR and XGR both get the current action user, and the two DATE parameters put the
		// current time into both XGSJ and CJSJ, so a new row starts with creator equal to last
		// modifier.
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.DATE, new Date());
		// ORGID is taken from the action context, not from the bean.
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getSsxt());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		PortalPower tmpPortaPower=(PortalPower) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		// CJR, CJSJ and ORGID are left untouched; only the association fields, SSXT and the
		// modifier pair XGR and XGSJ change.
		sql.append("UPDATE T_PORTAL_LJYYHGXB SET GLBH=?,GLLX=?,YHBH=?,XGR=?,XGSJ=?,SSXT=? ");
		sql.append("WHERE GXBH=?  ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGlbh());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGllx());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getYhbh());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getSsxt());
		// GXBH is bound last because it fills the WHERE placeholder; a key that matches no row
		// changes nothing.
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGxbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		PortalPower tmpPortaPower=(PortalPower) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT  GXBH,GLBH,GLLX,YHBH,CJR,XGR,XGSJ,CJSJ,ORGID,SSXT ");
		sql.append("FROM T_PORTAL_LJYYHGXB ");
		sql.append("WHERE GXBH=? ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGxbh());
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
		// When no row matches, the caller's own object comes back unchanged rather than null;
		// otherwise a new PortalPower built from the row's columns is returned.
		if(bean!=null){
			tmpPortaPower=BeanUtils.convertDybeanToModel(bean, PortalPower.class);
		}
		return tmpPortaPower;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		PortalPower tmpPortaPower=(PortalPower) obj[0];
		JdbcDAO dao=new JdbcDAO();
		QueryHelper query=new QueryHelper("DELETE FROM T_PORTAL_LJYYHGXB WHERE GXBH=? ");
		query.addParameter(Types.VARCHAR, tmpPortaPower.getGxbh());
		dao.executeSQL(query);
	}
	
	/**
	 * 删除
	 * @param glbh
	 * @throws PlatformException
	 */
	public void deleteByGlbh(String glbh,String gllx) throws PlatformException{
		JdbcDAO dao=new JdbcDAO();
		QueryHelper query=new QueryHelper("DELETE FROM T_PORTAL_LJYYHGXB WHERE GLLX=? AND GLBH= ? ");
		// gllx is bound before glbh because GLLX comes first in the WHERE clause, the reverse of
		// the method's parameter order; every row with that GLBH and GLLX pair is removed.
		query.addParameter(Types.VARCHAR, gllx);
		query.addParameter(Types.VARCHAR, glbh);
		dao.executeSQL(query);
	}
	
	/**
	 * 删除
	 * @param yhid
	 * @throws PlatformException
	 */
	public void deleteByYhid(String yhid,String gllx) throws PlatformException{
		JdbcDAO dao=new JdbcDAO();
		QueryHelper query=new QueryHelper("DELETE FROM T_PORTAL_LJYYHGXB WHERE GLLX=? AND YHBH= ? ");
		// gllx is bound first to match the WHERE clause; all of the user's rows of that GLLX are
		// removed, whatever their GLBH.
		query.addParameter(Types.VARCHAR, gllx);
		query.addParameter(Types.VARCHAR, yhid);
		dao.executeSQL(query);
	}
	
	
	/**
	 * 根据连接编号，获取拥有此权限的用户
	 * @param ljbh
	 * @return
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	public List<PermissionsUser> getUserInfos(String ljbh,String type) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT GX.YHBH ID,YH.YHMC NAME  FROM T_PORTAL_LJYYHGXB GX ");
		sql.append("LEFT JOIN T_ADMIN_RMS_YH YH ON GX.YHBH = YH.YHID  ");
		sql.append("WHERE GX.GLBH =?  AND GX.GLLX = ? ");
		// The built-in join is passed as the second argument to the configuration lookup;
		// whichever statement is used must still take exactly two parameters, GLBH then GLLX, and
		// return ID and NAME columns for conversion to PermissionsUser.
		String sqlConfig = Configuration.getProperty("system.portal.loader.user", sql.toString());
		// An empty statement ends the call with an unchecked RuntimeException, not a
		// PlatformException.
		if(StringUtils.isEmpty(sqlConfig)){
			throw new RuntimeException("尚未配置system.portal.loader.user查询语句或者配置为空");
		}
		QueryHelper query = new QueryHelper(sqlConfig);
		query.addParameter(Types.VARCHAR, ljbh);
		query.addParameter(Types.VARCHAR, type);
		List<DynaBean> beans = dao.getListValue(TransactionManager.getInstance().getConnection(), query);
		return BeanUtils.convertDybeanToList(beans, PermissionsUser.class, false);
	}
	/**
	 * 根据用户id
	 * @param yhid
	 * @return
	 */
	public List<String> getUrlListByUserId(String yhid,String ssxt){
		List<String> urlIds = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// Unions every LJBH of SSLX 'A' in the system with each SSLX 'P' LJBH that has a
		// T_PORTAL_LJYYHGXB row for this user, and UNION drops duplicates; placeholders bind as
		// ssxt, yhid, ssxt. Example: 'A' rows L1 and L2 plus a grant for 'P' row L3 give L1, L2,
		// L3 in database order.
		sql.append(" SELECT LJBH FROM T_PORTAL_LJJBXX WHERE SSLX  = 'A' AND SSXT = ? ");
		sql.append(" UNION ");
		sql.append(" SELECT LJBH FROM T_PORTAL_LJJBXX A ");
		sql.append(" INNER JOIN T_PORTAL_LJYYHGXB B ON A.LJBH = B.GLBH ");
		sql.append(" WHERE A.SSLX = 'P' AND B.YHBH = ? AND A.SSXT = ? ");
		QueryHelper queryHelper = new QueryHelper(sql.toString());
		queryHelper.addParameter(Types.VARCHAR, ssxt);
		queryHelper.addParameter(Types.VARCHAR, yhid);
		queryHelper.addParameter(Types.VARCHAR, ssxt);
		List<DynaBean> beans = jdbcDao.getListValue(null, queryHelper);
		// With no rows the empty list is returned, never null.
		if(!BeanUtils.emptyCollection(beans)){
			for(DynaBean tempBean : beans){
				urlIds.add(BeanUtils.getString(tempBean, "LJBH"));
			}
		}
		return urlIds;
	}
	/**
	 * 当前用户是否有此连接的权限
	 * @param urlId
	 * @param yhid
	 * @return
	 */
	public boolean hasRight(String urlId,String yhid){
		boolean isRight = false;
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT  GXBH ");
		sql.append("FROM T_PORTAL_LJYYHGXB ");
		// Matches on GLBH and YHBH only, so a row of any GLLX or SSXT counts; the result is true
		// exactly when a row is found.
		sql.append("WHERE GLBH=? AND YHBH = ? ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, urlId);
		query.addParameter(Types.VARCHAR, yhid);
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
		if(bean!=null){
			isRight = true;
		}
		return isRight;
	}
}
