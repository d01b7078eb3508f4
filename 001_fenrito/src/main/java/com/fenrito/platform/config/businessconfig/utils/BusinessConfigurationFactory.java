/*
 * Keeps an in-memory cache of T_COMN_YWPZ rows, grouped by MKLX, behind a single instance. The
 * first getInstance call loads every row. After that, the getConfig overloads read configMap by
 * module, by module and PZLX, or by one named column with an optional default. reload rebuilds one
 * module or all of them from the database and merges the result into the shared map while holding
 * the instance lock. Insert and update write through the caller's connection and never touch the
 * cache.
 */
package com.fenrito.platform.config.businessconfig.utils;

import com.fenrito.platform.config.businessconfig.bean.BusinessConfigurationBean;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 业务配置工厂类
 */
public class BusinessConfigurationFactory {
	
	
	/**
	 * 构造函数
	 */
	private BusinessConfigurationFactory() {
		
	}
	
	/**
	 * 静态实例对象
	 */
	private static BusinessConfigurationFactory INSTANCE = new BusinessConfigurationFactory();
	
	/**
	 * Within this class, this map is only changed inside reload while holding the instance lock.
	 * Each value keeps its rows in the order the query returned them.
	 */
	public static final Map<String, List<BusinessConfigurationBean>> configMap = new HashMap<String, List<BusinessConfigurationBean>>();
	
	/**
	 * Checked and set inside the static synchronized getInstance, so the first load runs once
	 * under the class lock.
	 */
	private static boolean load = false;
	
	/**
	 * 获取实例
	 * @return
	 */
	public final static synchronized BusinessConfigurationFactory getInstance() {
		// If reload throws, load stays false and the next getInstance call tries the full load
		// again.
		if (!load) {
			INSTANCE.reload();
			load = true;
		}
		return INSTANCE;
	}
	
	public void reload() {
		reload(null);
	}
	
	/**
	 * Returns the cached list itself, not a copy, or null when the module has no rows.
	 */
	public synchronized List<BusinessConfigurationBean> getConfig(String mklx) {
		return configMap.get(mklx);
	}
	
	/**
	 * Scans the module's rows in order, and the first one with an equal PZLX wins; for example, if
	 * rows A and B share the PZLX, A is returned. The result is null when nothing matches.
	 */
	public synchronized BusinessConfigurationBean getConfig(String mklx, String pzlx) {
		BusinessConfigurationBean configBean = null;
		List<BusinessConfigurationBean> list = configMap.get(mklx);
		if (!BeanUtils.emptyCollection(list)) {
			for (BusinessConfigurationBean item : list) {
				if (item.getPzlx().equals(pzlx)) {
					configBean = item;
					break;
				}
			}
		}
		return configBean;
	}
	
	/**
	 * zdmc must exactly match one of Y1 to Y6 or BZ. An unknown name or a missing row yields "",
	 * while a matched column can still yield null if the row stored none.
	 */
	public String getConfig(String mklx, String pzlx, String zdmc) {
		String result = "";
		BusinessConfigurationBean configBean = getConfig(mklx, pzlx);
		
		if (configBean != null) {
			if ("Y1".equals(zdmc)) {
				result = configBean.getY1();
			}
			else if ("Y2".equals(zdmc)) {
				result = configBean.getY2();
			}
			else if ("Y3".equals(zdmc)) {
				result = configBean.getY3();
			}
			else if ("Y4".equals(zdmc)) {
				result = configBean.getY4();
			}
			else if ("Y5".equals(zdmc)) {
				result = configBean.getY5();
			}
			else if ("Y6".equals(zdmc)) {
				result = configBean.getY6();
			} else if ("BZ".equals(zdmc)) {
				result = configBean.getBz();
			}
		}
		return result;
	}
	
	/**
	 * Falls back to mrz whenever StringUtils.isEmpty accepts the looked-up value, including the ""
	 * returned for a missing row or unknown column.
	 */
	public String getConfig(String mklx, String pzlx, String zdmc, String mrz) {
		String result = getConfig(mklx, pzlx, zdmc);
		if (StringUtils.isEmpty(result)) {
			result = mrz;
		}
		return result;
	}
	
