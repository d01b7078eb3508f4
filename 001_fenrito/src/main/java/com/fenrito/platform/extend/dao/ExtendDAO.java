/*
 * Runs the SQL for extension fields across two tables. T_COMN_KZZD_DYB holds field definitions,
 * and T_COMN_KZZD_JGB holds each business record's field values, linked to a definition's XH
 * through KZZDXH and to the business row through YWSJXH. Reads go through JdbcDAO with QueryHelper
 * parameters and are converted to ExtendDefinition or ExtendResult beans where needed. Inserts and
 * the validity-flag update go through FormBeanDAO. Every method uses the Connection the caller
 * passes in.
 */
package com.fenrito.platform.extend.dao;

import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.domain.ExtendResult;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.record.IRecordDetail;
import com.fenrito.platform.util.record.OperateType;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @class ExtendDAO
 * @description 扩展字段DAO
 */
public class ExtendDAO {

	private JdbcDAO jdbcDAO = new JdbcDAO();

	private FormBeanDAO formBeanDAO = new FormBeanDAO();

	public List<ExtendDefinition> queryAllExtendDefinition(Connection conn) {
		// Rows are sorted by PXH so that definitions come back in display order.
		QueryHelper helper = new QueryHelper(" SELECT * FROM T_COMN_KZZD_DYB ORDER BY PXH");
		return BeanUtils
				.convert(this.jdbcDAO.getListValue(conn, helper), ExtendDefinition.class);
	}

	public List<ExtendDefinition> queryExtendDefinitionByBusinessDefId(Connection conn, String businessDefId) {
		QueryHelper helper = new QueryHelper("SELECT * FROM T_COMN_KZZD_DYB WHERE YWDYXH = ? ORDER BY PXH ");
		helper.addParameter(Types.VARCHAR, businessDefId);
		return BeanUtils.convert(this.jdbcDAO.getListValue(conn, helper), ExtendDefinition.class);
	}

	public void updateExtendIsValid(Connection conn, String extendDefId, boolean isVaild) {
		// Builds a column map of XH and SFYX for FormBeanDAO.update; the boolean is stored as Y or
		// N.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("XH", extendDefId);
		maps.put("SFYX", isVaild ? "Y" : "N");
		this.formBeanDAO.update(conn, "T_COMN_KZZD_DYB", maps);
	}

	/**
	 * Finds the id of an active definition in a business group by its field name ZDMC. The single
	 * row returned holds only XH.
	 */
	public DynaBean querySingleMarkByBusinessDefId(Connection conn, String businessDefId, String singleMark) {
		QueryHelper helper = new QueryHelper(
				"SELECT XH FROM T_COMN_KZZD_DYB WHERE YWDYXH = ? AND ZDMC = ? AND SFYX = 'Y' ");

		helper.addParameter(Types.VARCHAR, businessDefId);
		helper.addParameter(Types.VARCHAR, singleMark);
		return this.jdbcDAO.getSingleRow(conn, helper);
	}

