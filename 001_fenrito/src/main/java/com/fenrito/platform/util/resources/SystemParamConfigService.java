/*
 * A create, read, update and delete service for SYS_PARAM_CONFIG rows that keeps
 * SystemParamConfigCache in step with the table. insert and update write through JdbcDAO and then
 * cache the object they were given; delete re-reads the row by BH, deletes it and removes the
 * cache entry by CSDM. Each overridden method reads its SystemParamConfig from the first vararg.
 * The lookup by parameter code filters on CSDM and on the org id from system.id, and its
 * two-argument form lets a caller reuse a connection, as the startup loader does.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * <b>功能：</b>数据维护服务类<br>
 */
public class SystemParamConfigService extends BaseMaintService {

	/**
	 * 完成系统参数的新增
	 * 
	 * @param obj
	 *            Object:SystemParamConfig
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read; an empty array throws ArrayIndexOutOfBoundsException, and an object
		// of another type throws ClassCastException.
		SystemParamConfig tmpSysParamConfig = (SystemParamConfig) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing BH is filled with a random UUID and written back into the caller's object, so
		// the caller can see the generated key.
		if (StringUtils.isEmpty(tmpSysParamConfig.getBh())) {
			tmpSysParamConfig.setBh(UUID.randomUUID().toString());
		}
		// The twelve placeholders are bound below in this same column order; a column added here
		// needs its parameter added in the matching position.
		sql.append("INSERT INTO SYS_PARAM_CONFIG(BH,CSDM,CSMC,CSLX,CSMRZ,CSZ,CSMS,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getBh());// 编号
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsdm());// 参数代码
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsmc());// 参数名称
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCslx());// 参数类型
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsmrz());// 默认值
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsz());// 参数值
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsms());// 说明
		query.addParameter(Types.DATE, new Date());// 创建时间
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCjr());// 创建人
		query.addParameter(Types.DATE, new Date());// 修改时间
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getXgr());// 修改人
		// ORGID comes from configuration, not from the object's own orgid.
		query.addParameter(Types.VARCHAR, Configuration
				.getProperty("system.id", "440301"));// 所属机构id
		// The cache is updated only if this call returns without throwing.
		dao.executeSQL(null, query);

		// The caller's instance is cached as it stands: it has the BH set above, but not the
		// timestamps or the ORGID written to the row.
		SystemParamConfigCache.getInstance().setSystemParamConfig(tmpSysParamConfig);
	}

	/**
	 * 完成系统参数的修改
	 * 
	 * @param obj
	 *            Object:SystemParamConfig
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		SystemParamConfig tmpSysParamConfig = (SystemParamConfig) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CSDM and ORGID are not in the SET list, so a parameter's code and org id stay fixed
		// after insert.
		sql.append("UPDATE SYS_PARAM_CONFIG SET CSMC=?,CSLX=?,CSMRZ=?,CSZ=?,CSMS=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsmc());// 参数名称
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCslx());// 参数类型
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsmrz());// 默认值
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsz());// 参数值
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getCsms());// 说明

		query.addParameter(Types.DATE, new Date());// 修改时间
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getXgr());// 修改人
		// BH is bound last to match the WHERE placeholder.
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getBh());// 编号
		dao.executeSQL(null, query);

		// The object is cached as given, without re-reading the row, so fields outside the UPDATE
		// are cached as the caller holds them.
		SystemParamConfigCache.getInstance().setSystemParamConfig(tmpSysParamConfig);
	}

	/**
	 * 完成系统参数的查询
	 * 
	 * @param obj
	 *            Object:SystemParamConfig
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		// When no row matches BH, the passed object is returned unchanged rather than null.
		SystemParamConfig tmpSysParamConfig = (SystemParamConfig) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,CSDM,CSMC,CSLX,CSMRZ,CSZ,CSMS,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM SYS_PARAM_CONFIG ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpSysParamConfig.getBh());// 编号
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpSysParamConfig = BeanUtils.convertDybeanToModel(bean,
					SystemParamConfig.class);
		}
		return tmpSysParamConfig;
	}

	/**
	 * 根据参数代码检索参数
	 * 
	 * @param paramCode
	 *            参数代码
	 * @return 检索到的参数，没有时为null
	 * @throws PlatformException
	 *             查询出错
	 */
	public SystemParamConfig findSystemParamByParamCode(String paramCode)
			throws PlatformException {
		// A null connection leaves it to JdbcDAO to supply one.
		return findSystemParamByParamCode(paramCode, null);
	}
	
	public SystemParamConfig findSystemParamByParamCode(String paramCode,Connection conn)
			throws PlatformException {
		SystemParamConfig tmpSysParamConfig = null;
		// Scoped to the configured system.id, so rows with the same CSDM under other org ids are
		// not seen.
		String systemeID = Configuration.getProperty("system.id",
				"440301");
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,CSDM,CSMC,CSLX,CSMRZ,CSZ,CSMS,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM SYS_PARAM_CONFIG ");
		sql.append("WHERE CSDM = ? AND ORGID = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, paramCode);// 参数代码
		query.addParameter(Types.VARCHAR, systemeID);
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(conn, query);
		if (bean != null) {
			tmpSysParamConfig = BeanUtils.convertDybeanToModel(bean,
					SystemParamConfig.class);
		}
		// null when no row matches both CSDM and org id.
		return tmpSysParamConfig;
	}

	/**
	 * 完成系统参数的删除
	 * 
	 * @param obj
	 *            Object:SystemParamConfig
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		SystemParamConfig tmpSysParamConfig = null;
		try {
			tmpSysParamConfig = (SystemParamConfig) obj[0];
			if (tmpSysParamConfig == null) {
				throw new PlatformException("无法删除空的系统参数！");
			}
			// Re-read by BH so that the CSDM used for the cache removal comes from the stored row;
			// if no row is found, the passed object is used as it is.
			tmpSysParamConfig = (SystemParamConfig) selected(obj);

			JdbcDAO dao = new JdbcDAO();
			QueryHelper query = new QueryHelper(
					"DELETE FROM SYS_PARAM_CONFIG WHERE BH = ?");
			query.addParameter(Types.VARCHAR, tmpSysParamConfig.getBh());// 编号
			dao.executeSQL(null, query);

			SystemParamConfigCache.getInstance().delSystemParamConfig(tmpSysParamConfig.getCsdm());
		} catch (Exception e) {
			// Every failure, including the null-argument check above, is logged and wrapped in a
			// new PlatformException that keeps the cause.
			log.error("删除系统配置参数出错：" + e.getMessage());
			throw new PlatformException("删除系统配置参数出错：", e);
		}
	}
}
