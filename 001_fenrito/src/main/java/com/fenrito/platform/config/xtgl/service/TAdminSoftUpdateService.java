/*
 * Stores, reads, updates and deletes the upgrade-record rows of T_ADMIN_SOFT_UPDATE, keyed by BH.
 * Each method casts its first vararg to TAdminSoftUpdate, binds the bean's values positionally
 * through QueryHelper and runs them on a new JdbcDAO. No state is shared between calls. insert
 * assigns a UUID when BH is empty, and that key is what selected, update and delete then look up.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.TAdminSoftUpdate;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 软件升级记录 Service
 */
public class TAdminSoftUpdateService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        // A wrong argument type fails the cast, and a call with no arguments fails on the index.
        TAdminSoftUpdate bean = (TAdminSoftUpdate) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The generated UUID is written back into the caller's bean, so the caller can read the
        // key that was inserted.
        if(StringUtils.isEmpty(bean.getBh())) {
            bean.setBh( UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_ADMIN_SOFT_UPDATE(BH,GNBH,GNXGSJ,GNXGR,XGYY,XGNR,XGWJ,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        // Eleven parameters bind in the order of the eleven columns listed above. GNXGSJ and GNXGR
        // come from the bean, unlike CJR and CJSJ, which are filled from getShareName() and the
        // clock.
        query.addParameter(Types.VARCHAR, bean.getBh());
        query.addParameter(Types.VARCHAR, bean.getGnbh());
        // GNXGSJ is bound as Types.DATE straight from the bean, so it may be null if the bean has
        // none.
        query.addParameter(Types.DATE, bean.getGnxgsj());
        query.addParameter(Types.VARCHAR, bean.getGnxgr());

        query.addParameter(Types.VARCHAR, bean.getXgyy());
        query.addParameter(Types.VARCHAR, bean.getXgnr());
        query.addParameter(Types.VARCHAR, bean.getXgwj());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());


        query.addParameter(Types.DATE, new Date());


        // XGR is read from the bean on insert, whereas update binds getShareName() for the same
        // column.
        query.addParameter(Types.VARCHAR, bean.getXgr());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(null,query);

    }

	@Override
	public void update(Object... obj) throws PlatformException {
        TAdminSoftUpdate bean = (TAdminSoftUpdate) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // Every column except BH, CJR and CJSJ is overwritten from the bean or the current user
        // and time. The creation fields therefore keep their inserted values, and the parameter
        // order below must follow this SET list with BH last.
        sql.append("UPDATE T_ADMIN_SOFT_UPDATE SET GNBH=?,GNXGSJ=?,GNXGR=?,XGYY=?,XGNR=?,XGWJ=?,XGR=?,XGSJ=? ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, bean.getGnbh());
        query.addParameter(Types.DATE, bean.getGnxgsj());
        query.addParameter(Types.VARCHAR, bean.getGnxgr());
        query.addParameter(Types.VARCHAR, bean.getXgyy());
        query.addParameter(Types.VARCHAR, bean.getXgnr());
        query.addParameter(Types.VARCHAR, bean.getXgwj());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, bean.getBh());
        dao.executeSQL(null,query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
        TAdminSoftUpdate bean = (TAdminSoftUpdate) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,GNBH,GNXGSJ,GNXGR,XGYY,XGNR,XGWJ,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_ADMIN_SOFT_UPDATE ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, bean.getBh());
        // If no row matches, dybean is null and the argument bean comes back as given rather than
        // null.
        BasicDynaBean dybean = (BasicDynaBean) dao.getSingleRow(null,query);
        if(dybean!=null){
        	bean = BeanUtils.convertDybeanToModel(dybean,TAdminSoftUpdate.class);
        }
        return bean;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
        TAdminSoftUpdate bean = (TAdminSoftUpdate) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // Deleting a BH with no matching row removes nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_SOFT_UPDATE WHERE BH = ?");
        query.addParameter(Types.VARCHAR, bean.getBh());
        dao.executeSQL(null,query);
	}


}
