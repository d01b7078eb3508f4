/*
 * Persists T_COMN_SJJH_LOG rows through the BaseMaintService insert, update, selected and delete
 * hooks. Each hook reads its entity from the first vararg and runs one parameterised statement on
 * a fresh JdbcDAO. Update, selected and delete match rows on XH, while insert fills XH itself when
 * the caller leaves it empty. The audit times CJSJ and XGSJ are stamped with the current Java time
 * rather than taken from the entity.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhLog;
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

public class TComnSjjhLogService extends BaseMaintService {
	/**
	 * 新增
	 * @param obj -T_COMN_SJJH_LOG实体对象
	 * @throws PlatformException
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read and any further arguments are ignored; a first argument that is not
		// a TComnSjjhLog fails with ClassCastException.
		TComnSjjhLog tComnSjjhLog = (TComnSjjhLog)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		// The generated UUID is written back into the caller's object, so after insert returns the
		// caller can read the XH that was stored.
		if(StringUtils.isEmpty(tComnSjjhLog.getXh())){
			tComnSjjhLog.setXh(UUID.randomUUID().toString());
		}
		sql = new StringBuffer();
		sql.append("INSERT INTO T_COMN_SJJH_LOG(XH,IP,KSSJ,JSSJ,ZXHMS,CZJG,MSXX,XTLX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters are positional, so the order of these addParameter calls must match the
		// 14-column list above.
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXh());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getIp());
		query.addParameter(Types.DATE, tComnSjjhLog.getKssj());
		query.addParameter(Types.DATE, tComnSjjhLog.getJssj());
		query.addParameter(Types.NUMERIC, tComnSjjhLog.getZxhms());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getCzjg());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getMsxx());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXtlx());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getCjr());
		// CJSJ and XGSJ each get their own new Date(), so any creation or modification time set on
		// the entity is ignored; CJR, XGR and ORGID, by contrast, are stored as the entity holds
		// them.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXgr());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getOrgid());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getBz());
		dao.executeSQL(null, query);
	}
	/**
	 * 修改
	 * @param obj -T_COMN_SJJH_LOG实体对象
	 * @throws PlatformException
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TComnSjjhLog tComnSjjhLog = (TComnSjjhLog)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		sql = new StringBuffer();
		// XH, CJR, CJSJ and ORGID are not in the SET list, so an update never changes them.
		sql.append("UPDATE T_COMN_SJJH_LOG SET IP=?,KSSJ=?,JSSJ=?,ZXHMS=?,CZJG=?,MSXX=?,XTLX=?,XGR=?,XGSJ=?,BZ=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getIp());
		query.addParameter(Types.DATE, tComnSjjhLog.getKssj());
		query.addParameter(Types.DATE, tComnSjjhLog.getJssj());
		query.addParameter(Types.NUMERIC, tComnSjjhLog.getZxhms());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getCzjg());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getMsxx());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXtlx());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXgr());
		// XGSJ is set to now, and XH is bound last because its placeholder is the one in the WHERE
		// clause.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getBz());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXh());
		dao.executeSQL(null, query);
	}

	/**
	 *通过主键查找该表
	 * @param obj -T_COMN_SJJH_LOG 实体对象
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TComnSjjhLog tComnSjjhLog = (TComnSjjhLog)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,IP,KSSJ,JSSJ,ZXHMS,CZJG,MSXX,XTLX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ ");
		sql.append("FROM T_COMN_SJJH_LOG ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXh());
		// When no row has that XH, the argument object itself is returned unchanged rather than
		// null, so a null test cannot detect a miss; on a hit a new TComnSjjhLog built from the
		// row is returned instead.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null)
			tComnSjjhLog = BeanUtils.convertDybeanToModel(bean, TComnSjjhLog.class);
		return tComnSjjhLog;
	}
	
	/**
	 *通过主键删除表数据
	 * @param obj -T_COMN_SJJH_LOG 实体数据
	 * @throws PlatformException
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TComnSjjhLog tComnSjjhLog = (TComnSjjhLog)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Deletes every row whose XH equals the entity's XH; the entity's other fields play no
		// part.
		String sql = "DELETE FROM T_COMN_SJJH_LOG WHERE XH=? ";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, tComnSjjhLog.getXh());
		dao.executeSQL(null, query);
	}
	
}
