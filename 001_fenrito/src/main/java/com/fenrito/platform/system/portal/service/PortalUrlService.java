/*
 * Keeps link records in T_PORTAL_LJJBXX, together with the per-user assignment rows that
 * PortalPowerService manages. The plain insert, update and delete methods each run one statement.
 * The operate* methods wrap those statements and the assignment changes in a TransactionManager
 * transaction, so all the changes are committed together or rolled back together. The read methods
 * return one record by LJBH, or filtered lists; the lists can be limited to what the current share
 * id may see. The record passed in is changed in place: its key, text fields and user info are
 * rewritten, and callers then read it back.
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalPower;
import com.fenrito.platform.system.portal.bean.PortalUrl;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class PortalUrlService extends BaseMaintService {
	
	@Override
	public void insert(Object... obj) throws PlatformException {
		PortalUrl tmpPortalUrl = (PortalUrl)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The generated key is written back into the passed bean, so operateInsert can then link
		// assignment rows to the same LJBH.
		if(StringUtils.isEmpty(tmpPortalUrl.getLjbh()))
		{
			// The pattern gives year, month, day, hour, minute, second and millisecond with no
			// separators: 4+2+2+2+2+2+3 = 17 digits, so the key is "P" followed by 17 digits.
			tmpPortalUrl.setLjbh("P"+DateUtils.stringFormat(new Date(),"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL"));
		}
		// There are 24 columns and 24 placeholders; the addParameter calls below must follow the
		// same order, because binding is positional.
		sql.append("INSERT INTO T_PORTAL_LJJBXX(LJBH,LJDZ,SFYX,SSLX,LJMC,LJBZ,CJR,XGR,CJSJ,XGSJ,ORGID,SSXT,LJLX,PPXX,PPZ,RQLJ,NRLJ,ZDURL,ZFJ,SFDSSX,DSSXPL,KD,GD,SSFL) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// Turns the HTML entity for an apostrophe back into a literal quote before storing; a null
		// or empty value is left as it is.
		if(!StringUtils.isEmpty(tmpPortalUrl.getNrlj())){
		    tmpPortalUrl.setNrlj(tmpPortalUrl.getNrlj().replace("&#39;", "'"));
		}
		if(!StringUtils.isEmpty(tmpPortalUrl.getRqlj())){
            tmpPortalUrl.setRqlj(tmpPortalUrl.getRqlj().replace("&#39;", "'"));
        }
		QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjbh());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjdz());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSfyx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSslx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjmc());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjbz());
        // CJR and XGR both get the current user's name, and CJSJ and XGSJ both get the current
        // time, so a new row starts out as created and modified by the same person.
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.DATE, new Date());
        // ORGID comes from the request context, not from the bean.
        query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSsxt());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjlx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getPpxx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getPpz());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getRqlj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getNrlj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getZdurl());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getZfj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSfdssx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getDssxpl());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getKd());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getGd());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSsfl());
        
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		PortalUrl tmpPortalUrl = (PortalUrl)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR, CJSJ, ORGID and SSXT are not in the SET list, so an update never changes the
		// creator, the creation time, the organisation or the system.
		sql.append("UPDATE T_PORTAL_LJJBXX SET LJDZ=?,SFYX=?,SSLX=?,LJMC=?,LJBZ=?,XGR=?,XGSJ=?,LJLX=?,PPXX=?,PPZ=?,RQLJ=?,NRLJ=?,ZDURL=?,ZFJ=?,SFDSSX=?,DSSXPL=?,KD=?,GD=?,SSFL=? ");
		sql.append("WHERE LJBH=?  ");
		if(!StringUtils.isEmpty(tmpPortalUrl.getNrlj())){
            tmpPortalUrl.setNrlj(tmpPortalUrl.getNrlj().replace("&#39;", "'"));
        }
        if(!StringUtils.isEmpty(tmpPortalUrl.getRqlj())){
            tmpPortalUrl.setRqlj(tmpPortalUrl.getRqlj().replace("&#39;", "'"));
        }
		QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjdz());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSfyx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSslx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjmc());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjbz());
        query.addParameter(Types.VARCHAR, getActionHelper().getName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjlx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getPpxx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getPpz());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getRqlj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getNrlj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getZdurl());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getZfj());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSfdssx());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getDssxpl());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getKd());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getGd());
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getSsfl());
        // LJBH is bound last because its placeholder is in the WHERE clause, after the 19 SET
        // placeholders.
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjbh());
		dao.executeSQL(query);
	}

	/**
	 * Returns null when no row has this LJBH. The user assignments are filled in only for SSLX
	 * "P"; for any other SSLX the user info stays as the bean conversion left it.
	 */
	public PortalUrl getPortalUrlByID(String portalID) throws PlatformException {
		PortalUrl tmpPortalUrl = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  * ")
		.append("FROM T_PORTAL_LJJBXX ")
		.append("WHERE LJBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, portalID);
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
        if(bean!=null){
        	tmpPortalUrl = BeanUtils.convertDybeanToModel(bean, PortalUrl.class);
        	if("P".equals(tmpPortalUrl.getSslx())){
        		PortalPowerService powerService = new PortalPowerService();
        		tmpPortalUrl.setUserInfo(powerService.getUserInfos(tmpPortalUrl.getLjbh(), "U"));
        	}
        }
		return tmpPortalUrl;
	}
	
	/**
	 * Reads one link as configured in T_PORTAL_PZJBXX for the template ssbm and the current share
	 * id. LJMC is taken from the configuration row rather than the link row. Returns null when
	 * this LJBH, share id and template have no configuration row with SSLX "U". Unlike the
	 * one-argument overload, it does not load user info.
	 */
	public PortalUrl getPortalUrlByID(String portalID,String ssbm) throws PlatformException {
        PortalUrl tmpPortalUrl = null;
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // a custom address configured for the link overrides the default one
        sql.append("SELECT CK.LJBH,CK.SFYX,CK.SSLX,PZ.LJMC,CK.LJBZ,CK.CJR,CK.XGR,CK.CJSJ,CK.XGSJ,CK.ORGID,CK.SSXT,CK.LJLX,CK.PPXX,CK.PPZ,CK.RQLJ,CK.NRLJ,CK.ZDURL,CK.ZFJ,CK.SFDSSX,CK.DSSXPL,")
        .append("(CASE WHEN PZ.LJZDYDZ IS NOT NULL THEN PZ.LJZDYDZ ELSE CK.LJDZ END) AS LJDZ,CK.SSFL FROM T_PORTAL_PZJBXX  PZ ")
        .append("INNER JOIN T_PORTAL_LJJBXX CK ON PZ.LJBH = CK.LJBH ")
        .append("WHERE PZ.SSMB =? AND PZ.LJBH =? AND PZ.SSBH=? AND PZ.SSLX = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, ssbm);
        query.addParameter(Types.VARCHAR, portalID);
        query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        query.addParameter(Types.VARCHAR, "U");
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
        if(bean!=null){
            tmpPortalUrl = BeanUtils.convertDybeanToModel(bean, PortalUrl.class, false);
        }
        return tmpPortalUrl;
    }
	
	@Override
	public PortalUrl selected(Object... obj) throws PlatformException {
		PortalUrl tmpPortalUrl = (PortalUrl)obj[0];
		return getPortalUrlByID(tmpPortalUrl.getLjbh());
	}
	
	/**
	 * Lists the rows of system ssxt with SFYX '1', excluding the LJBH values in ljbhs and keeping
	 * only rows whose SSFL is in ljlxs. When either array is null or empty, its clause is left out
	 * entirely rather than matching nothing.
	 */
	public List<PortalUrl> findUrlsNoIn(String[] ljbhs,String[] ljlxs,String ssxt) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		String whereStr = "";
		// Builds one placeholder per element; for example, three keys give "?,?,?". The values are
		// bound later, not spliced into the SQL.
		if(ljbhs!=null && ljbhs.length>0){
			for (String ljbh : ljbhs) {
				whereStr += (StringUtils.isEmpty(whereStr)?"":",")+"?";
			}
		}
		String whereStr2 = "";
		if(ljlxs!=null && ljlxs.length>0){
			for(String fl : ljlxs) {
				whereStr2 += (StringUtils.isEmpty(whereStr2)?"":",")+"?";
			}
		}
		sql.append("SELECT  * ")
		.append("FROM T_PORTAL_LJJBXX ")
		.append("WHERE  SSXT = ? AND SFYX = '1' ");
		if(!StringUtils.isEmpty(whereStr)){
			sql.append("AND LJBH NOT IN ("+whereStr+") ");
		}
		if(!StringUtils.isEmpty(whereStr2)){
			sql.append("AND SSFL IN ("+whereStr2+") ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
        // Binding order follows the placeholders: ssxt first, then every ljbhs value, then every
        // ljlxs value.
        query.addParameter(Types.VARCHAR, ssxt);
		if(!StringUtils.isEmpty(whereStr)){
			for (String ljbh : ljbhs) {
				query.addParameter(Types.VARCHAR, ljbh);
			}
		}
		if(!StringUtils.isEmpty(whereStr2)){
			for (String fl : ljlxs) {
				query.addParameter(Types.VARCHAR, fl);
			}
		}
		List<DynaBean> beans = dao.getListValue(TransactionManager.getInstance().getConnection(), query);
		return BeanUtils.convertDybeanToList(beans, PortalUrl.class,false);
	}

	/**
	 * Same filters as findUrlsNoIn, applied to the links visible to the current share id. That set
	 * is the union of the SSLX 'P' links assigned to that id through GLLX 'U' rows and every SSLX
	 * 'A' link; both parts require SFYX '1'.
	 */
	public List<PortalUrl> findUserUrlsNoIn(String[] ljbhs,String[] ljlxs,String ssxt) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		String whereStr = "";
		if(ljbhs!=null && ljbhs.length>0){
			for (String ljbh : ljbhs) {
				whereStr += (StringUtils.isEmpty(whereStr)?"":",")+"?";
			}
		}
		String whereStr2 = "";
		if(ljlxs!=null && ljlxs.length>0){
			for (String fl : ljlxs) {
				whereStr2 += (StringUtils.isEmpty(whereStr2)?"":",")+"?";
			}
		}
		// UNION, unlike UNION ALL, removes rows that appear in both branches, so each link is
		// listed once.
		sql.append("SELECT * FROM (")
		.append(" SELECT CK.* FROM T_PORTAL_LJYYHGXB GX ")
		.append(" INNER JOIN T_PORTAL_LJJBXX CK ON GX.GLBH = CK.LJBH ")
		.append(" WHERE GX.GLLX = 'U'  AND GX.YHBH = ? AND CK.SSLX = 'P' AND CK.SFYX = '1' ")
		.append(" UNION  ")
		.append(" SELECT CK1.* FROM T_PORTAL_LJJBXX CK1 WHERE CK1.SSLX = 'A' AND CK1.SFYX = '1'  ")
		.append(") A WHERE A.SSXT = ? ");
		if(!StringUtils.isEmpty(whereStr)){
			sql.append("AND A.LJBH NOT IN ("+whereStr+") ");
		}
		if(!StringUtils.isEmpty(whereStr2)){
			sql.append("AND A.SSFL IN ("+whereStr2+") ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		// The share id is bound first because its placeholder sits inside the subquery, before the
		// SSXT placeholder.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
        query.addParameter(Types.VARCHAR, ssxt);
		if(!StringUtils.isEmpty(whereStr)){
			for (String ljbh : ljbhs) {
				query.addParameter(Types.VARCHAR, ljbh);
			}
		}
		if(!StringUtils.isEmpty(whereStr2)){
			for (String fl : ljlxs) {
				query.addParameter(Types.VARCHAR, fl);
			}
		}
		List<DynaBean> beans = dao.getListValue(TransactionManager.getInstance().getConnection(), query);
		return BeanUtils.convertDybeanToList(beans, PortalUrl.class,false);
	}

    @Override
    public void delete(Object... obj) throws PlatformException {
        // Removes only the link row; the assignment and configuration rows are removed by
        // operateDeleted.
        PortalUrl tmpPortalUrl = (PortalUrl)obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_LJJBXX WHERE LJBH=? ");
        query.addParameter(Types.VARCHAR, tmpPortalUrl.getLjbh());
        dao.executeSQL(query);
    }
	
    @Override
    public void operateInsert(Object... objs) throws PlatformException {
        PortalUrl tmpPortalUrl = (PortalUrl)objs[0];
        TransactionManager transactionManager = TransactionManager.getInstance();
        try{
            transactionManager.open();
            insert(tmpPortalUrl);
            String[] users = tmpPortalUrl.getUsers();
            // Assignments are written only for SSLX "P" with a non-empty users array. Each array
            // entry gives one PortalPower row, and repeated entries give repeated rows.
            if("P".equals(tmpPortalUrl.getSslx()) && users!=null && users.length>0){
                PortalPowerService powerService = new PortalPowerService();
                for(String user : users){
                    PortalPower tempPower =  new PortalPower();
                    tempPower.setGllx("U");
                    tempPower.setGlbh(tmpPortalUrl.getLjbh());
                    tempPower.setYhbh(user);
                    tempPower.setSsxt(tmpPortalUrl.getSsxt());
                    powerService.insert(tempPower);
                }
                // Reloads the saved assignments into the bean so the caller sees what was stored.
                tmpPortalUrl.setUserInfo(powerService.getUserInfos(tmpPortalUrl.getLjbh(), "U"));
            }
            transactionManager.commit();
        }catch(Exception e){
            transactionManager.rollBack();
            throw new PlatformException("保存系统PORTAL窗口出错！", e); 
        }finally{
            transactionManager.close();
        }
    }

    @Override
    public void operateUpdate(Object... objs) throws PlatformException {
        PortalUrl tmpPortalUrl = (PortalUrl)objs[0];
        TransactionManager transactionManager = TransactionManager.getInstance();
        try{
            transactionManager.open();
            update(tmpPortalUrl);
            PortalPowerService powerService = new PortalPowerService();
            // The delete runs whatever the SSLX, so a change away from "P", or an empty users
            // array, leaves the link with no user assignments.
            powerService.deleteByGlbh(tmpPortalUrl.getLjbh(),"U");
            String[] users = tmpPortalUrl.getUsers();
            if("P".equals(tmpPortalUrl.getSslx()) && users!=null && users.length>0){
                for(String user : users){
                    PortalPower tempPower =  new PortalPower();
                    tempPower.setGllx("U");
                    tempPower.setGlbh(tmpPortalUrl.getLjbh());
                    tempPower.setYhbh(user);
                    tempPower.setSsxt(tmpPortalUrl.getSsxt());
                    powerService.insert(tempPower);
                }
                tmpPortalUrl.setUserInfo(powerService.getUserInfos(tmpPortalUrl.getLjbh(), "U"));
            }
            transactionManager.commit();
        }catch(Exception e){
            transactionManager.rollBack();
            throw new PlatformException("保存系统PORTAL窗口出错！", e); 
        }finally{
            transactionManager.close();
        }
    }
    
    @Override
    public void operateDeleted(Object... objs) throws PlatformException {
        PortalUrl tmpPortalUrl = (PortalUrl)objs[0];
        TransactionManager transactionManager = TransactionManager.getInstance();
        try{
            transactionManager.open();
            PortalPowerService powerService = new PortalPowerService();
            powerService.deleteByGlbh(tmpPortalUrl.getLjbh(),"U");
            PortalConfigService configService = new PortalConfigService();
            configService.deleteByLjbh(tmpPortalUrl.getLjbh());
            delete(tmpPortalUrl);
            transactionManager.commit();
        }catch(Exception e){
            transactionManager.rollBack();
            throw new PlatformException("保存系统PORTAL窗口出错！", e); 
        }finally{
            transactionManager.close();
        }
    }
}
