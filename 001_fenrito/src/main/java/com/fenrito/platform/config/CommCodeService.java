/*
 * Serves HTTP requests that manage code collections (T_COMN_GGDMJ) and their code values
 * (T_COMN_GGDMZ). It handles paged searches, deletes, a duplicate check, the largest numeric code
 * in a collection, and a JSON code list read from the in-memory cache. Query methods fill a named
 * SQL's #WHERESTRING# placeholder through ServiceHelper and write the paged result. The value
 * delete reloads the cache after its commit, so later cache reads match the table.
 */
package com.fenrito.platform.config;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.BracketType;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.ConnectSymbol;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.CacheUtils;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

public class CommCodeService {

	public void queryCommCodeColl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ServiceHelper helper = new ServiceHelper(request, response, this
				.getClass(), "queryCommCodeColl");
		StringBuilder sql = new StringBuilder();
		// One search term, searchDmjBhMc, is bound to both DMJBH and DMJMC. The bracket and
		// connector arguments group those two LIKE tests with OR before the SXMK module filter is
		// added.
		sql.append(helper.bindWhere("searchDmjBhMc", "DMJBH",
				Types.VARCHAR, LogicSymbol.Like, ConnectSymbol.And,
				BracketType.SMALL_LEFT));
		sql.append(helper.bindWhere("searchDmjBhMc", "DMJMC",
				Types.VARCHAR, LogicSymbol.Like, ConnectSymbol.Or,
				BracketType.SMALL_RIGHT));
		sql.append(helper.bindWhere("searchDmjMk", "SXMK", Types.VARCHAR,
				LogicSymbol.Like));
		helper.replaceSql("#WHERESTRING#", sql.toString());
		String result = helper.executePagedSQL(null, "DMJBH");
		helper.write(result);
	}
	
	public void deleteCommCodeColl(HttpServletRequest request, HttpServletResponse response) {
		String dmjbh = request.getParameter("dmjBh");
		// With no dmjBh parameter, nothing is deleted and nothing is written to the response.
		if (StringUtils.isNotEmpty(dmjbh)) {
			JdbcDAO dao = new JdbcDAO();
			Connection conn = null;
			try {
				conn = dao.getConnection();
				conn.setAutoCommit(false);
				// Rows are removed by collection number from T_COMN_GGDMZ and then from
				// T_COMN_GGDMJ. A failure in either step calls rollback on conn and is rethrown as
				// a PlatformException.
				NamedQueryHelper helper = new NamedQueryHelper(
						"DELETE FROM T_COMN_GGDMZ WHERE DMJBH = #DMJBH#");
				helper.bindParameter("DMJBH", Types.VARCHAR, dmjbh);
				dao.executeSQL(helper);
				
				helper = new NamedQueryHelper(
						"DELETE FROM T_COMN_GGDMJ WHERE DMJBH = #DMJBH#");
				helper.bindParameter("DMJBH", Types.VARCHAR, dmjbh);
				dao.executeSQL(helper);
				conn.commit();
			} catch (Exception e) {
				JdbcDAO.rollback(conn);
				throw new PlatformException("数据删除出错", e);
			} finally {
				CloseUtils.close(conn);
			}
		}
	}
	
	public void reloadCommCode(HttpServletRequest request,
			HttpServletResponse response) {
		CacheUtils.reloadCommonCodes();
	}
	
	public void queryCommCodesInColl(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ServiceHelper helper = new ServiceHelper(request, response, this
				.getClass(), "queryCommCodesInColl");
		StringBuilder sql = new StringBuilder();
		String dmjbh = request.getParameter("dmjbh");
		// Without a collection number the response is an empty JSON array, so values are never
		// listed across all collections.
		if (StringUtils.isNotEmpty(dmjbh)) {
			// searchDmz is matched against DMNR, FDM and DM inside one bracketed OR group, and the
			// DMJBH equality test is appended after that group.
			sql.append(helper.bindWhere("searchDmz", "DMNR", Types.VARCHAR,
					LogicSymbol.Like, ConnectSymbol.And, BracketType.SMALL_LEFT));
			sql.append(helper.bindWhere("searchDmz", "FDM", Types.VARCHAR,
					LogicSymbol.Like, ConnectSymbol.Or));
			sql.append(helper.bindWhere("searchDmz", "DM", Types.VARCHAR,
					LogicSymbol.Like, ConnectSymbol.Or, BracketType.SMALL_RIGHT));
			sql.append(helper
					.bindWhereValue("DMJBH", dmjbh, LogicSymbol.Equals));
			helper.replaceSql("#WHERESTRING#", sql.toString());
			String result = helper.executePagedSQL(null, "DMJBH");
			helper.write(result);
		} else {
			helper.write("[]");
		}
	}
	
	public void deleteCommCode(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dmjbh = request.getParameter("dmjbh");
		String dms = request.getParameter("dm");
		// dm carries comma-separated codes; for example, "01,02" deletes two rows of collection
		// dmjbh. An empty dm or dmjbh deletes nothing but still commits and reloads the cache.
		String[] arr = StringUtils.isEmpty(dms) ? null : dms.split(",");
		Connection conn = null;
		try {
			JdbcDAO dao = new JdbcDAO();
			conn = dao.getConnection();
			conn.setAutoCommit(false);
			if (arr != null && arr.length > 0) {
				for (String dm : arr) {
					if (StringUtils.isNotEmpty(dmjbh)
							&& StringUtils.isNotEmpty(dm)) {
						NamedQueryHelper helper = new NamedQueryHelper(
								"DELETE FROM T_COMN_GGDMZ WHERE DMJBH = #DMJBH# AND DM = #DM#");
						helper.bindParameter("DMJBH", Types.VARCHAR, dmjbh);
						helper.bindParameter("DM", Types.VARCHAR, dm);
						dao.executeSQL(helper);
					}
				}
			}
			conn.commit();
			// The cache reload runs after the commit and is skipped when any earlier step throws.
			CacheUtils.reloadCommonCodes();
		} catch (Exception e) {
			JdbcDAO.rollback(conn);
			e.printStackTrace();			
			throw new PlatformException("数据删除出错", e);
		} finally {
			CloseUtils.close(conn);
		}
	}
	
	public void isExistCommCode(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dmjbh = request.getParameter("dmjbh");
		String dm = request.getParameter("dm");
		if (StringUtils.isNotEmpty(dmjbh) && StringUtils.isNotEmpty(dm)) {
			NamedQueryHelper helper = new NamedQueryHelper(
					"SELECT * FROM T_COMN_GGDMZ WHERE DMJBH = #DMJBH# AND DM = #DM#");
			helper.bindParameter("DMJBH", Types.VARCHAR, dmjbh);
			helper.bindParameter("DM", Types.VARCHAR, dm);
			JdbcDAO dao = new JdbcDAO();
			int count = dao.queryCount(null, helper, "DMJBH");
			// Only a duplicate produces output. When the code is free, or either parameter is
			// empty, the response body is left empty.
			if (count > 0) {
				response.getWriter().print(
						"{\"flag\":false,\"message\":\"该代码值已存在！\"}");
			}
		}
	}
	
	/**
	 * Declared synchronized, so calls on the same service instance compute the maximum one at a
	 * time.
	 */
	public synchronized void queryNewestCode(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dmjbh = request.getParameter("dmjbh");
		if (StringUtils.isNotEmpty(dmjbh)) {
			JdbcDAO dao = new JdbcDAO();
			String sql = "";
			// 只取纯数字的代码值求最大值
			if (dao.getDatabaseType() == DatabaseType.ORACLE) {
				sql = "SELECT MAX(DM) MAXVAL FROM "
						+ "(SELECT  TO_NUMBER(DM) DM FROM T_COMN_GGDMZ "
						+ " WHERE REGEXP_LIKE(DM,'^[[:digit:]]+$') AND DMJBH = ?)";
			} else if (dao.getDatabaseType() == DatabaseType.MSSQL) {
				sql = "SELECT MAX(DM) MAXVAL FROM "
						+ "(SELECT  CONVERT(INT,DM) DM FROM T_COMN_GGDMZ "
						+ " WHERE PATINDEX('%[^0-9]%', DM) = 0 AND DMJBH = ?) T";
			} else if (dao.getDatabaseType() == DatabaseType.MYSQL) {
				sql = "SELECT MAX(CAST(DM AS UNSIGNED)) MAXVAL FROM T_COMN_GGDMZ "
						+ " WHERE DM REGEXP '^[0-9]+$' AND DMJBH = ?";
			}
			QueryHelper helper = new QueryHelper(sql);
			helper.addParameter(dmjbh);
			DynaBean bean = dao.getSingleRow(null, helper);
			int max = BeanUtils.getIntValue(bean, "MAXVAL");
			// The number is written as a JSON string, e.g. {"maxDmz":"10"}.
			response.getWriter().print("{\"maxDmz\":\"" + max + "\"}");
		}
	}
	
	public void queryCommCodeCollForSelect(HttpServletRequest request, HttpServletResponse response) {
		// Reuses the queryCommCodeColl SQL but takes a single searchInfo term and applies no SXMK
		// module filter.
		ServiceHelper helper = new ServiceHelper(request, response, this
				.getClass(), "queryCommCodeColl");
		StringBuilder sql = new StringBuilder();
		sql.append(helper.bindWhere("searchInfo", "DMJBH",
				Types.VARCHAR, LogicSymbol.Like, ConnectSymbol.And,
				BracketType.SMALL_LEFT));
		sql.append(helper.bindWhere("searchInfo", "DMJMC",
				Types.VARCHAR, LogicSymbol.Like, ConnectSymbol.Or,
				BracketType.SMALL_RIGHT));
		helper.replaceSql("#WHERESTRING#", sql.toString());
		String result = helper.executePagedSQL(null, "DMJBH");
		helper.write(result);
	}
	
	/**
	 * Static entry point that reads DMJBH and FDM from the request and prints the cached code list
	 * as JSON.
	 */
	public static void getCommCodesByCollId(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String result = getCommonCodeByCache(request.getParameter("DMJBH"),request.getParameter("FDM"));
		response.getWriter().print(result);
	}
	
	
	/**
	 * Builds the list from cached codes rather than the database. Each CommonCode is converted to
	 * JSON to read its value, lable, remark and parentValue, which become DM, DMNR, BZ and FDM,
	 * with null written as an empty string. An empty parentCode keeps every code; any value other
	 * than root keeps only exact parentValue matches. For example, with A (no parent) and B
	 * (parent A), "A" returns only B. An empty collId or collection yields "[]".
	 */
	private static String getCommonCodeByCache(String collId,String parentCode) {
		if (StringUtils.isEmpty(collId)) {
			return "[]";
		}
		List<CommonCode> codes = CommonCodeFactory.getInstance().getCodeList("", collId);
		if(codes!=null && codes.size() >0 ){
			JSONArray array = JSONArray.fromObject(codes);
			if(array!=null && array.size() > 0 ){
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				
				for(int i=0; i<array.size(); i++){
					JSONObject object = (JSONObject)array.get(i);
					if(StringUtils.isNotEmpty(parentCode)){
						String _fdm = object.getString("parentValue");
						// "root"表示只取没有父代码的顶级代码
						if("root".equals(parentCode)){
							if( StringUtils.isNotEmpty(_fdm)){
								continue;
							}
						}else{
							if( !parentCode.equals(_fdm) ){
								continue;
							}
						}
					}

					Map<String,String> map = new HashMap<String,String>();
					map.put("DM", object.get("value") != null? object.get("value").toString():"");
					map.put("DMNR", object.get("lable") != null? object.get("lable").toString():"");
					map.put("BZ", object.get("remark") != null? object.get("remark").toString():"");
					map.put("FDM", object.get("parentValue") != null? object.get("parentValue").toString():"");
					list.add(map);
				}
				return JSONArray.fromObject(list).toString();
			}
		}
		return "[]";
	}
	
	
}
