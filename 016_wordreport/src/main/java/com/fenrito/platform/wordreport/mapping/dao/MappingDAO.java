/*
 * Reads and writes rows of the mapping table T_PLATFORM_BGDC_MBYSJJGX, and also pages through
 * T_PLATFORM_SJJ, all through one injected ConnectionDB. Every value is bound as a "?" parameter,
 * and optional filters are appended only when their map entry has text. Query results go through
 * BaseDAO's convertUtilDate before they are returned, and inserts are sent as one batch of
 * parallel SQL and parameter lists.
 */
package com.fenrito.platform.wordreport.mapping.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.wordreport.common.bean.BaseDAO;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MappingDAO extends BaseDAO {

	private final ConnectionDB db;

	public MappingDAO(ConnectionDB db) {
		super();
		this.db = db;
	}

	/**
	 * 根据序号分页查询数据集
	 * 
	 * @param xh
	 *            序号
	 * @param page
	 *            页码
	 * @param pageSize
	 *            页面大小
	 */
	public List<Map<String, Object>> queryData4Page(String xh, int page,
			int pageSize) throws ServiceManagerException {
		// Stays null when no xh is given, so the query then pages over every row.
		Object[] params = null;
		String sql = "SELECT XH,BS,SJJJJ,CCLX,DTFUBS,SFYX,CJR,CJSJ,XGR,XGSJ FROM T_PLATFORM_SJJ";
		if (StringUtils.isNotBlank(xh)) {
			params = new Object[] { xh };
			sql += " WHERE XH = ?";
		}
		// The WHERE clause is added before getPageSql wraps the statement, so paging applies to
		// the filtered rows.
		List<Map<String, Object>> result = db.excuteQuery(
				db.getPageSql(sql, page, pageSize), params);
		convertUtilDate(result);
		return result;
	}

	/**
	 * 添加映射关系
	 * 
	 * @param mappingVOList
	 * @return
	 */
	public int addMapping(List<MappingVO> mappingVOList) {
		List<String> sqlLst = new ArrayList<String>();
		List<Object[]> paramsLst = new ArrayList<Object[]>();
		for (MappingVO mappingVO : mappingVOList) {
			// Eight values in the same order as the INSERT column list; only the first sjjxh of
			// each VO is written, so each VO becomes one row.
			Object[] params = new Object[8];
			params[0] = mappingVO.getId();
			params[1] = mappingVO.getMbbh();
			// Each VO must carry at least one sjjxh, or get(0) throws and no rows from this call
			// are sent.
			params[2] = mappingVO.getSjjxhList().get(0);
			params[3] = mappingVO.getCjr();
			// A single timestamp per VO fills both cjsj and xgsj whenever either one is unset.
			Date now = new Date(System.currentTimeMillis());
			params[4] = null == mappingVO.getCjsj() ? now : convertDate(mappingVO.getCjsj());
			params[5] = mappingVO.getXgr();
			params[6] = null == mappingVO.getXgsj() ? now : convertDate(mappingVO.getXgsj());
			params[7] = mappingVO.getOrgid();

			String sql = "INSERT INTO  T_PLATFORM_BGDC_MBYSJJGX (ID, MBBH, SJJXH, CJR, CJSJ, XGR, XGSJ, ORGID)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
			sqlLst.add(sql);
			paramsLst.add(params);
		}
		// All inserts go through one executeUpdate call; an empty input passes two empty lists.
		return db.executeUpdate(sqlLst, paramsLst);
	}

	/**
	 * 获取映射关系
	 * 
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> getMapping(Map<String, Object> param) {
		List<Object> paramList = new ArrayList<Object>();
		// "WHERE 1 = 1" lets each optional filter be appended with AND, e.g. {"MBBH":"T1"} gives
		// "... AND MBBH = ?" bound to ["T1"].
		String sql = "SELECT ID, MBBH, SJJXH, CJR, CJSJ, XGR, XGSJ, ORGID FROM T_PLATFORM_BGDC_MBYSJJGX WHERE 1 = 1";
		if (StringUtils.isNotEmpty(MapUtils.getString(param, "MBBH"))) {
			sql += " AND MBBH = ? ";
			paramList.add(MapUtils.getString(param, "MBBH"));
		}
		if (StringUtils.isNotEmpty(MapUtils.getString(param, "SJJXH"))) {
			sql += " AND SJJXH = ? ";
			paramList.add(MapUtils.getString(param, "SJJXH"));
		}
		// Null parameters when neither filter applies, so the query returns every row.
		Object[] params = paramList.isEmpty() ? null : paramList.toArray();
		List<Map<String, Object>> result = db.excuteQuery(sql, params);
		convertUtilDate(result);
		return result;
	}

	/**
	 * 更新映射
	 * 
	 * @param param
	 * @return
	 */
	public int updateMapping(Map<String, Object> param) {
		Object[] params = new Object[4];
		String sql = "UPDATE T_PLATFORM_BGDC_MBYSJJGX SET SJJXH = ?, XGSJ = ? WHERE SJJXH = ? ";
		Object sqlTime = new Date(System.currentTimeMillis());
		// The check is on whether the MBBH key is present, not whether it has text; with the key,
		// the update is limited to that mbbh, and without it, every row whose SJJXH equals
		// OLDSJJXH is rewritten across all templates.
		if (param.containsKey("MBBH")) {
			params = new Object[4];
			params[0] = MapUtils.getString(param, "SJJXH");
			params[1] = sqlTime;
			params[2] = MapUtils.getString(param, "OLDSJJXH");
			params[3] = MapUtils.getString(param, "MBBH");
			// The base SQL ends with a space, so this clause joins correctly; its parameter sits
			// fourth, after new SJJXH, time and OLDSJJXH.
			sql += "AND MBBH = ? ";
		} else {
			params = new Object[3];
			params[0] = MapUtils.getString(param, "SJJXH");
			params[1] = sqlTime;
			params[2] = MapUtils.getString(param, "OLDSJJXH");
		}
		return db.executeUpdate(sql, params);
	}

	/**
	 * 查询所有数据
	 * 
	 * @return
	 */
	public List<Map<String, Object>> queryData() {
		Object[] params = null;
		String sql = "SELECT ID, MBBH, SJJXH, CJR, CJSJ, XGR, XGSJ, ORGID FROM T_PLATFORM_BGDC_MBYSJJGX";
		List<Map<String, Object>> result = db.excuteQuery(sql, params);
		convertUtilDate(result);
		return result;
	}

	/**
	 * 批量删除映射关系
	 * 
	 * @param delMap
	 * @return
	 */
	public int deleteData(Map<String, Object> delMap) {
		List<Object> paramList = new ArrayList<Object>();
		String sql = "DELETE FROM T_PLATFORM_BGDC_MBYSJJGX WHERE MBBH = ? ";
		// MBBH is always bound, even when it is missing from the map; for example, {"MBBH":"T1"}
		// with no SJJXH deletes every row of T1.
		paramList.add(MapUtils.getString(delMap, "MBBH"));
		if (StringUtils.isNotBlank(MapUtils.getString(delMap, "SJJXH"))) {
			sql += " AND SJJXH = ? ";
			paramList.add(MapUtils.getString(delMap, "SJJXH"));
		}
		return db.executeUpdate(sql, paramList.toArray());
	}
}
