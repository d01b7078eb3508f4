/*
 * Reads and writes rows of T_COMN_SJJH_DEFINE, the table definition records, through JdbcDAO,
 * using parameterised SQL built by QueryHelper. The instance methods insert, update, selected and
 * delete take the record as the first varargs argument and fill audit columns from
 * getActionHelper(). updateTablePropertys copies a definition's name, and its SFYX value when that
 * is "0", to the T_COMN_SJJH_PROPERTIES rows whose TXH matches the definition's XH. The static
 * selectedByKey and selectedAll read only rows with SFYX '1' and use no action helper, so the
 * caches call them directly.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhDefine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * 程序名：通用数据交换平台 数据表组态
 */
public class TComnSjjhDefineService extends BaseMaintService {

	/** 插入 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TComnSjjhDefine tComnSjjhDefine = (TComnSjjhDefine) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing XH is filled with a random UUID string and written back to the passed object,
		// so the caller can read the generated key after insert.
		if (StringUtils.isEmpty(tComnSjjhDefine.getXh()))
			tComnSjjhDefine.setXh(UUID.randomUUID().toString());
		sql.append("INSERT INTO T_COMN_SJJH_DEFINE(XH,TKEY,ZJ,TNAME,XTLX,MSXX,YWLX,ORGID,CJR,CJSJ,XGR,XGSJ,SFYX,BZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters bind in the order of the fourteen placeholders above, so a new column needs a
		// parameter added at the matching position.
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXh());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getTkey());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getZj());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getTname());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXtlx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getMsxx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getYwlx());
		// ORGID and the creator come from the current action helper. The creator name and the
		// current time are also written as the modifier and the modification time.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getSfyx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getBz());
		dao.executeSQL(null, query);
	}

	/** 更新 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TComnSjjhDefine tComnSjjhDefine = (TComnSjjhDefine) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// ORGID, CJR and CJSJ are not in the SET list, so the creation fields keep their inserted
		// values.
		sql.append("UPDATE T_COMN_SJJH_DEFINE SET TKEY=?,ZJ=?,TNAME=?,XTLX=?,MSXX=?,YWLX=?,XGR=?,XGSJ=?,SFYX=?,BZ=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getTkey());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getZj());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getTname());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXtlx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getMsxx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getYwlx());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getSfyx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getBz());
		// XH is bound last because it fills the WHERE placeholder that follows the ten SET
		// placeholders.
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXh());
		dao.executeSQL(null, query);
	}

	/**
	 * 
	 * <p>
	 * 标题：updateTablePropertys
	 * </p>
	 * <p>
	 * 功能描述: 更新字段属性表中对应的表名，停用（SFYX为0）时同时更新是否有效。
	 * </p>
	 * 
	 * @throws PlatformException
	 */
	public void updateTablePropertys(Object... obj) throws PlatformException {

		TComnSjjhDefine tComnSjjhDefine = (TComnSjjhDefine) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// With SFYX "0" the SQL is SET TNAME=?,SFYX=? WHERE TXH=?, bound to tname, "0", xh. With
		// any other value, including null, it is SET TNAME=? WHERE TXH=?, bound to tname, xh. The
		// check below must stay in step with this one.
		if ("0".equals(tComnSjjhDefine.getSfyx())) {
			sql.append("UPDATE T_COMN_SJJH_PROPERTIES SET TNAME=?,SFYX=? ");
			sql.append("WHERE TXH=?  ");
		} else {
			sql.append("UPDATE T_COMN_SJJH_PROPERTIES SET TNAME=? ");
			sql.append("WHERE TXH=?  ");
		}
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getTname());
		if ("0".equals(tComnSjjhDefine.getSfyx()))
			query.addParameter(Types.VARCHAR, tComnSjjhDefine.getSfyx());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXh());
		dao.executeSQL(null, query);
	}

	/** 查看 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TComnSjjhDefine tComnSjjhDefine = (TComnSjjhDefine) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,TKEY,ZJ,TNAME,XTLX,MSXX,YWLX,ORGID,CJR, CJSJ,XGR, XGSJ,SFYX,BZ ");
		sql.append("FROM T_COMN_SJJH_DEFINE ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXh());
		// When no row matches, the passed object is returned unchanged rather than null.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tComnSjjhDefine = BeanUtils.convertDybeanToModel(bean,
					TComnSjjhDefine.class);
		}
		return tComnSjjhDefine;
	}

	/** 删除 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TComnSjjhDefine tComnSjjhDefine = (TComnSjjhDefine) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Removes only the definition row; T_COMN_SJJH_PROPERTIES rows linked by TXH are not
		// touched here.
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_COMN_SJJH_DEFINE WHERE XH=? ");
		query.addParameter(Types.VARCHAR, tComnSjjhDefine.getXh());
		dao.executeSQL(null, query);
	}

	/**
	 * 根据key，在库里获取有效的T_COMN_SJJH_DEFINE对象
	 * 
	 * @throws PlatformException
	 */
	public static TComnSjjhDefine selectedByKey(String key)
			throws PlatformException {
		TComnSjjhDefine tComnSjjhDefine = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT   XH,TKEY,ZJ,TNAME,XTLX,MSXX,YWLX,ORGID,CJR,CJSJ,XGR,XGSJ,SFYX,BZ ");
		sql.append("FROM T_COMN_SJJH_DEFINE ");
		sql.append("WHERE SFYX = '1' AND TKEY=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, key);
		// Returns null when no active row has this TKEY.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tComnSjjhDefine = BeanUtils.convertDybeanToModel(bean,
					TComnSjjhDefine.class);
		}
		return tComnSjjhDefine;
	}

	/**
	 * 获取通用数据交换平台 数据表组态定义列表
	 * 
	 * @return List<TComnSjjhDefine>
	 * @throws PlatformException
	 */
	public static List<TComnSjjhDefine> selectedAll() throws PlatformException {
		List<TComnSjjhDefine> tComnSjjhDefine = new ArrayList<TComnSjjhDefine>();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,TKEY,ZJ,TNAME,XTLX,MSXX,YWLX,ORGID,CJR,CJSJ,XGR,XGSJ,SFYX,BZ FROM T_COMN_SJJH_DEFINE WHERE SFYX = '1' ");
		QueryHelper query = new QueryHelper(sql.toString());
		List<DynaBean> beans = dao.getListValue(null, query);
		// Only rows with SFYX '1' come back, and null beans are skipped. An empty table gives an
		// empty list, which TableDefineManager.load treats as a failure.
		for (DynaBean bean : beans) {
			if (null != bean)
				tComnSjjhDefine.add(BeanUtils.convertDybeanToModel(bean,
						TComnSjjhDefine.class));
		}
		return tComnSjjhDefine;
	}

}
