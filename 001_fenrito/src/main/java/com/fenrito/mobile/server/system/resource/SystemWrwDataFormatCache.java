/*
 * Loads data-format definitions once at servlet startup, using a SQL statement read from
 * configuration, and keeps them in static maps shared by the whole process. Each result row
 * becomes a DataFormatBean that is stored twice, under its upper-cased code and its upper-cased
 * name. A code-to-name map is also published as an application attribute. getFormatBean reads
 * these maps and finds nothing until onSystemStart has run loader.
 */
package com.fenrito.mobile.server.system.resource;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.IQueryHelper;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.apache.commons.beanutils.DynaBean;

public class SystemWrwDataFormatCache implements ISystemResourceLoader {
	public static String WRW_DATA_FORMAT_SQL_KEY = "wrw.data.format.sql.key";
	public static String APPLIACTION_KEY = "WRW_DATA";
	private static DataFormatMap<String, String> DATA_MAP = new DataFormatMap<String, String>();
	private static Map<String, DataFormatBean> DATA_CODE_CONFIG = new HashMap<String, DataFormatBean>();
	private static Map<String, DataFormatBean> DATA_NAME_CONFIG = new HashMap<String, DataFormatBean>();

	@Override
	public void onSystemStart(ServletContextEvent event) {
		// If loader throws, setAttribute is never reached, so the application attribute stays
		// unset.
		this.loader();
		SystemListener.getSysApplication().setAttribute(APPLIACTION_KEY, DATA_MAP);
	}

	@Override
	public void onSystemStop(ServletContextEvent event) {
	}

	@Override
	public boolean throwException() {
		return false;
	}

	public static DataFormatBean getFormatBean(String key) {
		DataFormatBean bean = DATA_CODE_CONFIG.get(key);
		// The code map is checked first, so a key that is one row's code and another row's name
		// resolves to the code match. The key is not upper-cased here, so callers must pass it
		// upper-case to match the stored keys.
		return bean == null ? DATA_NAME_CONFIG.get(key) : bean;
	}

	protected void loader() throws PlatformException {
		try {
			String sql = Configuration.getProperty(WRW_DATA_FORMAT_SQL_KEY, null);
			// A missing or empty property stops the load before any query runs; this exception is
			// caught below and wrapped again.
			if (StringUtils.isEmpty(sql)) {
				throw new PlatformException("尚未配置加载SQL语句");
			}
			IQueryHelper helper = new QueryHelper(sql);
			JdbcDAO dao = new JdbcDAO();
			List<DynaBean> beans = dao.getListValue(null, helper);
			for (DynaBean bean : beans) {
				DataFormatBean tmpBean = new DataFormatBean();
				// DM and DMMC are upper-cased below, so a row with a null code or name ends the
				// load with a wrapped exception.
				String code = BeanUtils.getString(bean, "DM");
				String name = BeanUtils.getString(bean, "DMMC");
				tmpBean.setCode(code);
				tmpBean.setName(name);
				tmpBean.setType(BeanUtils.getString(bean, "HJYSLX"));
				tmpBean.setTotalNumber(BeanUtils.getIntValue(bean, "YXWS"));
				tmpBean.setPrecisionNumber(BeanUtils.getIntValue(bean, "JDWS"));
				tmpBean.setUnit(BeanUtils.getString(bean, "DW"));
				tmpBean.setAunit(BeanUtils.getString(bean, "AUNIT"));
				tmpBean.setMaxValue(BeanUtils.getString(bean, "MAX"));
				tmpBean.setMinValue(BeanUtils.getString(bean, "MIN"));
				// A later row with the same upper-cased code or name replaces the earlier entry in
				// that map.
				DATA_CODE_CONFIG.put(code.toUpperCase(), tmpBean);
				DATA_NAME_CONFIG.put(name.toUpperCase(), tmpBean);
				DATA_MAP.put(code.toUpperCase(), name);
			}
		} catch (Exception e) {
			// Every failure in the load is rethrown as a PlatformException, including the
			// configuration check above.
			throw new PlatformException(e);
		}
	}
}
