/*
 * Static helpers that run parameterized SQL through a new JdbcDAO on each call and return the rows
 * as json-lib arrays and objects or as plain maps. They cover code sets, attached files,
 * administrative divisions, industry types and user accounts. No state is shared between calls:
 * each method builds its own QueryHelper, binds parameters in the order their placeholders appear,
 * and reads the rows as DynaBeans. queryGgdmz builds on queryGgdmzByDmjbh, and findUserById builds
 * on convertBeanToMap.
 */
package com.fenrito.platform.mobile.util;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * 服务接口工具类
 */
public class MobileUtils {

	/**
	 * 将代码串转换为名称
	 * 
	 * @param codeStr
	 * @param split
	 * @param dmjbh
	 * @param returnSplit
	 * @return
	 */
	public static String changeCode2Name(String codeStr, String split, String dmjbh, String returnSplit) {
		// Loads every code of the set once and then matches each input code against that list in
		// memory, so one query serves any number of codes.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper("SELECT DM,DMMC AS DMNR FROM T_PLATFORM_GGDMZ WHERE DMJBH = ? ");
		helper.addParameter(Types.VARCHAR, dmjbh);
		List<DynaBean> dataList = dao.getListValue(null, helper);

		StringBuffer sb = new StringBuffer();
		try {
			// split takes a regular expression, so a separator such as "." or "|" must be escaped
			// by the caller. A null codeStr throws here and is caught below, which gives an empty
			// result.
			String[] dmArray = codeStr.split(split);
			for (int i = 0; i < dmArray.length; i++) {
				// Empty pieces, such as those from ",01,,03", are skipped.
				if (null == dmArray[i] || "".equals(dmArray[i])) {
					continue;
				}

				// Only the first row with an equal DM is used. A code with no row is dropped
				// without a placeholder, so the output can hold fewer names than the input has
				// codes.
				for (DynaBean dataBean : dataList) {
					if (dmArray[i].equals(BeanUtils.getString(dataBean, "DM"))) {
						sb.append(BeanUtils.getString(dataBean, "DMNR") + returnSplit);
						break;
					}
				}
			}
		} catch (Exception e) {
			// A failure part way through keeps the names already appended.
			SysLog.error(MobileUtils.class, "发生错误:{}", e.getMessage());
		}
		String result = sb.toString();
		if (StringUtils.isEmpty(result)) {
			return "";
		}
		// Drops the separator appended after the last name. Example: codes "01,03" whose names are
		// A and C, with returnSplit ";", build "A;C;", which is returned as "A;C".
		return result.substring(0, result.lastIndexOf(returnSplit));
	}

	/**
	 * 查询方法,查询文件
	 * 
	 * @return JSONArray
	 */
	public static JSONArray queryFjxx(String appbh) {
		// Passes null filters, which the three-argument form treats as absent.
		return queryFjxx(appbh, null, null);
	}

	/**
	 * 查询方法,查询文件
	 * 
	 * @return JSONArray
	 */
	public static JSONArray queryFjxx(String appbh, String modid) {
		// The null zlx adds no ZLX condition.
		return queryFjxx(appbh, modid, null);
	}

