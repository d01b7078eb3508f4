/*
 * Keeps T_WORKFLOW_LCBZCLRY rows, each keyed by BH and grouped under a DYBH value. insert, update,
 * selected and delete each take a TWorkflowLcbzclry as the first argument and act on one row. The
 * other methods work on a whole DYBH group: deleting every row in it, listing its rows with ZMC
 * and YHM joined in from V_WORKFLOW_YHZ and V_ADMIN_RMS_YH, and counting its rows. Writes put
 * ActionHelper.getShareName() into CJR/XGR and the current time into CJSJ/XGSJ. Reads use
 * transactionManager's connection.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzclry;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * 类名: TWorkflowLcbzclryService
 * </p>
 * <p>
 * 描述: 用于T_WORKFLOW_LCBZCLRY 的service操作。
 * </p>
 */
public class TWorkflowLcbzclryService extends BaseMaintService {

	/**
	 * @param obj TWorkflowLcbzclry
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used. A missing argument or one of another type throws
		// ArrayIndexOutOfBoundsException or ClassCastException.
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry) obj[0];
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(tmpTWorkflowLcbzclry.getBh())) {
			// The generated BH is set on the caller's object, so it can be read back after insert.
			tmpTWorkflowLcbzclry.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_LCBZCLRY(BH,DYBH,YHZBH,MRCLR,PXH,CJR,CJSJ,XGR,XGSJ)"
				+ " VALUES(?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Bind order follows the nine-column INSERT list. PXH is bound as INTEGER, and the four
		// stamp columns come last.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getDybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getYhzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getMrclr());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzclry.getPxh());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * @param obj TWorkflowLcbzclry
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry) obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not updated, so they keep their insert-time values.
		sql.append("UPDATE T_WORKFLOW_LCBZCLRY SET DYBH=?,YHZBH=?,MRCLR=?,PXH=?,XGR=?,XGSJ=?"
				+ " WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getDybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getYhzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getMrclr());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcbzclry.getPxh());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// BH is bound last to match the trailing WHERE placeholder. An unknown BH updates no row.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,DYBH,YHZBH,MRCLR,PXH,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_LCBZCLRY WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(
				transactionManager.getConnection(), query);
		// With no matching row, the argument object is returned as it was passed.
		if (null != bean) {
			tmpTWorkflowLcbzclry = (TWorkflowLcbzclry) BeanUtils.convertDybeanToModel(bean, TWorkflowLcbzclry.class);
		}
		return tmpTWorkflowLcbzclry;
	}

	/**
	 * @param obj TWorkflowLcbzclry
	 * @throws PlatformException
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcbzclry tmpTWorkflowLcbzclry = (TWorkflowLcbzclry) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_WORKFLOW_LCBZCLRY WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbzclry.getBh());
		dao.executeSQL(query);
	}

	/**
	 * 删除指定定义编号下的全部处理人员信息
	 * @param dybh 定义编号
	 * @throws PlatformException
	 */
	public void deleteByClrdybh(String dybh) throws PlatformException {
		// Removes every row in the DYBH group in one statement. An empty group deletes nothing,
		// and BH values play no part.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_WORKFLOW_LCBZCLRY WHERE DYBH = ?");
		query.addParameter(Types.VARCHAR, dybh);
		dao.executeSQL(query);
	}

	/**
	 * 查询指定定义编号的处理人员列表，附带用户组名称和默认处理人名称
	 * 
	 * @param dybh 定义编号
	 * @return 无记录时返回 null
	 * @throws PlatformException
	 */
	public TWorkflowLcbzclry[] selectedByDybh(String dybh)
			throws PlatformException {
		// Stays null unless the query returns rows, so callers get null rather than an empty
		// array.
		TWorkflowLcbzclry[] tmpTWorkflowLcbzclry = null;
		StringBuffer sql = new StringBuffer();
		// The INNER JOIN drops any row whose YHZBH has no ZBH match in V_WORKFLOW_YHZ. The LEFT
		// JOIN keeps rows without a matching YHBH and leaves YHM null for them.
		sql.append("SELECT G.ZMC, U.YHM, A.BH,A.DYBH,A.YHZBH,A.MRCLR,A.PXH,A.CJR,A.CJSJ,A.XGR,A.XGSJ"
				+ " FROM T_WORKFLOW_LCBZCLRY A"
				+ " INNER JOIN V_WORKFLOW_YHZ G ON A.YHZBH = G.ZBH"
				+ " LEFT  JOIN V_ADMIN_RMS_YH  U ON A.MRCLR = U.YHBH"
				+ " WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dybh);
		JdbcDAO dao = new JdbcDAO();
		List<DynaBean> bean = dao.getListValue(transactionManager.getConnection(), query);
		if(CollectionUtils.isNotEmpty(bean)) {
			// One model per returned row: three matching rows give an array of length three, in
			// the order the query returns them.
			tmpTWorkflowLcbzclry = new TWorkflowLcbzclry[bean.size()];
			for(int i=0; i<bean.size(); i++) {
				tmpTWorkflowLcbzclry[i] = (TWorkflowLcbzclry) BeanUtils.convertDybeanToModel(bean.get(i), TWorkflowLcbzclry.class);
				// ZMC and YHM are copied explicitly into yhzmc and yhmc. A null column gives a
				// null field instead of the string "null".
				Object yhzmc = bean.get(i).get("ZMC"), yhmc = bean.get(i).get("YHM");
				tmpTWorkflowLcbzclry[i].setYhzmc(yhzmc == null ? null : yhzmc.toString());
				tmpTWorkflowLcbzclry[i].setYhmc(yhmc == null ? null : yhmc.toString());
			}
		}
		return tmpTWorkflowLcbzclry;
	}

	/**
	 * 判断指定定义编号下是否存在处理人员信息
	 *
	 * @param dybh 定义编号
	 * @return
	 * @throws PlatformException
	 */
	public boolean hasClryInfo(String dybh) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		// COUNT without GROUP BY always returns exactly one row. For a DYBH with no rows, NUM is
		// 0.
		sql.append("SELECT  COUNT(BH) NUM FROM T_WORKFLOW_LCBZCLRY"
				+ " WHERE DYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dybh);
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		Integer num = BeanUtils.getInteger(bean, "NUM");
		// Unboxing NUM means a null Integer from BeanUtils.getInteger would throw
		// NullPointerException here. Any count of one or more returns true.
		return num > 0;
	}

}
