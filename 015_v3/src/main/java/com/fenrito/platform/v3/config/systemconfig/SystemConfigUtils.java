/*
 * Reads and writes rows of the SYS_PARAM_CONFIG table through JdbcDAO with parameterised queries,
 * each method using a connection supplied by the caller. The reads return either the string-type
 * parameters of one organisation as a code-to-value map, or the BH key of one parameter found by
 * type, code and ORGID. Inserts and updates write the row first and then put the same
 * SystemParamConfig object into SystemParamConfigCache, so the cache is touched only after
 * executeSQL returns.
 */
package com.fenrito.platform.v3.config.systemconfig;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.SystemParamConfig;
import com.fenrito.platform.v3.util.resources.SystemParamConfigCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>Description:系统参数配置处理(SystemParamConfig)基础类</p>
 */
public class SystemConfigUtils {

	/**
	 * 根据用户所属机构ID查询所有字符类型的系统参数
	 * @param con
	 * @param orgid 
	 */
	public static Map<String, String> querySystemConfigs(Connection con,String orgid) {
		final JdbcDAO jdbcDAO = new JdbcDAO();
		// Only rows whose CSLX is 'S' are read, so parameters of other types never appear in the
		// map.
		final QueryHelper query = new QueryHelper("SELECT CSDM, CSZ FROM SYS_PARAM_CONFIG WHERE ORGID = ? AND CSLX = ?");
		query.addParameter(Types.VARCHAR, orgid);
		query.addParameter(Types.VARCHAR, "S");
		final List<DynaBean> list = jdbcDAO.getListValue(con, query);
		if (list == null || list.size() == 0) {
			// When no rows match, the method returns null rather than an empty map, so callers
			// must check for null.
			return null;
		}
		final Map<String, String> configs = new HashMap<String, String>();
		String key, value;
		for (final DynaBean bean : list) {
			key = BeanUtils.getString(bean, "CSDM");
			value = BeanUtils.getString(bean, "CSZ");
			// If two rows share a CSDM, the later row's CSZ overwrites the earlier one in the map.
			configs.put(key, value);
		}
		return configs;
	}

	/**
	 * 根据参数类型、参数代码、orgid查询此系统参数的BH
	 * @param con
	 * @param type 系统参数类型
	 * @param key 系统参数代码
	 * @param orgid 机构id
	 */
	public static String querySystemConfigId(Connection con, String type,String key, String orgid) {
		final JdbcDAO jdbcDAO = new JdbcDAO();
		final QueryHelper queryHelper = new QueryHelper("SELECT BH FROM SYS_PARAM_CONFIG WHERE CSLX = ? AND CSDM = ? AND ORGID = ?");
		queryHelper.addParameter(Types.VARCHAR, type);
		queryHelper.addParameter(Types.VARCHAR, key);
		queryHelper.addParameter(Types.VARCHAR, orgid);
		final List<DynaBean> list = jdbcDAO.getListValue(con, queryHelper);
		if (list == null || list.size() == 0) {
			return null;
		}
		// Exactly one row yields its BH. More than one row, for example two rows with the same
		// type, code and ORGID, is treated as a data error and raises a PlatformException that
		// names all three values.
		if (list.size() == 1) {
			return BeanUtils.getString(list.get(0), "BH");
		} else if (list.size() > 1) {
			throw new PlatformException(StringUtils.joint("根据参数类型[", type, "],参数代码[", key, "],ORGID[", orgid, "]在表SYS_PARAM_CONFIG中查询到多于一条记录!"));
		}
		return null;
	}

	/**
	 * 新增系统配置
	 * @param connection
	 * @param config 
	 */
	public static void insertSystemConfig(Connection connection, SystemParamConfig config) {
		final JdbcDAO jdbcDAO = new JdbcDAO();
		final StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(config.getBh())) {
			// A missing BH is generated and set on the config itself, so both the cached object
			// and the caller see the new key.
			config.setBh(IDGenerator.getInstance().generate());
		}
		sql.append("INSERT INTO SYS_PARAM_CONFIG(BH,CSDM,CSMC,CSLX,CSMRZ,CSZ,CSMS,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		final QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, config.getBh());
		query.addParameter(Types.VARCHAR, config.getCsdm());
		query.addParameter(Types.VARCHAR, config.getCsmc());
		query.addParameter(Types.VARCHAR, config.getCslx());
		query.addParameter(Types.VARCHAR, config.getCsmrz());
		query.addParameter(Types.VARCHAR, config.getCsz());
		query.addParameter(Types.VARCHAR, config.getCsms());
		// CJSJ and XGSJ both receive the current time, so a new row starts with its creation and
		// modification times equal.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getCjr());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getXgr());
		query.addParameter(Types.VARCHAR, config.getOrgid());
		jdbcDAO.executeSQL(connection, query);
		//更新缓存
		SystemParamConfigCache.getInstance().setSystemParamConfig(config);
	}

	/**
	 * 修改系统配置
	 * @param connection
	 * @param config 
	 */
	public static void updateSystemConfig(Connection connection, SystemParamConfig config) {
		final JdbcDAO jdbcDAO = new JdbcDAO();
		final StringBuffer sql = new StringBuffer();
		// CSDM, CJSJ, CJR and ORGID are not in the SET list, so an update keeps them. The row is
		// found only by BH, which must already be set on the config.
		sql.append("UPDATE SYS_PARAM_CONFIG SET CSMC=?,CSLX=?,CSMRZ=?,CSZ=?,CSMS=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH = ? ");
		final QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, config.getCsmc());
		query.addParameter(Types.VARCHAR, config.getCslx());
		query.addParameter(Types.VARCHAR, config.getCsmrz());
		query.addParameter(Types.VARCHAR, config.getCsz());
		query.addParameter(Types.VARCHAR, config.getCsms());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getXgr());
		query.addParameter(Types.VARCHAR, config.getBh());
		jdbcDAO.executeSQL(connection, query);
		//更新缓存
		SystemParamConfigCache.getInstance().setSystemParamConfig(config);
	}
}
