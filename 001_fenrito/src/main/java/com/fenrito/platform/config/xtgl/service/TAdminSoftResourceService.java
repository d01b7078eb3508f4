/*
 * Stores, reads, updates and deletes rows of T_ADMIN_SOFT_RESOURCE keyed by BH. Each method takes
 * the record bean as its first vararg and binds every value as a JDBC parameter through
 * QueryHelper before JdbcDAO runs it. Each call builds its own JdbcDAO and query, so the methods
 * share no state and need no call order. insert fills a missing BH so that later selected, update
 * or delete calls can address the row by that key.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.TAdminSoftResource;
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
 * 软件资源Service
 */
public class TAdminSoftResourceService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        // The first vararg must be a TAdminSoftResource: any other type fails the cast, and a call
        // with no arguments fails on the array index.
        TAdminSoftResource bean = (TAdminSoftResource) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // An empty BH is replaced by a random UUID string on the caller's own bean, so after the
        // call the caller holds the key that was stored.
        if(StringUtils.isEmpty(bean.getBh())) {
            bean.setBh( UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_ADMIN_SOFT_RESOURCE(BH,GNBH,ZYLX,ZYLJ,MS,BZ,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        // The ten addParameter calls bind by position to the column list above, so a column added
        // or moved there must be added or moved here in the same place.
        query.addParameter(Types.VARCHAR, bean.getBh());
        query.addParameter(Types.VARCHAR, bean.getGnbh());
        query.addParameter(Types.VARCHAR, bean.getZylx());
        query.addParameter(Types.VARCHAR, bean.getZylj());
        query.addParameter(Types.VARCHAR, bean.getMs());
        query.addParameter(Types.VARCHAR, bean.getBz());
        // CJR comes from ActionHelper.getShareName() rather than from the bean, while XGR below is
        // read from the bean.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());


        // CJSJ and XGSJ both get the current time, bound as Types.DATE.
        query.addParameter(Types.DATE, new Date());


        query.addParameter(Types.VARCHAR, bean.getXgr());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(null,query);

    }

	@Override
	public void update(Object... obj) throws PlatformException {
        TAdminSoftResource bean = (TAdminSoftResource) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // Only BH selects the row. CJR and CJSJ are absent from the SET list, so the creation data
        // stays as inserted, and XGR here takes getShareName() instead of the bean's value.
        sql.append("UPDATE T_ADMIN_SOFT_RESOURCE SET GNBH=?,ZYLX=?,ZYLJ=?,MS=?,BZ=?,XGR=?,XGSJ=? ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, bean.getGnbh());
        query.addParameter(Types.VARCHAR, bean.getZylx());
        query.addParameter(Types.VARCHAR, bean.getZylj());
        query.addParameter(Types.VARCHAR, bean.getMs());
        query.addParameter(Types.VARCHAR, bean.getBz());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, bean.getBh());
        dao.executeSQL(null,query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
        TAdminSoftResource bean = (TAdminSoftResource) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,GNBH,ZYLX,ZYLJ,MS,BZ,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_ADMIN_SOFT_RESOURCE ");
        sql.append("WHERE BH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, bean.getBh());
        // When no row has this BH, dybean is null and the argument bean is returned unchanged, so
        // the caller always gets an object back.
        BasicDynaBean dybean = (BasicDynaBean) dao.getSingleRow(null,query);
        if(dybean!=null){
        	bean = BeanUtils.convertDybeanToModel(dybean,TAdminSoftResource.class);
        }
        return bean;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
        TAdminSoftResource bean = (TAdminSoftResource) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // A BH that matches no row deletes nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_SOFT_RESOURCE WHERE BH = ?");
        query.addParameter(Types.VARCHAR, bean.getBh());
        dao.executeSQL(null,query);
	}
}
