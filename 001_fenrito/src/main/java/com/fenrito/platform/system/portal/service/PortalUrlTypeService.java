/*
 * Persists portal link-point type records in table T_PORTAL_LJLXB through the maintenance-service
 * contract, with one SQL statement per operation and the row key BH as the sole identifier. Each
 * method reads a PortalUrlType from the first argument, builds a parameterised statement with
 * QueryHelper and runs it on a fresh JdbcDAO. Insert and update stamp the current user and time
 * taken from the action helper, so those values come from the request context rather than the
 * bean.
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalUrlType;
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

/**
 * PORTAL链接点类型维护
 */
public class PortalUrlTypeService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		// The first vararg must be a PortalUrlType: an empty call fails on the index and another
		// type fails on the cast.
		PortalUrlType tmpPortalUrlType = (PortalUrlType)obj[0];
		JdbcDAO dao = new JdbcDAO();
		
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO T_PORTAL_LJLXB(BH,LXMC,BZ,PXH,SSXT,CJR,CJSJ,XGR,XGSJ,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
		
		// A missing key is filled with a random UUID and written back onto the caller's bean, so
		// the caller can read the new BH after insert.
		if (StringUtils.isEmpty(tmpPortalUrlType.getBh())){
			tmpPortalUrlType.setBh(UUID.randomUUID().toString());
		}
		
		// Parameters bind by position, so their order must match the ten listed columns exactly.
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBh());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getLxmc());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBz());
		query.addParameter(Types.INTEGER, tmpPortalUrlType.getPxh());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getSsxt());
		// Creator and modifier start as the same user, and ORGID is taken from the current user's
		// organisation.
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		PortalUrlType tmpPortalUrlType = (PortalUrlType)obj[0];
		JdbcDAO dao = new JdbcDAO();
		
		StringBuffer sql = new StringBuffer();
		// BH is assigned its own WHERE value, so the key never changes; CJR, CJSJ and ORGID keep
		// their inserted values.
		sql.append("UPDATE T_PORTAL_LJLXB SET BH=?,LXMC=?,BZ=?,PXH=?,SSXT=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBh());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getLxmc());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBz());
		query.addParameter(Types.INTEGER, tmpPortalUrlType.getPxh());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getSsxt());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBh());
		
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		PortalUrlType tmpPortalUrlType = (PortalUrlType)obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LXMC,BZ,PXH,SSXT,CJR,CJSJ,XGR,XGSJ,ORGID ");
		sql.append("FROM T_PORTAL_LJLXB ");
		sql.append("WHERE  BH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBh());
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		// When no row matches, the argument bean is returned unchanged rather than null.
		if (bean != null){
			tmpPortalUrlType = BeanUtils.convertDybeanToModel(bean, PortalUrlType.class);
		}
		return tmpPortalUrlType;
	}
	

	@Override
	public void delete(Object... obj) throws PlatformException {
		PortalUrlType tmpPortalUrlType = (PortalUrlType)obj[0];
		JdbcDAO dao=new JdbcDAO();
		// An unknown BH deletes nothing and raises no error here.
		QueryHelper query = new QueryHelper("DELETE FROM T_PORTAL_LJLXB WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpPortalUrlType.getBh());
		dao.executeSQL(query);
	}
}