	public List<DynaBean> queryExtendResultBean(Connection conn, String businessId) {
		// Joins a record's value rows with their definition's XYGZ column. Because SFYX = 'Y' is
		// tested in WHERE, values whose definition is inactive or missing are dropped, so the LEFT
		// JOIN acts as an inner join.
		String sql = " SELECT JGB.*,KZZD.XYGZ FROM T_COMN_KZZD_JGB JGB  LEFT JOIN T_COMN_KZZD_DYB KZZD ON JGB.KZZDXH = KZZD.XH WHERE KZZD.SFYX = 'Y' AND JGB.YWSJXH = ? ";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, businessId);
		return this.jdbcDAO.getListValue(conn, helper);
	}
	
	public List<ExtendResult> queryExtendResultByBusinessId(Connection conn,String businessId){
		// Applies the same active-definition filter as above, but returns ExtendResult beans
		// ordered by the definition's PXH.
		StringBuffer sql = new StringBuffer("SELECT JGB.* FROM T_COMN_KZZD_JGB JGB ");
		sql.append(" LEFT JOIN T_COMN_KZZD_DYB DB ON DB.XH = JGB.KZZDXH ");
		sql.append(" WHERE JGB.YWSJXH = ? AND DB.SFYX = 'Y' ORDER BY DB.PXH ");
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR,businessId);
		List<DynaBean> dynaBeanList = jdbcDAO.getListValue(conn, helper);
		return BeanUtils.convert(dynaBeanList, ExtendResult.class);
	}

	public List<DynaBean> queryExtendResultBeanByBusinessId(Connection conn, String businessId) {
		// Unlike the two queries above, this returns every value row, whatever the validity of its
		// definition.
		QueryHelper helper = new QueryHelper(" SELECT * FROM T_COMN_KZZD_JGB WHERE YWSJXH = ? ");
		helper.addParameter(Types.VARCHAR, businessId);
		return this.jdbcDAO.getListValue(conn, helper);
	}

	public void delExtendResultById(Connection conn, String id) {
		QueryHelper helper = new QueryHelper("DELETE FROM T_COMN_KZZD_JGB WHERE XH = ?");
		helper.addParameter(Types.VARCHAR, id);
		this.jdbcDAO.executeSQL(conn, helper);
	}

	public int delExtendResultByBusinessId(Connection conn, String businessId) {
		QueryHelper helper = new QueryHelper("DELETE FROM T_COMN_KZZD_JGB WHERE YWSJXH = ?");
		helper.addParameter(Types.VARCHAR, businessId);
		return this.jdbcDAO.executeSQL(conn, helper);
	}

	public List<IRecordDetail> getExtendResultListRecordDetail(Connection conn, String businessId) {
		QueryHelper helper = new QueryHelper("SELECT * FROM T_COMN_KZZD_JGB WHERE YWSJXH = ?");
		helper.addParameter(Types.VARCHAR, businessId);
		// Returns the record's value rows as IRecordDetail entries tagged OperateType.DELETE.
		return this.jdbcDAO.getListRecordDetail(conn, helper, "T_COMN_KZZD_JGB", OperateType.DELETE);
	}

	public int saveExtendResultList(Connection conn, List<ExtendResult> extendResultList) {
		// Returns the length of the array that the list insert gives back.
		return formBeanDAO.insert(conn, "T_COMN_KZZD_JGB", extendResultList).length;
	}

	public void saveExtendResult(Connection conn, ExtendResult extendResult) {
		this.formBeanDAO.insert(conn, "T_COMN_KZZD_JGB", extendResult.toMap());
	}

	public void saveExtendDefinitionList(Connection conn, List<ExtendDefinition> extendDefinitionList) {
		this.formBeanDAO.insert(conn, "T_COMN_KZZD_DYB", extendDefinitionList);
	}
	
	public int updateExtendResult(Connection conn,List<ExtendResult> erList){
		if(!BeanUtils.emptyCollection(erList)){
			// Builds one parameterised UPDATE per result, matched on definition id KZZDXH and
			// business id YWSJXH, and runs them all in one batch. A result with no matching row is
			// not inserted.
			StringBuffer sql = new StringBuffer(" UPDATE T_COMN_KZZD_JGB SET ZFCZ = ?, RQZ = ?, SZ = ?,");
			sql.append(" YLZD1 = ?, YLZD2 = ?, YLZD3 = ?, YLZD4 = ?, YLZD5 = ?,  ");
			sql.append(" YLZD6 = ?, YLZD7 = ?, YLZD8 = ?, YLZD9 = ?, XGR = ?, XGSJ = ? ");
			sql.append(" WHERE KZZDXH = ? AND YWSJXH = ? ");
			// The modifier name and time are taken once, so every row in the batch shares the same
			// XGR and XGSJ.
			String currentUserName = ActionHelper.getShareName();
			Date nowTime = new Date();
			List<IQueryHelper> updateHelperList = new ArrayList<IQueryHelper>();
			for(ExtendResult er : erList){
				QueryHelper updateHelper = new QueryHelper(sql.toString());
				// Parameters must follow the placeholder order: the three value columns, the
				// reserve columns YLZD1 to YLZD9, the modifier, the time, then the two key
				// columns.
				updateHelper.addParameter(Types.VARCHAR, er.getStringValue());
				updateHelper.addParameter(Types.DATE, er.getDateValue());
				// The numeric value is added without an explicit SQL type, unlike the other
				// parameters.
				updateHelper.addParameter(er.getNumberValue());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldOne());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldTwo());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldThree());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldFour());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldFive());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldSix());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldSeven());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldEight());
				updateHelper.addParameter(Types.VARCHAR, er.getHoldFieldNine());
				updateHelper.addParameter(Types.VARCHAR, currentUserName);
				updateHelper.addParameter(Types.DATE, nowTime);
				updateHelper.addParameter(Types.VARCHAR, er.getExtendDefId());
				updateHelper.addParameter(Types.VARCHAR, er.getBusinessId());
				updateHelperList.add(updateHelper);
			}
			if(updateHelperList.size() > 0){
				jdbcDAO.executeBatch(conn, updateHelperList);
			}
		}
		return 0;
	}
}
