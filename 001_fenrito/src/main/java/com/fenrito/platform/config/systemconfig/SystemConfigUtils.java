/*
 * Reads and writes rows of SYS_PARAM_CONFIG over a connection supplied by the caller, which keeps
 * the work of commit, rollback and closing. Lookups filter on CSLX, CSDM and ORGID. Inserts and
 * updates pass the written SystemParamConfig to SystemParamConfigCache as soon as the statement
 * runs, so the cache changes before the caller commits. SystemConfigService uses
 * querySystemConfigId to choose between updateSystemConfig and insertSystemConfig for each
 * setting.
 */
package com.fenrito.platform.config.systemconfig;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.SystemParamConfig;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class SystemConfigUtils {

	/**
	 * 查询特定ORGID所有系统配置，并将系统配置信息存放于Map中返回。
	 * @param connection java.sql.Connection
	 * @param orgid 对应实体ORGID
	 * @return 无记录时返回null
	 */
	public static Map<String, String> querySystemConfigs(Connection connection, String orgid) {
		// Reads only rows of type "S" for the given orgid.
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT CSDM, CSZ FROM SYS_PARAM_CONFIG WHERE ORGID = ? AND CSLX = ?");
		query.addParameter(Types.VARCHAR, orgid);
		query.addParameter(Types.VARCHAR, "S");
		List<DynaBean> list = dao.getListValue(connection, query);
		// An orgid with no rows yields null, not an empty map, so callers must check for null.
		if (list == null || list.size() == 0) return null;
		
		Map<String, String> configs = new HashMap<String, String>();
		for (DynaBean bean : list) {
			String key = BeanUtils.getString(bean, "CSDM");
			String value = BeanUtils.getString(bean, "CSZ");
			// If two rows share a CSDM, the one returned later replaces the earlier one in the
			// map.
			configs.put(key, value);
		}
		
		return configs;
	}
	
	/**
	 * 根据系统配置参数来查询配置表信息。
	 * @param connection 数据库连接
	 * @param type 参数类型
	 * @param key 参数代码
	 * @param orgid 对应实体ORGID
	 * @return 返回系统配置的的主键，无匹配时返回null
	 */
	public static String querySystemConfigId(Connection connection, String type, String key, String orgid) {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("SELECT BH FROM SYS_PARAM_CONFIG WHERE CSLX = ? AND CSDM = ? AND ORGID = ?");
		query.addParameter(Types.VARCHAR, type);
		query.addParameter(Types.VARCHAR, key);
		query.addParameter(Types.VARCHAR, orgid);
		List<DynaBean> list = dao.getListValue(connection, query);
		// Zero rows gives null and exactly one gives its BH. Two or more throw a PlatformException
		// naming the type, key and orgid, and in SystemConfigService that rolls back the whole
		// batch.
		if (list == null || list.size() == 0) return null;
		else if (list.size() == 1) {
			DynaBean bean = list.get(0);
			return BeanUtils.getString(bean, "BH");
		}
		else {
			throw new PlatformException(StringUtils.joint("根据参数类型[", type, "],参数代码[", key, "],ORGID[", orgid, "]在表SYS_PARAM_CONFIG中查询到多于一条记录!"));
		}		
	}
	
	/**
	 * 添加系统配置。
	 * @param config 系统配置实体对象
	 */
	public static void insertSystemConfig(Connection connection, SystemParamConfig config) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A BH the caller has already set is kept; SystemConfigService always sets one before
		// calling, so for that caller no new id is generated here.
		if (StringUtils.isEmpty(config.getBh())) {
			config.setBh(IDGenerator.getInstance().generate());
		}
		sql.append("INSERT INTO SYS_PARAM_CONFIG(BH,CSDM,CSMC,CSLX,CSMRZ,CSZ,CSMS,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, config.getBh());
		query.addParameter(Types.VARCHAR, config.getCsdm());
		query.addParameter(Types.VARCHAR, config.getCsmc());
		query.addParameter(Types.VARCHAR, config.getCslx());
		query.addParameter(Types.VARCHAR, config.getCsmrz());
		query.addParameter(Types.VARCHAR, config.getCsz());
		query.addParameter(Types.VARCHAR, config.getCsms());
		// CJSJ and XGSJ are stamped with the current time at this call, not taken from the bean's
		// cjsj and xgsj, so the stored times can differ slightly from the ones the caller put on
		// the bean.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getCjr());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getXgr());
		query.addParameter(Types.VARCHAR, config.getOrgid());
		dao.executeSQL(connection, query);
		// The cache is updated right after the insert executes, before any commit by the caller.
		SystemParamConfigCache.getInstance().setSystemParamConfig(config);
	}
	
	/**
	 * 更新系统配置, BH属性不能空。
	 * @param config 系统配置实体对象
	 */
	public static void updateSystemConfig(Connection connection, SystemParamConfig config) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CSDM, ORGID, CJR and CJSJ are not in the SET list, so an update never changes a row's
		// key, its orgid or its creation details.
		sql.append("UPDATE SYS_PARAM_CONFIG SET CSMC=?,CSLX=?,CSMRZ=?,CSZ=?,CSMS=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, config.getCsmc());
		query.addParameter(Types.VARCHAR, config.getCslx());
		query.addParameter(Types.VARCHAR, config.getCsmrz());
		query.addParameter(Types.VARCHAR, config.getCsz());
		query.addParameter(Types.VARCHAR, config.getCsms());
		// XGSJ gets the current time rather than the bean's xgsj.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, config.getXgr());
		// BH must be set, because the row is matched on BH alone.
		query.addParameter(Types.VARCHAR, config.getBh());
		dao.executeSQL(connection, query);
		SystemParamConfigCache.getInstance().setSystemParamConfig(config);
	}
	
}