	/**
	 * 
	 * @param mklx 不为空时只重新载入当前模块设置，为空时全部重新载入
	 */
	public void reload(String mklx) {
		// The constant 1=1 lets the optional MKLX clause be appended with AND without separate
		// WHERE handling.
		String sql = "SELECT * FROM T_COMN_YWPZ WHERE 1=1 ";
		if (StringUtils.isNotEmpty(mklx)) {
			sql += " AND MKLX = ? ";
		}
		JdbcDAO dao = new JdbcDAO();
		QueryHelper qHelper = new QueryHelper(sql);
		// The parameter is bound under the same test that added the placeholder, so the
		// placeholder and parameter counts always agree.
		if (StringUtils.isNotEmpty(mklx)) {
			qHelper.addParameter(Types.VARCHAR, mklx);
		}
		List<DynaBean> list = dao.getListValue(null, qHelper);
		// Rows are grouped into a fresh local map first, so the shared map is changed only after
		// all rows have been read and the database query has finished.
		Map<String, List<BusinessConfigurationBean>> loaded = new HashMap<String, List<BusinessConfigurationBean>>();
		if (!BeanUtils.emptyCollection(list)) {
			for (DynaBean db : list) {
				BusinessConfigurationBean configBean = parseDynaBeanToBusinessConfigurationBean(db);
				String key = configBean.getMklx();
				if (loaded.containsKey(key)) {
					List<BusinessConfigurationBean> configList = loaded.get(key);
					configList.add(configBean);
				}
				else {
					List<BusinessConfigurationBean> configList = new ArrayList<BusinessConfigurationBean>();
					configList.add(configBean);
					loaded.put(key, configList);
				}
			}
		}
		// A full reload drops cached modules that no longer have rows, then putAll replaces the
		// rest. For example, with cache {A, B} and only A rows returned, B is removed and A's list
		// is replaced. A single-module reload that finds no rows removes just that module.
		synchronized (this) {
			if (StringUtils.isEmpty(mklx)) {
				configMap.keySet().retainAll(loaded.keySet());
			} else if (!loaded.containsKey(mklx)) {
				configMap.remove(mklx);
			}
			configMap.putAll(loaded);
		}
	}
	
	/**
	 * A null row gives a bean with every field left unset instead of null.
	 */
	public BusinessConfigurationBean parseDynaBeanToBusinessConfigurationBean(DynaBean db) {
		BusinessConfigurationBean configBean = new BusinessConfigurationBean();
		if (db != null) {
			configBean.setXh(BeanUtils.getString(db, "XH"));
			configBean.setMklx(BeanUtils.getString(db, "MKLX"));
			configBean.setPzlx(BeanUtils.getString(db, "PZLX"));
			configBean.setBz(BeanUtils.getString(db, "BZ"));
			configBean.setY1(BeanUtils.getString(db, "Y1"));
			configBean.setY2(BeanUtils.getString(db, "Y2"));
			configBean.setY3(BeanUtils.getString(db, "Y3"));
			configBean.setY4(BeanUtils.getString(db, "Y4"));
			configBean.setY5(BeanUtils.getString(db, "Y5"));
			configBean.setY6(BeanUtils.getString(db, "Y6"));
		}
		return configBean;
	}
	
	/**
	 * 
	 * 插入业务配置
	 * @param connection
	 * @param configBean
	 * @return
	 */
	public int insertBusinessConfiguration(Connection connection, BusinessConfigurationBean configBean) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		// XH is always freshly generated, so any XH already set on the bean is ignored.
		map.put("XH", IDGenerator.getInstance().generate());
		map.put("MKLX", configBean.getMklx());
		map.put("PZLX", configBean.getPzlx());
		map.put("Y1", configBean.getY1());
		map.put("Y2", configBean.getY2());
		map.put("Y3", configBean.getY3());
		map.put("Y4", configBean.getY4());
		map.put("Y5", configBean.getY5());
		map.put("Y6", configBean.getY6());
		map.put("BZ", configBean.getBz());
		
		return dao.insert(connection, "T_COMN_YWPZ", map);
	}
	
	/**
	 * 
	 * 更新业务配置
	 * @param connection
	 * @param configBean
	 * @return
	 */
	public int updateBusinessConfiguration(Connection connection, BusinessConfigurationBean configBean) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> map = new HashMap<String, Object>();
		// Unlike insert, the bean's own XH is passed on, and all ten columns are sent, including
		// null fields.
		map.put("XH", configBean.getXh());
		map.put("MKLX", configBean.getMklx());
		map.put("PZLX", configBean.getPzlx());
		map.put("Y1", configBean.getY1());
		map.put("Y2", configBean.getY2());
		map.put("Y3", configBean.getY3());
		map.put("Y4", configBean.getY4());
		map.put("Y5", configBean.getY5());
		map.put("Y6", configBean.getY6());
		map.put("BZ", configBean.getBz());
		
		return dao.update(connection, "T_COMN_YWPZ", map);
	}
}