	/**
	 * 查询方法,查询文件
	 * 
	 * @return JSONArray
	 */
	public static JSONArray queryFjxx(String appbh, String modid, String zlx) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The branches differ only in SQL dialect. Each shows WJDX divided by 1024 as MB when that
		// quotient is at least 1, and otherwise rounds WJDX itself as KB. Example: 2048 becomes 2
		// MB and 300 becomes 300 KB.
		if (dao.getDatabaseType().equals(DatabaseType.ORACLE)) {
			sql.append(" SELECT WJID AS WDBH,WJMC AS WDMC,MLSY AS WDLJ, N''||( \n "
					+ " CASE WHEN WJDX/1024>=1 THEN Round(WJDX/1024, 2) || ' MB' \n  "
					+ " WHEN WJDX<1 THEN ' 小于1KB' \n  "
					+ " ELSE Round(WJDX,2) || ' KB'   \n "
					+ " END ) AS WDDX,  \n"
					+ " WJLX AS WDHZ,SCR AS CJR,U_POWER.P_TO_CHAR(SCSJ,'yyyy-MM-dd') AS CJSJ \n"
					+ " FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
		} else if (dao.getDatabaseType().isMssql()) {
			sql.append(" SELECT WJID AS WDBH,WJMC AS WDMC,MLSY AS WDLJ, ( \n "
					+ " CASE WHEN WJDX/1024>=1 THEN CONVERT(varchar,Round(WJDX/1024, 2), 1) + ' MB' \n  "
					+ " WHEN WJDX<1 THEN ' 小于1KB' \n  "
					+ " ELSE CONVERT(varchar,Round(WJDX, 2), 1) + ' KB' END) AS WDDX,  \n"
					+ " WJLX AS WDHZ,SCR AS CJR,U_POWER.P_TO_CHAR(SCSJ,'yyyy-MM-dd') AS CJSJ \n"
					+ " FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
		} else if (dao.getDatabaseType().equals(DatabaseType.MYSQL)) {
			sql.append(" SELECT WJID AS WDBH,WJMC AS WDMC,MLSY AS WDLJ, (  \n "
					+ " CASE WHEN WJDX/1024>=1 THEN CONCAT(CONVERT(Round(WJDX/1024, 2),char),' MB') \n  "
					+ " WHEN WJDX<1 THEN ' 小于1KB'"
					+ " ELSE CONCAT(CONVERT(Round(WJDX, 2),char),' KB') END ) AS WDDX, \n"
					+ " WJLX AS WDHZ,SCR AS CJR,SCSJ AS CJSJ \n"
					+ " FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
		}
		// Filters are appended in the same order, and under the same emptiness checks, as their
		// parameters are bound below. Changing one without the other misaligns the placeholders.
		if (StringUtils.isNotEmpty(modid)) {
			sql.append(" AND WDSX = ? \n");
		}

		if (StringUtils.isNotEmpty(zlx)) {
			sql.append(" AND ZLX = ? \n");
		}
		// Sorts on the CJSJ alias. In the MySQL branch that alias is the raw SCSJ value; in the
		// other branches it is the yyyy-MM-dd text.
		sql.append(" ORDER BY CJSJ ASC \n");

		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, appbh);
		if (StringUtils.isNotEmpty(modid)) {
			helper.addParameter(Types.VARCHAR, modid);
		}
		if (StringUtils.isNotEmpty(zlx)) {
			helper.addParameter(Types.VARCHAR, zlx);
		}
		List<DynaBean> dataList = dao.getListValue(null, helper);

		// JsonBaseConfig's config governs how column values are converted to JSON.
		return JSONArray.fromObject(dataList, JsonBaseConfig.getConfig());
	}

	/**
	 * 获取公共代码值
	 * 
	 * @param dmjbh
	 * @return
	 */
	public static JSONArray queryGgdmzByDmjbh(String dmjbh) {
		JSONArray dmjArray = new JSONArray();
		JdbcDAO dao = new JdbcDAO();
		// A null or empty dmjbh returns an empty array without querying.
		if (StringUtils.isNotEmpty(dmjbh)) {
			// A single code set gives a flat array of {DM, DMNR} rows, limited to rows with SFYX
			// '1' and ordered by PXH.
			if (dmjbh.indexOf(',') == -1) {
				QueryHelper helper = new QueryHelper(
						"SELECT DM,DMMC AS DMNR FROM T_PLATFORM_GGDMZ WHERE DMJBH = ? AND SFYX='1' ORDER BY PXH ASC");
				helper.addParameter(Types.VARCHAR, dmjbh);
				dmjArray = JSONArray.fromObject(dao.getListValue(null, helper));
			} else {
				// Several comma-separated sets give a one-element array holding an object keyed by
				// each set number; for example "A,B" returns [{"A":[...],"B":[...]}]. Pieces are
				// not trimmed, so "A, B" queries " B".
				String[] dmjbhs = dmjbh.split(",");
				JSONObject dmjObj = new JSONObject();
				for (String dmj : dmjbhs) {
					QueryHelper helper = new QueryHelper(
							"SELECT DM,DMMC AS DMNR FROM T_PLATFORM_GGDMZ WHERE DMJBH = ? AND SFYX='1' ORDER BY PXH ASC");
					helper.addParameter(Types.VARCHAR, dmj);
					dmjObj.put(dmj, JSONArray.fromObject(dao.getListValue(null, helper)));
				}

				dmjArray.add(dmjObj);
			}
		}
		return dmjArray;
	}

	/**
	 * 获取所有公共代码值
	 * 
	 * @return
	 */
	public static JSONObject queryGgdmz() {
		JSONObject object = new JSONObject();
		JdbcDAO dao = new JdbcDAO();
		// Selects each distinct valid set number once. The comparison with 'null' also excludes
		// rows whose DMJBH is SQL NULL.
		QueryHelper helper = new QueryHelper(
				"SELECT DMJBH FROM T_PLATFORM_GGDMZ WHERE SFYX = '1' and DMJBH <> 'null' GROUP BY DMJBH");
		List<DynaBean> dmjList = dao.getListValue(null, helper);
		for (DynaBean dmj : dmjList) {
			String dmjbh = String.valueOf(dmj.get("DMJBH"));
			if (StringUtils.isNotEmpty(dmjbh)) {
				// Runs one further query per set. A set number that contains a comma would take
				// the multi-set branch of queryGgdmzByDmjbh.
				object.put(dmjbh, queryGgdmzByDmjbh(dmjbh));
			}
		}
		return object;
	}

	/**
	 * 根据行政区划代码查询行政区划
	 * 
	 * @param xzqhdm
	 * @return
	 */
	public static JSONArray queryXzqhByDm(String xzqhdm) {
		JSONArray dmjArray = new JSONArray();
		if (StringUtils.isNotEmpty(xzqhdm)) {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper helper = new QueryHelper(
					"SELECT XZQHDM,XZQH,FDM,XZJB FROM T_PLATFORM_XZQHDM WHERE XZQHDM = ? ");
			helper.addParameter(Types.VARCHAR, xzqhdm);
			// getSingleRow gives at most one row, which json-lib wraps into an array.
			dmjArray = JSONArray.fromObject(dao.getSingleRow(null, helper));
		}
		return dmjArray;
	}

	/**
	 * 获取行政区划
	 * 
	 * @return
	 */
	public static JSONArray queryXzqh() {
		JSONArray dmjArray = new JSONArray();
		JdbcDAO dao = new JdbcDAO();
		QueryHelper helper = new QueryHelper(
				"SELECT XZQHDM,XZQH,FDM,XZJB FROM T_PLATFORM_XZQHDM WHERE XZQHDM LIKE ? ");
		// With the default empty value the pattern is just "%", which matches every division.
		String orgid = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", "");
		// A value shorter than two characters is used whole. Otherwise its prefix selects every
		// division under it, e.g. "320500" gives "32%".
		if (orgid.length() > 2) {
			orgid = orgid.substring(0, 2);
		}
		helper.addParameter(Types.VARCHAR, orgid + "%");
		dmjArray = JSONArray.fromObject(dao.getListValue(null, helper));
		return dmjArray;
	}

	/**
	 * 根据行业类型代码查询行业类型
	 * 
	 * @param hylxdm
	 * @return
	 */
	public static JSONArray queryHylxByDm(String hylxdm) {
		JSONArray dmjArray = new JSONArray();
		if (StringUtils.isNotEmpty(hylxdm)) {
			JdbcDAO dao = new JdbcDAO();
			QueryHelper helper = new QueryHelper(
					"SELECT HYLXDM,HYLX FROM T_PLATFORM_HYLX WHERE HYLXDM = ? ");
			helper.addParameter(Types.VARCHAR, hylxdm);
			dmjArray = JSONArray.fromObject(dao.getSingleRow(null, helper));
		}
		return dmjArray;
	}

	/**
	 * 获取行业类型
	 * 
	 * @return
	 */
	public static JSONArray queryHylx() {
		JSONArray dmjArray = new JSONArray();
		JdbcDAO dao = new JdbcDAO();
		// Unfiltered and unordered, so every industry-type row is returned.
		QueryHelper helper = new QueryHelper("SELECT HYLXDM,HYLX FROM T_PLATFORM_HYLX");
		dmjArray = JSONArray.fromObject(dao.getListValue(null, helper));
		return dmjArray;
	}

	/**
	 * 根据系统帐号查询用户
	 * 
	 * @param xtzh 系统帐号
	 * @return
	 */
	public static Map<String, Object> findUserById(String xtzh) {
		JdbcDAO dao = new JdbcDAO();
		// Only an account with SFYX '1' matches. BMMC is added from the organisation row whose XH
		// equals the user's BMBH.
		QueryHelper qHelper = new QueryHelper(
				"SELECT YH.*,(SELECT ZZJC FROM T_ADMIN_RMS_ZZJG WHERE XH = YH.BMBH) BMMC FROM T_ADMIN_RMS_YH YH WHERE XTZH = ? AND SFYX='1' ");
		qHelper.addParameter(xtzh);
		DynaBean bean = dao.getSingleRow(null, qHelper);
		// Returns null when no active account matches, because convertBeanToMap passes a null bean
		// through as null.
		return convertBeanToMap(bean);
	}

	/**
	 * 将DynaBean转化为Map
	 * 
	 * @param bean
	 * @return
	 */
	public static Map<String, Object> convertBeanToMap(DynaBean bean) {
		// A null bean yields null rather than an empty map, so callers must check for it. Keys are
		// the property names the DynaClass reports, and values are taken as stored.
		Map<String, Object> map = null;
		if (bean != null) {
			map = new HashMap<String, Object>();
			DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
			if (properties != null) {
				for (DynaProperty property : properties) {
					map.put(property.getName(), bean.get(property.getName()));
				}
			}
		}
		return map;
	}
}
